/*
 * Lists the user's recent search strings in a ListView, with a section header on the first row.
 * getCount pads an empty history with one null, so a disabled no-result row still appears.
 * getNbrLastSearch discounts that padding. getView reuses row views and shows or hides the header
 * and text for each row.
 */
package com.pelrilin.zeens.widget.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.helpers.FontHelper;
import com.pelrilin.zeens.widget.adapters.abstr.CustomBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends CustomBaseAdapter {

    //CONSTANTS
    public static final int TYPE_HISTORY     = 0;
    public static final int TYPE_FAVORITE    = 1;

    //DATA ARRAY
    private List<String> favoriteSearch         = new ArrayList<>();
    private List<String> lastSearch             = new ArrayList<>();

    //CONSTRUCT
    public SearchAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        // This changes the list held, which may be the caller's own list passed to setLastSearch.
        if (lastSearch.size() == 0) {
            lastSearch.add(null);
            //add null in order to display the entry in the listView with no result
        }
        return lastSearch.size();
    }

    @Override
    public Object getItem(final int i) {
        // Returns null for the padding entry, which getView shows as a disabled row.
        return lastSearch.get(i);
    }

    @Override
    public long getItemId(final int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses one view type, so any recycled view may be handed back for any row.
        return TYPE_HISTORY;
    }

    public int getNbrLastSearch() {
        // A history holding only the padding [null] gives 0; a history of two strings gives 2.
        return (lastSearch.size() == 1 && lastSearch.get(0) == null) ? 0 : lastSearch.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // We only inflate a new View when the view supplied by ListView is null.
        if (view == null) {

            // Inflate a new view
            view = inflater.inflate(R.layout.search_result_item, null);
        }

        // view ok
        boolean empty = false;
        if (getItem(position) == null) {
            empty = true;
        }

        // separator Last search section
        if (position == 0) {
            // Only row 0 carries the header; rows with text at other positions hide it further
            // down.
            String textSep = context.getString(R.string.adapter_search_last_search);
            TextView sep = (TextView) view.findViewById(R.id.tv_search_cat);
            sep.setText(textSep);
            sep.setVisibility(View.VISIBLE);
            FontHelper.applyFont(sep,  FontHelper.ZeensTypeFont.REGULAR, 15f);
        }
        // separator Favorite search section
        else if (position == lastSearch.size()) {
            String textSep = context.getString(R.string.adapter_search_favorite_search);
            TextView sep = (TextView) view.findViewById(R.id.tv_search_cat);
            sep.setText(textSep);
            sep.setVisibility(View.VISIBLE);
            FontHelper.applyFont(sep, FontHelper.ZeensTypeFont.REGULAR, 15f);
        }

        // if null hide the text and disable the row
        if (empty) {
            view.findViewById(R.id.tv_search).setVisibility(View.GONE);
            view.setClickable(false);
            view.setLongClickable(false);
            view.setEnabled(false);
        } else {
            // A recycled view may come from a disabled padding row, so it is re-enabled here.
            view.setEnabled(true);
            ((TextView) view.findViewById(R.id.tv_search)).setText((String) getItem(position));

            ((TextView) view.findViewById(R.id.tv_search)).setVisibility(View.VISIBLE);
            FontHelper.applyFont(((TextView) view.findViewById(R.id.tv_search)), FontHelper.ZeensTypeFont.REGULAR);

            // Hides any header text left on a recycled view.
            if (position != lastSearch.size() && position != 0) {
                ((TextView) view.findViewById(R.id.tv_search_cat)).setVisibility(View.GONE);
            }
        }

        return view;
    }

    public void setFavoriteSearch(List<String> favoriteSearch) {
        this.favoriteSearch = favoriteSearch;
    }

    /**
     * The list is kept by reference, and getCount may add a null to it.
     */
    public void setLastSearch(List<String> lastSearch) {
        this.lastSearch = lastSearch;
    }

    public List<String> getLastSearch() {
        return lastSearch;
    }
}
