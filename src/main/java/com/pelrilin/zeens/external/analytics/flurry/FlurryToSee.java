/*
 * Builds analytics events for the "À voir" module by passing module, feature, element and action
 * labels to the inherited eventName, then handing that name and a parameters() map to logEvent.
 * Display and refresh events pass a null element, while touch events name the control that was
 * touched. Item-touch events add the title, issue id and list position to the map, and the
 * settings validation event adds the number of selected families. The class keeps no state of its
 * own, so its methods can be called in any order.
 */
package com.pelrilin.zeens.external.analytics.flurry;

import com.pelrilin.zeens.helpers.FlurryHelper;

import java.util.HashMap;

/**
 * Extends FlurryHelper
 *
 */
public class FlurryToSee extends FlurryHelper {
    /**
     * Module label shared by every event in this class; changing it renames all of them in the
     * analytics data.
     */
    private static final String FLURRY_MODULE = "À voir";
    // ------------------------------------------------------------------------------------------//
    //                                Features
    // ------------------------------------------------------------------------------------------//
    private static final String FLURRY_FEATURE_RECOMMENDATIONS = "Coups de coeur";
    private static final String FLURRY_FEATURE_PROMOTIONS = "Promotions";
    /**
     * Feature label used by the settings validation event and also by the three suggestions-tab
     * events below.
     */
    private static final String FLURRY_FEATURE_SETTINGS = "Rayons préférés";
    // ------------------------------------------------------------------------------------------//
    //                                     ---- Journey ----
    // ------------------------------------------------------------------------------------------//
    // Tab - Recommendations
    public static void logDisplayTabRecommendations() {
        // The element is null because the event concerns the whole tab rather than one control on
        // it.
        logEvent(eventName(FLURRY_MODULE, FLURRY_FEATURE_RECOMMENDATIONS, null, "Affichage"), parameters());
    }
    public static void logRefreshTabRecommendations() {
        logEvent(eventName(FLURRY_MODULE, FLURRY_FEATURE_RECOMMENDATIONS, null, "Rafraîchissement"), parameters());
    }
    public static void logTouchInformationFromRecommendations() {
        logEvent(eventName(FLURRY_MODULE, FLURRY_FEATURE_RECOMMENDATIONS, "Bouton Infos", "Toucher"), parameters());
    }
    public static void logTouchPublicationItemFromRecommendationsForId(String publicationId, String publicationName, int itemPosition) {
        String eventName = eventName(FLURRY_MODULE, FLURRY_FEATURE_RECOMMENDATIONS, "Visuel titre", "Toucher");
        HashMap<String, String> parameters = parameters();
        // The keys are French labels; a null title or id is still accepted, because HashMap allows
        // null values.
        parameters.put("Titre", publicationName);
        parameters.put("Parution", publicationId);
        // The position is logged exactly as received, so its range and starting index are set by
        // the caller, e.g. 3 becomes "3".
        parameters.put("Position dans la liste", String.valueOf(itemPosition));
        logEvent(eventName, parameters);
    }
    public static void logTouchSettingsFromRecommendations() {
        // "Personnalisation" names the customise control; the promotions tab logs the same element
        // under its own feature.
        logEvent(eventName(FLURRY_MODULE, FLURRY_FEATURE_RECOMMENDATIONS, "Personnalisation", "Toucher"), parameters());
    }
    // Tab - Promotions
    public static void logDisplayTabPromotions() {
        logEvent(eventName(FLURRY_MODULE, FLURRY_FEATURE_PROMOTIONS, null, "Affichage"), parameters());
    }
    public static void logRefreshTabPromotions() {
        logEvent(eventName(FLURRY_MODULE, FLURRY_FEATURE_PROMOTIONS, null, "Rafraîchissement"), parameters());
    }
    public static void logTouchInformationFromPromotions() {
        logEvent(eventName(FLURRY_MODULE, FLURRY_FEATURE_PROMOTIONS, "Bouton Infos", "Toucher"), parameters());
    }
    public static void logTouchPublicationItemFromPromotionsForId(String publicationId, String publicationName, int itemPosition) {
        String eventName = eventName(FLURRY_MODULE, FLURRY_FEATURE_PROMOTIONS, "Visuel titre", "Toucher");
        HashMap<String, String> parameters = parameters();
        parameters.put("Titre", publicationName);
        parameters.put("Parution", publicationId);
        parameters.put("Position dans la liste", String.valueOf(itemPosition));
        logEvent(eventName, parameters);
    }
    public static void logTouchSettingsFromPromotions() {
        logEvent(eventName(FLURRY_MODULE, FLURRY_FEATURE_PROMOTIONS, "Personnalisation", "Toucher"), parameters());
    }
    // Tab - Settings
    public static void logTouchSettingsValidationButtonWithNumberOfSelectedItems(int numberOfSelectedItems) {
        String eventName = eventName(FLURRY_MODULE, FLURRY_FEATURE_SETTINGS, "Bouton OK", "Toucher");
        HashMap<String, String> parameters = parameters();
        // The count is converted to text, so zero is logged as "0" like any other value.
        parameters.put("Nombre de familles sélectionnées", String.valueOf(numberOfSelectedItems));
        logEvent(eventName, parameters);
    }
    // Tab - Suggestions
    public static void logDisplayTabSuggestions() {
        // Uses the settings feature label, so suggestions events and the settings validation event
        // share "Rayons préférés" in their names.
        logEvent(eventName(FLURRY_MODULE, FLURRY_FEATURE_SETTINGS, null, "Affichage"), parameters());
    }
    public static void logRefreshTabSuggestions() {
        logEvent(eventName(FLURRY_MODULE, FLURRY_FEATURE_SETTINGS, null, "Rafraîchissement"), parameters());
    }
    public static void logTouchPublicationItemFromSuggestionsForId(String publicationId, String publicationName, int itemPosition) {
        String eventName = eventName(FLURRY_MODULE, FLURRY_FEATURE_SETTINGS, "Visuel titre", "Toucher");
        HashMap<String, String> parameters = parameters();
        parameters.put("Titre", publicationName);
        parameters.put("Parution", publicationId);
        parameters.put("Position dans la liste", String.valueOf(itemPosition));
        logEvent(eventName, parameters);
    }
}
