/*
 * Shows publications matching the user's saved alert keywords, grouped per keyword under sticky
 * headers in a RecyclerView, together with trend publications. When the view is created or the
 * fragment is shown again, the cached keyword list is compared with the stored favorites, and
 * onRefresh runs if they differ. A refresh starts a background trend load and rebuilds the keyword
 * snapshot from CatalogFavoritesService. It then asks SearchService for publications per keyword,
 * and the callbacks push the results into the shared StickyAlertAdapter, posting view updates to
 * the UI thread. Submitting a query saves a keyword on the server and then locally before
 * reloading; deleting a section removes it the same way.
 */
package com.pelrilin.zeens.app.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import ca.barrenechea.widget.recyclerview.decoration.DividerDecoration;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.application.ZeensApplication;
import com.pelrilin.zeens.app.fragments.abstr.BasePublicationsFragment;
import com.pelrilin.zeens.data.bean.FavoriteSearchItem;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.data.bean.PublicationTitle;
import com.pelrilin.zeens.data.bean.Trend;
import com.pelrilin.zeens.helpers.BroadcastHelper;
import com.pelrilin.zeens.helpers.DatabaseManager;
import com.pelrilin.zeens.helpers.DisplayHelper;
import com.pelrilin.zeens.helpers.SharedPreferencesHelper;
import com.pelrilin.zeens.listeners.IFallbackListener;
import com.pelrilin.zeens.listeners.OnAlertAdapterClickListener;
import com.pelrilin.zeens.listeners.blocks.services.GetSearchesPublicationsBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.CommonPostWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetUserWSBlock;
import com.pelrilin.zeens.server.tasks.WebServiceTask;
import com.pelrilin.zeens.server.webservices.CatalogFavoritesWebServices;
import com.pelrilin.zeens.server.webservices.ProfilWebServices;
import com.pelrilin.zeens.services.CatalogFavoritesService;
import com.pelrilin.zeens.services.SearchService;
import com.pelrilin.zeens.services.UserService;
import com.pelrilin.zeens.utils.CommonCode;
import com.pelrilin.zeens.widget.adapters.AlertsAdapter;
import com.pelrilin.zeens.widget.adapters.abstr.CustomBaseAdapter;
import com.pelrilin.zeens.widget.ui.CustomSearchWidget;
import com.pelrilin.zeens.widget.ui.StickyAlertAdapter;
import com.pelrilin.zeens.widget.ui.StickyHeaderDecoration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class AlertNewFragment extends BasePublicationsFragment implements OnAlertAdapterClickListener, SearchView.OnQueryTextListener, IFallbackListener, StickyAlertAdapter.PublicationsAlertListener {

    /**
     * Key read from SharedPreferencesHelper at the start of every keyword reload.
     */
    private static final String LAST_ALERTS_UPDATE_FROM_SERVER_KEY = "LastAlertsUpdateFromServer";

    /**
     * Shared by the RecyclerView, the search callbacks and the trend task; it holds both the
     * per-keyword results and the trend data.
     */
    StickyAlertAdapter adapter;
    /**
     * Draws sticky section headers from the adapter, so it is rebuilt whenever a new adapter is
     * created.
     */
    private StickyHeaderDecoration decor;


    /**
     * Handed to the base class through getAdapter; it is never attached to mList here.
     */
    private AlertsAdapter mAlertsAdapter;

    private RecyclerView mList;

    private ImageView placeholderImage;

    /**
     * Keywords used by the last search. Only its size is compared with the stored favorites to
     * decide whether to reload.
     */
    private List<String> alertesKeywords = new ArrayList<>();


    private CustomSearchWidget mSearchWidget;

    /**
     * Private "config" preferences, written only by the hidden command in onQueryTextSubmit.
     */
    private SharedPreferences sharedpreferences;

    private SharedPreferences.Editor editor;




    /**
     * Set in onCreate; onResume depends on it being non-null.
     */
    Tracker mTracker;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_search_alert, container, false);

        // These two fields are inherited from BasePublicationsFragment and are bound here to this
        // layout's views.
        mPublicationsGridView = (ListView) view.findViewById(R.id.alertes_gridview);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        placeholderImage = (ImageView) view.findViewById(R.id.placeholder_imageview);

        mSearchWidget = (CustomSearchWidget) view.findViewById(R.id.custom_search_widget);
        mSearchWidget.setBackgroundResource(R.drawable.rectangle_alert_search);
        mSearchWidget.setHintText(getResources().getString(R.string.fragment_alert_searchwidget_hint_alert));
        mSearchWidget.setOnQueryTextListener(this);

        placeholderImage.setVisibility(View.GONE);

        mAlertsAdapter = new AlertsAdapter(getActivity(), this);


        // The placeholder ends up INVISIBLE, keeping its layout space, until a non-empty search
        // result sets it to GONE.
        placeholderImage.setVisibility(View.INVISIBLE);


        mList = (RecyclerView) view.findViewById(R.id.list);
        final DividerDecoration divider = new DividerDecoration.Builder(getActivity())
                .setColorResource(R.color.accent_material_light)
                .build();
        // Item size does not depend on adapter contents, so the list can skip re-measuring on data
        // changes.
        mList.setHasFixedSize(true);
        mList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mList.addItemDecoration(divider);


        // The existing adapter is reused when the view is recreated on the same fragment instance,
        // so earlier results stay visible.
        if (adapter == null){
            adapter = new StickyAlertAdapter(getActivity(),this);
        }

        // The header decoration is inserted at index 1, after the divider in the decoration list,
        // so headers are drawn after the dividers.
        decor = new StickyHeaderDecoration(adapter, false);
        setHasOptionsMenu(true);
        mList.setAdapter(adapter);
        mList.addItemDecoration(decor, 1);



        // Editor obtained once and reused for every hidden-command write.
        sharedpreferences = getContext().getSharedPreferences("config",
                Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();


        return view;
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Both checks can pass at once, for example an empty adapter with 2 stored keywords
        // against an empty snapshot. onRefresh then runs twice, and the second execLoadAsync
        // cancels the first trend task if it is still running.
        if(adapter.getItemCountAlert() == 0){
            onRefresh();
        }
        if(getKeywords().size() != alertesKeywords.size()){
            onRefresh();
        }

        CommonCode.setupUI(view, getActivity());

    }


    @Override
    public void onHiddenChanged(boolean hidden){
        // This runs on both hide and show; either transition reloads when the stored keyword count
        // differs from the snapshot.
        super.onHiddenChanged(hidden);

        if(getKeywords().size() != alertesKeywords.size()){
            onRefresh();
        }


    }




    /**
     * Posts setAdapter to the UI thread because callers run inside search callbacks. It does
     * nothing once the fragment is detached and getActivity returns null; existing decorations are
     * left in place.
     */
    protected void setAdapterAndDecor(final RecyclerView recyclerView) {
        if(getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setAdapter(adapter);
                }
            });

        }
    }


    @Override
    public void onResume() {
        super.onResume();

        CommonCode.resetNotificationAlert(getActivity());

        // Custom dimension 1 carries the user ID from CommonCode on each screen view.
        mTracker.setScreenName("Alerts");
        mTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, CommonCode.getUserIDForTrackerGA()).build());
    }






    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtain the shared Tracker instance.
        ZeensApplication application = (ZeensApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // Sent once per fragment creation, separately from the screen view sent on every resume.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Alerts")
                .setAction("Display")
                .build());
    }

    @Override
    public CustomBaseAdapter getAdapter() {
        return mAlertsAdapter;
    }

    /**
     * Every pull-to-refresh, first load and keyword-count change goes through this full reload.
     */
    @Override
    public void onRefresh() {
        updatePublicationsOfKeywords(true,null);
    }

    @Override
    public String getTitleActionBar() {
        return getString(R.string.fragment_alert_title);
    }





    /**
     * Replaces the snapshot with a new list, one entry per favorite item in name order; duplicates
     * are kept as stored.
     */
    private void updateKeywords() {
        alertesKeywords = new ArrayList<>();

        List<FavoriteSearchItem> allItems = CatalogFavoritesService.getAllFavoriteSearchItemsOrderByName();

        for (FavoriteSearchItem item : allItems) {
            alertesKeywords.add(item.getKeywords());
        }
    }

    /**
     * Runs the same query as updateKeywords but leaves the snapshot untouched, so callers can
     * compare against it.
     */
    private List<String> getKeywords(){

        List<String> alertesKeywordsNows = new ArrayList<>();
        List<FavoriteSearchItem> allItems = CatalogFavoritesService.getAllFavoriteSearchItemsOrderByName();

        for (FavoriteSearchItem item : allItems) {
            alertesKeywordsNows.add(item.getKeywords());
        }
        return alertesKeywordsNows;
    }

    private void updatePublicationsOfKeywords(boolean removePreviousResults, String newKeywords) {

        // Trend loading runs in parallel with the keyword search, and each reload restarts it.
        execLoadAsync();

        Long lastAlertUpdate = SharedPreferencesHelper.getInstance().getLong(LAST_ALERTS_UPDATE_FROM_SERVER_KEY);

        // The snapshot is refreshed before the request, so the size checks in onViewCreated and
        // onHiddenChanged match the keywords being searched.
        updateKeywords();

        showProgress();

        // The callbacks may arrive off the UI thread; every view change inside them is posted
        // through runOnUiThread.
        SearchService.updateSearchesPublications(alertesKeywords, new GetSearchesPublicationsBlock() {
            @Override
            public void onSuccess(LinkedHashMap<String,  List<Publication>> searchesPublications) {

                // A non-empty map binds the results and hides the placeholder. An empty map clears
                // the adapter but leaves the placeholder as it was.
                if (searchesPublications.size() > 0) {

                    if(getActivity() != null){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                placeholderImage.setVisibility(View.GONE);
                            }
                        });
                    }

                    // The adapter data is replaced on the callback thread, and only
                    // notifyDataSetChanged is posted to the UI thread afterwards.
                    setAdapterAndDecor(mList);
                    adapter.setSearchesPublications(searchesPublications);
                    adapter.updateKeywords();


                    if(getActivity() != null){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }

                } else {

                    // Repeats the list setup from onCreateView when no adapter exists yet, so the
                    // empty state below has an adapter to update.
                    if(adapter == null){
                        final DividerDecoration divider = new DividerDecoration.Builder(getActivity())
                                .setColorResource(R.color.accent_material_light)
                                .build();
                        mList.setHasFixedSize(true);
                        mList.setLayoutManager(new LinearLayoutManager(getActivity()));
                        mList.addItemDecoration(divider);


                        adapter = new StickyAlertAdapter(getActivity(),AlertNewFragment.this);
                        decor = new StickyHeaderDecoration(adapter, false);
                        setHasOptionsMenu(true);
                        mList.setAdapter(adapter);
                        mList.addItemDecoration(decor, 1);
                        setAdapterAndDecor(mList);
                    }


                    // A fresh empty map clears the sections left over from an earlier search.
                    adapter.setSearchesPublications(new LinkedHashMap<String, List<Publication>>());
                    adapter.updateKeywords();



                    if(getActivity() != null){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                hideProgress();
                                // onRefreshDone comes from the base class and is called here and
                                // on failure.
                                onRefreshDone();
                                adapter.notifyDataSetChanged();


                            }
                        });
                    }
                }
            }

            @Override
            public void onFail(Exception exception) {
                // Failure shows an empty list and then the connection error, rather than keeping
                // earlier results.
                Log.e("onFail", "Exception",exception);
                hideProgress();

                if(adapter == null){
                    final DividerDecoration divider = new DividerDecoration.Builder(getActivity())
                            .setColorResource(R.color.accent_material_light)
                            .build();
                    mList.setHasFixedSize(true);
                    mList.setLayoutManager(new LinearLayoutManager(getActivity()));
                    mList.addItemDecoration(divider);


                    adapter = new StickyAlertAdapter(getActivity(),AlertNewFragment.this);
                    decor = new StickyHeaderDecoration(adapter, false);
                    setHasOptionsMenu(true);
                    mList.setAdapter(adapter);
                    mList.addItemDecoration(decor, 1);
                    setAdapterAndDecor(mList);
                }



                adapter.setSearchesPublications(new LinkedHashMap<String, List<Publication>>());


                onRefreshDone();


                if(getActivity() != null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();

                        }
                    });
                }


                DisplayHelper.displayConnexionProblemError(getActivity());

            }
        });

    }

    /**
     * Saves the trimmed keyword on the server first. Logged-in users tag it on their profile;
     * otherwise it goes to catalog favorites. The local favorite is stored only after the server
     * succeeds, so a failure leaves local state unchanged.
     */
    private void addFavoriteSearch(final String alertKeyword) {

        if (WebServiceTask.isInternetAvailableWithMessage(getActivity(), getActivity())) {
            showProgress();

            if (UserService.getSavedUser() != null) {
                ProfilWebServices.addTaggedKeyword(UserService.getSavedUser(), alertKeyword.trim(), new GetUserWSBlock() {
                    @Override
                    public void onSuccess(JSONObject userJO) {

                        hideProgress();

                        // Broadcast code 19 is sent only on the logged-in path, before the local
                        // save.
                        BroadcastHelper.broadcast(19);
                        CatalogFavoritesService.addFavoriteSearchItem(alertKeyword.trim());

                        // The reload is skipped if the connection dropped while the save request
                        // was in flight.
                        if (WebServiceTask.isInternetAvailableWithMessage(getActivity(), null)) {
                            updatePublicationsOfKeywords(true,alertKeyword);
                        }
                    }

                    @Override
                    public void onFail(Exception exception) {
                        hideProgress();
                        DisplayHelper.displayConnexionProblemError(getActivity());
                    }
                });

            } else {
                CatalogFavoritesWebServices.addFavoriteSearch(alertKeyword.trim(), new CommonPostWebServiceBlock() {
                    @Override
                    public void onSuccess() {

                        CatalogFavoritesService.addFavoriteSearchItem(alertKeyword.trim());
                        hideProgress();

                        if (WebServiceTask.isInternetAvailableWithMessage(getActivity(), null)) {

                            updatePublicationsOfKeywords(true,alertKeyword);

                        }
                    }

                    @Override
                    public void onFail(Exception exception) {

                        exception.printStackTrace();
                        hideProgress();
                        DisplayHelper.displayConnexionProblemError(getActivity());

                    }
                });
            }
        }

    }

    /**
     * Mirrors addFavoriteSearch for removal. Hiding progress and reloading happen only when the
     * local delete returns true.
     */
    private void removeFavoriteSearch(final String alertKeyword) {

        if (WebServiceTask.isInternetAvailableWithMessage(getActivity(), getActivity())) {
            showProgress();


            if (UserService.getSavedUser() != null) {

                ProfilWebServices.removeTaggedKeyword(UserService.getSavedUser(), alertKeyword.trim(), new GetUserWSBlock() {
                    @Override
                    public void onSuccess(JSONObject userJO) {

                        if (CatalogFavoritesService.deleteFavoriteSearchItem(alertKeyword.trim())) {
                            hideProgress();
                            if (WebServiceTask.isInternetAvailableWithMessage(getActivity(), null)) {

                                // A full reload runs with no new keyword, so the deleted keyword's
                                // section disappears.
                                updatePublicationsOfKeywords(true,null);

                            }
                        }
                    }

                    @Override
                    public void onFail(Exception exception) {

                        hideProgress();
                        DisplayHelper.displayConnexionProblemError(getActivity());
                    }
                });
            } else {
                CatalogFavoritesWebServices.removeFavoriteSearch(alertKeyword.trim(), new CommonPostWebServiceBlock() {

                    @Override
                    public void onSuccess() {

                        if (CatalogFavoritesService.deleteFavoriteSearchItem(alertKeyword.trim())) {

                            hideProgress();

                            if (WebServiceTask.isInternetAvailableWithMessage(getActivity(), null)) {

                                updatePublicationsOfKeywords(true,null);
                            }
                        }
                    }

                    @Override
                    public void onFail(Exception exception) {


                        exception.printStackTrace();
                        hideProgress();
                        DisplayHelper.displayConnexionProblemError(getActivity());

                    }
                });
            }
        }
    }

    /**
     * Removes the keyword straight away, with none of the confirmation dialog used by
     * onClickSectionDelete.
     */
    @Override
    public void onClickSection(String value) {

        removeFavoriteSearch(value);
    }

    @Override
    public void onClickPublication(Publication publication) {

        // The trailing true is passed through to PublicationDetailsFragment.newInstance together
        // with the title, publication and issue IDs.
        pushFragmentInCurrentTab(PublicationDetailsFragment.newInstance(
                publication.getTitle().getId(), publication.getPublicationId(), publication.getGuidIssueId(), true));


        if(publication != null){
            // Clears the title's "new" flag in the database so later loads no longer treat it as
            // new.
            PublicationTitle pubT = DatabaseManager.getDbManager(). getDbHelper().getPublicationTitleDao().findTitleForId(publication.getTitle().getId());
            if( pubT != null){
                pubT.setIsNew(false);
                DatabaseManager.getDbManager().getDbHelper().getPublicationTitleDao().createOrUpdate(pubT);
            }
        }



        // Passes false for removePreviousResults, unlike every other reload in this fragment.
        updatePublicationsOfKeywords(false,null);



    }


    @Override
    public boolean onQueryTextSubmit(String query) {

        // Only spaces are removed; tabs and other whitespace still count toward the length.
        String queryTemp = query.replaceAll(" ","");
        int queryLength = queryTemp.length();

        // A keyword that is already saved, as it is stored, is ignored without any message, and
        // the query still counts as handled.
        if(!CatalogFavoritesService.isFavoriteSearchItemPresent(query.trim().toLowerCase())) {

            // Hidden command that enables the developer hosts mode
            if(query.trim().toLowerCase().equals("=op(mode:!!)")){
                // commit writes synchronously, so the flag is persisted before the toast appears.
                editor.putBoolean("isHostsActive",true);
                editor.commit();

                Toast.makeText(getContext(), "Le mode developpeur est activé", Toast.LENGTH_LONG).show();

            }else {


                // Both lengths must reach 3. For example "a b" has raw length 3 but only 2
                // non-space characters and is rejected, while " abc" passes.
                if (query.length() >= 3 && queryLength >= 3) {
                    // The keyword is saved locally only once the server has stored it; the
                    // success callback then reloads the publications.
                    addFavoriteSearch(query.trim().toLowerCase());

                } else{
                    Toast.makeText(getActivity(), R.string.fragment_alert_serch_error_min_number_characters, Toast.LENGTH_LONG).show();
                }
            }
        }

        // Every submit counts as handled, including ignored, rejected and hidden-command queries.
        return true;
    }


    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves text-change handling to the SearchView default.
        return false;
    }

    @Override
    public void onFallbackDisappear() {

        // Reloads after the fallback view goes away; its appearance triggers nothing.
        updatePublicationsOfKeywords(true,null);

    }

    @Override
    public void onFallbackAppear() {

    }

    @Override
    public void onTrendsClick() {

        // The flag must be set before onRefresh so loadTrends reports 0 new publications. This
        // fragment never sets it back to false.
        isTrendsClicked = true;
        onRefresh();

        TrendsFragment trendsFragment = new TrendsFragment();

    }

    @Override
    public void onClickSectionDelete(final String value) {

        // The message is prefix, keyword, then suffix. Confirming removes the keyword, and the
        // null cancel listener just dismisses the dialog.
        DisplayHelper.showTowChoicesAlert(getActivity(),
                getString(R.string.fragment_alert_delete_msg_title),
                getString(R.string.fragment_stores_delete_msg_prefix) + value + getString(R.string.fragment_alerte_delete_msg_suffix),
                true,
                getString(R.string.action_confirm),
                getString(R.string.action_cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeFavoriteSearch(value);
                    }
                },
                null);
    }

    @Override
    public void onItemNewClick(String key, List<Publication> listPublication) {

        FamilyPublicationsFragment familyPublicationsFragment = new FamilyPublicationsFragment(true, key,listPublication);
        // Records the clicked key in the adapter.
        adapter.setItemClicked(key);
    }


    /**
     * At most one trend task is tracked; each reload replaces it.
     */
    LoadTrendAsync loadTrendAsync;

    public void execLoadAsync() {

        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so only the newest task
        // updates the adapter.
        if (loadTrendAsync != null && loadTrendAsync.getStatus() != AsyncTask.Status.FINISHED) {
            loadTrendAsync.cancel(true);
        }

        loadTrendAsync = new LoadTrendAsync();
        loadTrendAsync.execute();

    }


    /**
     * Fills the trend fields in the background, then hands them to the adapter on the UI thread.
     * The Boolean result is always true.
     */
    private class LoadTrendAsync extends AsyncTask<Void, Integer, Boolean> {

        public LoadTrendAsync() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            loadTrends();

            return true;


        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Reads the fields that loadTrends assigned in doInBackground.
            adapter.setListPublicationsForTrends(listTrends,listPublicationsForTrends,newPubs);
            adapter.notifyDataSetChanged();
        }

    }


    /**
     * Written by loadTrends on the background thread and read in onPostExecute.
     */
    List<Trend> listTrends = new ArrayList<Trend>();
    List<Publication> listPublicationsForTrends = new ArrayList<>();
    /**
     * When true, loadTrends reports 0 new publications.
     */
    boolean isTrendsClicked = false;
    /**
     * Count of new trend publications passed to the adapter with the trend lists.
     */
    int newPubs = 0;

    /**
     * Chargement des tendances
     */
    private void loadTrends() {

        //Purge des trends
        DatabaseManager.getDbManager().getDbHelper().getTrendDao().deleteTrends();


        // The trends are read after the purge, in the order the DAO sorts them.
        listTrends = DatabaseManager.getDbManager().getDbHelper().getTrendDao().findAllTrendsSorted();

        // New list each run, so publications for all trends are flattened into one list in trend
        // order with no grouping kept.
        listPublicationsForTrends = new ArrayList<>();
        for (Trend trend : listTrends) {

            List<Publication> listPublicationsTemp = DatabaseManager.getDbManager().getDbHelper().getPublicationsTrendsJoinDao().getPublicationsByTrend(trend);

            listPublicationsForTrends.addAll(listPublicationsTemp);

        }

        if(!isTrendsClicked){
            // Uses the DAO's count unless trends were clicked, in which case 0 is shown.
            newPubs = DatabaseManager.getDbManager().getDbHelper().getPublicationsTrendsJoinDao().getNumberOfPublicationsForTrend();
        }else{
            newPubs = 0;
        }



    }


}
