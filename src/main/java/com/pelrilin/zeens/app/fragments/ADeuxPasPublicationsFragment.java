/*
 * Shows up to 20 of the user's discovery publications, ordered by distance to a store when the
 * network and geolocation are both on, and as a plain list otherwise. A refresh calls
 * loadDiscoveryPublications, which reads the list through MyPressService and either passes it to
 * StoreService for a distance search or loads it into the adapter directly. The adapter calls back
 * into this fragment on item and proximity-button clicks, which open the publication or the stores
 * screen. Each load branch that runs to its end calls onRefreshDone, reloads the adapter and hides
 * the progress shown at the start.
 */
package com.pelrilin.zeens.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.activities.StoresActivity;
import com.pelrilin.zeens.app.application.ZeensApplication;
import com.pelrilin.zeens.app.fragments.abstr.BasePublicationsFragment;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.helpers.ContextManager;
import com.pelrilin.zeens.listeners.OnSearchDistanceStoresListener;
import com.pelrilin.zeens.server.tasks.WebServiceTask;
import com.pelrilin.zeens.services.GeolocationService;
import com.pelrilin.zeens.services.MyPressService;
import com.pelrilin.zeens.services.StoreService;
import com.pelrilin.zeens.services.UserPreferencesService;
import com.pelrilin.zeens.utils.CommonCode;
import com.pelrilin.zeens.widget.adapters.PublicationsProximityAdapter;
import com.pelrilin.zeens.widget.adapters.abstr.CustomBaseAdapter;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The fragment is its own adapter listener, so the adapter built in onCreate reports clicks back
 * to the onItemClick and onProximityButtonClick methods below.
 */
public class ADeuxPasPublicationsFragment extends BasePublicationsFragment implements PublicationsProximityAdapter.PublicationsProximityListener {

    /**
     * Set in onCreate and used in onResume, so onCreate must have run before any screen hit is
     * sent.
     */
    Tracker mTracker;

    public static ADeuxPasPublicationsFragment newInstance() {
        ADeuxPasPublicationsFragment fragment = new ADeuxPasPublicationsFragment();
        return fragment;
    }

    // Adapter on ListView
    private PublicationsProximityAdapter mAdapter;

    public ADeuxPasPublicationsFragment() {
    }

    @Override
    public String getTitleActionBar() {
        return this.getString(R.string.fragment_a_deux_pas_title);
    }

    @Override
    public Boolean isActionBarIconVisible() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built once per fragment instance with this fragment as listener; getAdapter hands this
        // same object to the base class.
        mAdapter = new PublicationsProximityAdapter(getActivity(), this, false);

        // Obtain the shared Tracker instance.
        ZeensApplication application = (ZeensApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public void onResume() {
        super.onResume();

        //GA - Title setting
        mTracker.setScreenName("À Deux Pas");
        // The screen name is set before send so the hit carries it; a new hit goes out on every
        // resume, with custom dimension 1 holding the user id from CommonCode.
        mTracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(1, CommonCode.getUserIDForTrackerGA())
                .build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public CustomBaseAdapter getAdapter() {
        return mAdapter;
    }

    private void loadDiscoveryPublications() {
        showProgress();

        // The discovery list from the user preferences is passed through MyPressService, and the
        // result is what gets capped and displayed.
        List<Publication> publications = MyPressService.getListUniquePublicationFavoriteTitle(UserPreferencesService.publicationsForDiscovery());
        int nbPublicationLimit = publications.size();
        if (publications.size() > 20)
            nbPublicationLimit = 20;
        // Caps the list at 20 entries: 35 publications give indices 0 to 19, while 7 give all 7.
        // subList is a view over the source list, not a copy.
        final List<Publication> finalPublicationsList = publications.subList(0, nbPublicationLimit);

        // The internet check runs first and may itself show a message. The geolocation check is
        // skipped if it fails, and the else branch then shows the geolocation toast only when
        // the network is available.
        boolean internetAvailable = WebServiceTask.isInternetAvailableWithMessage(getActivity(), getActivity());
        if (internetAvailable && GeolocationService.isGeolocationEnabled(getActivity())) {
            // The search receives the capped list, so at most 20 publications are looked up.
            StoreService.launchSearchDistanceStores(finalPublicationsList, getActivity(), new OnSearchDistanceStoresListener() {
                @Override
                public void onFoundStores(LinkedHashMap<Publication, Double> linkedHashMap) {
                    onRefreshDone();
                    mAdapter.reloadWithPublicationsAndDistance(linkedHashMap);
                    hideProgress();
                }

                @Override
                public void onFailedSearch() {
                    // Posting to the main looper runs the UI work below on the main thread,
                    // whichever thread reported the failure.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // By the time the post runs the fragment may be detached; a null
                            // activity skips the reload and the toast entirely.
                            if (getActivity() != null) {
                                onRefreshDone();
                                // On failure the same capped list is shown without distances, so
                                // the screen is not left empty.
                                mAdapter.reloadWithPublications(finalPublicationsList);
                                Toast.makeText(getActivity(), R.string.global_error_unknow_internet_try_later, Toast.LENGTH_LONG).show();
                                hideProgress();
                            }
                        }
                    });
                }
            });
        } else {
            onRefreshDone();
            mAdapter.reloadWithPublications(finalPublicationsList);
            hideProgress();
            if (internetAvailable)
                Toast.makeText(getActivity(), R.string.global_error_activate_geolocalisation, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRefresh() {
        loadDiscoveryPublications();
    }

    @Override
    public void onItemClick(Publication publication) {
        onPublicationClicked(publication);
    }

    @Override
    public void onItemLongClick(Publication publication) {

    }

    /**
     * Opens StoresActivity with the title id and the publication id, under keys read from string
     * resources; the context comes from the ContextManager singleton, not from this fragment.
     */
    @Override
    public void onProximityButtonClick(Publication publication) {
        Intent intent = new Intent();
        intent.putExtra(getString(R.string.activity_publication_detail_base_title_id), publication.getTitle().getId());
        intent.putExtra(getString(R.string.activity_publication_detail_base_publication_id), publication.getPublicationId());
        intent.setClass(ContextManager.getInstance().getContext(), StoresActivity.class);

        startActivity(intent);
    }
}
