/*
 * Shows a scrolling list of trends, each row with its tag, source, article title, snippet, a
 * nested grid of up to ten publications and an alert icon that toggles the trend's tag as a
 * favorite search. reloadWithTrends stores the trends and maps each trend to its publications,
 * then refreshes on the UI thread. When a row is bound, setViewHolder copies that trend's
 * publications into the shared listPublications field just before loadPublications reads it, so
 * the two must run in that order. Touching the icon calls the favorites web service, updates the
 * local favorites store on success and redraws the icon.
 */
package com.pelrilin.zeens.widget.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.application.ZeensApplication;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.data.bean.Trend;
import com.pelrilin.zeens.external.analytics.flurry.FlurryCatalog;
import com.pelrilin.zeens.helpers.DisplayHelper;
import com.pelrilin.zeens.helpers.FontHelper;
import com.pelrilin.zeens.listeners.blocks.webservices.CommonPostWebServiceBlock;
import com.pelrilin.zeens.server.tasks.WebServiceTask;
import com.pelrilin.zeens.server.webservices.CatalogFavoritesWebServices;
import com.pelrilin.zeens.services.CatalogFavoritesService;
import com.pelrilin.zeens.services.MyPressService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class TrendRecyclerAdapter extends RecyclerView.Adapter<TrendRecyclerAdapter.ViewHolder> {

    /**
     * Order of rows; reloadWithTrends replaces it with the caller's own list rather than a copy.
     */
    private List<Trend> trends = new ArrayList<>();

    /**
     * Maps each trend to the publications its nested grid shows, at most its first ten; keyed by
     * the Trend objects, so lookups rely on Trend's equals and hashCode.
     */
    private LinkedHashMap<Trend, List<Publication>> trendPublications = new LinkedHashMap<Trend, List<Publication>>();
    /**
     * Slot shared by setViewHolder and loadPublications, holding the publications of the row being
     * bound; it is null for a trend missing from the map.
     */
    List<Publication> listPublications;

    private Context mContext;
    /**
     * Analytics tracker taken from the application at construction, used for the favorite toggle
     * events.
     */
    Tracker mTracker;
    /**
     * The context must be an Activity whose application is a ZeensApplication, or these casts
     * throw; later code also casts it to Activity to run on the UI thread and show errors.
     */
    public TrendRecyclerAdapter(Context context) {
        super();
        mTracker = ((ZeensApplication) ((Activity)context).getApplication()).getDefaultTracker();
        this.mContext = context;
    }

    /**
     * Redraws every row from the data already held; it neither refetches nor rebuilds the
     * publication map.
     */
    public void reload() {
        this.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Positions past the end and null trends give -1 instead of an id.
        if (position < trends.size()) {
            final Trend trend = trends.get(position);
            if (trend != null) {
                return trend.getId();
            }
        }
        return -1;
    }

    /**
     * Returns the Trend at the position, or null past the end of the list.
     */
    public Object getItem(int position) {
        if (position < trends.size()) {
            return trends.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return trends.size();
    }

    /**
     * Fills the row each time it is bound, so a reload shows the new trends in existing rows.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        this.setViewHolder(viewHolder, i);
    }

    /**
     * Inflates item_adapter_trend without a parent and builds a holder that looks up the row's
     * views once.
     */
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.item_adapter_trend, null);
        ViewHolder viewHolder = new ViewHolder(view, mContext);
        return viewHolder;
    }

    /**
     * A fresh grid layout manager and publications adapter on each bind reset the nested list,
     * which starts at two columns and is re-spanned once laid out. A null trend leaves the row as
     * it was.
     */
    public void setViewHolder(final ViewHolder holder, int position) {
        final Trend trend = trends.get(position);
        if (trend != null) {
            // Must run before loadPublications, which reads this field, so reloadWithTrends must
            // already have mapped this trend.
            listPublications = trendPublications.get(trend);
            final GridLayoutManager manager = new GridLayoutManager(mContext,2);
            holder.mLayoutManager = manager;
            holder.mRecyclerView.setLayoutManager(holder.mLayoutManager);
            // The nested list starts from its first item, not from whatever scroll position it had
            // before.
            holder.mRecyclerView.scrollToPosition(0);

            holder.PublicationsAdapter = new PublicationsRecyclerAdapter(mContext,true);
            holder.mRecyclerView.setAdapter(holder.PublicationsAdapter);
            // The nested list's width is only known after layout, so the span count is set in a
            // layout listener; on API 16 and up it removes itself after the first pass, below that
            // it runs on every layout pass.
            holder.mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (Build.VERSION.SDK_INT >= 16) {
                                holder.mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                            float density = mContext.getResources().getDisplayMetrics().density;
                            // One column for every 120 dp of the nested list's width; at density
                            // 2.0 and 720 px, 720 / 240 = 3 columns. A width under 120 dp still
                            // gets one column.
                            int spanCount = (int) Math.floor(holder.mRecyclerView.getMeasuredWidth() / (120 * density));
                            manager.setSpanCount(Math.max(1, spanCount));
                            // Makes the grid lay out again with the new span count.
                            holder.mLayoutManager.requestLayout();
                        }
                    });
            holder.tagTextView.setText(trend.getTag());
            holder.sourceTextView.setText("Source : " + trend.getSource());
            // Snippet and title are rendered from HTML and only set when present, so a null value
            // leaves the text the view already had.
            if (trend.getSnippet() != null)
                holder.snippetTextView.setText(Html.fromHtml(trend.getSnippet()));
            if (trend.getArticleTitle() != null)
                holder.articleTitleTextView.setText(Html.fromHtml(trend.getArticleTitle()));
            FontHelper.applyFont(holder.tagTextView, FontHelper.ZeensTypeFont.REGULAR, 14.f);
            FontHelper.applyFont(holder.articleTitleTextView, FontHelper.ZeensTypeFont.REGULAR, 13.f);
            FontHelper.applyFont(holder.snippetTextView, FontHelper.ZeensTypeFont.REGULAR, 12.f);
            FontHelper.applyFont(holder.sourceTextView, FontHelper.ZeensTypeFont.ITALIC, 12.f);
            this.loadPublications(holder);

            // Shows the current favorite state before any touch.
            reloadIconAlert(holder,trend);
            holder.alertImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Favorite searches are matched on the lower-cased, trimmed tag; for example "
                    // Euro " becomes "euro".
                    String trendSearchCriteria = trend.getTag().toLowerCase().trim();
                    boolean alreadyPresentInUserFavorite = CatalogFavoritesService.isFavoriteSearchItemPresent(trendSearchCriteria);
                    // Logs the state the touch aims for: true when the tag is about to be added,
                    // false when it is about to be removed.
                    FlurryCatalog.logTouchButtonFavoriteSearchWithCriteria(trendSearchCriteria, !alreadyPresentInUserFavorite);
                    // A tag already in favorites is removed by this touch, otherwise it is added;
                    // the icon changes only after the web service succeeds.
                    if (alreadyPresentInUserFavorite) {
                        removeFavoriteSearch(trendSearchCriteria, holder, trend);
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Alerts/Hot trends/Add hot trend to favorites")
                                .setAction("Touch")
                                .setLabel("" + trend.getTag())
                                .build());
                    } else {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Alerts/Hot trends/Remove hot trend from favorites")
                                .setAction("Touch")
                                .setLabel("" + trend.getTag())
                                .build());
                        addFavoriteSearch(trendSearchCriteria, holder, trend);
                    }
                }
            });
            //Check if the trend is new
            if (trend.isNew()){
                //  Set visible
                holder.txtNotificationKeyword.setVisibility(View.VISIBLE);
            }else{
                //  Hide the textview
                holder.txtNotificationKeyword.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hands the row's publications to the nested adapter and sets the nested list's height to fit
     * all of its rows; the column count here comes from the full screen width at 120 dp per
     * column, not from the list's measured width.
     */
    private void loadPublications(ViewHolder holder) {
        holder.PublicationsAdapter.reloadWithPublications(listPublications);
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        int screenWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
        int columnCount = (int) Math.floor(screenWidth / 120f);
        double rowCount = Math.ceil(listPublications.size() / (double) columnCount);
        ViewGroup.LayoutParams params = holder.mRecyclerView.getLayoutParams();
        // Each grid row is taken as 163 dp, truncated to whole pixels. Example: 1080 px at density
        // 3.0 is 360 dp, so 3 columns; ten publications need ceil(10 / 3) = 4 rows, and the height
        // is 489 × 4 = 1956 px.
        params.height = (int) (displayMetrics.density * (50 + 113)) * (int) rowCount;
        holder.mRecyclerView.setLayoutParams(params);
    }

    /**
     * Null becomes an empty list. Each trend's getListPubs must be non-null; a list of more than
     * ten is stored as a subList view of its first ten, backed by the trend's list rather than
     * copied. Notifying through runOnUiThread lets this be called from a background thread.
     */
    public void reloadWithTrends(List<Trend> trends) {
        if (trends == null) {
            trends = new ArrayList<Trend>();
        }
        this.trends = trends;
        for (Trend trend : trends) {
            List<Publication> listPubs = trend.getListPubs();
            if (listPubs.size() > 10) {
                trendPublications.put(trend, listPubs.subList(0, 10));
            } else {
                trendPublications.put(trend, listPubs);
            }
        }
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TrendRecyclerAdapter.this.notifyDataSetChanged();
            }
        });
    }


    /**
     * Does nothing if the connectivity check, given the Activity, fails. Otherwise adds the
     * criteria on the server, then in the local store on success, redrawing the icon only when the
     * local add reports a change; publications for favorite searches are then reloaded if still
     * connected, this time passing no Activity.
     */
    private void addFavoriteSearch(final String criteria, final ViewHolder holder, final Trend trend){
        if (WebServiceTask.isInternetAvailableWithMessage(mContext,(Activity)mContext)) {
            CatalogFavoritesWebServices.addFavoriteSearch(criteria,new CommonPostWebServiceBlock() {
                @Override
                public void onSuccess() {
                    if (CatalogFavoritesService.addFavoriteSearchItem(criteria)) {
                        reloadIconAlert(holder, trend);
                    }
                    if(WebServiceTask.isInternetAvailableWithMessage(mContext,null))
                        MyPressService.reloadPublicationForFavoriteSearches(null);
                }

                // On failure the local store and the icon stay unchanged and a connection error is
                // shown on the Activity.
                @Override
                public void onFail(Exception exception) {
                    exception.printStackTrace();
                    DisplayHelper.displayConnexionProblemError((Activity) mContext);
                }
            });
        }
    }

    /**
     * Same flow as addFavoriteSearch in reverse: removes on the server, then locally, and redraws
     * the icon only if the local delete reports a change.
     */
    private void removeFavoriteSearch(final String criteria, final ViewHolder holder, final Trend trend) {
        if (WebServiceTask.isInternetAvailableWithMessage(mContext,(Activity)mContext)) {
            CatalogFavoritesWebServices.removeFavoriteSearch(criteria,new CommonPostWebServiceBlock() {
                @Override
                public void onSuccess() {
                    if (CatalogFavoritesService.deleteFavoriteSearchItem(criteria)) {
                        reloadIconAlert(holder, trend);
                    }
                    if(WebServiceTask.isInternetAvailableWithMessage(mContext,null))
                        MyPressService.reloadPublicationForFavoriteSearches(null);
                }

                @Override
                public void onFail(Exception exception) {
                    exception.printStackTrace();
                    DisplayHelper.displayConnexionProblemError((Activity) mContext);
                }
            });
        }
    }

    /**
     * Uses the same lower-cased, trimmed tag as the touch handler, so the icon and the toggle
     * agree on whether the trend is a favorite; one drawable marks a favorite, the other a
     * non-favorite.
     */
    protected void reloadIconAlert(TrendRecyclerAdapter.ViewHolder holder, Trend trend) {
        int alertImageResId;
        boolean alreadyPresentInUserFavorite = CatalogFavoritesService.isFavoriteSearchItemPresent(trend.getTag().toLowerCase().trim());
        if (alreadyPresentInUserFavorite) {
            alertImageResId = R.drawable.alert_red;
        } else {
            alertImageResId = R.drawable.alertviderouge;
        }
        holder.alertImage.setImageResource(alertImageResId);
    }

    /**
     * Each position gets its own view type, so holders are never shared between positions.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Holds one trend row's views, found once when the row is created; the nested publications
     * adapter and layout manager are replaced on every bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tagTextView;

        TextView articleTitleTextView;

        TextView snippetTextView;

        TextView sourceTextView;

        RecyclerView mRecyclerView;

        private PublicationsRecyclerAdapter PublicationsAdapter;

        private PublicationsAdapter mAdapter;

        protected RecyclerView.LayoutManager mLayoutManager;

        TextView txtNotificationKeyword;

        ImageView alertImage;

        public ViewHolder(View v,Context mContext) {
            super(v);
            tagTextView = (TextView) v.findViewById(R.id.item_adapter_trend_tag);
            articleTitleTextView = (TextView) v.findViewById(R.id.item_adapter_trend_article_title);
            snippetTextView = (TextView) v.findViewById(R.id.item_adapter_trend_snippet);
            sourceTextView = (TextView) v.findViewById(R.id.item_adapter_trend_source);
            mRecyclerView = (RecyclerView) v.findViewById(R.id.trendRecyclerView);
            txtNotificationKeyword = (TextView) v.findViewById(R.id.new_notifications_trend);
            //  Load adapter
            mAdapter = new PublicationsAdapter(v.getContext(), true,true);
            alertImage = (ImageView) v.findViewById(R.id.alert_trend_image);
            // Tints the alert icon with the color saved under "tintColorValue" in the "config"
            // preferences, falling back to the ab_background_color_pelrilin color resource.
            int tintColorValue = mContext.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("tintColorValue", mContext.getResources().getColor(R.color.ab_background_color_pelrilin));
            alertImage.setColorFilter(tintColorValue);
        }
    }
}
