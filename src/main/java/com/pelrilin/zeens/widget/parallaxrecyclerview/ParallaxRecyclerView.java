/*
 * Each constructor adds one scroll listener. On every scroll step it walks the rows laid out at
 * that moment and asks each ParallaxViewHolder to move its sharp and blurred images by where the
 * row now stands. RecyclerView also sends onScrolled with zero deltas after a layout changes the
 * visible range, so rows get placed without a scroll.
 */
package com.pelrilin.zeens.widget.parallaxrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that moves the images of its ParallaxViewHolder rows while it scrolls.
 */
public class ParallaxRecyclerView extends RecyclerView {

    public ParallaxRecyclerView(Context context) {
        super(context);
        init();
    }

    public ParallaxRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ParallaxRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only the rows attached now are visited; rows of other view types are skipped by
                // the instanceof check.
                for (int i = 0; i < getChildCount(); i++) {
                    ViewHolder holder = getChildViewHolder(getChildAt(i));
                    if (holder instanceof ParallaxViewHolder) {
                        ((ParallaxViewHolder) holder).animateImage();
                    }
                }
            }
        });
    }
}
