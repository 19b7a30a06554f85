/*
 * Lists the publications of the user's favorite titles, ordered by distance to stores when that
 * search can run. loadFavoritePublications asks MyPressService whether the favorite titles need a
 * refresh and reloads them from the server if so, otherwise it uses the local list. With at least
 * one favorite title it runs a store-distance search; without internet or geolocation, or when the
 * search fails or finds nothing, it shows the plain list with a toast. With no favorite titles it
 * clears the grid and broadcasts a fallback code. The adapter calls back for clicks, long clicks
 * that offer removal, and the proximity button that opens StoresActivity.
 */
package com.pelrilin.zeens.app.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.activities.StoresActivity;
import com.pelrilin.zeens.app.application.ZeensApplication;
import com.pelrilin.zeens.app.fragments.abstr.BasePublicationsFragment;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.helpers.BroadcastHelper;
import com.pelrilin.zeens.helpers.ContextManager;
import com.pelrilin.zeens.helpers.DisplayHelper;
import com.pelrilin.zeens.listeners.IFallbackListener;
import com.pelrilin.zeens.listeners.OnSearchDistanceStoresListener;
import com.pelrilin.zeens.listeners.blocks.services.GetPublicationsBlock;
import com.pelrilin.zeens.pushnotifications.PushNotificationsIntentService;
import com.pelrilin.zeens.server.tasks.WebServiceTask;
import com.pelrilin.zeens.services.CatalogFavoritesService;
import com.pelrilin.zeens.services.GeolocationService;
import com.pelrilin.zeens.services.MyPressService;
import com.pelrilin.zeens.services.StoreService;
import com.pelrilin.zeens.utils.BusinessUtils;
import com.pelrilin.zeens.utils.CommonCode;
import com.pelrilin.zeens.widget.adapters.PublicationsProximityAdapter;
import com.pelrilin.zeens.widget.adapters.abstr.CustomBaseAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class FavoritePublicationsFragment extends BasePublicationsFragment implements PublicationsProximityAdapter.PublicationsProximityListener, IFallbackListener {
    private PublicationsProximityAdapter mAdapter;
    Tracker mTracker;

    public static FavoritePublicationsFragment newInstance() {
        return new FavoritePublicationsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment is the adapter's listener for clicks, long clicks and the proximity
        // button.
        mAdapter = new PublicationsProximityAdapter(getActivity(), this, true);
        ZeensApplication application = (ZeensApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public CustomBaseAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Showing the favorites clears both kinds of pending favorite notification.
        PushNotificationsIntentService.resetNotification(getActivity());
        CommonCode.resetNotificationFavorite(getActivity());

        // Reloads only when the grid already has items and their count differs from the local
        // favorites, for example 3 shown against 4 after a title was added elsewhere. An empty
        // grid is not reloaded here.
        if (mAdapter.getCount() != 0 && mAdapter.getCount() != MyPressService.publicationsForFavoriteTitles().size())
            loadFavoritePublications();

        // Analytics
        mTracker.setScreenName("Publication Details");
        mTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, CommonCode.getUserIDForTrackerGA()).build());
    }

    @Override
    public void onRefresh() {
        loadFavoritePublications();
    }

    @Override
    public String getTitleActionBar() {
        return getString(R.string.fragment_favorite_title);
    }

    private void loadFavoritePublications() {
        // Decides between a server reload of the favorite titles and the locally stored
        // publications.
        if (MyPressService.needRefreshForFavoriteTitles()) {
            loadFavoriteTitlesFromServer(new GetPublicationsBlock() {
                @Override
                public void onSuccess(List<Publication> list) {
                    // The count is checked after the server reload, so titles removed on the
                    // server lead to the empty state.
                    if (CatalogFavoritesService.getFavoriteTitleCount() > 0)
                        loadFavoritePublications(list);
                    else {
                        // Empty state: the grid is cleared and the fallback is requested by
                        // broadcast.
                        hideProgress();
                        mAdapter.reloadWithPublications(new ArrayList<Publication>());
                        mAdapter.notifyDataSetChanged();
                        showFallbackFavoriteTitles();
                    }
                }

                @Override
                public void onFail(Exception e) {
                    onRefreshDone();
                    FavoritePublicationsFragment.this.hideProgress();

                    e.printStackTrace();
                    DisplayHelper.displayConnexionProblemError(getActivity());
                }
            });
        } else {
            if (CatalogFavoritesService.getFavoriteTitleCount() > 0)
                loadFavoritePublications(MyPressService.publicationsForFavoriteTitles());
            else {
                mAdapter.reloadWithPublications(new ArrayList<Publication>());
                mAdapter.notifyDataSetChanged();
                hideProgress();
                showFallbackFavoriteTitles();
            }
        }
    }

    private void loadFavoriteTitlesFromServer(GetPublicationsBlock getPublicationsBlock) {
        // With no internet nothing is requested, so neither callback runs and the refresh and
        // progress indicators are stopped here.
        if (WebServiceTask.isInternetAvailableWithMessage(getActivity(), getActivity()))
            MyPressService.reloadPublicationForFavoriteTitles(getPublicationsBlock);
        else {
            onRefreshDone();
            hideProgress();
        }
    }

    /**
     * Both internet and geolocation are required; either missing goes straight to the plain list.
     * The grid is cleared before the asynchronous search, so it stays empty until a callback fills
     * it.
     */
    private void loadFavoritePublications(final List<Publication> publications) {
        if (WebServiceTask.isInternetAvailableWithMessage(getActivity(), getActivity()) && GeolocationService.isGeolocationEnabled(getActivity())) {
            showProgress();

            mAdapter.reloadWithPublications(new ArrayList<Publication>());
            mAdapter.notifyDataSetChanged();

            StoreService.launchSearchDistanceStores(publications, getActivity(), new OnSearchDistanceStoresListener() {
                @Override
                public void onFoundStores(LinkedHashMap<Publication, Double> orderedPublications) {
                    // Callbacks may arrive after the fragment is detached, when getString would
                    // not be usable.
                    if (getActivity() != null) {
                        // An empty map means no store was found for any publication, so the list
                        // is shown unordered with that message.
                        if (orderedPublications.size() > 0) {
                            // Display list of magazines sort by proximity
                            mAdapter.reloadWithPublicationsAndDistance(orderedPublications);
                            FavoritePublicationsFragment.this.hideProgress();
                            onRefreshDone();
                        } else FavoritePublicationsFragment.this.onFailedSearch(publications, getString(R.string.fragment_favorite_no_stores_found));
                    }
                }

                @Override
                public void onFailedSearch() {
                    if (getActivity() != null)
                        FavoritePublicationsFragment.this.onFailedSearch(publications, getString(R.string.global_error_unknow_internet_try_later));
                }
            });
        } else { // No internet or geolocation disabled
            // One message, asking to enable geolocation, is used whether internet or geolocation
            // was missing.
            if (getActivity() != null)
                onFailedSearch(publications, getString(R.string.global_error_activate_geolocalisation));
        }
    }

    /**
     * Shows the favorites without distances, then a long toast, and stops both indicators. It does
     * nothing once detached.
     */
    private void onFailedSearch(List<Publication> publications, String message) {
        if (getActivity() != null) {
            // Display favorites magazines without magazine proximity processing
            mAdapter.reloadWithPublications(publications);
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            FavoritePublicationsFragment.this.hideProgress();
            onRefreshDone();
        }
    }

    private void showFallbackFavoriteTitles() {
        // The receiver of this code is outside this class.
        BroadcastHelper.broadcast(11);
    }

    @Override
    public void onFallbackDisappear() {
        // Reloads once the fallback view is hidden.
        loadFavoritePublications();
    }

    @Override
    public void onFallbackAppear() {}

    @Override
    public void onItemClick(Publication item) {
        onPublicationClicked(item);
    }

    @Override
    public void onItemLongClick(final Publication item) {
        // The confirm dialog names the title. Deleting reloads the whole list on success, and a
        // failure is reported by BusinessUtils, which shows the connection message.
        DisplayHelper.showTowChoicesAlert(
                getActivity(),
                getString(R.string.fragment_favorite_delete_msg_title),
                getString(R.string.fragment_favorite_delete_msg_prefix)
                        + item.getTitle().getName()
                        + getString(R.string.fragment_favorite_delete_msg_suffix),
                true,
                getString(R.string.action_confirm),
                getString(R.string.action_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only success triggers a reload; the failure callback here does nothing.
                        BusinessUtils.removePublicationFromFavorite(getActivity(), item, new BusinessUtils.RemovePublicationFromFavoriteListener() {
                            @Override
                            public void onSuccess() {
                                loadFavoritePublications();
                            }

                            @Override
                            public void onFail(Exception exception) {
                            }
                        });
                    }
                },
                null
        );
    }

    @Override
    public void onProximityButtonClick(Publication publication) {
        // StoresActivity receives the title id and publication id under resource-string keys,
        // built on ContextManager's context.
        Intent intent = new Intent();
        intent.putExtra(getString(R.string.activity_publication_detail_base_title_id), publication.getTitle().getId());
        intent.putExtra(getString(R.string.activity_publication_detail_base_publication_id), publication.getPublicationId());
        intent.setClass(ContextManager.getInstance().getContext(), StoresActivity.class);
        startActivity(intent);
    }
}
