package com.pelrilin.zeens.widget.parallaxrecyclerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that fills its frame with its image (cropping the overflow) and shows the part of
 * the overflow that matches where the view stands on the screen: as the view goes up the screen
 * the image slides the other way (parallax). A blurred copy (the backdrop behind a row's texts)
 * is dimmed so the texts stay readable.
 */
public class ParallaxImageView extends ImageView {

    private static final int BLUR_DIM_COLOR = Color.rgb(170, 170, 170);

    private final Matrix imageMatrix = new Matrix();
    // Where the view stands, from 0 (top of the screen) to 1 (bottom); 0.5 shows the middle.
    private float shift = 0.5f;

    public ParallaxImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public ParallaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public ParallaxImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    public void setBlured(boolean blured) {
        if (blured) {
            setColorFilter(BLUR_DIM_COLOR, PorterDuff.Mode.MULTIPLY);
        } else {
            clearColorFilter();
        }
    }

    /**
     * Called when the view shows a new image (recycled row): back to the middle of the image
     * until the next doTranslate.
     */
    public void reuse() {
        shift = 0.5f;
        updateMatrix();
    }

    /**
     * Moves the image by the view's place on the screen.
     */
    public void doTranslate() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        float center = location[1] + getHeight() / 2f;
        shift = Math.max(0f, Math.min(1f, center / screenHeight));
        updateMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        updateMatrix();
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Also reached from the super constructor, before imageMatrix exists.
        if (imageMatrix == null || drawable == null || viewWidth == 0 || viewHeight == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        int imageWidth = drawable.getIntrinsicWidth();
        int imageHeight = drawable.getIntrinsicHeight();
        float scale = Math.max((float) viewWidth / imageWidth, (float) viewHeight / imageHeight);
        float overflowX = imageWidth * scale - viewWidth;
        float overflowY = imageHeight * scale - viewHeight;
        imageMatrix.setScale(scale, scale);
        // Horizontally centred; vertically from the top part (view high on the screen) to the
        // bottom part (view low on the screen).
        imageMatrix.postTranslate(-overflowX / 2f, -overflowY * shift);
        setImageMatrix(imageMatrix);
    }
}
