/*
 * Sends changes to the user's favorites to the server. Each public method builds a JSON body or a
 * query string and wraps the caller's CommonPostWebServiceBlock in a WebServiceBlock. That wrapper
 * discards the response JSON and only signals success or failure, and the method then starts a
 * WebServiceTask. The single-title add and remove calls target a per-user URL built from
 * getUserENDPOINT_SERVER() and a ProfilWebServices path. The other calls post to
 * getENDPOINT_SERVER() joined with a constant from this class. removeFavoriteTitlesAndSearches
 * chains two of these calls so the caller gets one result.
 */
package com.pelrilin.zeens.server.webservices;

import com.pelrilin.zeens.helpers.UserIdentifierHelper;
import com.pelrilin.zeens.listeners.blocks.webservices.CommonPostWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.WebServiceBlock;
import com.pelrilin.zeens.server.tasks.WebServiceTask;
import com.pelrilin.zeens.server.webservices.abstr.WebServices;
import com.pelrilin.zeens.utils.AppConfig;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogFavoritesWebServices extends WebServices
{
    /**
     * Declared before the constants, so static initialization creates it before the endpoint
     * strings below call it.
     */
    static AppConfig app = new AppConfig();
    public static final String ENDPOINT_CATALOG_FAVORITE_TITLE_ADD = app.getENDPOINT_SERVER_V1() + "me/issues";
    public static final String ENDPOINT_CATALOG_FAVORITE_TITLE_REMOVE = app.getENDPOINT_SERVER_V1() + "catalog/publications/titles/remove";
    public static final String ENDPOINT_CATALOG_FAVORITE_SEARCH_ADD = app.getENDPOINT_SERVER_V1() + "catalog/publications/favorites/search/add";
    public static final String ENDPOINT_CATALOG_FAVORITE_SEARCH_REMOVE = app.getENDPOINT_SERVER_V1() + "catalog/publications/favorites/search/remove";
    public static final String ENDPOINT_CATALOG_FAVORITE_FAMILIES = app.getENDPOINT_SERVER_V1() + "catalog/publications/favorites/family";


    /**
     * Posts {"itemId": perfId} to the user's favored-issues URL. If building the body throws, the
     * error is only printed and the request still goes out with whatever params holds.
     */
    public static void addFavoriteTitle(long titleId, String perfId, final CommonPostWebServiceBlock listener)
    {
        StringBuilder endpoint = new StringBuilder(app.getUserENDPOINT_SERVER() + ProfilWebServices.ENDPOINT_USER_FAVORED_ISSUES);
        JSONObject params = new JSONObject();

        try
        {
            params.put("itemId",perfId);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        WebServiceBlock webServiceBlock = new WebServiceBlock()
        {

            @Override
            public void onSuccess(JSONObject result)
            {
                listener.onSuccess();
            }

            @Override
            public void onFail(Exception e)
            {
                listener.onFail(e);
            }
        };

        // This is the same three-argument constructor form as removeFavoriteTitle uses. The
        // remaining methods use the one-argument form.
        WebServiceTask webServiceTask = new WebServiceTask(webServiceBlock,false, true);
        webServiceTask.executePost(endpoint.toString(), params);
    }

    /**
     * The identifier travels only in the query string. It is appended as is, without URL encoding,
     * so perfId must already be safe to place in a query.
     */
    public static void removeFavoriteTitle(long titleId, String perfId, final CommonPostWebServiceBlock listener)
    {

        StringBuilder endpoint = new StringBuilder(app.getUserENDPOINT_SERVER() + ProfilWebServices.ENDPOINT_USER_FAVORED_ISSUES+ "?itemId=" + perfId);

        WebServiceBlock webServiceBlock = new WebServiceBlock()
        {

            @Override
            public void onSuccess(JSONObject result)
            {
                listener.onSuccess();
            }

            @Override
            public void onFail(Exception e)
            {
                listener.onFail(e);
            }
        };

        WebServiceTask webServiceTask = new WebServiceTask(webServiceBlock,false, true);
        // Sent as DELETE with no body. The server learns which item to remove only from the itemId
        // parameter.
        webServiceTask.executeDelete(endpoint.toString());
    }

    /**
     * Sends every id in titleIds as a JSON array, together with the user identifier. An empty list
     * still sends a request carrying an empty array, and a null list throws before any request is
     * made.
     */
    public static void removeFavoriteTitles(final List<Long> titleIds, final CommonPostWebServiceBlock listener)
    {
        JSONObject params = new JSONObject();

        try
        {
            params.put("uniqueIdentifier", UserIdentifierHelper.getSharedHelper().getUserIdentifier());
            JSONArray titleIdsJSON = new JSONArray();

            for (Long titleId : titleIds)
            {
                titleIdsJSON.put(titleId);
            }
            params.put("titleIds", titleIdsJSON);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        WebServiceBlock webServiceBlock = new WebServiceBlock()
        {

            @Override
            public void onSuccess(JSONObject result)
            {
                listener.onSuccess();
            }

            @Override
            public void onFail(Exception e)
            {
                listener.onFail(e);
            }
        };

        // getENDPOINT_SERVER() is prepended to a constant that already begins with
        // getENDPOINT_SERVER_V1(). The final URL is therefore the two config values concatenated,
        // followed by the path.
        WebServiceTask webServiceTask = new WebServiceTask(webServiceBlock);
        webServiceTask.executePost(app.getENDPOINT_SERVER() + ENDPOINT_CATALOG_FAVORITE_TITLE_REMOVE, params);
    }

    /**
     * The single keyword is wrapped in a one-element "keywords" array. This gives the body the
     * same shape as the bulk removal.
     */
    public static void addFavoriteSearch(final String keyword, final CommonPostWebServiceBlock listener)
    {
        JSONObject params = new JSONObject();

        try
        {
            params.put("uniqueIdentifier", UserIdentifierHelper.getSharedHelper().getUserIdentifier());
            JSONArray keywordsJSON = new JSONArray();
            keywordsJSON.put(keyword);

            params.put("keywords", keywordsJSON);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        WebServiceBlock webServiceBlock = new WebServiceBlock()
        {

            @Override
            public void onSuccess(JSONObject result)
            {
                listener.onSuccess();
            }

            @Override
            public void onFail(Exception e)
            {
                listener.onFail(e);
            }
        };

        WebServiceTask webServiceTask = new WebServiceTask(webServiceBlock);
        webServiceTask.executePost(app.getENDPOINT_SERVER() + ENDPOINT_CATALOG_FAVORITE_SEARCH_ADD, params);
    }

    /**
     * The body has the same shape as addFavoriteSearch; only the endpoint differs.
     */
    public static void removeFavoriteSearch(final String keyword, final CommonPostWebServiceBlock listener)
    {
        JSONObject params = new JSONObject();

        try
        {
            params.put("uniqueIdentifier", UserIdentifierHelper.getSharedHelper().getUserIdentifier());
            JSONArray keywordsJSON = new JSONArray();
            keywordsJSON.put(keyword);

            params.put("keywords", keywordsJSON);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        WebServiceBlock webServiceBlock = new WebServiceBlock()
        {

            @Override
            public void onSuccess(JSONObject result)
            {
                listener.onSuccess();
            }

            @Override
            public void onFail(Exception e)
            {
                listener.onFail(e);
            }
        };

        WebServiceTask webServiceTask = new WebServiceTask(webServiceBlock);
        webServiceTask.executePost(app.getENDPOINT_SERVER() + ENDPOINT_CATALOG_FAVORITE_SEARCH_REMOVE, params);
    }

    /**
     * This is the bulk form of removeFavoriteSearch and posts to the same endpoint. For example,
     * ["a","b"] becomes "keywords":["a","b"].
     */
    public static void removeFavoriteSearches(final List<String> keywords, final CommonPostWebServiceBlock listener)
    {

        JSONObject params = new JSONObject();

        try
        {
            params.put("uniqueIdentifier", UserIdentifierHelper.getSharedHelper().getUserIdentifier());
            JSONArray keywordsJSON = new JSONArray();

            for (String keyword : keywords)
            {
                keywordsJSON.put(keyword);
            }
            params.put("keywords", keywordsJSON);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        WebServiceBlock webServiceBlock = new WebServiceBlock()
        {

            @Override
            public void onSuccess(JSONObject result)
            {
                listener.onSuccess();
            }

            @Override
            public void onFail(Exception e)
            {
                listener.onFail(e);
            }
        };

        WebServiceTask webServiceTask = new WebServiceTask(webServiceBlock);
        webServiceTask.executePost(app.getENDPOINT_SERVER() + ENDPOINT_CATALOG_FAVORITE_SEARCH_REMOVE, params);
    }

    /**
     * With both lists non-empty the calls are chained: searches are removed only after titles
     * succeed, and a title failure skips them. With both lists empty the listener succeeds at once.
     */
    public static void removeFavoriteTitlesAndSearches(final List<Long> titleIds, final List<String> keywords, final CommonPostWebServiceBlock listener)
    {
        // Each list decides whether its call is made. For example, titleIds [4, 9] with an empty
        // keywords list takes the second branch, so only the titles request is sent. A null list
        // throws here.
        if (titleIds.size() > 0 && keywords.size() > 0) {
            // If the titles call succeeds but the searches call then fails, the titles are already
            // removed on the server while the caller sees onFail.
            removeFavoriteTitles(titleIds, new CommonPostWebServiceBlock() {
                @Override
                public void onSuccess() {
                    removeFavoriteSearches(keywords, listener);
                }

                @Override
                public void onFail(Exception e) {
                    listener.onFail(e);
                }
            });
        }
        else if (titleIds.size() > 0) {
            // The caller's listener is passed straight through, so it receives that single call's
            // result.
            removeFavoriteTitles(titleIds, listener);
        }
        else if (keywords.size() > 0) {
            removeFavoriteSearches(keywords, listener);
        }
        else {
            listener.onSuccess();
        }
    }

    /**
     * Sends all the given family names as one "families" array along with the user identifier. An
     * empty list sends an empty array.
     */
    public static void setFavoriteFamilies(final List<String> families, final CommonPostWebServiceBlock listener)
    {

        JSONObject params = new JSONObject();

        try
        {
            params.put("uniqueIdentifier", UserIdentifierHelper.getSharedHelper().getUserIdentifier());
            JSONArray familyJSON = new JSONArray();

            for (String family : families)
            {
                familyJSON.put(family);
            }
            params.put("families", familyJSON);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        WebServiceBlock webServiceBlock = new WebServiceBlock()
        {

            @Override
            public void onSuccess(JSONObject result)
            {
                listener.onSuccess();
            }

            @Override
            public void onFail(Exception e)
            {
                listener.onFail(e);
            }
        };

        WebServiceTask webServiceTask = new WebServiceTask(webServiceBlock);
        // The URL is built from getENDPOINT_SERVER() plus the V1-prefixed constant, the same
        // pattern as the other POST methods here.
        webServiceTask.executePost(app.getENDPOINT_SERVER() + ENDPOINT_CATALOG_FAVORITE_FAMILIES, params);
    }
}
