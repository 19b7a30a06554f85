package com.pelrilin.zeens.widget.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * ScrollView with a header image: the image scrolls at half the speed of the content (parallax),
 * and pulling down at the top stretches the header up to zoomRatio times its height; it springs
 * back when the finger is lifted.
 */
public class ParallaxScrollView extends ScrollView {

    public interface ScrollViewListener {
        void onScrollChanged(ParallaxScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    private ImageView parallaxImageView;
    private View zoomView;
    private double zoomRatio = 1;
    private int originalHeight = -1;

    public ParallaxScrollView(Context context) {
        super(context);
    }

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Largest header height, as a multiple of its height at rest.
     */
    public void setZoomRatio(double zoomRatio) {
        this.zoomRatio = zoomRatio;
    }

    /**
     * The image both moves with the parallax and is the view stretched by the pull.
     */
    public void setParallaxImageView(ImageView imageView) {
        setParallaxViews(imageView, imageView);
    }

    /**
     * @param imageView view moved by the parallax, may be null
     * @param header    view whose height is stretched by the pull
     */
    protected void setParallaxViews(ImageView imageView, View header) {
        parallaxImageView = imageView;
        if (imageView != null) {
            imageView.setTranslationY(getScrollY() / 2f);
        }
        if (header != zoomView) {
            zoomView = header;
            originalHeight = -1;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (parallaxImageView != null) {
            parallaxImageView.setTranslationY(t / 2f);
        }
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        if (zoomView != null && isTouchEvent && scrollY == 0) {
            if (originalHeight < 0) {
                originalHeight = zoomView.getHeight();
            }
            int height = zoomView.getHeight();
            int maxHeight = (int) (originalHeight * zoomRatio);
            // Pulling down at the top grows the header; pushing up first shrinks it back.
            if ((deltaY < 0 && height < maxHeight) || (deltaY > 0 && height > originalHeight)) {
                setZoomHeight(Math.max(originalHeight, Math.min(maxHeight, height - deltaY / 2)));
                return true;
            }
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && zoomView != null && originalHeight >= 0 && zoomView.getHeight() > originalHeight) {
            ValueAnimator animator = ValueAnimator.ofInt(zoomView.getHeight(), originalHeight);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setZoomHeight((Integer) animation.getAnimatedValue());
                }
            });
            animator.start();
        }
        return super.onTouchEvent(ev);
    }

    private void setZoomHeight(int height) {
        ViewGroup.LayoutParams layoutParams = zoomView.getLayoutParams();
        layoutParams.height = height;
        zoomView.setLayoutParams(layoutParams);
    }
}
