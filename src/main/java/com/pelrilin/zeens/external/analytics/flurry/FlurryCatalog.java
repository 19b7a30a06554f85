/*
 * Logs analytics events for the publication catalog. These cover browsing families and
 * sub-families, the search form and its results, publication lists, the publication detail screen,
 * and the line and more-info pages. Each method builds an event name with the inherited eventName
 * from the module constant, one of the feature constants, an element label (null for the detail
 * display) and an action label. It then fills the map from parameters() with the ids, captions or
 * search text it is given and passes both to logEvent. The methods share no state beyond these
 * constants, so they can be called in any order.
 */
package com.pelrilin.zeens.external.analytics.flurry;

import com.pelrilin.zeens.helpers.FlurryHelper;

import java.util.HashMap;

public class FlurryCatalog extends FlurryHelper {

    // Noms des modules
    private static final String FLURRY_MODULE = "Catalogue";

    // Noms des features
    private static final String FLURRY_FEATURE_NAVIGATION = "Navigation";
    /**
     * Feature constants name the screen an event came from. The same element label, such as the
     * information button, is logged under several of them.
     */
    private static final String FLURRY_FEATURE_SEARCH_FORM = "Formulaire de recherche";
    private static final String FLURRY_FEATURE_SEARCH_RESULTS = "Résultats de recherche";
    private static final String FLURRY_FEATURE_PUBLICATIONS_LIST = "Liste des parutions";
    private static final String FLURRY_FEATURE_PUBLICATION_DETAIL = "Fiche parution";
    private static final String FLURRY_FEATURE_PUBLICATION_LINE = "Gamme";
    /**
     * Only logTouchInformationFromPublicationMoreInfo uses this constant; the detail screen's
     * more-info button is logged under the detail feature instead.
     */
    private static final String FLURRY_FEATURE_PUBLICATION_MORE_INFO = "Plus d'infos";

    //region Tactiles

    public static void logTouchInformationFromCatalog() {
        // The five information-button methods in this region, and the two after it, differ only in
        // the feature constant, so each screen's tap gets its own event name.
        String eventName = FlurryCatalog.eventName(FLURRY_MODULE, FLURRY_FEATURE_NAVIGATION, "Bouton Infos", "Toucher");
        HashMap<String, String> params = FlurryCatalog.parameters();
        // The map from parameters() is passed to logEvent with no keys added.
        FlurryCatalog.logEvent(eventName, params);
    }

    public static void logTouchInformationFromPublicationsList() {
        String eventName = FlurryCatalog.eventName(FLURRY_MODULE, FLURRY_FEATURE_PUBLICATIONS_LIST, "Bouton Infos", "Toucher");
        HashMap<String, String> params = FlurryCatalog.parameters();
        FlurryCatalog.logEvent(eventName, params);
    }

    public static void logTouchInformationFromSearchForm() {
        String eventName = FlurryCatalog.eventName(FLURRY_MODULE, FLURRY_FEATURE_SEARCH_FORM, "Bouton Infos", "Toucher");
        HashMap<String, String> params = FlurryCatalog.parameters();
        FlurryCatalog.logEvent(eventName, params);
    }

    public static void logTouchInformationFromSearchResults() {
        String eventName = FlurryCatalog.eventName(FLURRY_MODULE, FLURRY_FEATURE_SEARCH_RESULTS, "Bouton Infos", "Toucher");
        HashMap<String, String> params = FlurryCatalog.parameters();
        FlurryCatalog.logEvent(eventName, params);
    }

    public static void logTouchInformationFromPublicationDetails() {
        String eventName = FlurryCatalog.eventName(FLURRY_MODULE, FLURRY_FEATURE_PUBLICATION_DETAIL, "Bouton Infos", "Toucher");
        HashMap<String, String> params = FlurryCatalog.parameters();
        FlurryCatalog.logEvent(eventName, params);
    }
    //endregion

    public static void logTouchInformationFromPublicationLine() {
        String eventName = FlurryCatalog.eventName(FLURRY_MODULE, FLURRY_FEATURE_PUBLICATION_LINE, "Bouton Infos", "Toucher");
        HashMap<String, String> params = FlurryCatalog.parameters();
        FlurryCatalog.logEvent(eventName, params);
    }

    public static void logTouchInformationFromPublicationMoreInfo() {
        String eventName = FlurryCatalog.eventName(FLURRY_MODULE, FLURRY_FEATURE_PUBLICATION_MORE_INFO, "Bouton Infos", "Toucher");
        HashMap<String, String> params = FlurryCatalog.parameters();
        FlurryCatalog.logEvent(eventName, params);
    }


    /**
     * Logs the family id under "Famille". The sub-family variant below uses the "Sous-famille" key
     * and its own element label, so the two taps stay separate.
     */
    public static void logTouchFamilyItemForId(String id) {
        String eventName = FlurryCatalog.eventName(FLURRY_MODULE, FLURRY_FEATURE_NAVIGATION, "Visuel Famille/Sous-famille", "Toucher");
        HashMap<String, String> params = FlurryCatalog.parameters();
        params.put("Famille", id);
        FlurryCatalog.logEvent(eventName, params);
    }

    public static void logTouchSubFamilyItemForId(String id) {
        String eventName = FlurryCatalog.eventName(FLURRY_MODULE, FLURRY_FEATURE_NAVIGATION, "Visuel Sous-famille", "Toucher");
        HashMap<String, String> params = FlurryCatalog.parameters();
        params.put("Sous-famille", id);
        FlurryCatalog.logEvent(eventName, params);
    }

    /**
     * Recorded under the navigation feature, with the raw search text under "Texte de recherche",
     * the same key the search-result events use.
     */
    public static void logValidateSearchFormWithCriteria(String criteria) {
        String eventName = FlurryCatalog.eventName(FLURRY_MODULE, FLURRY_FEATURE_NAVIGATION, "Champ de recherche", "Validation");
        HashMap<String, String> params = FlurryCatalog.parameters();
        params.put("Texte de recherche", criteria);
        FlurryCatalog.logEvent(eventName, params);
    }

    /**
     * Caption and id are always put, but the family keys are added only when a non-empty value is
     * given.
     */
    public static void logTouchPublicationItem(String publicationId, String caption, String categoryId, String subCategoryId) {
        String eventName = FlurryCatalog.eventName(FLURRY_MODULE, FLURRY_FEATURE_PUBLICATIONS_LIST, "Visuel titre", "Toucher");
        HashMap<String, String> params = FlurryCatalog.parameters();
        params.put("Titre", caption);
        params.put("Parution", publicationId);
        // Example: categoryId null or "" leaves "Famille" out of the map, while "12" adds it.
        // subCategoryId is handled the same way, so the event carries zero, one or both family
        // keys.
        if(categoryId != null && categoryId.length() > 0)
            params.put("Famille", categoryId);
        if(subCategoryId != null && subCategoryId.length() > 0)
            params.put("Sous-famille", subCategoryId);
        FlurryCatalog.logEvent(eventName, params);
    }

    public static void logTouchButtonFavoriteSearchWithCriteria(String criteria, boolean isFavorite) {
        String eventName = FlurryCatalog.eventName(FLURRY_MODULE, FLURRY_FEATURE_SEARCH_RESULTS, "Bouton Favori", "Toucher");
        HashMap<String, String> params = FlurryCatalog.parameters();
        params.put("Texte de recherche", criteria);
        // Favourite state is encoded as "1" when isFavorite is true and "0" otherwise, alongside
        // the search text.
        params.put("État", isFavorite ? "1" : "0");
        FlurryCatalog.logEvent(eventName, params);
    }

    /**
     * Title and theme results log the same three keys; only the element label tells them apart.
     */
    public static void logTouchResultTitleWithId(String resultId, String resultCaption, String criteria) {
        String eventName = FlurryCatalog.eventName(FLURRY_MODULE, FLURRY_FEATURE_SEARCH_RESULTS, "Résultat titre", "Toucher");
        HashMap<String, String> params = FlurryCatalog.parameters();
        params.put("Titre", resultCaption);
        params.put("Parution", resultId);
        // The search text lets each result tap be matched with the query that produced it.
        params.put("Texte de recherche", criteria);
        FlurryCatalog.logEvent(eventName, params);
    }

    public static void logTouchResultThemeWithId(String resultId, String resultCaption, String criteria) {
        String eventName = FlurryCatalog.eventName(FLURRY_MODULE, FLURRY_FEATURE_SEARCH_RESULTS, "Résultat thème", "Toucher");
        HashMap<String, String> params = FlurryCatalog.parameters();
        params.put("Titre", resultCaption);
        params.put("Parution", resultId);
        params.put("Texte de recherche", criteria);
        FlurryCatalog.logEvent(eventName, params);
    }

    /**
     * As in the other display events, the element label is null here. Only the action "Affichage"
     * and the two publication keys identify it.
     */
    public static void logDisplayPublicationDetailsWithId(String publicationId, String publicationCaption) {
        String eventName = FlurryCatalog.eventName(FLURRY_MODULE, FLURRY_FEATURE_PUBLICATION_DETAIL, null, "Affichage");
        HashMap<String, String> params = FlurryCatalog.parameters();
        params.put("Titre", publicationCaption);
        params.put("Parution", publicationId);
        FlurryCatalog.logEvent(eventName, params);
    }

    /**
     * Records the new favourite state as "1" or "0", and the tab the user came from, passed
     * through unchanged from tabOriginKey.
     */
    public static void logTouchButtonFavoritePublicationWithId(String publicationId, String publicationCaption, boolean isFavorite, String tabOriginKey) {
        String eventName = FlurryCatalog.eventName(FLURRY_MODULE, FLURRY_FEATURE_PUBLICATION_DETAIL, "Bouton Favori", "Toucher");
        HashMap<String, String> params = FlurryCatalog.parameters();
        params.put("Titre", publicationCaption);
        params.put("Parution", publicationId);
        params.put("Favori", isFavorite ? "1" : "0");
        params.put("Onglet de provenance", tabOriginKey);
        FlurryCatalog.logEvent(eventName, params);
    }

    /**
     * This and the following detail-screen touch events put only the caption under "Titre" and the
     * id under "Parution", and differ by element label. The share event also adds its type.
     */
    public static void logTouchPublicationCoverWithId(String publicationId, String publicationCaption) {
        String eventName = FlurryCatalog.eventName(FLURRY_MODULE, FLURRY_FEATURE_PUBLICATION_DETAIL, "Visuel titre", "Toucher");
        HashMap<String, String> params = FlurryCatalog.parameters();
        params.put("Titre", publicationCaption);
        params.put("Parution", publicationId);
        FlurryCatalog.logEvent(eventName, params);
    }

    public static void logTouchPublicationButtonLikeWithId(String publicationId, String publicationCaption) {
        String eventName = FlurryCatalog.eventName(FLURRY_MODULE, FLURRY_FEATURE_PUBLICATION_DETAIL, "Bouton Like", "Toucher");
        HashMap<String, String> params = FlurryCatalog.parameters();
        params.put("Titre", publicationCaption);
        params.put("Parution", publicationId);
        FlurryCatalog.logEvent(eventName, params);
    }

    public static void logTouchPublicationButtonMoreInfoWithId(String publicationId, String publicationCaption) {
        String eventName = FlurryCatalog.eventName(FLURRY_MODULE, FLURRY_FEATURE_PUBLICATION_DETAIL, "Bouton Plus d'infos", "Toucher");
        HashMap<String, String> params = FlurryCatalog.parameters();
        params.put("Titre", publicationCaption);
        params.put("Parution", publicationId);
        FlurryCatalog.logEvent(eventName, params);
    }

    public static void logTouchPublicationButtonLineWithId(String publicationId, String publicationCaption) {
        String eventName = FlurryCatalog.eventName(FLURRY_MODULE, FLURRY_FEATURE_PUBLICATION_DETAIL, "Bouton Voir la gamme", "Toucher");
        HashMap<String, String> params = FlurryCatalog.parameters();
        params.put("Titre", publicationCaption);
        params.put("Parution", publicationId);
        FlurryCatalog.logEvent(eventName, params);
    }

    /**
     * shareType is recorded under "Type" as given, with no check on its value.
     */
    public static void logTouchPublicationButtonShareWithId(String publicationId, String publicationCaption, String shareType) {
        String eventName = FlurryCatalog.eventName(FLURRY_MODULE, FLURRY_FEATURE_PUBLICATION_DETAIL, "Bouton Partage", "Toucher");
        HashMap<String, String> params = FlurryCatalog.parameters();
        params.put("Titre", publicationCaption);
        params.put("Parution", publicationId);
        params.put("Type", shareType);
        FlurryCatalog.logEvent(eventName, params);
    }

    /**
     * A store address search made from a publication page is logged under the detail feature with
     * that publication's caption and id, not with any address text.
     */
    public static void logValidateSearchStoreByAddressFormWithId(String publicationId, String publicationCaption) {
        String eventName = FlurryCatalog.eventName(FLURRY_MODULE, FLURRY_FEATURE_PUBLICATION_DETAIL, "Champ d'adresse", "Validation");
        HashMap<String, String> params = FlurryCatalog.parameters();
        params.put("Titre", publicationCaption);
        params.put("Parution", publicationId);
        FlurryCatalog.logEvent(eventName, params);
    }

    public static void logTouchPublicationButtonLocateMeWithId(String publicationId, String publicationCaption) {
        String eventName = FlurryCatalog.eventName(FLURRY_MODULE, FLURRY_FEATURE_PUBLICATION_DETAIL, "Bouton Géolocaliser", "Toucher");
        HashMap<String, String> params = FlurryCatalog.parameters();
        params.put("Titre", publicationCaption);
        params.put("Parution", publicationId);
        FlurryCatalog.logEvent(eventName, params);
    }

    public static void logTouchPublicationTabFavoriteStoresWithId(String publicationId, String publicationCaption) {
        String eventName = FlurryCatalog.eventName(FLURRY_MODULE, FLURRY_FEATURE_PUBLICATION_DETAIL, "Onglet Magasins favoris", "Toucher");
        HashMap<String, String> params = FlurryCatalog.parameters();
        params.put("Titre", publicationCaption);
        params.put("Parution", publicationId);
        FlurryCatalog.logEvent(eventName, params);
    }

    /**
     * Logs both the tapped line item and the publication whose line was opened. The parameter
     * order puts the origin caption before the origin id.
     */
    public static void logTouchLinePublicationItemWithId(String itemPublicationId, String itemPublicationCaption, String originPublicationCaption, String originPublicationId) {
        String eventName = FlurryCatalog.eventName(FLURRY_MODULE, FLURRY_FEATURE_PUBLICATION_LINE, "Visuel titre", "Toucher");
        HashMap<String, String> params = FlurryCatalog.parameters();
        params.put("Titre", itemPublicationCaption);
        params.put("Parution", itemPublicationId);
        // The origin keys tie the tapped item back to the publication whose line was shown.
        params.put("Titre d'origine", originPublicationCaption);
        params.put("Parution d'origine", originPublicationId);
        FlurryCatalog.logEvent(eventName, params);
    }

}
