/*
 * The pager drives the dots. setViewPager registers this view as the pager's page listener, and
 * the pager's scroll callbacks store the current page and swipe fraction before passing each event
 * on to the optional listener. onMeasure sizes the row from the adapter's page count, and onDraw
 * draws every grey dot and then the filled dot at the interpolated place. setCurrentItem needs
 * setViewPager first, since it calls the pager directly.
 */
package com.pelrilin.zeens.widget.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.pelrilin.zeens.R;

/**
 * One dot per page in a centred row; the dot of the current page is filled with the tint colour
 * and follows the swipe.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius in pixels, 3 dp; at density 3 that is 9 px. Gaps and the dot step are all derived
     * from it.
     */
    private float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * currentPage plus pageOffset (0 up to 1 toward the next page) gives the filled dot's place in
     * dot steps.
     */
    private int currentPage;
    private float pageOffset;

    public CirclePageIndicator(Context context) {
        super(context);
        init();
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        radius = 3 * getResources().getDisplayMetrics().density;
        SharedPreferences prefs = getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        fillPaint.setColor(prefs.getInt("tintColorValue", getResources().getColor(R.color.ab_background_color_pelrilin)));
        pagePaint.setColor(getResources().getColor(R.color.gray_40));
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Unhooks from the previous pager so its page events no longer move these dots.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        pageOffset = 0;
        // The new pager may have another page count, which changes the measured width.
        requestLayout();
        invalidate();
    }

    @Override
    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    private int pageCount() {
        // No pager or no adapter counts as zero pages, and onDraw then draws nothing.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example with 4 pages and a 6 px radius, no padding: width (12 - 1) * 6 + 1 = 67 px,
        // height 12 + 1 = 13 px. The +1 makes up for the cast cutting the fraction.
        int count = pageCount();
        // Dots are one radius apart: a row of n dots is (3n - 1) radii wide.
        int width = (int) (getPaddingLeft() + getPaddingRight() + (3 * count - 1) * radius + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        // resolveSize keeps the wanted size unless the parent's spec is exact or smaller.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count == 0) {
            return;
        }
        float step = 3 * radius;
        float rowWidth = (3 * count - 1) * radius;
        // left is the centre of the first dot: the row is centred in the padded width and then
        // moved by one radius. Example: width 100, no padding, 3 pages, radius 6: rowWidth 48,
        // left 26 + 6 = 32, dots at 32, 50 and 68.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + radius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, radius, pagePaint);
        }
        // Drawn last so it covers its grey dot. Swiping from page 1 at offset 0.5 with that
        // example puts it at 32 + 1.5 * 18 = 59, halfway between two dots.
        canvas.drawCircle(left + (currentPage + pageOffset) * step, cy, radius, fillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The pager gives the left page of the pair on screen and the fraction toward the next, so
        // both are stored as given.
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        // Drops any partial offset so the filled dot sits squarely on the selected page.
        pageOffset = 0;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
