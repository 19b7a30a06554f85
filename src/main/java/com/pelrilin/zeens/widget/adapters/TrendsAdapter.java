/*
 * Binds trends to list rows built from the item_adapter_trend layout, each showing tag, source,
 * article title, snippet and a grid of publications. Every row's grid shows the same publications,
 * the first three discovery publications from user preferences, not the trend's own; they are
 * recomputed on each reload. getView builds a new holder and grid adapter on every call, and
 * reloadWithTrends copies the given trends, recomputes the publications and notifies the list.
 */
package com.pelrilin.zeens.widget.adapters;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.data.bean.Trend;
import com.pelrilin.zeens.helpers.FontHelper;
import com.pelrilin.zeens.services.UserPreferencesService;
import com.pelrilin.zeens.widget.adapters.abstr.CustomBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class TrendsAdapter extends CustomBaseAdapter {

    private List<Trend> trends = new ArrayList<Trend>();
    /**
     * Computed when the adapter is created and on each reload; holds at most the first three
     * discovery publications.
     */
    List<Publication> listPublications = firstPublications(UserPreferencesService.publicationsForDiscovery());

    /**
     * Returns a subList view of at most the first three items: five items give the first three,
     * two give both, an empty list gives an empty view.
     */
    private static List<Publication> firstPublications(List<Publication> all) {
        return all.subList(0, Math.min(3, all.size()));
    }

    public TrendsAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return trends.size();
    }

    @Override
    public Object getItem(int position) {
        if (position < trends.size()) {
            return trends.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Gives -1 for a position past the end or one holding a null trend.
        if (position < trends.size()) {
            final Trend trend = trends.get(position);
            if (trend != null) {
                return trend.getId();
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused and marked by forceLayout to lay out again on the next pass for
        // its new contents.
        if (view == null) {
            view = inflater.inflate(R.layout.item_adapter_trend, null);
        } else {
            view.forceLayout();
        }
        final Trend trend = trends.get(position);
        if (trend != null) {
            // The holder is built anew on each call rather than kept in the view's tag, so views
            // are looked up again and a new grid adapter replaces the previous one every time.
            final ViewHolder holder = new ViewHolder(view);
            holder.tagTextView.setText(trend.getTag());
            holder.sourceTextView.setText(trend.getSource());
            // A null snippet or title clears the text, so a recycled row never keeps another
            // trend's values.
            holder.snippetTextView.setText(trend.getSnippet() != null ? Html.fromHtml(trend.getSnippet()) : null);
            holder.articleTitleTextView.setText(trend.getArticleTitle() != null ? Html.fromHtml(trend.getArticleTitle()) : null);
            FontHelper.applyFont(holder.tagTextView, FontHelper.ZeensTypeFont.REGULAR, 14.f);
            FontHelper.applyFont(holder.articleTitleTextView, FontHelper.ZeensTypeFont.REGULAR, 13.f);
            FontHelper.applyFont(holder.snippetTextView, FontHelper.ZeensTypeFont.REGULAR, 12.f);
            FontHelper.applyFont(holder.sourceTextView, FontHelper.ZeensTypeFont.REGULAR, 12.f);
            this.loadPublications(holder);
        }
        return view;
    }

    /**
     * Copies the caller's list into a fresh one, so later changes to the caller's list do not
     * reach the adapter; a null argument throws at addAll.
     */
    public void reloadWithTrends(List<Trend> trends) {
        this.trends.clear();
        this.trends = new ArrayList<Trend>();
        this.trends.addAll(trends);
        this.listPublications = firstPublications(UserPreferencesService.publicationsForDiscovery());
        this.notifyDataSetChanged();
    }

    static class ViewHolder {

        TextView tagTextView;

        TextView articleTitleTextView;

        TextView snippetTextView;

        TextView sourceTextView;

        GridView mPublicationsGridView;

        private PublicationsAdapter mAdapter;

        public TextView txtNotificationKeyword;

        public ViewHolder(View v) {
            tagTextView = (TextView) v.findViewById(R.id.item_adapter_trend_tag);
            articleTitleTextView = (TextView) v.findViewById(R.id.item_adapter_trend_article_title);
            snippetTextView = (TextView) v.findViewById(R.id.item_adapter_trend_snippet);
            sourceTextView = (TextView) v.findViewById(R.id.item_adapter_trend_source);
            mPublicationsGridView = (GridView) v.findViewById(R.id.item_adapter_trend_publications_grid_view);

            //  Load adapter
            mAdapter = new PublicationsAdapter(v.getContext());
            txtNotificationKeyword = (TextView) v.findViewById(R.id.new_notifications_trend);

            //  Remove touched background
            mPublicationsGridView.setSelector(new StateListDrawable());
            // The grid gets its adapter here, so each holder built in getView attaches a new one.
            mPublicationsGridView.setAdapter(mAdapter);
        }
    }

    /**
     * Every row gets the same shared listPublications, not the trend's own publications.
     */
    private void loadPublications(final ViewHolder holder) {
        holder.mAdapter.reloadWithPublications(listPublications);

    }


}
