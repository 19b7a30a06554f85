/*
 * Stand-in for com.artifex.mupdfdemo.MuPDFReaderView of the MuPDF Android viewer (not served by
 * any registry): a horizontal strip of the adapter's page views, one per screen width.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class MuPDFReaderView extends HorizontalScrollView {
    private final LinearLayout pages;
    private Adapter adapter;

    public MuPDFReaderView(Context context) {
        super(context);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.HORIZONTAL);
        addView(pages, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        setFillViewport(true);
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        refreshView();
    }

    /** Rebuilds the page views from the adapter. */
    public void refreshView() {
        pages.removeAllViews();
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            pages.addView(adapter.getView(i, null, pages), new LinearLayout.LayoutParams(getWidth(), LayoutParams.MATCH_PARENT));
        }
    }

    /** Each page takes the reader's width. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        for (int i = 0; i < pages.getChildCount(); i++) pages.getChildAt(i).getLayoutParams().width = width;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
