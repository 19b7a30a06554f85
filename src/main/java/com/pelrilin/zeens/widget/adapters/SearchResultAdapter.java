/*
 * Lists publication search results in two sections, title matches first and theme matches after,
 * each headed by a count line. getCount pads either empty list with one null, so its section still
 * shows a header and a disabled empty row. getItem, getItemId, isTitleResult and isThemeResult all
 * index this combined sequence. getView inflates a new view rather than reusing a disabled one.
 */
package com.pelrilin.zeens.widget.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.helpers.FontHelper;
import com.pelrilin.zeens.widget.adapters.abstr.CustomBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends CustomBaseAdapter {

    //DATA ARRAY
    private List<Publication> restultTitlesList       = new ArrayList<>();
    private List<Publication> resultThemeList        = new ArrayList<>();

    //CONSTRUCT
    public SearchResultAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        // Example: 3 titles and no themes turn the theme list into [null] and give a count of 4.
        // Rows 0 to 2 are titles, and row 3 is the theme header reading 0.
        if (restultTitlesList.size() == 0) {
            restultTitlesList.add(null);
            //add null in order to display the entry in the listView with no result
        }
        if (resultThemeList.size() == 0) {
            resultThemeList.add(null);
            //add null in order to display the entry in the listView with no result
        }
        return (restultTitlesList.size() + resultThemeList.size());
    }

    @Override
    public Object getItem(final int i) {
        try {
            // Indexes the titles first, then the themes offset by the title count. Any
            // out-of-range index yields null instead of throwing.
            return i < restultTitlesList.size() ? restultTitlesList.get(i) : resultThemeList.get(i -restultTitlesList.size());
        } catch (Exception ex){
            return null;
        }
    }

    @Override
    public long getItemId(final int i) {
        // Padding rows and out-of-range positions give -1.
        Publication p = (Publication) this.getItem(i);
        if(p != null)
            return p.getId();
        else
            return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // We only inflate a new View when the view supplied by ListView is null or a disabled placeholder.
        if (view == null || !view.isEnabled()) {

            // Inflate a new view
            view = inflater.inflate(R.layout.search_result_item, null);
        }
        // view ok
        boolean empty = false;
        if (getItem(position) == null) {
            empty = true;
        }

        String textSepTitle = null;
        if (position == 0) {
            // A padding row reports 0. A count of 0 or 1 uses the singular string; anything above
            // 1 uses the plural.
            int count = empty ? 0 : restultTitlesList.size();
            textSepTitle = count + " " + context.getString(R.string.adapter_search_result_single_title);
            if(count > 1){
                textSepTitle = count + " " + context.getString(R.string.adapter_search_result_multiple_title);
            }
            ((TextView) view.findViewById(R.id.tv_search_cat)).setText(textSepTitle);
            view.findViewById(R.id.tv_search_cat).setVisibility(View.VISIBLE);
            FontHelper.applyFont((TextView) view.findViewById(R.id.tv_search_cat),  FontHelper.ZeensTypeFont.REGULAR, 15f);

        } else if (position == restultTitlesList.size()) {
            // The first theme row sits right after the titles, so it carries the theme header.
            int count = empty ? 0 : resultThemeList.size();
            textSepTitle = count + " " + context.getString(R.string.adapter_search_result_single_theme);
            if(count > 1){
                textSepTitle = count + " " + context.getString(R.string.adapter_search_result_multiple_theme);
            }
            ((TextView) view.findViewById(R.id.tv_search_cat)).setText(textSepTitle);
            view.findViewById(R.id.tv_search_cat).setVisibility(View.VISIBLE);
            FontHelper.applyFont((TextView) view.findViewById(R.id.tv_search_cat), FontHelper.ZeensTypeFont.REGULAR, 13f);
        }else {
            // Rows inside a section hide any header left on a recycled view.
            view.findViewById(R.id.tv_search_cat).setVisibility(View.GONE);
        }

        // if null
        if (empty) {
            // A disabled row is not reused; a new view is inflated in its place.
            view.findViewById(R.id.tv_search).setVisibility(View.GONE);
            view.setClickable(false);
            view.setEnabled(false);
        }
        // view display result
        else {

            // Grab data from data array list
            Publication restult = (Publication) getItem(position);
            // Expects every listed publication to have a non-null title.
            String titleResult = restult.getTitle().getName();
            ((TextView) view.findViewById(R.id.tv_search)).setText(titleResult);

            ((TextView) view.findViewById(R.id.tv_search)).setVisibility(View.VISIBLE);
            FontHelper.applyFont(((TextView) view.findViewById(R.id.tv_search)), FontHelper.ZeensTypeFont.REGULAR);
        }
        return view;
    }

    public boolean isTitleResult(int position) {
        // The range includes a padding null, so a true result does not guarantee a publication;
        // getItem may still return null.
        return position >= 0 && position < restultTitlesList.size();
    }

    public boolean isThemeResult(int position) {
        // Covers the rows after the titles, including a padding null when there are no theme
        // results.
        return position >= restultTitlesList.size() && position < resultThemeList.size()+restultTitlesList.size();
    }

    public void setRestultTitlesList(List<Publication> restultTitlesList) {
        // Kept by reference; getCount may add a null to the given list.
        this.restultTitlesList = restultTitlesList;
    }

    public void setResultThemeList(List<Publication> resultThemeList) {
        this.resultThemeList = resultThemeList;
    }

    public List<Publication> getRestultTitlesList() {
        return restultTitlesList;
    }

    public List<Publication> getResultThemeList() {
        return resultThemeList;
    }
}
