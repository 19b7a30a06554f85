/*
 * Stand-in for com.artifex.mupdfdemo.MuPDFPageAdapter of the MuPDF Android viewer (not served
 * by any registry). As the core renders nothing, each page is a plain white view.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class MuPDFPageAdapter extends BaseAdapter {
    private final Context context;
    private final MuPDFCore core;

    /**
     * core may be null when the document could not be opened: the adapter is then empty. Nothing
     * here picks files, so the picker callback is not kept.
     */
    public MuPDFPageAdapter(Context context, FilePicker.FilePickerSupport filePickerSupport, MuPDFCore core) {
        this.context = context;
        this.core = core;
    }

    @Override
    public int getCount() {
        return core == null ? 0 : core.countPages();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View page = convertView != null ? convertView : new View(context);
        page.setBackgroundColor(Color.WHITE);
        return page;
    }
}
