/*
 * Logs the welcome screen's analytics events: a touch on the set-up-now button, and the OK touch
 * that validates the settings together with the number of families chosen. Both build a name with
 * the inherited eventName and send it to logEvent with a parameters() map.
 */
package com.pelrilin.zeens.external.analytics.flurry;

import com.pelrilin.zeens.helpers.FlurryHelper;

import java.util.HashMap;

/**
 * Extends FlurryHelper
 *
 */
public class FlurryWelcome extends FlurryHelper {

    // ------------------------------------------------------------------------------------------//
    //                                     ---- Module ----
    // ------------------------------------------------------------------------------------------//
    private static final String FLURRY_MODULE = "Accueil";

    // ------------------------------------------------------------------------------------------//
    //                                   ---- Features ----
    // ------------------------------------------------------------------------------------------//
    private static final String FLURRY_FEATURE_WELCOME = "Accueil";
    /**
     * Same label as the settings feature in the "À voir" events; only the module label tells the
     * two OK events apart.
     */
    private static final String FLURRY_FEATURE_SETTINGS = "Rayons préférés";


    // ------------------------------------------------------------------------------------------//
    //                                     ---- Journey ----
    // ------------------------------------------------------------------------------------------//
    // Welcome
    public static void logTouchSettingsRightNow() {
        logEvent(eventName(FLURRY_MODULE, FLURRY_FEATURE_WELCOME, "Bouton Paramétrer tout de suite", "Toucher"), parameters());
    }

    // Validation
    public static void logTouchSettingsOKWithNumberOfSelectedItems(int numberOfSelectedItems) {
        // Mirrors the validation event of the other module, with the count stored as a decimal
        // string, e.g. 4 becomes "4".
        String eventName = eventName(FLURRY_MODULE, FLURRY_FEATURE_SETTINGS, "Bouton OK", "Toucher");
        HashMap<String, String> parameters = parameters();
        parameters.put("Nombre de familles sélectionnées", String.valueOf(numberOfSelectedItems));
        logEvent(eventName, parameters);
    }
}
