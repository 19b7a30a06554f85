package com.pelrilin.zeens.widget.ui;

import android.support.v4.view.ViewPager;

/**
 * A view that shows the pages of a ViewPager and the current one. It listens to the pager itself
 * and passes the page events on to the listener given with setOnPageChangeListener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Redraws after the pager's adapter changed its page count.
     */
    void notifyDataSetChanged();
}
