/*
 * Logs the scan screen's information tap and each recognised publication or store code. The module
 * name is used as the feature too, and the recognised id goes into the map from parameters().
 */
package com.pelrilin.zeens.external.analytics.flurry;

import com.pelrilin.zeens.helpers.FlurryHelper;

import java.util.HashMap;

public class FlurryScan extends FlurryHelper {

    // Noms des modules
    private static final String FLURRY_MODULE = "Scan";

    // Noms des features
    private static final String FLURRY_FEATURE = FLURRY_MODULE;

    //region Tactiles
    public static void logTouchInformation() {
        // FLURRY_FEATURE equals FLURRY_MODULE, so every scan event passes "Scan" as both module
        // and feature.
        String eventName = FlurryScan.eventName(FLURRY_MODULE, FLURRY_FEATURE, "Bouton Infos", "Toucher");
        HashMap<String, String> params = FlurryScan.parameters();
        FlurryScan.logEvent(eventName, params);
    }

    //endregion

    public static void logScanPublicationCodeForId(String publicationId) {
        // Recognition events pass a null element; the action label says whether a publication code
        // or a store code was read.
        String eventName = FlurryScan.eventName(FLURRY_MODULE, FLURRY_FEATURE, null, "Reconnaissance Parution");
        HashMap<String, String> params = FlurryScan.parameters();
        params.put("Parution", publicationId);
        FlurryScan.logEvent(eventName, params);
    }

    public static void logScanStoreCodeForId(String storeId) {
        String eventName = FlurryScan.eventName(FLURRY_MODULE, FLURRY_FEATURE, null, "Reconnaissance Magasin");
        HashMap<String, String> params = FlurryScan.parameters();
        params.put("Magasin", storeId);
        FlurryScan.logEvent(eventName, params);
    }
}
