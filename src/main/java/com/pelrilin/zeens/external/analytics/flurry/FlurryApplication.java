/*
 * Records two app-level analytics events, first launch and coming to the foreground, through the
 * inherited eventName, parameters and logEvent calls. Each method builds the event name from the
 * module constant, a null feature, a null element and its own action label. It then fills the map
 * returned by parameters() with device details read from the AppInformationHelper singleton and
 * logs it.
 */
package com.pelrilin.zeens.external.analytics.flurry;

import android.content.Context;

import com.pelrilin.zeens.helpers.AppInformationHelper;
import com.pelrilin.zeens.helpers.FlurryHelper;
import com.pelrilin.zeens.services.GeolocationService;

import java.util.HashMap;

public class FlurryApplication extends FlurryHelper {

    // Noms des features
    private static final String FLURRY_MODULE = "Application";
    /**
     * This is null for both events, so the two event names differ only by their action label.
     */
    private static final String FLURRY_FEATURE = null;

    public static void logEventFirstLaunch() {
        String eventName = FlurryApplication.eventName(FLURRY_MODULE, FLURRY_FEATURE, null, "Premier lancement");
        HashMap<String, String> params = FlurryApplication.parameters();
        params.put("AppVersion", AppInformationHelper.getInstance().applicationVersion);
        // String.valueOf turns the OS version into text whatever its type, since the map holds
        // only strings.
        params.put("OSVersion", String.valueOf(AppInformationHelper.getInstance().deviceOSVersion));
        params.put("DeviceManufacturer", AppInformationHelper.getInstance().deviceManufacturer);
        params.put("DeviceModel", AppInformationHelper.getInstance().deviceModel);
        FlurryApplication.logEvent(eventName, params);
    }

    public static void logEventEnterForeground(Context context) {
        String eventName = FlurryApplication.eventName(FLURRY_MODULE, FLURRY_FEATURE, null, "Mise au premier plan");
        HashMap<String, String> params = FlurryApplication.parameters();
        params.put("AppVersion", AppInformationHelper.getInstance().applicationVersion);
        params.put("OSVersion", String.valueOf(AppInformationHelper.getInstance().deviceOSVersion));
        params.put("DeviceManufacturer", AppInformationHelper.getInstance().deviceManufacturer);
        params.put("DeviceModel", AppInformationHelper.getInstance().deviceModel);
        // Geolocation state is sent as "1" when enabled and "0" otherwise. It needs the caller's
        // Context, so this event takes one and first launch does not.
        params.put("GeolocationEnabled", GeolocationService.isGeolocationEnabled(context) ? "1" : "0");
        FlurryApplication.logEvent(eventName, params);
    }
}
