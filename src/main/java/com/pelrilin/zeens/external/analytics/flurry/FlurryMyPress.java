/*
 * Logs analytics events for the user's own press space: the personalisation screen, the favourite
 * titles tab and the favourite searches tab, plus deletions made in personalisation. Each method
 * passes the module constant, one of three feature constants, an element label (null for display
 * and refresh) and an action label to the inherited eventName. It adds any ids, captions, search
 * text or list position to the map from parameters(), and sends both to logEvent.
 */
package com.pelrilin.zeens.external.analytics.flurry;

import com.pelrilin.zeens.helpers.FlurryHelper;

import java.util.HashMap;

public class FlurryMyPress extends FlurryHelper {

    // Noms des modules
    private static final String FLURRY_MODULE = "Ma Presse";

    // Noms des features
    private static final String FLURRY_FEATURE_SETTINGS = "Personnalisation";
    /**
     * The two tab features share the same element labels, so matching events on both tabs differ
     * only by this constant.
     */
    private static final String FLURRY_FEATURE_FAVORITE_TITLES = "Mes titres favoris";
    private static final String FLURRY_FEATURE_FAVORITE_SEARCHES = "Mes recherches favorites";

    //region Tactiles
    public static void logTouchInformationFromSettings() {
        String eventName = FlurryMyPress.eventName(FLURRY_MODULE, FLURRY_FEATURE_SETTINGS, "Bouton Infos", "Toucher");
        HashMap<String, String> params = FlurryMyPress.parameters();
        FlurryMyPress.logEvent(eventName, params);
    }


    public static void logDisplayTabFavoriteTitles() {
        // Display and refresh pass a null element, so apart from the feature, only the action
        // label ("Affichage" or "Rafraîchissement") tells them apart.
        String eventName = FlurryMyPress.eventName(FLURRY_MODULE, FLURRY_FEATURE_FAVORITE_TITLES, null, "Affichage");
        HashMap<String, String> params = FlurryMyPress.parameters();
        FlurryMyPress.logEvent(eventName, params);
    }

    public static void logRefreshTabFavoriteTitles() {
        String eventName = FlurryMyPress.eventName(FLURRY_MODULE, FLURRY_FEATURE_FAVORITE_TITLES, null, "Rafraîchissement");
        HashMap<String, String> params = FlurryMyPress.parameters();
        FlurryMyPress.logEvent(eventName, params);
    }

    public static void logTouchInformationFromFavoriteTitles() {
        String eventName = FlurryMyPress.eventName(FLURRY_MODULE, FLURRY_FEATURE_FAVORITE_TITLES, "Bouton Infos", "Toucher");
        HashMap<String, String> params = FlurryMyPress.parameters();
        FlurryMyPress.logEvent(eventName, params);
    }


    /**
     * position is the item's place in the list, sent as text via String.valueOf; for example,
     * position 3 becomes "3".
     */
    public static void logTouchPublicationItemFromFavoriteTitlesForId(String publicationId, String publicationCaption, int position) { // position dans la liste
        String eventName = FlurryMyPress.eventName(FLURRY_MODULE, FLURRY_FEATURE_FAVORITE_TITLES, "Visuel titre", "Toucher");
        HashMap<String, String> params = FlurryMyPress.parameters();
        params.put("Titre", publicationCaption);
        params.put("Parution", publicationId);
        params.put("Position dans la liste", String.valueOf(position));
        FlurryMyPress.logEvent(eventName, params);
    }

    /**
     * This personalisation button tap is filed under the tab it was touched on, not under the
     * personalisation feature.
     */
    public static void logTouchSettingsFromFavoriteTitles() {
        String eventName = FlurryMyPress.eventName(FLURRY_MODULE, FLURRY_FEATURE_FAVORITE_TITLES, "Bouton Personnalisation", "Toucher");
        HashMap<String, String> params = FlurryMyPress.parameters();
        FlurryMyPress.logEvent(eventName, params);
    }


    public static void logDisplayTabFavoriteSearches() {
        String eventName = FlurryMyPress.eventName(FLURRY_MODULE, FLURRY_FEATURE_FAVORITE_SEARCHES, null, "Affichage");
        HashMap<String, String> params = FlurryMyPress.parameters();
        FlurryMyPress.logEvent(eventName, params);
    }

    public static void logRefreshTabFavoriteSearches() {
        String eventName = FlurryMyPress.eventName(FLURRY_MODULE, FLURRY_FEATURE_FAVORITE_SEARCHES, null, "Rafraîchissement");
        HashMap<String, String> params = FlurryMyPress.parameters();
        FlurryMyPress.logEvent(eventName, params);
    }

    public static void logTouchInformationFromFavoriteSearches() {
        String eventName = FlurryMyPress.eventName(FLURRY_MODULE, FLURRY_FEATURE_FAVORITE_SEARCHES, "Bouton Infos", "Toucher");
        HashMap<String, String> params = FlurryMyPress.parameters();
        FlurryMyPress.logEvent(eventName, params);
    }

    /**
     * Mirrors the favourite-titles version but uses the searches feature; the keys and the
     * position format are the same.
     */
    public static void logTouchPublicationItemFromFavoriteSearchesForId(String publicationId, String publicationCaption, int position) { // position dans la liste
        String eventName = FlurryMyPress.eventName(FLURRY_MODULE, FLURRY_FEATURE_FAVORITE_SEARCHES, "Visuel titre", "Toucher");
        HashMap<String, String> params = FlurryMyPress.parameters();
        params.put("Titre", publicationCaption);
        params.put("Parution", publicationId);
        params.put("Position dans la liste", String.valueOf(position));
        FlurryMyPress.logEvent(eventName, params);
    }

    public static void logTouchSettingsFromFavoriteSearches() {
        String eventName = FlurryMyPress.eventName(FLURRY_MODULE, FLURRY_FEATURE_FAVORITE_SEARCHES, "Bouton Personnalisation", "Toucher");
        HashMap<String, String> params = FlurryMyPress.parameters();
        FlurryMyPress.logEvent(eventName, params);
    }
    //endregion

    public static void logDeleteFavoriteTitleForTitleId(String publicationId) {
        // Deletions are filed under the personalisation feature with "Suppression" as the action.
        // The element label says whether a title or a search was removed.
        String eventName = FlurryMyPress.eventName(FLURRY_MODULE, FLURRY_FEATURE_SETTINGS, "Titre", "Suppression");
        HashMap<String, String> params = FlurryMyPress.parameters();
        params.put("Titre", publicationId);
        FlurryMyPress.logEvent(eventName, params);
    }

    public static void logDeleteFavoriteSearchForCriteria(String criteria) {
        String eventName = FlurryMyPress.eventName(FLURRY_MODULE, FLURRY_FEATURE_SETTINGS, "Recherche", "Suppression");
        HashMap<String, String> params = FlurryMyPress.parameters();
        // The removed search is identified by its text, not by an id.
        params.put("Texte de recherche", criteria);
        FlurryMyPress.logEvent(eventName, params);
    }

}
