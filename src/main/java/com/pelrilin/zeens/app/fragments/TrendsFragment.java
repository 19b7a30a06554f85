/*
 * Shows a screen of trends, each as a row with its tag, article title, snippet, source, a grid of
 * at most ten of its publications, and an alert icon that adds or removes the tag as a favorite
 * search. When no trends are held yet, onCreateView starts the LoadData background task. That task
 * reads the trends from the local database, attaches their publications, sorts them, and hands the
 * list to setupTrendsList on the main thread. setupTrendsList builds every row into an off-screen
 * vertical LinearLayout and then swaps it into the visible container. The favorite toggle calls a
 * web service and changes the local favorites and the icon only in that call's success callback.
 */
package com.pelrilin.zeens.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.application.ZeensApplication;
import com.pelrilin.zeens.app.fragments.abstr.BasePublicationsFragment;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.data.bean.Trend;
import com.pelrilin.zeens.external.analytics.flurry.FlurryCatalog;
import com.pelrilin.zeens.helpers.BroadcastHelper;
import com.pelrilin.zeens.helpers.DatabaseManager;
import com.pelrilin.zeens.helpers.DisplayHelper;
import com.pelrilin.zeens.helpers.FontHelper;
import com.pelrilin.zeens.listeners.IFallbackListener;
import com.pelrilin.zeens.listeners.OnAlertAdapterClickListener;
import com.pelrilin.zeens.listeners.blocks.services.GetPublicationsBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.CommonPostWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetUserWSBlock;
import com.pelrilin.zeens.server.tasks.WebServiceTask;
import com.pelrilin.zeens.server.webservices.CatalogFavoritesWebServices;
import com.pelrilin.zeens.server.webservices.ProfilWebServices;
import com.pelrilin.zeens.services.CatalogFavoritesService;
import com.pelrilin.zeens.services.MyPressService;
import com.pelrilin.zeens.services.UserService;
import com.pelrilin.zeens.utils.CommonCode;
import com.pelrilin.zeens.widget.adapters.AlertsAdapter;
import com.pelrilin.zeens.widget.adapters.PublicationsAdapter;
import com.pelrilin.zeens.widget.adapters.PublicationsProximityAdapter;
import com.pelrilin.zeens.widget.adapters.PublicationsRecyclerAdapter;
import com.pelrilin.zeens.widget.adapters.abstr.CustomBaseAdapter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the alert-adapter, proximity and fallback listener interfaces. The publication and
 * proximity callbacks are empty. The fallback callbacks either reload trends or call setNewTrends
 * on the trend join DAO.
 */
public class TrendsFragment extends BasePublicationsFragment implements OnAlertAdapterClickListener, PublicationsProximityAdapter.PublicationsProximityListener, IFallbackListener
{
    /**
     * Each row built in trendsLinearLayout overwrites this field with its own GridLayoutManager,
     * so after setup it holds the last row's manager. The global layout listeners call
     * requestLayout on whatever it holds when they run.
     */
    protected RecyclerView.LayoutManager mLayoutManager;
    View view;

    private LinearLayout swipeContainerView;

    /**
     * Off-screen column that collects one inflated row per trend. It is added to
     * swipeContainerView only after all rows exist. Its child count also gates loadTrends: once it
     * holds any row, no new load starts for this view.
     */
    private LinearLayout temporareSwipeContainerView;

    /**
     * Holds the last LoadData result and outlives the view, so a recreated view rebuilds its rows
     * from it instead of reloading.
     */
    private List<Trend> trendsList = new ArrayList<>();

    /**
     * Set in onCreate, before any view or click listener can use it.
     */
    Tracker mTracker;


    public static TrendsFragment newInstance()
    {
        TrendsFragment fragment = new TrendsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The cast requires the host activity's application object to be a ZeensApplication.
        mTracker = ((ZeensApplication) getActivity().getApplication()).getDefaultTracker();
        Tracker tracker = mTracker;
        tracker.send(new HitBuilders.EventBuilder().setCategory("Alerts/Hot trends").setAction("Display").build());
    }

    @Override
    public Boolean isActionBarIconVisible()
    {
        return true;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_new_2_catalog_layout, container, false);

        swipeContainerView = (LinearLayout) view.findViewById(R.id.swipeContainerView);

        // Copies the visible container's layout params so the column fills the same space once it
        // is swapped in.
        temporareSwipeContainerView = new LinearLayout(getContext());
        temporareSwipeContainerView.setLayoutParams(swipeContainerView.getLayoutParams());
        temporareSwipeContainerView.setOrientation(LinearLayout.VERTICAL);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);

        showProgress();

        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        // trendsList is still empty on first creation, so the data load starts here; a recreated
        // view rebuilds its rows from the trends already loaded.
        if (trendsList.size() == 0) {
            showProgress();
            loadTrends();
        } else {
            setupTrendsList();
            hideProgress();
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public CustomBaseAdapter getAdapter()
    {

        // The AlertsAdapter is built with this fragment as its listener argument.
        CustomBaseAdapter adapter = new AlertsAdapter(getActivity(), this);
        return adapter;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // When some view holds focus as the screen returns, the soft keyboard is hidden using that
        // view's window token.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        mTracker.setScreenName("Hot Trends");
        // Custom dimension slot 1 carries the value from CommonCode.getUserIDForTrackerGA on every
        // screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().
        setCustomDimension(1, CommonCode.getUserIDForTrackerGA()).build());
    }

    @Override
    public String getTitleActionBar()
    {
        return getString(R.string.fragment_trend_title);
    }

    private void loadFavoriteTitlesFromServer(GetPublicationsBlock block)
    {
        // Favorite-title publications are reloaded only when the connectivity check passes;
        // otherwise nothing is requested.
        if (WebServiceTask.isInternetAvailableWithMessage(getActivity(), getActivity())) {

            MyPressService.reloadPublicationForFavoriteTitles(block);
        }
    }

    @Override
    public void onClickSection(String sectionTitle)
    {

    }

    /**
     * With the off-screen column still empty, a LoadData task starts. Once rows exist, a refresh
     * or a disappearing fallback only hides the progress, so trends are not read again while this
     * view lives.
     */
    private void loadTrends()
    {
        if (temporareSwipeContainerView.getChildCount() < 1) {
            new LoadData().execute();
        } else {
            hideProgress();
        }

    }

    private void showFallbackFavoriteTitles()
    {
        BroadcastHelper.broadcast(11);
    }

    @Override
    public void onFallbackDisappear()
    {
        loadTrends();
    }

    @Override
    public void onFallbackAppear()
    {

        DatabaseManager.getDbManager().getDbHelper().getPublicationsTrendsJoinDao().setNewTrends();
    }

    @Override
    public void onDestroyView()
    {
        // setNewTrends runs before the superclass tears the view down, matching what
        // onFallbackAppear does.
        DatabaseManager.getDbManager().getDbHelper().getPublicationsTrendsJoinDao().setNewTrends();
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

    }

    @Override
    public void onClickPublication(Publication publication)
    {

    }

    @Override
    protected void onRefreshDone()
    {
        hideProgress();
    }

    @Override
    public void onRefresh()
    {

        loadTrends();
    }

    /**
     * Uses subList to cap each trend's publications at the first ten. subList is a view onto the
     * trend's own list. Keys keep insertion order. Example: a trend with 14 publications shows
     * items 0 to 9, while one with 3 shows all 3. Every trend needs a non-null publication list
     * here, which LoadData sets for each trend it returns.
     */
    private void setupTrendsList()
    {
        LinkedHashMap<Trend, List<Publication>> trendsMap = new LinkedHashMap<>();

        for (Trend trend : trendsList) {
            List<Publication> publications = trend.getListPubs();

            if (publications.size() > 10) {
                trendsMap.put(trend, publications.subList(0, 10));
            } else {
                trendsMap.put(trend, publications);
            }
        }

        // Rows are appended in trendsList order, which LoadData has already sorted.
        for (Trend trend : trendsList) {
            trendsLinearLayout(trend, trendsMap);
        }

        // removeAllViews must come first: it clears earlier content and detaches the column if it
        // was added before, since a view that still has a parent cannot be added again.
        swipeContainerView.removeAllViews();
        swipeContainerView.addView(temporareSwipeContainerView);
        hideProgressImage();
    }

    /**
     * Inflates one row, fills it from the trend, wires its clicks, and appends it to the
     * off-screen column. A null trend still gets a row, showing only the layout defaults and the
     * tinted icon. The map lookup depends on the same Trend objects used as keys in
     * setupTrendsList.
     */
    private void trendsLinearLayout(final Trend trend, LinkedHashMap<Trend, List<Publication>> map)
    {

        View listItem = LayoutInflater.from(getContext()).inflate(R.layout.item_adapter_trend, null);

        TextView trendTitle = (TextView) listItem.findViewById(R.id.item_adapter_trend_tag);
        TextView trendDescription = (TextView) listItem.findViewById(R.id.item_adapter_trend_article_title);
        TextView trendSnippet = (TextView) listItem.findViewById(R.id.item_adapter_trend_snippet);
        TextView trendSource = (TextView) listItem.findViewById(R.id.item_adapter_trend_source);

        final RecyclerView mRecyclerView = (RecyclerView) listItem.findViewById(R.id.trendRecyclerView);
        final TextView new_notifications = (TextView) listItem.findViewById(R.id.new_notifications_trend);
        final PublicationsAdapter adapter = new PublicationsAdapter(listItem.getContext(), true, true);

        final ImageView alertIcon = (ImageView) listItem.findViewById(R.id.alert_trend_image);
        // The tint comes from the "tintColorValue" int in the private "config" preferences. When
        // that key is absent, the ab_background_color_pelrilin color resource is used.
        alertIcon.setColorFilter(getContext().getSharedPreferences("config", Context.MODE_PRIVATE).getInt("tintColorValue", getContext().getResources().getColor(R.color.ab_background_color_pelrilin)));

        if (trend != null) {

            final List<Publication> list = map.get(trend);

            // Starts at 2 columns. The layout listener below replaces this once the RecyclerView
            // has a measured width.
            final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
            mLayoutManager = layoutManager;
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.scrollToPosition(0);
            mRecyclerView.setNestedScrollingEnabled(false);

            final PublicationsRecyclerAdapter recyclerPublicationAdapter = new PublicationsRecyclerAdapter(getContext(), true);
            mRecyclerView.setAdapter(recyclerPublicationAdapter);

            mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removing the listener on its first call makes the span count be
                            // computed once. Below Jelly Bean the removal call is skipped, so the
                            // listener stays registered and runs on every layout pass.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                            int itemWidth = 120;
                            float density = TrendsFragment.this.getContext().getResources().getDisplayMetrics().density;
                            // Example: a measured width of 1080 px at density 3.0 gives 1080 / 360
                            // = 3 columns. A width under one 120 dp item gives 0, which the next
                            // line raises to 1, because GridLayoutManager rejects a span count
                            // below 1.
                            int finalSpanCount = (int) Math.floor(mRecyclerView.getMeasuredWidth() / (density * itemWidth));
                            finalSpanCount = finalSpanCount == 0 ? 1 : finalSpanCount;
                            layoutManager.setSpanCount(finalSpanCount);
                            mLayoutManager.requestLayout();
                        }
                    });

            trendTitle.setText(trend.getTag());
            trendSource.setText("Source : " + trend.getSource());

            // Snippet and article title are rendered as HTML through Html.fromHtml. When either is
            // null, that view keeps its layout text.
            if (trend.getSnippet() != null) {
                trendSnippet.setText(Html.fromHtml(trend.getSnippet()));
            }

            if (trend.getArticleTitle() != null) {
                trendDescription.setText(Html.fromHtml(trend.getArticleTitle()));
            }

            FontHelper.applyFont(trendTitle, FontHelper.ZeensTypeFont.REGULAR, 14f);
            FontHelper.applyFont(trendDescription, FontHelper.ZeensTypeFont.REGULAR, 13f);
            FontHelper.applyFont(trendSnippet, FontHelper.ZeensTypeFont.REGULAR, 12f);
            FontHelper.applyFont(trendSource, FontHelper.ZeensTypeFont.ITALIC, 12f);

            // The grid's height is set from the full screen width rather than from the
            // RecyclerView's measured width.
            loadPublications(recyclerPublicationAdapter, list, mRecyclerView);

            reloadIconAlert(alertIcon, trend);

            View.OnClickListener onLinkClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    // The same listener is attached to all four text views, so a tap on any of
                    // them opens the trend's link with ACTION_VIEW.
                    Uri uri = Uri.parse(trend.getLink());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            };
            trendSource.setOnClickListener(onLinkClickListener);
            trendTitle.setOnClickListener(onLinkClickListener);
            trendSnippet.setOnClickListener(onLinkClickListener);
            trendDescription.setOnClickListener(onLinkClickListener);

            alertIcon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The tag is lowercased and trimmed exactly as in reloadIconAlert, so the
                    // favorite check and the icon state agree.
                    final String criteria = trend.getTag().toLowerCase().trim();

                    // The current state chooses the direction: a present item is removed and an
                    // absent one is added. Flurry is given the negated value, that is, the state
                    // after the toggle.
                    boolean searchItemAlreadyExists = CatalogFavoritesService.isFavoriteSearchItemPresent(criteria);

                    FlurryCatalog.logTouchButtonFavoriteSearchWithCriteria(criteria, !searchItemAlreadyExists);

                    if (searchItemAlreadyExists) {
                        removeFavoriteSearch(criteria, alertIcon, trend);

                        mTracker.send(new HitBuilders.EventBuilder().
                                setCategory("Alerts/Hot trends/Add hot trend to favorites").
                                setAction("Touch").setLabel("" + trend.getTag()).build());
                    } else {

                        mTracker.send(new HitBuilders.EventBuilder().
                                setCategory("Alerts/Hot trends/Remove hot trend from favorites").
                                setAction("Touch").setLabel("" + trend.getTag() + "").build());

                        addFavoriteSearch(criteria, alertIcon, trend);
                    }
                }
            });

            // Because rows are rebuilt from Trend objects, the badge follows isNew as read from
            // the database during the last load.
            if (trend.isNew()) {
                new_notifications.setVisibility(View.VISIBLE);
            } else {
                new_notifications.setVisibility(View.GONE);
            }
        }
        temporareSwipeContainerView.addView(listItem);
    }

    /**
     * Sets the grid's fixed height to rows × item height. Example: 1080 px at density 3.0 is 360
     * dp, which gives 3 columns. Ten publications then need ceil(10 / 3) = 4 rows, and the height
     * is (int)(163 × 3) = 489 × 4 = 1956 px. An empty list gives 0 rows and a height of 0.
     */
    private void loadPublications(PublicationsRecyclerAdapter mAdapter, List<Publication> publications, RecyclerView mRecyclerView)
    {
        mAdapter.reloadWithPublications(publications);

        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        int widthPixel = displayMetrics.widthPixels;
        float density = displayMetrics.density;
        double densityWidth = widthPixel / density;

        int itemWidth = 120;

        int columns = (int) Math.floor(densityWidth / itemWidth);
        int rows = (int) Math.ceil(publications.size() / ((double) columns));

        ViewGroup.LayoutParams params = mRecyclerView.getLayoutParams();

        int itemHeight = 163;
        // The item height is converted to pixels and truncated before multiplying, so rounding
        // happens once per row height.
        params.height = ((int) (itemHeight * density)) * rows;
        mRecyclerView.setLayoutParams(params);
    }

    @Override
    public void onItemClick(Publication pub)
    {

    }

    @Override
    public void onItemLongClick(Publication pub)
    {

    }

    @Override
    public void onProximityButtonClick(Publication pub)
    {

    }

    /**
     * Shows alert_red when the normalized tag is a stored favorite search and alertviderouge when
     * it is not.
     */
    protected void reloadIconAlert(ImageView icon, Trend trend)
    {
        final String criteria = trend.getTag().toLowerCase().trim();
        boolean trendIsFavorite = CatalogFavoritesService.isFavoriteSearchItemPresent(criteria);
        icon.setImageResource(trendIsFavorite ? R.drawable.alert_red : R.drawable.alertviderouge);
    }

    /**
     * Does nothing, apart from the connectivity check's own handling, when there is no connection.
     * With a saved user, the keyword goes through ProfilWebServices.addTaggedKeyword; otherwise it
     * goes through CatalogFavoritesWebServices.addFavoriteSearch. Both success paths store the
     * item locally and reload favorite-search publications. A failure on the user path only hides
     * the progress, while the other path also shows a connection error.
     */
    private void addFavoriteSearch(final String criteria, final ImageView icon, final Trend trend)
    {
        if (WebServiceTask.isInternetAvailableWithMessage(getActivity(), getActivity())) {
            showProgress();
            if (UserService.getSavedUser() != null) {
                ProfilWebServices.addTaggedKeyword(UserService.getSavedUser(), criteria.trim(), new GetUserWSBlock()
                {
                    @Override
                    public void onSuccess(JSONObject result)
                    {
                        hideProgress();
                        BroadcastHelper.broadcast(19);

                        hideProgress();
                        // The icon is redrawn only when the local add reports true; otherwise it
                        // keeps its current drawable.
                        if (CatalogFavoritesService.addFavoriteSearchItem(criteria)) {
                            reloadIconAlert(icon, trend);
                        }
                        // This second connectivity check receives null instead of the activity,
                        // and the publication reload is passed a null block.
                        if (WebServiceTask.isInternetAvailableWithMessage(getContext(), null)) {
                            MyPressService.reloadPublicationForFavoriteSearches(null);
                        }
                    }

                    @Override
                    public void onFail(Exception e)
                    {
                        hideProgress();
                    }
                });

            } else {
                /**
                 * Call WS for Add keyword to list of favorite keywords
                 */
                CatalogFavoritesWebServices.addFavoriteSearch(criteria, new CommonPostWebServiceBlock()
                {
                    @Override
                    public void onSuccess()
                    {
                        hideProgress();
                        if (CatalogFavoritesService.addFavoriteSearchItem(criteria)) {
                            reloadIconAlert(icon, trend);
                        }
                        if (WebServiceTask.isInternetAvailableWithMessage(getContext(), null)) {
                            MyPressService.reloadPublicationForFavoriteSearches(null);
                        }
                    }

                    @Override
                    public void onFail(Exception e)
                    {
                        hideProgress();
                        e.printStackTrace();
                        DisplayHelper.displayConnexionProblemError(getActivity());
                    }
                });
            }
        }
    }

    /**
     * Mirrors addFavoriteSearch, using removeTaggedKeyword or removeFavoriteSearch. Here the
     * success paths delete the local item, redrawing the icon only when the delete reports true.
     */
    private void removeFavoriteSearch(final String criteria, final ImageView icon, final Trend trend)
    {
        if (WebServiceTask.isInternetAvailableWithMessage(getActivity(), getActivity())) {
            showProgress();
            if (UserService.getSavedUser() != null) {
                ProfilWebServices.removeTaggedKeyword(UserService.getSavedUser(), criteria.trim(), new GetUserWSBlock()
                {
                    @Override
                    public void onSuccess(JSONObject result)
                    {
                        hideProgress();
                        if (CatalogFavoritesService.deleteFavoriteSearchItem(criteria)) {
                            reloadIconAlert(icon, trend);
                        }
                        if (WebServiceTask.isInternetAvailableWithMessage(getContext(), null)) {
                            MyPressService.reloadPublicationForFavoriteSearches(null);
                        }
                    }

                    @Override
                    public void onFail(Exception e)
                    {
                        hideProgress();
                    }
                });
            } else {
                /**
                 * Call WS for Remove keyword from list of favorite keywords
                 */

                CatalogFavoritesWebServices.removeFavoriteSearch(criteria, new CommonPostWebServiceBlock()
                {
                    @Override
                    public void onSuccess()
                    {
                        hideProgress();
                        if (CatalogFavoritesService.deleteFavoriteSearchItem(criteria)) {
                            reloadIconAlert(icon, trend);
                        }
                        if (WebServiceTask.isInternetAvailableWithMessage(getContext(), null)) {
                            MyPressService.reloadPublicationForFavoriteSearches(null);
                        }
                    }

                    @Override
                    public void onFail(Exception e)
                    {
                        e.printStackTrace();
                        hideProgress();
                        DisplayHelper.displayConnexionProblemError(getActivity());
                    }
                });
            }
        }
    }

    /**
     * doInBackground runs the database work off the main thread. onPreExecute and onPostExecute
     * run on the main thread, which is why they may touch views.
     */
    private class LoadData extends AsyncTask<Void, Integer, List<Trend>>
    {

        protected void onPreExecute()
        {
            super.onPreExecute();
            showProgress();
        }

        protected void onProgressUpdate(Integer... progress)
        {
            super.onProgressUpdate(progress);
        }

        protected List<Trend> doInBackground(Void... params)
        {
            List<Trend> locaTrends = new ArrayList<>();
            try {

                // Order matters: deleteTrends and cleanTrends run before queryForAll, so the list
                // read is whatever remains after them, and setNewTrends runs after the read. If a
                // SQLException is thrown before queryForAll returns, the list stays empty; if it
                // is thrown at setNewTrends, the list already read is kept.
                DatabaseManager.getDbManager().getDbHelper().getTrendDao().deleteTrends();
                DatabaseManager.getDbManager().getDbHelper().getPublicationsTrendsJoinDao().cleanTrends();
                locaTrends = DatabaseManager.getDbManager().getDbHelper().getTrendDao().queryForAll();
                DatabaseManager.getDbManager().getDbHelper().getTrendDao().setNewTrends();
            } catch (SQLException exception) {
                exception.printStackTrace();
            }

            // Each trend gets its publication list here, so setupTrendsList can rely on it being
            // present.
            for (Trend trend : locaTrends) {
                trend.setListPubs(DatabaseManager.getDbManager().getDbHelper().getPublicationsTrendsJoinDao().getPublicationsByTrend(trend));
            }

            Collections.sort(locaTrends, new Comparator<Trend>()
            {
                // Every comparison re-reads both trends' publications from the join DAO and stores
                // them back on the trends. Example: counts of 7 and 3 give 3 − 7 = −4, so the
                // trend with 7 sorts first.
                public int compare(Trend t1, Trend t2)
                {
                    List<Publication> pl1 = DatabaseManager.getDbManager().getDbHelper().getPublicationsTrendsJoinDao().getPublicationsByTrend(t1);
                    List<Publication> pl2 = DatabaseManager.getDbManager().getDbHelper().getPublicationsTrendsJoinDao().getPublicationsByTrend(t2);
                    t1.setListPubs(pl1);
                    t2.setListPubs(pl2);

                    // Trends are sorted by publication count, largest first.
                    return pl2.size() - pl1.size();
                }
            });


            return locaTrends;
        }

        @Override
        protected void onPostExecute(final List<Trend> result)
        {
            trendsList = result;
            // A fragment that has left its activity keeps the trends for its next view.
            if (getActivity() == null) {
                return;
            }
            // Rows are built only while the fragment is attached; otherwise the stored trendsList
            // is used on the next onCreateView.
            setupTrendsList();

            hideProgress();
            hideProgress();
        }
    }
}
