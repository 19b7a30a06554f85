/*
 * Sends catalog search requests and turns their JSON replies into calls on the caller's listener.
 * Each method wraps that listener in a WebServiceBlock adapter and hands it to a WebServiceTask,
 * which runs the GET or POST. Each adapter's onSuccess picks the needed arrays or object out of
 * the reply, and its onFail passes errors straight through. URLs are built by prefixing
 * app.getENDPOINT_SERVER() to endpoint constants that already include a versioned base taken from
 * the same static AppConfig.
 */
package com.pelrilin.zeens.server.webservices;

import com.pelrilin.zeens.listeners.blocks.webservices.GetAlertPublicationsWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetPublicationForTitleIdWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetPublicationsForCriteriaWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.WebServiceBlock;
import com.pelrilin.zeens.server.tasks.WebServiceTask;
import com.pelrilin.zeens.server.webservices.abstr.WebServices;
import com.pelrilin.zeens.utils.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe permettant d'appeler les webservices de Recherche.
 */
public class SearchWebServices extends WebServices {

    /**
     * Static initializers run in textual order, so this must stay above the endpoint constants
     * that read it when the class loads.
     */
    static AppConfig app = new AppConfig();

    // V3 -------------------------------------------------------------------------------------------------------------
    public static final String ENDPOINT_CATALOG_SEARCH_FOR_CRITERIA = app.getENDPOINT_SERVER_V3() + "catalog/publications/search?keyword=";

    // V1 -------------------------------------------------------------------------------------------------------------
    public static final String ENDPOINT_CATALOG_SEARCH_FOR_TITLE_ID = app.getENDPOINT_SERVER_V1() + "catalog/publications/search?titleId=";

    // V3 -------------------------------------------------------------------------------------------------------------
    public static final String ENDPOINT_CATALOG_PUBLICATION_SEARCH = app.getENDPOINT_SERVER_V3() + "catalog/publications/search";

    // Methodes -------------------------------------------------------------------------------------------------------

    public static void getPublicationsForCriteria(String argumentRecherche, final GetPublicationsForCriteriaWebServiceBlock listener) {
        // Adapter that turns the raw reply into two arrays: matches by label and matches by topic.
        WebServiceBlock block = new WebServiceBlock() {
            @Override public void onSuccess(JSONObject json) {
                JSONArray arrayItemsSearch = null, arrayItemsNewsStand = null;
                try {
                    // If "itemsByLabel" is missing, both arrays stay null; if only "itemsByTopic"
                    // is missing, the first is set and the second is null. The listener is called
                    // in every case.
                    arrayItemsSearch = json.getJSONArray("itemsByLabel");
                    arrayItemsNewsStand = json.getJSONArray("itemsByTopic");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onSuccess(arrayItemsSearch, arrayItemsNewsStand);
            }

            @Override public void onFail(Exception error) {
                listener.onFail(error);
            }
        };
        String sortValue = null;
        try {
            // URLEncoder uses form encoding, so a space becomes "+" and a character outside ASCII
            // becomes its ISO-8859-1 byte, e.g. "é" becomes "%E9".
            sortValue = URLEncoder.encode(argumentRecherche, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // The caller hears about the encoding failure here, and sortValue stays null, so the
            // guard below sends no request.
            listener.onFail(e);
        }
        if (sortValue != null) {
            // The encoded keyword is appended straight after "keyword=", so the whole search text
            // is one query value.
            new WebServiceTask(block).executeGet(app.getENDPOINT_SERVER() + ENDPOINT_CATALOG_SEARCH_FOR_CRITERIA + sortValue);
        }
    }

    public static void getPublicationForTitleId(long titleId, final GetPublicationForTitleIdWebServiceBlock listener) {
        WebServiceBlock block = new WebServiceBlock() {
            @Override
            public void onSuccess(JSONObject json) {
                // Stays null when "itemsByLabel" is missing or empty, so the listener gets null
                // rather than an error.
                JSONObject jsonObjPublicationDetail = null;
                try {
                    JSONArray jsonArray = json.getJSONArray("itemsByLabel");
                    if (jsonArray.length() > 0) {
                        // Only the first match is kept; a title id is expected to match a single
                        // publication.
                        jsonObjPublicationDetail = jsonArray.getJSONObject(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onSuccess(jsonObjPublicationDetail);
            }

            @Override
            public void onFail(Exception error) {
                listener.onFail(error);
            }
        };
        new WebServiceTask(block).executeGet(app.getENDPOINT_SERVER() + ENDPOINT_CATALOG_SEARCH_FOR_TITLE_ID + titleId);
    }

    public static void getAlertSearchesPublications(List<String> arrayMots, final GetAlertPublicationsWebServiceBlock listener) {
        WebServiceBlock block = new WebServiceBlock() {
            @Override
            public void onSuccess(JSONObject json) {
                listener.onSuccess(json);
            }

            @Override
            public void onFail(Exception error) {
                listener.onFail(error);
            }
        };

        // An empty keyword list sends no request and calls onSuccess(null) at once, on the
        // caller's thread.
        if (arrayMots.size() > 0) {
            JSONObject jsonObject = new JSONObject();
            try {
                JSONArray jsonArray = new JSONArray();
                for (String mot : arrayMots) {
                    jsonArray.put(mot);
                }
                // The POST body has the shape {"keywords":["a","b"]}, with the words kept in list
                // order.
                jsonObject.put("keywords", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new WebServiceTask(block, false).executePost(app.getENDPOINT_SERVER() + ENDPOINT_CATALOG_PUBLICATION_SEARCH, jsonObject);
        } else {
            listener.onSuccess(null);
        }
    }
}
