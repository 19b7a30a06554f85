/*
 * Lets the user manage keyword alerts and shows, for each saved keyword, a section of matching
 * publications. A query submitted in the search widget is checked, sent to the server, stored
 * locally and followed by a reload that scrolls to the new section. Clicking a section header
 * removes that keyword the same way. updatePublicationsOfKeywords rebuilds the keyword list from
 * the database, then fills AlertsAdapter either from SearchService or from the adapter's cached
 * results. The last forced server update time lives in shared preferences, and a refresh older
 * than three hours is always sent to the server.
 */
package com.pelrilin.zeens.app.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.fragments.abstr.BasePublicationsFragment;
import com.pelrilin.zeens.data.bean.FavoriteSearchItem;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.data.bean.PublicationTitle;
import com.pelrilin.zeens.helpers.DatabaseManager;
import com.pelrilin.zeens.helpers.DisplayHelper;
import com.pelrilin.zeens.helpers.SharedPreferencesHelper;
import com.pelrilin.zeens.listeners.IFallbackListener;
import com.pelrilin.zeens.listeners.OnAlertAdapterClickListener;
import com.pelrilin.zeens.listeners.blocks.services.GetSearchesPublicationsBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.CommonPostWebServiceBlock;
import com.pelrilin.zeens.server.tasks.WebServiceTask;
import com.pelrilin.zeens.server.webservices.CatalogFavoritesWebServices;
import com.pelrilin.zeens.services.CatalogFavoritesService;
import com.pelrilin.zeens.services.SearchService;
import com.pelrilin.zeens.utils.CommonCode;
import com.pelrilin.zeens.widget.adapters.AlertsAdapter;
import com.pelrilin.zeens.widget.adapters.abstr.CustomBaseAdapter;
import com.pelrilin.zeens.widget.ui.CustomSearchWidget;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AlertFragment extends BasePublicationsFragment implements OnAlertAdapterClickListener, SearchView.OnQueryTextListener, IFallbackListener {

    /**
     * Shared preferences key holding the time in milliseconds of the last forced server refresh; 0
     * is read as never refreshed.
     */
    private static final String LAST_ALERTS_UPDATE_FROM_SERVER_KEY =  "LastAlertsUpdateFromServer";

    private CustomSearchWidget mSearchWidget;
    private AlertsAdapter mAlertsAdapter;
    private ImageView placeholderImage;

    /**
     * Rebuilt from the database by updateKeywords before each reload, so it always mirrors the
     * stored alerts at that moment.
     */
    private List<String> alertesKeywords = new ArrayList<String>();

    public AlertFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_search_alert, container, false);

        // The list view is stored in the base class field, which is what the scroll-to-section
        // code uses after a load.
        mPublicationsGridView = (ListView) rootView.findViewById(R.id.alertes_gridview);

        // Used for pull to refresh
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);

        placeholderImage = (ImageView) rootView.findViewById(R.id.placeholder_imageview);

        mSearchWidget = (CustomSearchWidget) rootView.findViewById(R.id.custom_search_widget);
        mSearchWidget.setBackgroundResource(R.drawable.rectangle_alert_search);
        mSearchWidget.setHintText(getResources().getString(R.string.fragment_alert_searchwidget_hint_alert));
        mSearchWidget.setOnQueryTextListener(this);
        placeholderImage.setVisibility(View.GONE);

        // A new adapter is created on each onCreateView, and this fragment receives its section
        // and publication clicks.
        mAlertsAdapter = new AlertsAdapter(getActivity(), this);

        // The placeholder ends up invisible but still taking space until a server answer decides
        // whether it should show.
        placeholderImage.setVisibility(View.INVISIBLE);


        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every time the screen comes back, the pending alert notification state is reset through
        // CommonCode.
        CommonCode.resetNotificationAlert(getActivity());
    }

    @Override
    public CustomBaseAdapter getAdapter() {
        return mAlertsAdapter;
    }

    @Override
    public void onRefresh() {
        // A pull to refresh always asks the server and does not scroll to any section.
        updatePublicationsOfKeywords(true, null);
    }

    @Override
    public String getTitleActionBar() {
        return this.getString(R.string.fragment_alert_title);
    }

    /*
     *  Start methods
     */

    private void updateKeywords() {
        // A fresh list replaces the old one, so keywords deleted from the database disappear from
        // the next request; the order follows the name ordering of the query.
        alertesKeywords = new ArrayList<String>();
        for (FavoriteSearchItem current_item : CatalogFavoritesService.getAllFavoriteSearchItemsOrderByName() ) {
            alertesKeywords.add(current_item.getKeywords());
        }
    }

    private void updatePublicationsOfKeywords(boolean isFromPullToRefresh, final String sectionNameToScroll) {
        // Elapsed time is compared with 3 * 60 * 60 * 1000 = 10,800,000 ms; a value saved 4 hours
        // ago gives 14,400,000, which forces the server path even for a non-refresh call.
        Long timestamp = SharedPreferencesHelper.getInstance().getLong(LAST_ALERTS_UPDATE_FROM_SERVER_KEY);

        // On vérifie le timestamp des dernières mises à jour
        // si 0 = première utilisation, on force la demande au serveur
        // si (dernière maj) - (current time) > 3h, on force la demande au serveur
        if (timestamp == 0 || (System.currentTimeMillis() - timestamp) > (3 * 60 * 60 * 1000)) {
            isFromPullToRefresh = true;
            // The time is saved before the request runs, so even a failed request starts a new
            // three-hour window.
            SharedPreferencesHelper.getInstance().saveLong(LAST_ALERTS_UPDATE_FROM_SERVER_KEY, System.currentTimeMillis());
        }

        updateKeywords();

        // The adapter is emptied before the progress shows, so old sections vanish while either
        // path rebuilds them.
        mAlertsAdapter.clearAdapter();
        showProgress();

        if(isFromPullToRefresh) {
            SearchService.updateSearchesPublications(alertesKeywords,
                    new GetSearchesPublicationsBlock() {
                        @Override
                        public void onSuccess(LinkedHashMap<String, List<Publication>> searchesPublications) {
                            if (searchesPublications.size() > 0) {
                                placeholderImage.setVisibility(View.GONE);

                                // The map is stored first, then each section is added in the
                                // LinkedHashMap's iteration order, which is the order of the rows.
                                mAlertsAdapter.setSearchesPublications(searchesPublications);
                                for(Map.Entry<String, List<Publication>> entry : searchesPublications.entrySet()) {
                                    String tmpSectionName = entry.getKey();
                                    List<Publication> tmpPublicationsList = entry.getValue();
                                    mAlertsAdapter.addSectionAndPublications(tmpSectionName, tmpPublicationsList);
                                }

                                if (sectionNameToScroll != null) {
                                    // After a keyword is added, the list jumps to that keyword's
                                    // section once the adapter has been rebuilt.
                                    int scrollToPosition = mAlertsAdapter.getAlertForm().getPositionOfSection(sectionNameToScroll);
                                    mPublicationsGridView.setSelection(scrollToPosition);
                                }

                            } else {
                                // With an empty answer the adapter is cleared and notified so the
                                // list redraws empty, and the placeholder image takes its place.
                                mAlertsAdapter.clearAdapter();
                                mAlertsAdapter.notifyDataSetChanged();

                                placeholderImage.setVisibility(View.VISIBLE);
                            }

                            hideProgress();
                            onRefreshDone();
                        }

                        @Override
                        public void onFail(Exception e) {
                            Log.e("onFail", "Exception", e);

                            hideProgress();
                            onRefreshDone();

                            // Progress and refresh state are cleared first so the error message
                            // does not appear over a spinner.
                            DisplayHelper.displayConnexionProblemError(getActivity());
                        }
                    });
        } else {
            // The non-server path reworks the adapter's cached results through CommonCode and
            // rebuilds the sections from them without a network call.
            mAlertsAdapter.setSearchesPublications(CommonCode.refreshPublicationsKeyword(mAlertsAdapter.getSearchesPublications()));

            for(Map.Entry<String, List<Publication>> entry : mAlertsAdapter.getSearchesPublications().entrySet()) {
                String tmpSectionName = entry.getKey();
                List<Publication> tmpPublicationsList = entry.getValue();
                mAlertsAdapter.addSectionAndPublications(tmpSectionName, tmpPublicationsList);
            }

            hideProgress();
        }
    }

    private void addFavoriteSearch(final String alertKeyword) {
        if (WebServiceTask.isInternetAvailableWithMessage(getActivity(), getActivity())) {
            showProgress();

            // The server is told first; the local database gets the keyword only after a
            // successful answer, so a failed call leaves no local alert.
            CatalogFavoritesWebServices.addFavoriteSearch(alertKeyword.trim(), new CommonPostWebServiceBlock() {
                @Override
                public void onSuccess() {
                    // On ajoute le keyword en db
                    CatalogFavoritesService.addFavoriteSearchItem(alertKeyword.trim());
                    hideProgress();
                    // The second check passes null instead of the activity as its second argument,
                    // then reloads from the server and scrolls to the keyword just added.
                    if (WebServiceTask.isInternetAvailableWithMessage(getActivity(), null)) {
                        updatePublicationsOfKeywords(true, alertKeyword);
                    }
                }

                @Override
                public void onFail(Exception e) {
                    e.printStackTrace();
                    hideProgress();
                    DisplayHelper.displayConnexionProblemError(getActivity());
                }
            });
        }
    }

    private void removeFavoriteSearch(final String alertKeyword) {
        if (WebServiceTask.isInternetAvailableWithMessage(getActivity(), getActivity())) {
            showProgress();

            CatalogFavoritesWebServices.removeFavoriteSearch(alertKeyword.trim(), new CommonPostWebServiceBlock() {
                @Override
                public void onSuccess() {
                    // On supprime le keyword en db
                    if (CatalogFavoritesService.deleteFavoriteSearchItem(alertKeyword.trim())) {
                        hideProgress();
                        if (WebServiceTask.isInternetAvailableWithMessage(getActivity(), null)) {
                            updatePublicationsOfKeywords(true, null);
                        }
                    }
                }

                @Override
                public void onFail(Exception e) {
                    e.printStackTrace();
                    hideProgress();
                    DisplayHelper.displayConnexionProblemError(getActivity());
                }
            });
        }
    }




    /*
     *  Section - External listeners
     */

    @Override
    public void onClickSection(String sectionName) {
        // A click on a section header removes that section's keyword alert.
        removeFavoriteSearch(sectionName);
    }

    @Override
    public void onClickPublication(Publication publication) {
        // The details screen opens first; the title is then marked as no longer new in the
        // database and saved.
        pushFragmentInCurrentTab(PublicationDetailsFragment.newInstance(publication.getTitle().getId(), publication.getPublicationId(), publication.getGuidIssueId(), true));

        // On "vu" la publication

        if(publication != null) {
            PublicationTitle tmpTitle = DatabaseManager.getDbManager().getDbHelper().getPublicationTitleDao().findTitleForId(publication.getTitle().getId());
            if(tmpTitle != null) {
                tmpTitle.setIsNew(false);

                DatabaseManager.getDbManager().getDbHelper().getPublicationTitleDao().createOrUpdate(tmpTitle);
            }
        }

        // The rebuild uses the cached, non-server path, so the new flag change shows without a
        // network request unless three hours have passed.
        updatePublicationsOfKeywords(false, null);
    }


    /*
     * Callback in case of user enter the text in search view
     */

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Spaces are removed before counting, so "a b" has length 3 but only 2 non-blank
        // characters and is rejected, while "abc" passes.
        int nbWithoutBlank = query.replaceAll(" ", "").length();
        // The duplicate check uses the trimmed query, the same value that is stored, so "
        // abc" is matched against "abc". A duplicate is silently ignored.
        if (!CatalogFavoritesService.isFavoriteSearchItemPresent(query.trim())) {
            // Limit for search text
            if (query.length() < 3 || nbWithoutBlank < 3) {
                Toast.makeText(getActivity(), R.string.fragment_alert_serch_error_min_number_characters, Toast.LENGTH_LONG).show();
            } else {
                // On ajoute le mot clé en base de donnée
                addFavoriteSearch(query.trim());
            }
        }

        // Returning true marks the submission as handled, whether it was added, rejected or
        // ignored as a duplicate.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
       // Returning false leaves typing to the search view's default handling; alerts react only to
       // submit.
       return false;
    }




    @Override
    public void onFallbackDisappear() {
        // When the fallback view goes away, the alerts are reloaded from the server with no
        // section to scroll to.
        updatePublicationsOfKeywords(true, null);
    }

    @Override
    public void onFallbackAppear() {

    }
}
