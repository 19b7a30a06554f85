package com.pelrilin.zeens.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.fragments.abstr.BaseFragment;
import com.pelrilin.zeens.helpers.GoogleMapHelper;
import com.pelrilin.zeens.helpers.GooglePlayServicesHelper;
import com.pelrilin.zeens.server.items.StoreServerItem;

import java.util.List;

/**
 * Shows the stores handed to setStores as pins on a map. A list that carries stock levels is drawn
 * in stock mode (green, grey or orange pins). The info window of a pin opens that store's details,
 * except on the one-store map opened from those details. Without Play services the map is never
 * created and the Play services error is shown instead.
 */
public class StoresMapFragment extends BaseFragment implements OnMapReadyCallback {

    /**
     * Zoom of the one-store map, a few streets around the store.
     */
    private static final float STORE_ZOOM = 15f;

    private List<StoreServerItem> mStores;
    private boolean isStoreDetail = false;

    /**
     * Null when Play services are missing; every lifecycle call to the map is then skipped.
     */
    private MapView mMapView;
    private GoogleMapHelper mMapHelper;

    /**
     * @param isStoreDetail true for the map of the one store shown by StoreInfoFragment.
     */
    public static StoresMapFragment newInstance(boolean isStoreDetail) {
        StoresMapFragment fragment = new StoresMapFragment();
        fragment.isStoreDetail = isStoreDetail;
        return fragment;
    }

    /**
     * Must be called before the view is created; the pins are added once the map is ready.
     */
    public void setStores(List<StoreServerItem> stores) {
        this.mStores = stores;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_stores_map, container, false);
        mMapView = (MapView) rootView.findViewById(R.id.stores_map_view);

        if (GooglePlayServicesHelper.checkGooglePlayService(getActivity(), true)) {
            mMapView.onCreate(savedInstanceState);
            mMapView.getMapAsync(this);
        } else {
            mMapView = null;
        }
        return rootView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMapHelper = new GoogleMapHelper(googleMap, getActivity());
        mMapHelper.setStockMode(hasStockLevels());
        if (mStores != null) {
            mMapHelper.addPinsToMap(mStores);
        }

        if (mMapHelper.getPinCount() == 0) {
            // Default position and zoom from the preferences.
            mMapHelper.initMapView();
        } else if (isStoreDetail) {
            StoreServerItem store = mStores.get(0);
            mMapHelper.initMapView(store.getCoordinatesLatitude(), store.getCoordinatesLongitude(), STORE_ZOOM);
        } else {
            mMapHelper.setAppropriateZoomAndPos();
        }

        if (!isStoreDetail) {
            mMapHelper.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    StoreInfoFragment storeInfoFragment = new StoreInfoFragment();
                    storeInfoFragment.setStoreServerItem(mMapHelper.getServerItem(marker));
                    storeInfoFragment.setNeedAddToFavorite(false);
                    pushFragmentInCurrentTab(storeInfoFragment);
                }
            });
        }
    }

    /**
     * Store lists searched for a publication carry a stock level per store; plain proximity lists
     * carry none.
     */
    private boolean hasStockLevels() {
        if (mStores != null) {
            for (StoreServerItem store : mStores) {
                if (store.getStockLevel() != null) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mMapView != null) mMapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) mMapView.onResume();
    }

    @Override
    public void onPause() {
        if (mMapView != null) mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        if (mMapView != null) mMapView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The map is released before BaseFragment empties the view tree.
        if (mMapView != null) {
            mMapView.onDestroy();
            mMapView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) mMapView.onLowMemory();
    }

    @Override
    public Boolean isActionBarIconVisible() {
        return true;
    }

    @Override
    public String getTitleActionBar() {
        return getString(R.string.fragment_stores_map_title);
    }
}
