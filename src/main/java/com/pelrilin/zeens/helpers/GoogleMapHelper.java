/*
 * Wraps one GoogleMap and keeps a LinkedHashMap from each marker it adds to the store item it
 * shows. The map keeps insertion order, so markers can be looked up by marker, removed by
 * position, or used together to frame the camera. stockMode picks pin colours and the dimming of
 * closed stores at the moment a pin is added, so it must be set before pins are added. Most
 * methods other than the setters need a non-null map.
 */
package com.pelrilin.zeens.helpers;

import android.content.Context;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.server.items.StoreServerItem;

import java.util.LinkedHashMap;
import java.util.List;

public class GoogleMapHelper {

    private LinkedHashMap<Marker, StoreServerItem> mPinList = new LinkedHashMap<Marker, StoreServerItem>();

    private Context context;
    private GoogleMap mMap;

    private boolean stockMode;

    public GoogleMapHelper(GoogleMap map, Context context) {
        this.context = context;
        this.mMap = map;
    }

    public void initMapView(double latitude, double longitude, float zoom) {
        if (mMap != null) {
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            // Insets the map controls and the camera target by 100 pixels from the top edge.
            mMap.setPadding(0, 100, 0, 0);
        }

        // Makes sure the factories used below can be used before the map is shown.
        MapsInitializer.initialize(context);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom);
        animateToPositionAndZoom(cameraUpdate);
    }

    public void animateToPositionAndZoom(CameraUpdate cameraUpdate) {
        if (mMap != null) {
            mMap.animateCamera(cameraUpdate);
        }
    }

    public void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter infoWindowAdapter) {
        if (mMap != null) {
            mMap.setInfoWindowAdapter(infoWindowAdapter);
        }
    }

    public void setOnInfoWindowClickListener(GoogleMap.OnInfoWindowClickListener aList) {
        if (mMap != null) {
            mMap.setOnInfoWindowClickListener(aList);
        }
    }

    public void initMapView() {
        if (mPinList.isEmpty()) {
            SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance();
            // getValueForKey returns an int that is widened to double or float here. The default
            // latitude, longitude and zoom are therefore whole numbers.
            initMapView(
                    prefs.getValueForKey(R.string.DefaultMapLat),
                    prefs.getValueForKey(R.string.DefaultMapLong),
                    prefs.getValueForKey(R.string.DefaultMapZoom));
        }
        else {
            // With pins already present, the camera is left where it is. Unlike the other branch,
            // this one does not check mMap for null.
            mMap.getUiSettings().setMyLocationButtonEnabled(false);

            MapsInitializer.initialize(context);
        }
    }

    public void addPinToMap(double latitude, double longitude, StoreServerItem zeensServerItem) {
        addPinToMap(latitude, longitude, zeensServerItem, getDrawableResForPin(zeensServerItem));
    }

    public void addPinsToMap(List<StoreServerItem> zeensServerItem) {
        for (StoreServerItem storeServerItem : zeensServerItem) {
            addPinToMap(
                    storeServerItem.getCoordinatesLatitude(),
                    storeServerItem.getCoordinatesLongitude(),
                    storeServerItem,
                    getDrawableResForPin(storeServerItem));
        }
    }

    /**
     * Example: in stock mode, a level of null or -1 gives orange, 0 gives grey and 5 gives green.
     * Outside stock mode every pin is blue, whatever its stock level.
     */
    private int getDrawableResForPin(StoreServerItem storeServerItem) {
        Integer stockLevel = storeServerItem.getStockLevel();

        int drawableRes;
        if (stockMode) {
            drawableRes = R.drawable.picto_pin_orange;
            if (stockLevel != null && stockLevel > -1) {
                if (stockLevel > 0) {
                    drawableRes = R.drawable.picto_pin_vert;
                }
                else {
                    drawableRes = R.drawable.picto_pin_gris;
                }
            }
        }
        else {
            drawableRes = R.drawable.picto_pin_bleu;
        }

        return drawableRes;
    }

    public void addPinToMap(double latitude, double longitude, StoreServerItem zeensServerItem, int pinIconRes) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(latitude, longitude)).title(zeensServerItem.getType());
        // A negative resource id keeps the default marker icon and also skips the dimming below.
        if (pinIconRes >= 0) {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(pinIconRes));

            // Closed stores are drawn at half opacity only outside stock mode.
            if (!stockMode && !zeensServerItem.isCurrentlyOpen()) {
                markerOptions.alpha(0.5f);
            }
        }

        // The returned Marker becomes the key used by every later lookup and removal.
        Marker zeensPin = mMap.addMarker(markerOptions);
        mPinList.put(zeensPin, zeensServerItem);
    }

    /**
     * First jumps to the centre of all pins at zoom 3, which fires a camera change. The listener
     * then fits all pins with a 50-pixel margin and removes itself, so later pans by the user are
     * not snapped back. With no pins, builder.build() throws IllegalStateException.
     */
    public void setAppropriateZoomAndPos() {
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker marker : mPinList.keySet()) {
            builder.include(marker.getPosition());
        }

        LatLng latLng = builder.build().getCenter();
        final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 3);

        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
                mMap.setOnCameraChangeListener(null);
            }
        });

        mMap.moveCamera(cameraUpdate);
    }

    public void removePinFromMap(Marker marker) {
        mPinList.remove(marker);
        marker.remove();
    }

    /**
     * Walks the markers in insertion order. A negative or out-of-range index removes nothing.
     */
    public void removePinFromMap(int index) {
        int compteur = 0;

        for (Marker marker : mPinList.keySet()) {
            if (index == compteur) {
                removePinFromMap(marker);
                break;
            }

            ++compteur;
        }
    }

    public void removeAllPinsFromMap() {
        // Markers are removed from the map while iterating, and the list is cleared only
        // afterwards, so the key set is never changed during the loop.
        for (Marker marker : mPinList.keySet()) {
            marker.remove();
        }

        mPinList.clear();
    }

    /**
     * Returns null for a marker that this helper did not add or has already removed.
     */
    public StoreServerItem getServerItem(Marker marker) {
        return mPinList.get(marker);
    }

    public int getPinCount() {
        return mPinList.size();
    }

    public void setGoogleMap(GoogleMap aMap) {
        this.mMap = aMap;
    }

    public boolean isStockMode() {
        return stockMode;
    }

    public void setStockMode(boolean stockMode) {
        this.stockMode = stockMode;
    }
}
