/*
 * Logs analytics events for finding stores. These cover information taps, the address search and
 * locate-me button, and the address, nearby and favourite tabs in both list and map result views.
 * They also cover result taps and actions on a store's detail screen. Each method hands the module
 * constant, a feature constant, an element label (null for the detail display) and an action label
 * to the inherited eventName. Where it has them, it adds a store id and other values to the map
 * from parameters(), then calls logEvent.
 */
package com.pelrilin.zeens.external.analytics.flurry;

import com.pelrilin.zeens.helpers.FlurryHelper;

import java.util.HashMap;

public class FlurryStores extends FlurryHelper {

    // Noms des modules
    private static final String FLURRY_MODULE = "Magasins";

    // Noms des features
    private static final String FLURRY_FEATURE_SEARCH_RESULTS = "Résultats de recherche";
    private static final String FLURRY_FEATURE_SEARCH_RESULTS_LIST = "Résultats de recherche (liste)";
    private static final String FLURRY_FEATURE_SEARCH_RESULTS_MAP = "Résultats de recherche (carte)";
    private static final String FLURRY_FEATURE_STORE_DETAILS = "Fiche magasin";

    //region Tactiles
    public static void logTouchInformationFromSearchResults() {
        // The plain search-results feature is used only by this information event; the tab and
        // result events choose the list or map variant instead.
        String eventName = FlurryStores.eventName(FLURRY_MODULE, FLURRY_FEATURE_SEARCH_RESULTS, "Bouton Infos", "Toucher");
        HashMap<String, String> params = FlurryStores.parameters();
        FlurryStores.logEvent(eventName, params);
    }

    public static void logTouchInformationFromStoreDetails() {
        String eventName = FlurryStores.eventName(FLURRY_MODULE, FLURRY_FEATURE_STORE_DETAILS, "Bouton Infos", "Toucher");
        HashMap<String, String> params = FlurryStores.parameters();
        FlurryStores.logEvent(eventName, params);
    }

    /**
     * Uses the same label and empty map as the two above; only the map feature sets it apart.
     */
    public static void logTouchInformationFromStoresMap() {
        String eventName = FlurryStores.eventName(FLURRY_MODULE, FLURRY_FEATURE_SEARCH_RESULTS_MAP, "Bouton Infos", "Toucher");
        HashMap<String, String> params = FlurryStores.parameters();
        FlurryStores.logEvent(eventName, params);
    }
    //endregion


    public static void logValidateSearchAddressForm() {
        // Address search and locate-me are filed under the list feature only, and carry no
        // address, position or result data.
        String eventName = FlurryStores.eventName(FLURRY_MODULE, FLURRY_FEATURE_SEARCH_RESULTS_LIST, "Champ d'adresse", "Validation");
        HashMap<String, String> params = FlurryStores.parameters();
        FlurryStores.logEvent(eventName, params);
    }

    public static void logTouchButtonLocateMe() {
        String eventName = FlurryStores.eventName(FLURRY_MODULE, FLURRY_FEATURE_SEARCH_RESULTS_LIST, "Bouton Géolocaliser", "Toucher");
        HashMap<String, String> params = FlurryStores.parameters();
        FlurryStores.logEvent(eventName, params);
    }

    /**
     * The three tab taps have list and map twins further down that differ only in the feature
     * constant, so a tab choice is counted per view.
     */
    public static void logTouchTabAddressStoresFromList() {
        String eventName = FlurryStores.eventName(FLURRY_MODULE, FLURRY_FEATURE_SEARCH_RESULTS_LIST, "Onglet Addresse", "Toucher");
        HashMap<String, String> params = FlurryStores.parameters();
        FlurryStores.logEvent(eventName, params);
    }

    /**
     * The element label "Onglet À proximité" keeps the nearby tab apart from the address and
     * favourite tabs, which share its feature and action.
     */
    public static void logTouchTabProximityStoresFromList() {
        String eventName = FlurryStores.eventName(FLURRY_MODULE, FLURRY_FEATURE_SEARCH_RESULTS_LIST, "Onglet À proximité", "Toucher");
        HashMap<String, String> params = FlurryStores.parameters();
        FlurryStores.logEvent(eventName, params);
    }

    public static void logTouchTabFavoriteStoresFromList() {
        String eventName = FlurryStores.eventName(FLURRY_MODULE, FLURRY_FEATURE_SEARCH_RESULTS_LIST, "Onglet Magasins favoris", "Toucher");
        HashMap<String, String> params = FlurryStores.parameters();
        FlurryStores.logEvent(eventName, params);
    }

    /**
     * The list version also records which tab the result came from, passed through from
     * tabOriginKey. The map version below logs only the store id.
     */
    public static void logTouchStoreListResultItemForId(String storeId, String tabOriginKey) {
        String eventName = FlurryStores.eventName(FLURRY_MODULE, FLURRY_FEATURE_SEARCH_RESULTS_LIST, "Résultat magasin", "Toucher");
        HashMap<String, String> params = FlurryStores.parameters();
        // A null storeId is stored as is, since HashMap accepts null values.
        params.put("Magasin", storeId);
        params.put("Onglet de provenance", tabOriginKey);
        FlurryStores.logEvent(eventName, params);
    }


    public static void logTouchTabAddressStoresFromMap() {
        String eventName = FlurryStores.eventName(FLURRY_MODULE, FLURRY_FEATURE_SEARCH_RESULTS_MAP, "Onglet Addresse", "Toucher");
        HashMap<String, String> params = FlurryStores.parameters();
        FlurryStores.logEvent(eventName, params);
    }

    public static void logTouchTabProximityStoresFromMap() {
        String eventName = FlurryStores.eventName(FLURRY_MODULE, FLURRY_FEATURE_SEARCH_RESULTS_MAP, "Onglet À proximité", "Toucher");
        HashMap<String, String> params = FlurryStores.parameters();
        FlurryStores.logEvent(eventName, params);
    }

    public static void logTouchTabFavoriteStoresFromMap() {
        String eventName = FlurryStores.eventName(FLURRY_MODULE, FLURRY_FEATURE_SEARCH_RESULTS_MAP, "Onglet Magasins favoris", "Toucher");
        HashMap<String, String> params = FlurryStores.parameters();
        FlurryStores.logEvent(eventName, params);
    }

    public static void logTouchStoreMapResultItemForId(String storeId) {
        String eventName = FlurryStores.eventName(FLURRY_MODULE, FLURRY_FEATURE_SEARCH_RESULTS_MAP, "Résultat magasin", "Toucher");
        HashMap<String, String> params = FlurryStores.parameters();
        params.put("Magasin", storeId);
        FlurryStores.logEvent(eventName, params);
    }

    /**
     * The element label is null for this display event, and the store id is its only parameter.
     */
    public static void logDisplayStoreDetailsForId(String storeId) {
        String eventName = FlurryStores.eventName(FLURRY_MODULE, FLURRY_FEATURE_STORE_DETAILS, null, "Affichage");
        HashMap<String, String> params = FlurryStores.parameters();
        params.put("Magasin", storeId);
        FlurryStores.logEvent(eventName, params);
    }

    /**
     * Logged under the detail feature with the store id and the resulting favourite state.
     */
    public static void logTouchStoreDetailsButtonFavoriteForId(String storeId, boolean isFavorite) {
        String eventName = FlurryStores.eventName(FLURRY_MODULE, FLURRY_FEATURE_STORE_DETAILS, "Bouton Favori", "Toucher");
        HashMap<String, String> params = FlurryStores.parameters();
        params.put("Magasin", storeId);
        // Favourite state becomes "1" when isFavorite is true and "0" otherwise.
        params.put("État", isFavorite ? "1" : "0");
        FlurryStores.logEvent(eventName, params);
    }

    /**
     * The call, map and directions buttons each log just the store id under "Magasin", and are
     * told apart by element label.
     */
    public static void logTouchStoreDetailsButtonPhoneCallForId(String storeId) {
        String eventName = FlurryStores.eventName(FLURRY_MODULE, FLURRY_FEATURE_STORE_DETAILS, "Bouton Appeler", "Toucher");
        HashMap<String, String> params = FlurryStores.parameters();
        params.put("Magasin", storeId);
        FlurryStores.logEvent(eventName, params);
    }

    public static void logTouchStoreDetailsButtonMapForId(String storeId) {
        String eventName = FlurryStores.eventName(FLURRY_MODULE, FLURRY_FEATURE_STORE_DETAILS, "Bouton Carte", "Toucher");
        HashMap<String, String> params = FlurryStores.parameters();
        params.put("Magasin", storeId);
        FlurryStores.logEvent(eventName, params);
    }

    public static void logTouchStoreDetailsButtonDirectionForId(String storeId) {
        String eventName = FlurryStores.eventName(FLURRY_MODULE, FLURRY_FEATURE_STORE_DETAILS, "Bouton Itinéraire", "Toucher");
        HashMap<String, String> params = FlurryStores.parameters();
        params.put("Magasin", storeId);
        FlurryStores.logEvent(eventName, params);
    }
}
