/*
 * Shows the same capped discovery list as a distance-sorted RecyclerView with sticky headers,
 * built from a layout shared with the favorites screen. onCreateView inflates the view, hides the
 * radio group and wires mAdapterDistance with its StickyHeaderDecoration. onViewCreated triggers
 * the first load only when the adapter is empty. loadDiscoveryPublications then fills
 * mAdapterDistance either with distances from StoreService or with the plain list. onDestroy
 * clears the adapter and unbinds drawables from the view tree kept in rootView.
 */
package com.pelrilin.zeens.app.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import ca.barrenechea.widget.recyclerview.decoration.DividerDecoration;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.application.ZeensApplication;
import com.pelrilin.zeens.app.fragments.abstr.BasePublicationsFragment;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.listeners.OnSearchDistanceStoresListener;
import com.pelrilin.zeens.server.tasks.WebServiceTask;
import com.pelrilin.zeens.services.GeolocationService;
import com.pelrilin.zeens.services.MyPressService;
import com.pelrilin.zeens.services.StoreService;
import com.pelrilin.zeens.services.UserPreferencesService;
import com.pelrilin.zeens.utils.CommonCode;
import com.pelrilin.zeens.widget.adapters.PublicationsProximityAdapter;
import com.pelrilin.zeens.widget.adapters.PublicationsProximityNewAdapter;
import com.pelrilin.zeens.widget.adapters.abstr.CustomBaseAdapter;
import com.pelrilin.zeens.widget.parallaxrecyclerview.ParallaxRecyclerView;
import com.pelrilin.zeens.widget.ui.StickyHeaderDecoration;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The listener interface comes from PublicationsProximityNewAdapter, which reports item clicks and
 * asks this fragment to show or hide a progress image.
 */
public class ADeuxPasPublicationsNewFragment extends BasePublicationsFragment implements PublicationsProximityNewAdapter.PublicationsAlertListener {
    Tracker mTracker;

    /**
     * The RecyclerView in the inflated layout that actually displays the results; it is set in
     * every onCreateView call.
     */
    private ParallaxRecyclerView mListByDistance;
    /**
     * Created with a null listener and returned by getAdapter, but the loads in this class fill
     * mAdapterDistance, never this adapter.
     */
    private PublicationsProximityAdapter mAdapter;
    /**
     * Created on the first onCreateView and kept across later view recreations, so reloaded data
     * survives a destroyed and rebuilt view.
     */
    private PublicationsProximityNewAdapter mAdapterDistance;
    /**
     * Built from mAdapterDistance, so both are created together and re-added to each new
     * RecyclerView.
     */
    private StickyHeaderDecoration decorDistance;
    /**
     * Kept after onDestroyView so that onDestroy can still unbind drawables from the whole view
     * tree.
     */
    View rootView;
    private RadioGroup radioGroup;
    private FrameLayout frameRadioGroup;




    public static ADeuxPasPublicationsNewFragment newInstance() {
        ADeuxPasPublicationsNewFragment fragment = new ADeuxPasPublicationsNewFragment();
        return fragment;
    }

    public ADeuxPasPublicationsNewFragment() {
    }

    @Override
    public String getTitleActionBar() {
        return this.getString(R.string.fragment_a_deux_pas_title);
    }

    @Override
    public Boolean isActionBarIconVisible() {
        return true;
    }

    /*
     * Override for some onCreate events
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // List adapter
        mAdapter = new PublicationsProximityAdapter(getActivity(), null, false);


        // Obtain the shared Tracker instance.

        ZeensApplication application = (ZeensApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflateur, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Defines the XML file for the fragment
        rootView = inflateur.inflate(R.layout.fragment_new_favorite_publication, viewGroup, false);
        mListByDistance = (ParallaxRecyclerView) rootView.findViewById(R.id.list_by_distance);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);

        // The inflated layout contains a radio group and its frame, neither of which this screen
        // uses, so both are hidden.
        radioGroup = (RadioGroup) rootView.findViewById(R.id.fragment_favorite_publication_layout_radioGroup);
        radioGroup.setVisibility(View.GONE);
        frameRadioGroup = (FrameLayout) rootView.findViewById(R.id.radio_group_favorite_publication);
        frameRadioGroup.setVisibility(View.GONE);


        DividerDecoration divider = new DividerDecoration.Builder(getActivity())
                .setColorResource(R.color.accent_material_light)
                .build();
        // The fixed-size flag tells the RecyclerView that content changes do not alter its own
        // size; a vertical linear layout plus the divider gives a one-column list.
        mListByDistance.setHasFixedSize(true);
        mListByDistance.setLayoutManager(new LinearLayoutManager(getActivity()));
        mListByDistance.addItemDecoration(divider);

        // Only the first onCreateView builds the adapter, the header decoration and the options
        // menu flag; later calls reuse them and keep the loaded rows.
        if (mAdapterDistance == null) {
            mAdapterDistance = new PublicationsProximityNewAdapter(getActivity(), this, true,true);
            decorDistance = new StickyHeaderDecoration(mAdapterDistance, false);
            setHasOptionsMenu(true);
        }
        mListByDistance.setAdapter(mAdapterDistance);
        // Index 1 places the sticky-header decoration after the divider added at index 0, so
        // headers draw after the dividers.
        mListByDistance.addItemDecoration(decorDistance, 1);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        //GA - Title setting
        mTracker.setScreenName("À Deux Pas");
        // Sends a screen-view hit with custom dimension 1 set to the user id on every resume, as
        // the older fragment does.
        mTracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(1, CommonCode.getUserIDForTrackerGA())
                .build());

    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("A2PAS", "detach a 2 pas");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("A2PAS", "destroy view a 2 pas");


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

            // Runs after onDestroyView, so it relies on rootView and mListByDistance still holding
            // the last view tree; mAdapterDistance must be non-null here.
            unbindDrawables(rootView);
            mAdapterDistance.clearData();
            mAdapterDistance.unbindDrawables(mListByDistance);
            System.gc();
            System.gc();
            Runtime.getRuntime().gc();

        Log.e("A2PAS", "destroy a 2 pas");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A reused adapter that already holds rows skips the reload, so returning to this screen
        // keeps the previous list.
        if (mAdapterDistance.getItemCount() == 0)
            onRefresh();
    }

    /**
     * The base class gets mAdapter, not the adapter attached to mListByDistance.
     */
    @Override
    public CustomBaseAdapter getAdapter() {
        return mAdapter;
    }

    private void loadDiscoveryPublications() {
        showProgress();

        List<Publication> publications = MyPressService.getListUniquePublicationFavoriteTitle(UserPreferencesService.publicationsForDiscovery());
        int nbPublicationLimit = publications.size();
        if (publications.size() > 20)
            nbPublicationLimit = 20;
        // Same cap as the older screen: at most the first 20 entries, taken as a view over the
        // source list.
        final List<Publication> finalPublicationsList = publications.subList(0, nbPublicationLimit);

        // If the internet check fails, geolocation is not tested, and the geolocation toast is
        // only shown in the else branch when internet is available.
        boolean internetAvailable = WebServiceTask.isInternetAvailableWithMessage(getActivity(), getActivity());
        if (internetAvailable && GeolocationService.isGeolocationEnabled(getActivity())) {
            StoreService.launchSearchDistanceStores(finalPublicationsList, getActivity(), new OnSearchDistanceStoresListener() {
                @Override
                public void onFoundStores(LinkedHashMap<Publication, Double> linkedHashMap) {
                    onRefreshDone();

                    // The map from publication to distance goes to the sticky-header adapter,
                    // which groups rows by distance.
                    mAdapterDistance.reloadWithPublicationsAndDistance(linkedHashMap);
                    hideProgress();
                }

                @Override
                public void onFailedSearch() {
                    // The failure callback posts to the main looper so the adapter and toast calls
                    // happen on the main thread.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The null check skips the whole fallback when the fragment has lost
                            // its activity before the post runs.
                            if (getActivity() != null) {
                                onRefreshDone();
                                mAdapterDistance.reloadWithPublications(finalPublicationsList);
                                Toast.makeText(getActivity(), R.string.global_error_unknow_internet_try_later, Toast.LENGTH_LONG).show();
                                hideProgress();
                            }
                        }
                    });
                }
            });
        } else {
            // Without network or without geolocation the list is shown with no distances; the
            // geolocation toast appears only in the network-on case.
            onRefreshDone();
            mAdapterDistance.reloadWithPublications(finalPublicationsList);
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
     * Adapter progress requests go to the base class image indicator, not to the swipe-to-refresh
     * spinner.
     */
    @Override
    public void showProgressListner() {
        showProgressImage();
    }

    @Override
    public void hideProgressListner() {
        hideProgressImage();
    }

    /**
     * Dialog requests from the adapter are accepted and ignored.
     */
    @Override
    public void showCustomDialogListner(String title, String message) {

    }
}
