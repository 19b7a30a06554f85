/*
 * Makes a ViewPager whose paging is off by default. While paging is off, it passes every touch
 * event to an attached ParallaxRelativeScrollView and returns false, so it neither consumes nor
 * intercepts the gesture. setPagingEnabled(true) restores normal ViewPager handling.
 */
package com.pelrilin.zeens.widget.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    private ParallaxRelativeScrollView scrollView = null;
    /**
     * Starts false in the constructor, so a new pager does not swipe.
     */
    private boolean enabled;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.enabled = false;
    }

    public void setScrollView(ParallaxRelativeScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.enabled) {
            return super.onTouchEvent(event);
        } else if (scrollView != null) {
            scrollView.onTouchEvent(event);
        }
        // Returning false leaves the event to other views even after the scroll view has seen it.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.enabled) {
            return super.onInterceptTouchEvent(event) ;
        } else if (scrollView != null){
            scrollView.onTouchEvent(event);
        }
        return false;
    }

    public void setPagingEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
