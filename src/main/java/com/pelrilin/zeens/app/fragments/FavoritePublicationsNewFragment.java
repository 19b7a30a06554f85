/*
 * Shows the user's favorite publications in two recycler lists, one ordered by store distance and
 * one by date, with a radio group choosing which is visible. Loading runs in two phases:
 * loadFavoritePublications() fetches the favorite-title publications through MyPressService, then
 * the overload taking a list looks up store distances through StoreService and bid info through
 * PublicationsWebServices before filling both adapters. When network, geolocation or the distance
 * search is unavailable, the plain list is shown with a toast; when nothing is found, a fallback
 * overlay appears. Reloads come from onResume, onHiddenChanged, swipe refresh, a local broadcast
 * and removing a favorite, and the last successful distance map is cached in localDistances for
 * radio switches.
 */
package com.pelrilin.zeens.app.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import ca.barrenechea.widget.recyclerview.decoration.DividerDecoration;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.application.ZeensApplication;
import com.pelrilin.zeens.app.fragments.abstr.BasePublicationsFragment;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.helpers.BroadcastHelper;
import com.pelrilin.zeens.helpers.DisplayHelper;
import com.pelrilin.zeens.listeners.IFallbackListener;
import com.pelrilin.zeens.listeners.OnSearchDistanceStoresListener;
import com.pelrilin.zeens.listeners.blocks.services.GetPublicationsBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetPublicationForTitleIdWebServiceBlock;
import com.pelrilin.zeens.pushnotifications.PushNotificationsIntentService;
import com.pelrilin.zeens.server.tasks.WebServiceTask;
import com.pelrilin.zeens.server.webservices.PublicationsWebServices;
import com.pelrilin.zeens.services.CatalogFavoritesService;
import com.pelrilin.zeens.services.GeolocationService;
import com.pelrilin.zeens.services.MyPressService;
import com.pelrilin.zeens.services.StoreService;
import com.pelrilin.zeens.utils.BusinessUtils;
import com.pelrilin.zeens.utils.CommonCode;
import com.pelrilin.zeens.widget.ui.ParallaxScrollView;
import com.pelrilin.zeens.widget.adapters.PublicationsProximityAdapter;
import com.pelrilin.zeens.widget.adapters.PublicationsProximityNewAdapter;
import com.pelrilin.zeens.widget.adapters.abstr.CustomBaseAdapter;
import com.pelrilin.zeens.widget.parallaxrecyclerview.ParallaxRecyclerView;
import com.pelrilin.zeens.widget.ui.StickyHeaderDecoration;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the adapters' listener for clicks, long clicks and progress, and as the radio group's
 * checked-change listener; the fallback and scroll callbacks do nothing.
 */
public class FavoritePublicationsNewFragment extends BasePublicationsFragment implements PublicationsProximityNewAdapter.PublicationsAlertListener, IFallbackListener, RadioGroup.OnCheckedChangeListener, ParallaxScrollView.ScrollViewListener {

    /**
     * resetAdapters replaces both adapters with new instances on each reload, so code must read
     * these fields rather than keep its own reference. The fourth constructor argument is true for
     * the distance list and false for the date list.
     */
    private PublicationsProximityNewAdapter mAdapterDate;
    private PublicationsProximityNewAdapter mAdapterDistance;
    Tracker mTracker;
    /**
     * Both decorations stay null until the first reload from onResume or onHiddenChanged;
     * resetAdapters rebuilds them only when they are non-null.
     */
    private StickyHeaderDecoration decorDate;
    private StickyHeaderDecoration decorDistance;
    private RadioGroup radioGroup;
    View rootView;
    /**
     * Makes the default radio selection happen once per fragment instance, so a later resume keeps
     * the user's choice.
     */
    private boolean firstDisplay = true;


    /**
     * Overlay shown when there are no favorites to list; its touch listener keeps touches from
     * reaching the lists underneath.
     */
    private RelativeLayout falback_favoris;
    private ImageView placeholderImage;

    private ParallaxRecyclerView mListByDistance;
    private ParallaxRecyclerView mListByDate;

    /**
     * Returned from getAdapter to the base class; the two recycler lists are fed by the new
     * adapters instead.
     */
    private PublicationsProximityAdapter oldAdapter;


    /**
     * Starts on distance to match the button checked on first display; the bid-info failure path
     * reads it to decide which adapter to fill.
     */
    private TypeListFavorite  currentDisplayedType = TypeListFavorite.TypeListDistance;

    private enum TypeListFavorite {
        TypeListDistance,
        TypeListDate
    }

    public static FavoritePublicationsNewFragment newInstance() {
        return new FavoritePublicationsNewFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration happens in onResume and is undone in onPause; this call covers the last one.
        BroadcastHelper.unregisterLocalBroadcast(favoritesBroadcastReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        BroadcastHelper.unregisterLocalBroadcast(favoritesBroadcastReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built with a null listener, since only getAdapter hands it out.
        oldAdapter = new PublicationsProximityAdapter(getActivity(), null, true);

        // Tracker shared through the application object; it sends the screen-view hits in onResume
        // and onCheckedChanged.
        mTracker = ((ZeensApplication) getActivity().getApplication()).getDefaultTracker();

    }

    @Override
    public void onConfigurationChanged(Configuration config){
        super.onConfigurationChanged(config);
        // Rather than adapt the layout, the fragment removes and re-adds itself to the tab frame
        // so its view is rebuilt for the new configuration; the broadcast receiver is unregistered
        // first so it is not registered twice after the re-add.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        FavoritePublicationsNewFragment lay = this;
        BroadcastHelper.unregisterLocalBroadcast(favoritesBroadcastReceiver);
        ft.remove(lay);
        ft.add(R.id.tabFrameLayout,lay);
        ft.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_favorite_publication, container, false);
        mPublicationsGridView = (ListView) rootView.findViewById(R.id.alertes_gridview);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);

        falback_favoris = (RelativeLayout) rootView.findViewById(R.id.falback_favoris);
        // Hidden until a load finds no favorites or fails with nothing displayed.
        falback_favoris.setVisibility(View.GONE);
        radioGroup = (RadioGroup) rootView.findViewById(R.id.fragment_favorite_publication_layout_radioGroup);

        placeholderImage = (ImageView) rootView.findViewById(R.id.placeholder_imageview);
        placeholderImage.setVisibility(View.GONE);
        placeholderImage.setVisibility(View.INVISIBLE);

        mListByDistance = (ParallaxRecyclerView) rootView.findViewById(R.id.list_by_distance);
        mListByDate = (ParallaxRecyclerView) rootView.findViewById(R.id.list_by_date);

        // Registered here, before onResume checks the distance button, so that first setChecked
        // goes through onCheckedChanged.
        radioGroup.setOnCheckedChangeListener(this);

        // One white divider instance is added to both lists, at decoration index 0.
        DividerDecoration divider = new DividerDecoration.Builder(getActivity()).setColorResource(R.color.white).build();
        mListByDistance.setHasFixedSize(true);
        mListByDistance.setLayoutManager(new LinearLayoutManager(getActivity()));
        mListByDistance.addItemDecoration(divider);

        mListByDate.setHasFixedSize(true);
        mListByDate.setLayoutManager(new LinearLayoutManager(getActivity()));
        mListByDate.addItemDecoration(divider);

        mAdapterDistance = new PublicationsProximityNewAdapter(getActivity(),this,true,true);
        setHasOptionsMenu(true);
        mListByDistance.setAdapter(mAdapterDistance);

        mAdapterDate = new PublicationsProximityNewAdapter(getActivity(),this,true,false);
        setHasOptionsMenu(true);
        mListByDate.setAdapter(mAdapterDate);

        // Swallow touches so they don't reach the views behind the fallback
        falback_favoris.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public CustomBaseAdapter getAdapter() {
        return oldAdapter;
    }

    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName("Favorites by distance");
        mTracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(1, CommonCode.getUserIDForTrackerGA())
                .build());


        BroadcastHelper.registerLocalBroadcast(favoritesBroadcastReceiver);
        // Reloads when the stored favorite count matches neither adapter's item count, or is zero.
        // For example, with 3 favorites and the distance adapter holding 3 items nothing is
        // fetched; with 0 favorites a reload always runs so the fallback ends up shown.
        if ((CatalogFavoritesService.getFavoriteTitleCount() != mAdapterDistance.getItemCount() && CatalogFavoritesService.getFavoriteTitleCount() != mAdapterDate.getItemCount()) || CatalogFavoritesService.getFavoriteTitleCount() == 0) {
            DividerDecoration divider = new DividerDecoration.Builder(getActivity()).setColorResource(R.color.white).build();
            // Sticky header decorations are inserted at index 1, after the divider, and only
            // created once.
            if(decorDistance == null) {
                decorDistance = new StickyHeaderDecoration(mAdapterDistance, false);
                mListByDistance.addItemDecoration(decorDistance, 1);
            }

            if(decorDate == null) {
                decorDate = new StickyHeaderDecoration(mAdapterDate, false);
                mListByDate.addItemDecoration(decorDate, 1);
                }
            loadFavoritePublications();
        }
        // Opening the favorites screen clears the pending push notification and the favorites
        // notification state.
        PushNotificationsIntentService.resetNotification(getActivity());
        CommonCode.resetNotificationFavorite(getActivity());

        // Select by default the first radio button of choice
        if(firstDisplay){
            firstDisplay = false;

            RadioButton distanceRadioButton = (RadioButton)radioGroup.findViewById(R.id.fragment_new_favorite_publication_radioGroup_distance);
            // Checking the button triggers onCheckedChanged, which records the type and, if
            // distances are cached, sets list visibility.
            distanceRadioButton.setChecked(true);
        }
    }

    @Override
    public void onRefresh() {
        loadFavoritePublications();
    }

    @Override
    public String getTitleActionBar() {
        return getString(R.string.fragment_favorite_title);
    }

    @Override
    public Boolean isActionBarVisible() {
        return false;
    }

    private BroadcastReceiver favoritesBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcast type 20 triggers a refresh; every other type is ignored.
            switch (BroadcastHelper.getBroadcastTypeFromIntent(intent)) {
                case 20:
                    onRefresh();
                    break;
            }
        }
    };

    /**
     * Load favorite publications which are the favorite titles (multi-titles) Reloads data both on the list of publications
     */
    private void loadFavoritePublications() {
        // Progress shown here is hidden by whichever later callback ends the load.
        hideFallbackFavoriteTitles();
        showProgress();

        loadFavoriteTitlesFromServer(new GetPublicationsBlock() {
            @Override
            public void onSuccess(List<Publication> publications) {
                // A non-empty list clears the adapters and moves on to the distance phase; an
                // empty one clears the lists and shows the fallback through resetView.
                if (publications.size() > 0) {
                    resetAdapters();
                    loadFavoritePublications(publications);
                } else {
                    resetView();
                }
            }

            @Override
            public void onFail(Exception e) {
                onRefreshDone();
                hideProgress();
                e.printStackTrace();
                DisplayHelper.displayConnexionProblemError(getActivity());
                // The error dialog is always shown, but the fallback appears only when the
                // distance list has nothing to keep on screen.
                if (mAdapterDistance.getItemCount() == 0){
                    resetView();
                }
            }
        });
    }

    /*
     * Launch load favorite titles from server
     */
    private void loadFavoriteTitlesFromServer(final GetPublicationsBlock publicationsBlock) {
        // When offline, the block is never called, so the progress started by the caller is
        // hidden here.
        boolean isNetworkAvailable = WebServiceTask.isInternetAvailableWithMessage(getActivity(), getActivity());
        if (isNetworkAvailable) {
            MyPressService.reloadPublicationForFavoriteTitles(publicationsBlock);
        } else {
            onRefreshDone();
            hideProgress();
        }
    }

    /**
     * Second phase: it needs both network and geolocation to sort by distance, and otherwise falls
     * back to the unsorted list.
     */
    private void loadFavoritePublications( final List<Publication> publications) {
            Log.e("loadFavoritePublications", "" + new Date());
            boolean isNetworkAvailable = WebServiceTask.isInternetAvailableWithMessage(getActivity(), getActivity());
            boolean isGeolocalisationEnabled = GeolocationService.isGeolocationEnabled(getActivity());
            if (isNetworkAvailable && isGeolocalisationEnabled) {
                showProgress();
                Log.e("loadFavoritePublications", "" + new Date());
                // The search is asynchronous, so each callback checks getActivity() because the
                // fragment may have been detached in the meantime.
                StoreService.launchSearchDistanceStores(publications, getActivity(), new OnSearchDistanceStoresListener() {
                    @Override
                    public void onFoundStores(final LinkedHashMap<Publication, Double> localDistances) {
                        if (getActivity() != null) {
                            if (localDistances.size() > 0) {
                                // The LinkedHashMap keeps the search's order, so the issue ids are
                                // sent in the same order as the distances.
                                ArrayList<String> ids = new ArrayList<>();
                                for (Map.Entry<Publication, Double> entry : localDistances.entrySet()) {
                                    ids.add(entry.getKey().getGuidIssueId());
                                }
                                PublicationsWebServices.getBidInfo(ids, new GetPublicationForTitleIdWebServiceBlock() {
                                    @Override
                                    public void onSuccess(JSONObject array) {
                                        // On bid-info success both adapters get the distances plus
                                        // the bid JSON, and the distance map is cached for radio
                                        // switches.
                                        resetAdapters();
                                        mAdapterDistance.reloadWithPublicationsAndDistance(localDistances, array);
                                        mAdapterDate.reloadWithPublicationsAndDistance(localDistances, array);

                                        onRefreshDone();
                                        FavoritePublicationsNewFragment.this.localDistances = localDistances;
                                        hideProgress();
                                    }

                                    @Override
                                    public void onFail(Exception e) {
                                        resetAdapters();
                                        // Without bid info only the adapter of the currently
                                        // selected list is filled; the other stays empty until
                                        // onCheckedChanged reloads it from the cached
                                        // localDistances.
                                        if(currentDisplayedType == TypeListFavorite.TypeListDistance)
                                            mAdapterDistance.reloadWithPublicationsAndDistance(localDistances);
                                        else
                                            mAdapterDate.reloadWithPublicationsAndDistance(localDistances);
                                        onRefreshDone();
                                        FavoritePublicationsNewFragment.this.localDistances = localDistances;
                                        hideProgress();
                                    }
                                });
                            } else if (mAdapterDistance.getItemCount() == 0) {
                                resetView();
                            }
                        }
                    }

                    @Override
                    public void onFailedSearch() {
                        if (getActivity() != null) {
                            if (mAdapterDistance.getItemCount() == 0){
                                resetView();
                            }
                            // Falls back to listing the publications without distances, with a
                            // generic internet error message.
                            FavoritePublicationsNewFragment.this.onFailedSearch(publications, getString(R.string.global_error_unknow_internet_try_later));
                        }
                    }
                });
            } else if (getActivity() != null) {
                if (mAdapterDistance.getItemCount() == 0){
                    resetView();
                }
            // Reached when network or geolocation is off; the plain list is shown with the
            // geolocation message.
            onFailedSearch(publications, getString(R.string.global_error_activate_geolocalisation));
        }
    }

    /**
     * Fills both adapters without distances and decides the fallback from the list size, so an
     * empty list shows the overlay and a non-empty one hides it.
     */
    private void onFailedSearch(List<Publication> publications, final String message) {
        if (getActivity() != null) {
            mAdapterDistance.reloadWithPublications(publications);
            mAdapterDate.reloadWithPublications(publications);

            if (publications.size() == 0) {
                showFallbackFavoriteTitles();
            } else {
                hideFallbackFavoriteTitles();
            }
            // The toast is posted through runOnUiThread so it is shown on the main thread
            // whichever thread ran the callback.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
            });
            onRefreshDone();
            hideProgress();
        }
    }

    private void showFallbackFavoriteTitles() {
        falback_favoris.setVisibility(View.VISIBLE);
    }

    private void hideFallbackFavoriteTitles() {
        falback_favoris.setVisibility(View.GONE);
    }

    @Override
    public void onFallbackDisappear() {
        if (getActivity() == null){
            return;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden ) {
        super.onHiddenChanged(hidden);
        if(!hidden && (CatalogFavoritesService.getFavoriteTitleCount() != mAdapterDistance.getItemCount() && CatalogFavoritesService.getFavoriteTitleCount() != mAdapterDate.getItemCount() || CatalogFavoritesService.getFavoriteTitleCount() == 0)){
            DividerDecoration divider = new DividerDecoration.Builder(getActivity()).setColorResource(R.color.white).build();
            if(decorDistance == null) {
                decorDistance = new StickyHeaderDecoration(mAdapterDistance, false);
                mListByDistance.addItemDecoration(decorDistance, 1);
            }

            if(decorDate == null) {
                decorDate = new StickyHeaderDecoration(mAdapterDate, false);
                mListByDate.addItemDecoration(decorDate, 1);
            }
            loadFavoritePublications();
        }

    }

    public void onItemClick(Publication publication) {
        // Opening a publication is left to the base class.
        onPublicationClicked(publication);
    }

    public void  onItemLongClick( final Publication publication) {
        // The confirmation text is built as prefix + title name + suffix. Confirming removes the
        // favorite and reloads; cancel has no listener, so it only dismisses.
        DisplayHelper.showTowChoicesAlert(getActivity(),
                getString(R.string.fragment_favorite_delete_msg_title),
                getString(R.string.fragment_favorite_delete_msg_prefix) + publication.getTitle().getName() + getString(R.string.fragment_favorite_delete_msg_suffix),
                true,
                getString(R.string.action_confirm),
                getString(R.string.action_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressImage();
                        BusinessUtils.removePublicationFromFavorite(getActivity(), publication, new BusinessUtils.RemovePublicationFromFavoriteListener() {
                            @Override
                            public void onSuccess() {
                                // Reloading after removal updates both lists and shows the
                                // fallback if the last favorite was removed.
                                loadFavoritePublications();
                                hideProgressImage();
                            }

                            @Override
                            public void onFail(Exception e) {
                                hideProgressImage();
                            }
                        });
                    }
                },
                null
        );
    }

    @Override
    public void showProgressListner() {
        showProgressImage();
    }

    @Override
    public void hideProgressListner() {
        hideProgressImage();
    }

    @Override
    public void showCustomDialogListner(String titlemsg, String message) {
        showCustomDialog(titlemsg, message);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.fragment_new_favorite_publication_radioGroup_distance:
                currentDisplayedType = TypeListFavorite.TypeListDistance;
                mTracker.setScreenName("Favorites by distance");
                mTracker.send(new HitBuilders.ScreenViewBuilder()
                        .setCustomDimension(1, CommonCode.getUserIDForTrackerGA())
                        .build());
                break;
            case R.id.fragment_new_favorite_publication_radioGroup_date:
                currentDisplayedType = TypeListFavorite.TypeListDate;
                mTracker.setScreenName("Favorites by date");
                mTracker.send(new HitBuilders.ScreenViewBuilder()
                        .setCustomDimension(1, CommonCode.getUserIDForTrackerGA())
                        .build());
                break;
        }
        if(localDistances!=null){
            if (currentDisplayedType == TypeListFavorite.TypeListDistance) {
                mListByDistance.setVisibility(View.VISIBLE);
                mListByDate.setVisibility(View.GONE);
                // The switch reloads the chosen adapter from the cached distances alone, without
                // the bid JSON passed on the success path.
                mAdapterDistance.reloadWithPublicationsAndDistance(localDistances);
            } else {
                mListByDistance.setVisibility(View.GONE);
                mListByDate.setVisibility(View.VISIBLE);
                mAdapterDate.reloadWithPublicationsAndDistance(localDistances);
            }
        }
    }

    @Override
    public void onFallbackAppear() {
    }

    @Override
    public void onScrollChanged(ParallaxScrollView scrollView, int x, int y, int oldx, int oldy) {

    }

    /**
     * Null until a distance search returns results and its bid-info call completes, whether it
     * succeeds or fails; onCheckedChanged then reuses it without a new network call.
     */
    LinkedHashMap<Publication, Double> localDistances;

    /**
     * Does nothing once detached. runOnUiThread runs the block at once when already on the main
     * thread, and otherwise queues it.
     */
    public void resetAdapters(){
        if (getActivity() == null){
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The sticky header decorations, when present, are rebuilt for the new adapters.
                mAdapterDistance = new PublicationsProximityNewAdapter(getActivity(),FavoritePublicationsNewFragment.this,true,true);
                mListByDistance.setAdapter(mAdapterDistance);
                mAdapterDate = new PublicationsProximityNewAdapter(getActivity(),FavoritePublicationsNewFragment.this,true,false);
                mListByDate.setAdapter(mAdapterDate);
                if (decorDistance != null) {
                    // The old decoration is removed and the new one inserted at index 1, so it
                    // still draws after the divider.
                    mListByDistance.removeItemDecoration(decorDistance);
                    decorDistance = new StickyHeaderDecoration(mAdapterDistance, false);
                    mListByDistance.addItemDecoration(decorDistance, 1);
                }
                if (decorDate != null) {
                    mListByDate.removeItemDecoration(decorDate);
                    decorDate = new StickyHeaderDecoration(mAdapterDate, false);
                    mListByDate.addItemDecoration(decorDate, 1);
                }

                // Both adapters are loaded empty through both reload methods, so neither
                // publications nor distances carry over from the previous load.
                mAdapterDistance.reloadWithPublications(new ArrayList<Publication>());
                mAdapterDate.reloadWithPublications(new ArrayList<Publication>());

                mAdapterDistance.reloadWithPublicationsAndDistance(new LinkedHashMap<Publication, Double>());
                mAdapterDate.reloadWithPublicationsAndDistance(new LinkedHashMap<Publication, Double>());
            }
        });
    }

    /**
     * Used when a load yields nothing to show: it clears both lists, stops the progress and
     * displays the fallback overlay, and does nothing once detached.
     */
    public void resetView(){
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapterDistance.reloadWithPublications(new ArrayList<Publication>());
                mAdapterDistance.notifyDataSetChanged();

                mAdapterDate.reloadWithPublications(new ArrayList<Publication>());
                mAdapterDate.notifyDataSetChanged();

                hideProgress();
                showFallbackFavoriteTitles();
            }
        });
    }
}
