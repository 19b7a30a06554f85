package com.pelrilin.zeens.widget.parallaxrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row of a ParallaxRecyclerView: a sharp and a blurred ParallaxImageView, found by the ids the
 * subclass gives, both moved as the list scrolls.
 */
public abstract class ParallaxViewHolder extends RecyclerView.ViewHolder {

    private final ParallaxImageView backgroundImage;
    private final ParallaxImageView backgroundImageBlur;

    public ParallaxViewHolder(View itemView) {
        super(itemView);
        backgroundImage = (ParallaxImageView) itemView.findViewById(getParallaxImageId());
        backgroundImageBlur = (ParallaxImageView) itemView.findViewById(getParallaxImageBlurId());
        backgroundImageBlur.setBlured(true);
    }

    public abstract int getParallaxImageId();

    public abstract int getParallaxImageBlurId();

    public ParallaxImageView getBackgroundImage() {
        return backgroundImage;
    }

    public ParallaxImageView getBackgroundImageBlur() {
        return backgroundImageBlur;
    }

    void animateImage() {
        backgroundImage.doTranslate();
        backgroundImageBlur.doTranslate();
    }
}
