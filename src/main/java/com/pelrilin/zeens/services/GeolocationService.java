/*
 * Obtains one device position through the Google Play Services fused location client and hands it
 * to an OnGetCurrentLocationListener, falling back to coordinates saved in the private "config"
 * SharedPreferences when services, permission, connection or time fail. The static
 * getCurrentLocation makes a fresh instance that schedules a 15 second timeout message and
 * connects the client. onConnected then either requests updates or, without location permission,
 * reports a fallback and may ask for permission or show a reminder dialog. The first fix in
 * onLocationChanged, or the timeout in handleMessage, disconnects the client and reports a
 * position. Every reported position is also stored as the current position by
 * updateCurrentLocation.
 */
package com.pelrilin.zeens.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.pelrilin.zeens.app.activities.ReglagesActivity;
import com.pelrilin.zeens.data.model.abst.MenuItems;
import com.pelrilin.zeens.helpers.DisplayHelper;
import com.pelrilin.zeens.helpers.GooglePlayServicesHelper;
import com.pelrilin.zeens.listeners.OnGetCurrentLocationListener;
import com.pelrilin.zeens.utils.CommonCode;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Récupération de la position géographique
 *
 */
public class GeolocationService implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, Handler.Callback {

    /**
     * Request code passed to startResolutionForResult when a connection failure has a resolution.
     */
    private final static int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    private static final long FASTEST_INTERVAL = 1000L;
    /**
     * 15000 ms, the wait before handleMessage gives up on a fix and reports stored coordinates
     * instead.
     */
    private static final long HANDLER_LOCATION_TIMEOUT_DELAY = 15000L;
    private static final int HANDLER_LOCATION_TIMEOUT_WHAT = 0;
    private static final int MILLISECONDS_PER_SECOND = 1000;
    // Update frequency in milliseconds
    private static final long UPDATE_INTERVAL = 5000L;
    /**
     * Same 5 second period as UPDATE_INTERVAL, expressed in seconds.
     */
    public static final int UPDATE_INTERVAL_IN_SECONDS = 5;
    // Fastest update frequency in seconds
	private static final int FASTEST_INTERVAL_IN_SECONDS = 1;

    /**
     * May be null; the instance then works from context alone and cannot show the dialog, request
     * permissions or resolve connection failures.
     */
    private Activity activity;
    private Context context;
    /**
     * Set just before connecting and cleared once updates are requested in onConnected, so updates
     * are requested at most once per connect; it stays set when onConnected returns early for lack
     * of permission.
     */
    private boolean updatesRequested;
    private SharedPreferences sharedpreferences;
    private OnGetCurrentLocationListener listener;
    private GoogleApiClient locationClient;
    private LocationRequest locationRequest;
    /**
     * Must be created on a thread with a Looper; its single delayed message comes back to
     * handleMessage as the timeout.
     */
    private Handler timeoutHandler;
    /**
     * Filled by getDialogItems so that onMenuActionClick can map a clicked index back to its
     * action.
     */
    ArrayList<MenuItems> dialogMenuItemses = new ArrayList<>();
    // default position used when no location can be obtained
    float gpsLatitude = 48.863180f;
    float gpsLongitude = 2.336035f;

    public GeolocationService (Activity activity, Context context, OnGetCurrentLocationListener listener) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
    }

    public static void getCurrentLocation(Activity activity, Context context, OnGetCurrentLocationListener listener) {
        GeolocationService locationService = new GeolocationService(activity, context, listener);
        locationService.getCurrentLocation();
    }

    /**
     * Chooses among three paths: with an activity and Play Services, the timeout handler is built
     * on the UI thread and the client from the activity; without an activity but with Play
     * Services, both are built from the context on the calling thread; otherwise saved coordinates
     * are reported at once and no client is made.
     */
    private void getCurrentLocation() {

        if (activity != null && GooglePlayServicesHelper.checkGooglePlayService(activity, false)) {
            // create the location request object
            this.locationRequest = LocationRequest.create();
            // use high accuracy
            this.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // set the update interval in ms
            this.locationRequest.setInterval(UPDATE_INTERVAL);
            // set the fastest update interval in ms
            this.locationRequest.setFastestInterval(FASTEST_INTERVAL);

            // A Handler binds to the Looper of the thread creating it, so posting this to the UI
            // thread gives it one even when getCurrentLocation is called from a background thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timeoutHandler = new Handler(GeolocationService.this);

                    // send a message after timeout delay
                    timeoutHandler.sendEmptyMessageDelayed(HANDLER_LOCATION_TIMEOUT_WHAT, HANDLER_LOCATION_TIMEOUT_DELAY);

                }
            });

            /*
            * Create a new location client, using the enclosing class to
            * handle callbacks.
            */
            // create a new location client to connect to location services
            this.updatesRequested = true;
            this.locationClient = new GoogleApiClient.Builder(activity).addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();

            // connect to location services
            this.locationClient.connect();
        } else if(activity == null && GooglePlayServicesHelper.checkGooglePlayService(context, false)){
            // create the location request object
            this.locationRequest = LocationRequest.create();
            // use high accuracy
            this.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // set the update interval in ms
            this.locationRequest.setInterval(UPDATE_INTERVAL);
            // set the fastest update interval in ms
            this.locationRequest.setFastestInterval(FASTEST_INTERVAL);
            // new Handler throws a RuntimeException on a thread without a Looper; the catch then
            // reports saved coordinates and returns before any client is built.
            try {
                timeoutHandler = new Handler(this);

                // send a message after timeout delay
                timeoutHandler.sendEmptyMessageDelayed(HANDLER_LOCATION_TIMEOUT_WHAT, HANDLER_LOCATION_TIMEOUT_DELAY);
            } catch (Exception e) {

                sharedpreferences = context.getSharedPreferences("config", context.MODE_PRIVATE);
                // These local defaults apply only when nothing is saved under GPS_Latitude and
                // GPS_Longitude, and they differ from the field defaults used by the callbacks.
                float gpsLatitude = 48.856613f;
                float gpsLongitude = 2.352222f;
                gpsLatitude = sharedpreferences.getFloat("GPS_Latitude", gpsLatitude);
                gpsLongitude = sharedpreferences.getFloat("GPS_Longitude", gpsLongitude);
                // A saved 0 on either axis means nothing is reported at all, and since the method
                // returns next, the listener is not called on this path.
                if (gpsLatitude != 0 && gpsLongitude != 0) {
                    Location location = new Location("");
                    location.setLatitude(gpsLatitude);
                    location.setLongitude(gpsLongitude);
                    updateCurrentLocation(location);
                    listener.onUpdatedLocation(location);
                }
                return;
            }
            /*
            * Create a new location client, using the enclosing class to
            * handle callbacks.
            */
            // create a new location client to connect to location services
            this.updatesRequested = true;
            this.locationClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();

            // connect to location services
            this.locationClient.connect();
        } else { // services google nok
            // Same fallback as the Looper failure above, used when Play Services are unavailable.
            sharedpreferences = context.getSharedPreferences("config", context.MODE_PRIVATE);
            float gpsLatitude = 48.856613f;
            float gpsLongitude = 2.352222f;
            gpsLatitude = sharedpreferences.getFloat("GPS_Latitude", gpsLatitude);
            gpsLongitude = sharedpreferences.getFloat("GPS_Longitude", gpsLongitude);
            if (gpsLatitude != 0 && gpsLongitude != 0) {
                Location location = new Location("");
                location.setLatitude(gpsLatitude);
                location.setLongitude(gpsLongitude);
                updateCurrentLocation(location);
                listener.onUpdatedLocation(location);
            }
        }
    }

    /**
     * Even when a resolution dialog is started, the saved (else default) coordinates are reported right away,
     * so the listener always gets a position.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // check if we are able to resolve the failure by Google Play Services
        if (connectionResult.hasResolution() && this.activity != null) {
            // resolve failure
            try {
                // Requires a non-null activity; the context-only path skips the resolution.
                connectionResult.startResolutionForResult(this.activity, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            // We can't resolve the error manage it here
            Log.e(getClass().getSimpleName(), "onConnectionFailed [" + connectionResult.getErrorCode() + "]");
        }
        sharedpreferences = context.getSharedPreferences("config", context.MODE_PRIVATE);
        float gpsLatitude = sharedpreferences.getFloat("GPS_Latitude", this.gpsLatitude);
        float gpsLongitude = sharedpreferences.getFloat("GPS_Longitude", this.gpsLongitude);
        if (gpsLatitude != 0 && gpsLongitude != 0) {
            Location loc = new Location("");
            loc.setLatitude(gpsLatitude);
            loc.setLongitude(gpsLongitude);
            updateCurrentLocation(loc);
            listener.onUpdatedLocation(loc);
        }
    }

    @Override
    public void onConnected(Bundle dataBundle) {
        boolean permission;
        // Display the connection status
        Log.i(getClass().getSimpleName(), "Connected");
        sharedpreferences = context.getSharedPreferences("config", context.MODE_PRIVATE);
        // Once Is_Permission_GPS_Called is true, a missing permission leads straight to the
        // fallback and reminder instead of a new request.
        permission = sharedpreferences.getBoolean("Is_Permission_GPS_Called", false);
        if (this.updatesRequested) {
            // checkSelfPermission returns 0 for a granted permission, so this branch runs only
            // when neither fine nor coarse location is granted.
            if (ActivityCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != 0
                    && ActivityCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
                // Permissions are requested with request code 1 and the result goes to the
                // activity; nothing is reported here, so only the timeout can report later, and
                // only if the client is still connected.
                if(!permission && this.activity != null){
                    ActivityCompat.requestPermissions(activity,
                            new String[]{"android.permission.ACCESS_FINE_LOCATION",
                                    "android.permission.ACCESS_COARSE_LOCATION"},
                            1);
                }else {
                    // Here the field defaults are reported directly, not the coordinates saved
                    // under GPS_Latitude and GPS_Longitude.
                    if (gpsLatitude != 0 && gpsLongitude != 0) {
                        Location loc = new Location("");
                        loc.setLatitude(gpsLatitude);
                        loc.setLongitude(gpsLongitude);
                        updateCurrentLocation(loc);
                        listener.onUpdatedLocation(loc);
                    }
                    boolean isPermission_disabled = sharedpreferences.getBoolean("Is_Permission_disabled", false);
                    long lastUpdate = sharedpreferences.getLong("Permission_GPS_Last_Update", 0);
                    long timeNow = new Date().getTime();
                    long time = timeNow - lastUpdate;
                    // numheures holds whole days from toDays. The reminder shows when it was never
                    // shown or more than 9 days ago: 10 days ago gives 10 and shows it, 9.5 days
                    // gives 9 and does not.
                    long numheures = TimeUnit.MILLISECONDS.toDays(time);
                    if (!isPermission_disabled && (lastUpdate == 0 || numheures > 9)) {
                        // Without an activity the dialog cannot be shown, so this return comes
                        // before the timestamp is saved and the reminder stays due.
                        if (activity == null) {
                            return;
                        }
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        // The timestamp is saved before the dialog appears, so even a dismissed
                        // reminder waits until more than 9 days have passed.
                        editor.putLong("Permission_GPS_Last_Update", new Date().getTime());
                        editor.commit();
                        // The dialog offers the three choices from getDialogItems, and a tapped
                        // index goes to onMenuActionClick.
                        DisplayHelper.getCustomDialogMultiItems(activity,
                                CommonCode.getTextWithSpan("Vous \u00eates actuellement g\u00e9olocalis\u00e9 manuellement \u00e0 \n\u00ab Place Colette, 75001 Paris \u00bb\nPour profiter pleinement de ZEENS, voulez-vous repasser en mode automatique ?",
                                        "\u00ab Place Colette, 75001 Paris \u00bb"),
                                CommonCode.getTextWithSpan("Non, merci", "Non"), getDialogItems(),
                                new DisplayHelper.DialogListener() {
                                    @Override
                                    public void onItemClick(int index) {
                                        onMenuActionClick(index);
                                    }
                                }, true);
                    }
                }
                // Returning here skips requestLocationUpdates, so updatesRequested stays true.
                return;
            }
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // Updates flow to onLocationChanged every 5 s, or as often as every 1 s, until the
            // first fix or the timeout disconnects the client.
            LocationServices.FusedLocationApi.requestLocationUpdates(this.locationClient, this.locationRequest, this);
            this.updatesRequested = false;
        }

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Report to the UI that the location was updated

        String msg = "Updated Location: " + Double.toString(location.getLatitude()) + "," + Double.toString(location.getLongitude());
        Log.d(getClass().getSimpleName(), msg);

        // when we have the location disconnect
        this.locationClient.disconnect();

        // Disconnecting after the first fix also makes the pending timeout do nothing, since
        // handleMessage acts only while the client is connected.
        sharedpreferences = context.getSharedPreferences("config", context.MODE_PRIVATE);
        // With automatic location on, or the flag unset, the fix itself is reported; otherwise the
        // fix is ignored and the manually saved coordinates are reported, falling back to the same
        // values as the field defaults.
        if (sharedpreferences.getBoolean("localisationIsAutomatique",true)) {
            updateCurrentLocation(location);
            listener.onUpdatedLocation(location);
        } else {
            float gpsLatitude = (float) location.getLatitude();
            float gpsLongitude;
            gpsLatitude = 48.863180f;
            gpsLongitude = 2.336035f;
            gpsLatitude = sharedpreferences.getFloat("GPS_Latitude", gpsLatitude);
            gpsLongitude = sharedpreferences.getFloat("GPS_Longitude", gpsLongitude);
            if (gpsLatitude != 0 && gpsLongitude != 0) {
                Location loc = new Location("");
                loc.setLatitude(gpsLatitude);
                loc.setLongitude(gpsLongitude);
                updateCurrentLocation(loc);
                listener.onUpdatedLocation(loc);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        Log.d(getClass().getSimpleName(), "Location time out");

        // Acts only while still connected, which means no fix has arrived within 15 s: updates are
        // removed before disconnecting, then saved coordinates, else the field defaults, are
        // reported. If the client has not connected within 15 s, the timeout reports nothing.
        if (msg.what == HANDLER_LOCATION_TIMEOUT_WHAT && this.locationClient.isConnected()) {
            // when we have the location remove location updates and disconnect
            LocationServices.FusedLocationApi.removeLocationUpdates(this.locationClient, this);
            this.locationClient.disconnect();

            sharedpreferences = context.getSharedPreferences("config", context.MODE_PRIVATE);
            float gpsLatitude = sharedpreferences.getFloat("GPS_Latitude", this.gpsLatitude);
            float gpsLongitude = sharedpreferences.getFloat("GPS_Longitude", this.gpsLongitude);
            if (gpsLatitude != 0 && gpsLongitude != 0) {
                Location loc = new Location("");
                loc.setLatitude(gpsLatitude);
                loc.setLongitude(gpsLongitude);
                updateCurrentLocation(loc);
                listener.onUpdatedLocation(loc);
            }
            return true;
        }
        else {
            return false;
        }
    }


    /**
     * Stores the reported position under the Current_GPS keys, narrowing both doubles to float.
     */
    void updateCurrentLocation(Location location) {
        sharedpreferences = context.getSharedPreferences("config", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putFloat("Current_GPS_Latitude", (float) location.getLatitude());
        editor.putFloat("Current_GPS_Longitude", (float) location.getLongitude());
        editor.commit();
    }

    /**
     * Order matters: index 0 asks for location permission, 1 opens the settings screen and 2 stops
     * the reminder, and onMenuActionClick reads the clicked index against the list stored here.
     */
    private ArrayList<MenuItems> getDialogItems() {
        ArrayList<MenuItems> showCaseItemses = new ArrayList<>();
        MenuItems menuItems = new MenuItems();
        menuItems.menuTitle = "Ok, je passe en automatique";
        menuItems.menutype = MenuItems.MenuType.MenuTypeText;
        menuItems.menuAction = MenuItems.MenuAction.MenuAdressAuto;
        showCaseItemses.add(menuItems);

        MenuItems menuItems1 = new MenuItems();
        menuItems1.menuTitle = "Non, mais je veux changer l\u2019adresse";
        menuItems1.menutype = MenuItems.MenuType.MenuTypeText;
        menuItems1.menuAction = MenuItems.MenuAction.MenuChangeAdress;
        showCaseItemses.add(menuItems1);

        MenuItems menuItems2 = new MenuItems();
        menuItems2.menuTitle = "Ne plus me le rappeler, j\u2019ai compris";
        menuItems2.menutype = MenuItems.MenuType.MenuTypeText;
        menuItems2.menuAction = MenuItems.MenuAction.MenuAdressNotRappel;
        showCaseItemses.add(menuItems2);
        dialogMenuItemses = showCaseItemses;
        return showCaseItemses;
    }

    /**
     * The permission request uses the same request code 1 as onConnected, and the settings screen
     * is started for result with request code 8000; both need a non-null activity, which holds
     * whenever the dialog was shown.
     */
    private void onMenuActionClick(int position) {
        MenuItems menuItems = dialogMenuItemses.get(position);
        if (menuItems.menuAction == MenuItems.MenuAction.MenuChangeAdress) {
            showUserPreferences();
        } else if (menuItems.menuAction == MenuItems.MenuAction.MenuAdressAuto) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{"android.permission.ACCESS_FINE_LOCATION",
                            "android.permission.ACCESS_COARSE_LOCATION"},
                    1);
        } else if (menuItems.menuAction == MenuItems.MenuAction.MenuAdressNotRappel) {
            sharedpreferences = context.getSharedPreferences("config", context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            // Is_Permission_disabled blocks the reminder in onConnected from then on.
            editor.putBoolean("Is_Permission_disabled", true);
            editor.commit();
        }
    }


    private void showUserPreferences() {
        Intent intent;
        intent = new Intent(activity, ReglagesActivity.class);
        activity.startActivityForResult(intent, 8000);
    }

    /**
     * Reports true for any context without checking anything.
     */
    public static boolean isGeolocationEnabled(Context context) {
        return true;

    }
}
