/*
 * Logs analytics events for the quiz campaign: its display, and taps on its information, yes, no
 * and later buttons. Every method names the event from the same module and quiz feature constants,
 * an element label (null for display) and an action label. It then puts the campaign id into the
 * map from parameters() and hands both to logEvent.
 */
package com.pelrilin.zeens.external.analytics.flurry;

import com.pelrilin.zeens.helpers.FlurryHelper;

import java.util.HashMap;

public class FlurryCampaign extends FlurryHelper {

    // Noms des modules
    private static final String FLURRY_MODULE = "Campagne";

    // Noms des features
    private static final String FLURRY_FEATURE_CAMPAIGN_GAME_QUIZ = "Campagne Quiz";

    /**
     * The quiz feature constant is shared by every event in this class, including this display
     * event, whose campaign type is passed separately.
     */
    public static void logDisplayCampaign(String campaignId, String typeCampaign) {
        String eventName = FlurryCampaign.eventName(FLURRY_MODULE, FLURRY_FEATURE_CAMPAIGN_GAME_QUIZ, null, "Affichage");
        HashMap<String, String> params = FlurryCampaign.parameters();
        params.put("Campagne", campaignId);
        // The type is taken from the caller as plain text, and display is the only event here that
        // records it.
        params.put("Type Campagne",typeCampaign);
        FlurryCampaign.logEvent(eventName, params);
    }


    /**
     * The four touch methods differ only in their button label. A null campaignId is stored as is,
     * since HashMap accepts null values.
     */
    public static void logTouchCampaignGameQuizFromInformation(String campaignId) {
        String eventName = FlurryCampaign.eventName(FLURRY_MODULE, FLURRY_FEATURE_CAMPAIGN_GAME_QUIZ, "Bouton Information", "Toucher");
        HashMap<String, String> params = FlurryCampaign.parameters();
        params.put("Campagne", campaignId);
        FlurryCampaign.logEvent(eventName, params);
    }

    public static void logTouchCampaignGameQuizYes(String campaignId) {
        String eventName = FlurryCampaign.eventName(FLURRY_MODULE, FLURRY_FEATURE_CAMPAIGN_GAME_QUIZ, "Bouton Oui", "Toucher");
        HashMap<String, String> params = FlurryCampaign.parameters();
        params.put("Campagne", campaignId);
        FlurryCampaign.logEvent(eventName, params);
    }

    public static void logTouchCampaignGameQuizNo(String campaignId) {
        String eventName = FlurryCampaign.eventName(FLURRY_MODULE, FLURRY_FEATURE_CAMPAIGN_GAME_QUIZ, "Bouton Non", "Toucher");
        HashMap<String, String> params = FlurryCampaign.parameters();
        params.put("Campagne", campaignId);
        FlurryCampaign.logEvent(eventName, params);
    }

    public static void logTouchCampaignGameQuizLater(String campaignId) {
        String eventName = FlurryCampaign.eventName(FLURRY_MODULE, FLURRY_FEATURE_CAMPAIGN_GAME_QUIZ, "Bouton Plus tard", "Toucher");
        HashMap<String, String> params = FlurryCampaign.parameters();
        params.put("Campagne", campaignId);
        FlurryCampaign.logEvent(eventName, params);
    }
}
