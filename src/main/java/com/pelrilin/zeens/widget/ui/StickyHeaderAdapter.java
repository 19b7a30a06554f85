/*
 * Contract an adapter implements to supply a header id per position and to create and bind header
 * holders.
 */
package com.pelrilin.zeens.widget.ui;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface  StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {
    long getHeaderId(int position);
    T onCreateHeaderViewHolder(ViewGroup parent);
    void onBindHeaderViewHolder(T viewholder, int position);
}
