package com.pelrilin.zeens.widget.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.pelrilin.zeens.widget.parallaxrecyclerview.ParallaxImageView;

/**
 * ParallaxScrollView whose stretched header is a RelativeLayout holding the image (the home
 * push-zone carousel): the header grows on the pull, and the current image moves with the
 * parallax.
 */
public class ParallaxRelativeScrollView extends ParallaxScrollView {

    public ParallaxRelativeScrollView(Context context) {
        super(context);
    }

    public ParallaxRelativeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxRelativeScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param imageView the image shown in the header now, may be null
     * @param header    the header stretched by the pull
     */
    public void setParallaxImageView(ParallaxImageView imageView, RelativeLayout header) {
        setParallaxViews(imageView, header);
    }
}
