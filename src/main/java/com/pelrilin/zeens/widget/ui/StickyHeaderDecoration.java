/*
 * Draws sticky section headers for a RecyclerView from an adapter that gives each position a
 * header id and can create and bind header holders. getHeader builds one measured, laid-out holder
 * per header id and caches it. getItemOffsets ties that cache to the RecyclerView's current
 * adapter and reserves each section start's header height. onDrawOver walks the visible rows top
 * to bottom: it draws the first row's header pinned and clamped by the next section's header, then
 * each later section start's header above its row.
 */
package com.pelrilin.zeens.widget.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws the section headers of a StickyHeaderAdapter above the first row of each section; the
 * header of the topmost section stays pinned at the top of the list until the next header pushes
 * it out. Unless renderInline, each first row is moved down to make room for its header.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private final StickyHeaderAdapter adapter;
    private final boolean renderInline;
    // One bound header per header id, dropped when the list data changes.
    private final Map<Long, RecyclerView.ViewHolder> headerCache = new HashMap<>();
    /**
     * The adapter whose data changes clear the cache; it is read from the RecyclerView, not taken
     * from the header adapter passed to the constructor.
     */
    private RecyclerView.Adapter observedAdapter;
    /**
     * A change, insert or remove can shift which rows start a section or what a header shows, so
     * every cached header is dropped and rebuilt on next use.
     */
    private final RecyclerView.AdapterDataObserver clearCacheObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            headerCache.clear();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            headerCache.clear();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            headerCache.clear();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            headerCache.clear();
        }
    };

    public StickyHeaderDecoration(StickyHeaderAdapter adapter, boolean renderInline) {
        this.adapter = adapter;
        this.renderInline = renderInline;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Checked on each offset pass, so a swapped adapter is noticed during layout, before its
        // rows are drawn.
        observe(parent);
        int position = parent.getChildAdapterPosition(view);
        // Rows being removed have no adapter position and get no offset; with renderInline the
        // header overlaps the row's own top instead.
        if (position != RecyclerView.NO_POSITION && hasHeader(position) && !renderInline) {
            outRect.top = getHeader(parent, position).itemView.getHeight();
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        boolean pinned = false;
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            // The first visible row always shows its section header, pinned; the others only
            // when they start a section.
            if (!pinned || hasHeader(position)) {
                View header = getHeader(parent, position).itemView;
                int top = headerTop(child, header);
                if (!pinned) {
                    // Pinning example: with header height 40 and the first row's top at -30, the
                    // top is -70, raised to 0. If the next section's header top is 25, the limit
                    // is 25 - 40 = -15, so the pinned header slides up 15 px as it is pushed out.
                    top = Math.max(0, top);
                    top = Math.min(top, nextHeaderTop(parent, i, position) - header.getHeight());
                    pinned = true;
                }
                canvas.save();
                // The header was laid out at 0,0, so the canvas is moved to the list's left
                // padding and the computed top; save and restore keep this translation off later
                // drawing.
                canvas.translate(parent.getPaddingLeft(), top);
                header.draw(canvas);
                canvas.restore();
            }
        }
    }

    private void observe(RecyclerView parent) {
        RecyclerView.Adapter current = parent.getAdapter();
        if (current != observedAdapter) {
            if (observedAdapter != null) {
                observedAdapter.unregisterAdapterDataObserver(clearCacheObserver);
            }
            observedAdapter = current;
            headerCache.clear();
            if (current != null) {
                current.registerAdapterDataObserver(clearCacheObserver);
            }
        }
    }

    private boolean hasHeader(int position) {
        // Position 0 always starts a section; any other row starts one when its id differs from
        // the row above, so ids 5, 5, 7 give headers at 0 and 2 only.
        return position == 0 || adapter.getHeaderId(position - 1) != adapter.getHeaderId(position);
    }

    private int headerTop(View child, View header) {
        // Translation Y is added so headers follow rows moved by item animations.
        int childTop = (int) (child.getTop() + child.getTranslationY());
        return renderInline ? childTop : childTop - header.getHeight();
    }

    /**
     * Top of the first header below the pinned one, or no limit when none is visible.
     */
    private int nextHeaderTop(RecyclerView parent, int fromChild, int pinnedPosition) {
        // A later section start with the pinned id does not count, so only a different section's
        // header pushes the pinned one.
        long pinnedId = adapter.getHeaderId(pinnedPosition);
        for (int i = fromChild + 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && hasHeader(position) && adapter.getHeaderId(position) != pinnedId) {
                return headerTop(child, getHeader(parent, position).itemView);
            }
        }
        return Integer.MAX_VALUE;
    }

    @SuppressWarnings("unchecked")
    private RecyclerView.ViewHolder getHeader(RecyclerView parent, int position) {
        long headerId = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headerCache.get(headerId);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            View header = holder.itemView;
            ViewGroup.LayoutParams params = header.getLayoutParams();
            // Width is exactly the list width less its padding; height is unspecified, so a
            // wrap_content header takes its own natural height.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), params.width);
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), params.height);
            header.measure(childWidth, childHeight);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            headerCache.put(headerId, holder);
        }
        return holder;
    }
}
