/*
 * Static helpers that send catalog, favorites, bid and image requests to the app's server and hand
 * the decoded JSON to typed listeners. Each method builds a URL from a base taken from the shared
 * AppConfig instance, an endpoint constant and any path or query parts. It may also fill a JSON
 * body, then wraps the listener in an anonymous WebServiceBlock and gives both to a new
 * WebServiceTask. The block's onSuccess usually pulls one array or object out of the reply and
 * forwards it, and every block forwards onFail unchanged. Some request bodies draw on the user
 * identifier helper, stored favorite families or the favorite-title database table.
 */
package com.pelrilin.zeens.server.webservices;

import android.util.Log;

import com.pelrilin.zeens.data.bean.FavoriteFamily;
import com.pelrilin.zeens.data.bean.FavoriteTitle;
import com.pelrilin.zeens.helpers.DatabaseManager;
import com.pelrilin.zeens.helpers.UserIdentifierHelper;
import com.pelrilin.zeens.listeners.blocks.webservices.CommonPostWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetDiscoveryDigitalPublicationsWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetDiscoveryPublicationsWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetPromotedPublicationsWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetPublicationDetailsWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetPublicationForTitleIdWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetPublicationsWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.PublicationCoverWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.WebServiceBlock;
import com.pelrilin.zeens.server.tasks.WebServiceTask;
import com.pelrilin.zeens.server.webservices.abstr.WebServices;
import com.pelrilin.zeens.services.UserPreferencesService;
import com.pelrilin.zeens.utils.AppConfig;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; every method is static and reports its outcome only through the
 * listener passed in.
 */
public class PublicationsWebServices extends WebServices {

    /**
     * Shared by all constants and methods. It must stay declared above the endpoint constants:
     * static fields are initialized in text order, so placing it below them would leave it null
     * while they are built.
     */
    static AppConfig app = new AppConfig();

    /**
     * Each constant is only a version prefix plus a path; the methods below put
     * app.getENDPOINT_SERVER() in front, or app.getContentENDPOINT_SERVER() for images. Constants
     * ending in "=", "?" or "/" expect the caller to append a value or path segment.
     */
    public static final String ENDPOINT_CATALOG_FAMILY_PUBLICATIONS = app.getENDPOINT_SERVER_V3_OLD() + "catalog/publications/family?familyId=";
    public static final String ENDPOINT_CATALOG_PUBLICATION_VARIANTS_FROM_PARENTTITLEID = app.getENDPOINT_SERVER_V1() + "catalog/publications/variants?parentTitleId=";
    public static final String ENDPOINT_CATALOG_PUBLICATION_VARIANTS_FROM_BRANDID = app.getENDPOINT_SERVER_V3_OLD() + "catalog/publications/variants?brandId=";
    public static final String ENDPOINT_CATALOG_ADD_PUBLICATION_VOTE = app.getENDPOINT_SERVER_V1() + "catalog/publications/votes/add";
    public static final String ENDPOINT_CATALOG_PUBLICATION_MY_PRESS_FAVORITE_TITLES = app.getENDPOINT_SERVER_V1() + "catalog/publications/favorites/all?uniqueIdentifier=";
    public static final String ENDPOINT_CATALOG_PUBLICATION_MY_PRESS_FAVORITE_SEARCHES = app.getENDPOINT_SERVER_V1() + "catalog/publications/favorites/search?uniqueIdentifier=";
    public static final String ENDPOINT_CATALOG_PUBLICATION_TO_SEE_PROMOTED = app.getENDPOINT_SERVER_V1() + "catalog/publications/promoted?uniqueIdentifier=";
    public static final String ENDPOINT_CATALOG_PUBLICATION_DISCOVERY = app.getENDPOINT_SERVER_V3_OLD() + "catalog/publications/putforward";
    public static final String ENDPOINT_CATALOG_PUBLICATION_DIGITAL = app.getENDPOINT_SERVER_V3_OLD() + "catalog/publications/digital";
    public static final String ENDPOINT_CATALOG_PUBLICATION_PROMOTED = app.getENDPOINT_SERVER_V3_OLD() + "catalog/publications/putforward/promoted";

    /**
     * Ends in "?" so getPublicationDetails appends both "titleId=" and "&publicationId=" itself.
     */
    public static final String ENDPOINT_CATALOG_PUBLICATION_DETAILS = app.getENDPOINT_SERVER_V1() + "catalog/publication/details?";

    public static final String ENDPOINT_CATALOG_PUBLICATION_LASTEST = app.getENDPOINT_SERVER_V3_OLD() + "catalog/publications/lastest";
    /**
     * Path ends in "/": getPublicationByGuid appends an id, and getPublicationForReader appends an
     * id followed by "/reader".
     */
    public static final String ENDPOINT_CATALOG_PUBLICATION_BY_GUID = app.getENDPOINT_SERVER_V3_OLD() + "catalog/publications/latest/";
    public static final String ENDPOINT_USER_PUBLICATION_COVER = app.getENDPOINT_SERVER_V1() + "portal/user/publication/cover";
    public static final String ENDPOINT_CATALOG_PUBLICATION_RECOMMENDED = app.getENDPOINT_SERVER_V3_OLD() + "catalog/publications/recommended/";
    public static final String ENDPOINT_USER_PUBLICATION_ARCHIVES = app.getENDPOINT_SERVER_V3_OLD()  + "catalog/publications/";

    /**
     * Prefix for per-issue bid URLs; updateBidInfo completes it as "issues/{issueId}/bid", while
     * getBidInfo uses the separate bids constant below.
     */
    public static final String ENDPOINT_USER_PUBLICATION_UPDATE_BID = app.getENDPOINT_SERVER_V3_OLD()  + "issues/";
    public static final String ENDPOINT_USER_PUBLICATION_GET_BIDS = app.getENDPOINT_SERVER_V3_OLD()  + "issues/bids";
    public static final String ENDPOINT_USER_PUBLICATION_IMAGES = app.getENDPOINT_SERVER_V1()  + "images";

    /**
     * Requests the publications of one family. With sendTake true, familyId "12" and take 20, the
     * query tail is "12&take=20"; with sendTake false only "12" is appended and take is ignored.
     */
    public static void getFamilyPublicationsFromFamilyId(String familyId, boolean sendTake, int take, final GetPublicationsWebServiceBlock listener) {
        String extension = "";

        if (sendTake) {
            extension += familyId + "&take=" + take;
        } else {
            extension += familyId;
        }

        WebServiceBlock block = new WebServiceBlock() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray jItems = null;
                try {
                    // Catching Exception rather than only JSONException also sends a null
                    // response, which throws NullPointerException here, to onFail; the return
                    // keeps onSuccess from firing as well.
                    jItems=response.getJSONArray("items");
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFail(e);
                    return;
                }
                listener.onSuccess(jItems);


            }

            @Override
            public void onFail(Exception exception) {
                listener.onFail(exception);
            }
        };

        WebServiceTask http = new WebServiceTask(block);
        http.executeGet(app.getENDPOINT_SERVER() + ENDPOINT_CATALOG_FAMILY_PUBLICATIONS + extension);
    }

    /**
     * Fetches publication variants for a parent title. Unlike the family lookup, a reply without
     * "items" still reaches onSuccess, with a null array, so the listener has to accept null.
     */
    public static void getLineFromParentTitleId(String parentTitleId, final GetPublicationsWebServiceBlock listener) {
        WebServiceBlock block = new WebServiceBlock() {

            @Override
            public void onSuccess(JSONObject response) {
                JSONArray jItems = null;
                try {
                    jItems = response.getJSONArray("items");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                listener.onSuccess(jItems);
            }

            @Override
            public void onFail(Exception exception) {
                listener.onFail(exception);
            }
        };

        WebServiceTask http = new WebServiceTask(block);
        http.executeGet(app.getENDPOINT_SERVER() + ENDPOINT_CATALOG_PUBLICATION_VARIANTS_FROM_PARENTTITLEID + parentTitleId);
    }

    /**
     * Fetches variants for a brand and stamps each returned item with that brand id through
     * addBrandId before forwarding; brandId is final because the anonymous block reads it.
     */
    public static void getLineFromBrandId(final Long brandId, final GetPublicationsWebServiceBlock listener) {
        WebServiceBlock block = new WebServiceBlock() {

            @Override
            public void onSuccess(JSONObject response) {
                JSONArray jItems = null;
                try {
                    jItems = response.getJSONArray("items");
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFail(e);
                    return;
                }

                // A missing "items" array is reported through onFail, so addBrandId never gets
                // null here.
                listener.onSuccess(addBrandId(jItems, brandId));
            }

            @Override
            public void onFail(Exception exception) {
                listener.onFail(exception);
            }
        };



        WebServiceTask http = new WebServiceTask(block);
        http.executeGet(app.getENDPOINT_SERVER() + ENDPOINT_CATALOG_PUBLICATION_VARIANTS_FROM_BRANDID + brandId);
    }

    /**
     * Records a vote for one issue of a title. The POST body carries the user identifier and both
     * ids; the reply body is ignored and the listener's onSuccess takes no arguments. If a put
     * fails, the exception is printed and the partly filled body is still sent.
     */
    public static void addPublicationVoteForPublicationId(long titleId, long parutionId, final CommonPostWebServiceBlock listener) {
        JSONObject jbody = new JSONObject();
        try {
            jbody.put("uniqueIdentifier", UserIdentifierHelper.getSharedHelper().getUserIdentifier());
            jbody.put("titleId", titleId);
            jbody.put("parutionId", parutionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebServiceBlock block = new WebServiceBlock() {

            @Override
            public void onSuccess(JSONObject response) {
                listener.onSuccess();
            }

            @Override
            public void onFail(Exception exception) {
                listener.onFail(exception);
            }
        };


        WebServiceTask http = new WebServiceTask(block);
        http.executePost(app.getENDPOINT_SERVER() + ENDPOINT_CATALOG_ADD_PUBLICATION_VOTE, jbody);
    }

    /**
     * Fetches publications for the user's favorite titles, keyed by the user identifier in the
     * query string; a reply without "items" yields onSuccess(null).
     */
    public static void getFavoriteTitlesPublications(final GetPublicationsWebServiceBlock listener) {
        WebServiceBlock block = new WebServiceBlock() {

            @Override
            public void onSuccess(JSONObject response) {
                JSONArray jItems = null;
                try {
                    jItems = response.getJSONArray("items");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                listener.onSuccess(jItems);
            }

            @Override
            public void onFail(Exception exception) {
                listener.onFail(exception);
            }
        };

        WebServiceTask http = new WebServiceTask(block);
        // The identifier is read from the shared helper when the URL is built, not when the reply
        // arrives.
        http.executeGet(app.getENDPOINT_SERVER() + ENDPOINT_CATALOG_PUBLICATION_MY_PRESS_FAVORITE_TITLES + UserIdentifierHelper.getSharedHelper().getUserIdentifier());
    }

    /**
     * Same shape as the favorite-titles call, but against the favorite-searches endpoint; a
     * missing "items" again yields onSuccess(null).
     */
    public static void getFavoriteSearchesPublications(final GetPublicationsWebServiceBlock listener) {
        WebServiceBlock block = new WebServiceBlock() {

            @Override
            public void onSuccess(JSONObject response) {
                JSONArray jItems = null;
                try {
                    jItems = response.getJSONArray("items");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                listener.onSuccess(jItems);
            }

            @Override
            public void onFail(Exception exception) {
                listener.onFail(exception);
            }
        };

        WebServiceTask http = new WebServiceTask(block);
        http.executeGet(app.getENDPOINT_SERVER() + ENDPOINT_CATALOG_PUBLICATION_MY_PRESS_FAVORITE_SEARCHES + UserIdentifierHelper.getSharedHelper().getUserIdentifier());
    }

    /**
     * Posts a fixed sizeOfResult of 80 to the promoted endpoint. The callback tolerates a null
     * response: the array stays null and onSuccess(null) is called instead of throwing.
     */
    public static void getPromotedPublications(final GetPromotedPublicationsWebServiceBlock listener) {
        WebServiceBlock block = new WebServiceBlock() {

            @Override
            public void onSuccess(JSONObject response) {
                JSONArray jItems = null;
                if(response!= null){
                    try {
                        jItems = response.getJSONArray("items");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                listener.onSuccess(jItems);
            }

            @Override
            public void onFail(Exception exception) {
                listener.onFail(exception);
            }
        };

        JSONObject json = new JSONObject();
        try {
            json.put("sizeOfResult", 80);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebServiceTask http = new WebServiceTask(block);
        http.executePost(app.getENDPOINT_SERVER() + ENDPOINT_CATALOG_PUBLICATION_PROMOTED, json);


    }

    /**
     * Returns a new array that holds the same item objects, each now carrying "brandId", so the
     * caller's items are changed in place too. An item that is not a JSON object is left out. The
     * source array must not be null.
     */
    private static JSONArray addBrandId(JSONArray jsonArray, Long brandId ){
        JSONArray jArray = new JSONArray();
        for(int i =0;i<jsonArray.length();i++){
            try{
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                jsonObject.put("brandId", brandId);
                jArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jArray;

    }

    /**
     * Builds a discovery request from the locally stored favorite families. Each family id goes
     * into the "familyId" array in list order, next to the fixed values 80 for sizeOfResult and 50
     * for percentageOfFavorites. Reply handling matches the other list calls, including
     * onSuccess(null) when "items" is missing.
     */
    public static void getDiscoveryPublications(final GetDiscoveryPublicationsWebServiceBlock listener) {
        WebServiceBlock block = new WebServiceBlock() {

            @Override
            public void onSuccess(JSONObject response) {
                JSONArray jItems = null;
                try {
                    jItems = response.getJSONArray("items");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                listener.onSuccess(jItems);
            }

            @Override
            public void onFail(Exception exception) {
                listener.onFail(exception);
            }
        };

        JSONObject json = new JSONObject();
        try {

            JSONArray param_needed = new JSONArray();

            // With no stored favorites the loop adds nothing and an empty "familyId" array is
            // sent. The surrounding try catches only JSONException, so anything else thrown by
            // this lookup propagates to the caller and no request is made.
            List<FavoriteFamily> listFavFamily = UserPreferencesService.getAllFavoriteFamilies();

            for(FavoriteFamily fav : listFavFamily)
            {
                param_needed.put(fav.getFamilyId());
            }


            json.put("familyId", param_needed);
            json.put("sizeOfResult", 80);
            json.put("percentageOfFavorites", 50);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebServiceTask http = new WebServiceTask(block);
        http.executePost(app.getENDPOINT_SERVER() + ENDPOINT_CATALOG_PUBLICATION_DISCOVERY, json);


    }

    /**
     * Loads one issue's details plus its extra covers. Both values are read in one try block, so a
     * missing "publication" skips the "additionalCovers" read and both arrive null; a missing
     * "additionalCovers" alone leaves the publication set and the covers null.
     */
    public static void getPublicationDetails(long titleId, long issueId, final GetPublicationDetailsWebServiceBlock listener) {

        WebServiceBlock block = new WebServiceBlock() {

            @Override
            public void onSuccess(JSONObject response) {
                JSONObject jPublication = null;
                JSONArray jAdditionalCovers = null;
                try {
                    jPublication = response.getJSONObject("publication");
                    jAdditionalCovers = response.getJSONArray("additionalCovers");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                listener.onSuccess(jPublication, jAdditionalCovers);
            }

            @Override
            public void onFail(Exception exception) {
                listener.onFail(exception);
            }
        };

        WebServiceTask http = new WebServiceTask(block);
        // The issue id travels under the query name publicationId; titleId 5 and issueId 8 give
        // "...details?titleId=5&publicationId=8".
        http.executeGet(app.getENDPOINT_SERVER() + ENDPOINT_CATALOG_PUBLICATION_DETAILS + "titleId=" + titleId + "&publicationId=" + issueId);
    }


   /**
    * Asks for the latest publication of one title by posting a one-element "titleIds" array to the
    * same "lastest" endpoint that getPublicationForAllFavoriteTitle uses for many titles.
    */
   public static void getPublicationForTitleId(final long titleId, final GetPublicationsWebServiceBlock listener) {
       JSONArray jaArray = new JSONArray();
       jaArray.put(titleId);

       JSONObject jbody = new JSONObject();
       try {
           jbody.put("titleIds", jaArray);
       } catch (JSONException e) {
           e.printStackTrace();
       }



       WebServiceBlock block = new WebServiceBlock() {

           @Override
           public void onSuccess(JSONObject response) {
               JSONArray jItems = null;
               try {
                   jItems = response.getJSONArray("items");
               } catch (JSONException e) {
                   e.printStackTrace();
               }

               listener.onSuccess(jItems);
           }

           @Override
           public void onFail(Exception exception) {
               listener.onFail(exception);
           }
       };


       // Logs the full request URL at error level before sending; this task uses the one-argument
       // constructor, unlike the favorites variant below.
       Log.e("M2S.....", app.getENDPOINT_SERVER() + ENDPOINT_CATALOG_PUBLICATION_LASTEST);
       WebServiceTask http = new WebServiceTask(block);
       http.executePost(app.getENDPOINT_SERVER() + ENDPOINT_CATALOG_PUBLICATION_LASTEST, jbody);
   }


    /**
     * Same request as getPublicationForTitleId, but for every FavoriteTitle row in the local
     * database, in query order. If the query throws SQLException, an empty "titleIds" array is
     * posted rather than the call failing.
     */
    public static void getPublicationForAllFavoriteTitle(final GetPublicationsWebServiceBlock listener) {

        // Starting from an empty list instead of null lets the loop below run harmlessly when the
        // query fails and the assignment is skipped.
        List<FavoriteTitle> listFavoriteTitle = new ArrayList<FavoriteTitle>();
        JSONArray listTitleIds = new JSONArray();
        // get list title
        try {
            listFavoriteTitle =  DatabaseManager.getDbManager().getDbHelper().getFavoriteTitleDao().queryForAll();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        for(FavoriteTitle favoriteTitle :listFavoriteTitle)
        {
            listTitleIds.put(favoriteTitle.getTitleId());
        }

        JSONObject jbody = new JSONObject();
        try {
            jbody.put("titleIds", listTitleIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }



        WebServiceBlock block = new WebServiceBlock() {

            @Override
            public void onSuccess(JSONObject response) {
                JSONArray jItems = null;
                try {
                    jItems = response.getJSONArray("items");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                listener.onSuccess(jItems);
            }

            @Override
            public void onFail(Exception exception) {
                listener.onFail(exception);
            }
        };


        Log.e("M2S.....", app.getENDPOINT_SERVER() + ENDPOINT_CATALOG_PUBLICATION_LASTEST);
        WebServiceTask http = new WebServiceTask(block,false);
        http.executePost(app.getENDPOINT_SERVER() + ENDPOINT_CATALOG_PUBLICATION_LASTEST, jbody);
    }





    /**
     * Links an uploaded image to an issue as its cover with a PUT. The body holds the issue id,
     * the image URL identifier, the title id under the lowercase key "titleid" and the user
     * identifier as "userId". On success the server's "result" string is normalized before the
     * listener sees it.
     */
    public static void sendPublicationCover(String issueId, long titleId, String urlIdentifier, final PublicationCoverWebServiceBlock listener) {

        JSONObject jbody = new JSONObject();
        try {
            jbody.put("issueId", issueId);
            jbody.put("urlIdentifier", urlIdentifier);
            jbody.put("titleid", titleId);
            jbody.put("userId", UserIdentifierHelper.getSharedHelper().getUserIdentifier());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebServiceBlock block = new WebServiceBlock() {

            @Override
            public void onSuccess(JSONObject response) {
                // If "result" is missing, the JSON exception is printed and passed to onFail.
                String url = "";
                try {
                    url = response.getString("result");
                    // collapse repeated slashes, except the ones following the scheme
                    url = url.replaceAll("(?<!(http:|https:))[//]+","/");
                    listener.onSuccess(url);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFail(e);
                }
            }

            @Override
            public void onFail(Exception exception) {
                listener.onFail(exception);
            }
        };


        WebServiceTask http = new WebServiceTask(block,false);
        http.executePut(app.getENDPOINT_SERVER() + ENDPOINT_USER_PUBLICATION_COVER, jbody);
    }

    /**
     * Fetches recommendations for an issue, appending the id as a path segment after
     * "recommended/"; issueId 42 gives ".../recommended/42".
     */
    public static void getRecommendedPublications(long issueId, final GetPublicationsWebServiceBlock listener) {

        String extension = "" + issueId;

        WebServiceBlock block = new WebServiceBlock() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray jItems = null;
                try {
                    jItems=response.getJSONArray("items");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                listener.onSuccess(jItems);
            }

            @Override
            public void onFail(Exception exception) {
                listener.onFail(exception);
            }
        };

        WebServiceTask http = new WebServiceTask(block);
        http.executeGet(app.getENDPOINT_SERVER() + ENDPOINT_CATALOG_PUBLICATION_RECOMMENDED + extension);
    }

    /**
     * Lists a publication's archived issues with a fixed take of 30, passing uniqueName as the
     * excluded parameter. Example: publicationId 7 and uniqueName "abc" give
     * ".../catalog/publications/7/archives?excluded=abc&take=30".
     */
    public static void getArchivesByPublication( long publicationId, String uniqueName, final GetPublicationsWebServiceBlock listener) {

        String extension = publicationId + "/archives"+"?excluded="+uniqueName+"&take="+"30";

        WebServiceBlock block = new WebServiceBlock() {
            @Override
            public void onSuccess(JSONObject response) {
                // This call reads "issues" rather than "items"; a reply object without that key
                // gives onSuccess(null).
                JSONArray jIssues = null;

                 try {
                     jIssues=response.getJSONArray("issues");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onSuccess(jIssues);
            }

            // Handles replies whose top level is a JSON array: the base handler in super runs
            // first, then the array goes straight to the listener. So the listener receives an
            // array for both reply shapes.
            @Override
            public void onSuccessArray(JSONArray response) {
                super.onSuccessArray(response);
                listener.onSuccess(response);

            }

            @Override
            public void onFail(Exception exception) {
                listener.onFail(exception);
            }
        };

        WebServiceTask http = new WebServiceTask(block);
        http.executeGet(app.getENDPOINT_SERVER() + ENDPOINT_USER_PUBLICATION_ARCHIVES + extension);
    }

    /**
     * Fetches two digital lists with one GET and no body. Each key is read in its own try, so one
     * missing key does not prevent reading the other.
     */
    public static void getDiscoveryDigitalPublications(final GetDiscoveryDigitalPublicationsWebServiceBlock listener) {
        WebServiceBlock block = new WebServiceBlock() {

            @Override
            public void onSuccess(JSONObject response) {
                // Starting with empty arrays means a missing "newest" or "toread" reaches the
                // listener as an empty array, not null, because a getJSONArray call that throws
                // leaves the variable unchanged.
                JSONArray jNewest = new JSONArray();
                 JSONArray jToRead = new JSONArray();
                try {
                    jNewest = response.getJSONArray("newest");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    jToRead = response.getJSONArray("toread");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                listener.onSuccess(jNewest, jToRead);
            }

            @Override
            public void onFail(Exception exception) {
                listener.onFail(exception);
            }
        };



        WebServiceTask http = new WebServiceTask(block);
        http.executeGet(app.getENDPOINT_SERVER() + ENDPOINT_CATALOG_PUBLICATION_DIGITAL);
    }


    /**
     * Fetches the latest publication for one id, appended after "latest/". The reply's single
     * "item" object is wrapped in a one-element array so the list listener type can be reused; a
     * missing item gives onSuccess(null).
     */
    public static void getPublicationByGuid(String titleId, final GetPublicationsWebServiceBlock listener) {


        WebServiceBlock block = new WebServiceBlock() {

            @Override
            public void onSuccess(JSONObject response) {
                JSONObject jItem = null;
                try {
                    jItem = response.getJSONObject("item");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONArray jItems = null;
                if (jItem != null) {
                    jItems = new JSONArray();
                    jItems.put(jItem);
                }

                listener.onSuccess(jItems);
            }

            @Override
            public void onFail(Exception exception) {
                listener.onFail(exception);
            }
        };


        Log.e("M2S.....", app.getENDPOINT_SERVER() + ENDPOINT_CATALOG_PUBLICATION_BY_GUID + titleId);
        WebServiceTask http = new WebServiceTask(block,false);
        http.executeGet(app.getENDPOINT_SERVER() + ENDPOINT_CATALOG_PUBLICATION_BY_GUID + titleId);
    }



    /**
     * Fetches reader data by appending "{guid}/reader" to the same base path as
     * getPublicationByGuid, and passes the whole reply object to the listener without extracting
     * anything.
     */
    public static void getPublicationForReader(String guid, final GetPublicationForTitleIdWebServiceBlock listener) {

        WebServiceBlock block = new WebServiceBlock() {
            @Override
            public void onSuccess(JSONObject response) {

                listener.onSuccess(response);
            }

            @Override
            public void onFail(Exception exception) {
                listener.onFail(exception);
            }
        };

        Log.e("M2S.....", app.getENDPOINT_SERVER() + ENDPOINT_CATALOG_PUBLICATION_BY_GUID + guid+"/reader");
        WebServiceTask http = new WebServiceTask(block,false);
        http.executeGet(app.getENDPOINT_SERVER() + ENDPOINT_CATALOG_PUBLICATION_BY_GUID + guid+"/reader");

    }


    /**
     * Sends DELETE to ".../issues/{issueId}/bid" when isRemove is true, otherwise a POST with no
     * body to the same URL. Both branches build the task the same way; only the HTTP verb differs,
     * and the raw reply goes to the listener.
     */
    public static void updateBidInfo(String issueId,boolean isRemove, final GetPublicationForTitleIdWebServiceBlock listener) {


        // With issueId "77", extension becomes the V3 prefix followed by "issues/77/bid", and the
        // server base is added when the request is sent.
        String bidExtension = issueId+"/bid";

        String extension= ENDPOINT_USER_PUBLICATION_UPDATE_BID+bidExtension;

        WebServiceBlock block = new WebServiceBlock() {

            @Override
            public void onSuccess(JSONObject response) {
                listener.onSuccess(response);
            }

            @Override
            public void onFail(Exception exception) {
                listener.onFail(exception);
            }
        };

        Log.e("M2S.....", ""+extension);
        WebServiceTask http = null;
        if(isRemove) {
             http = new WebServiceTask(block,false);
             http.executeDelete(app.getENDPOINT_SERVER() + extension);
        }else{
             http = new WebServiceTask(block,false);
             http.executePost(app.getENDPOINT_SERVER() + extension);
        }

    }

    /**
     * Posts a list of issue ids to the bids endpoint as a top-level JSON array and forwards the
     * raw reply object.
     */
    public static void getBidInfo( ArrayList<String> listIssueId, final GetPublicationForTitleIdWebServiceBlock listener) {

        JSONArray jsonArray = new JSONArray();


        try {
            // ArrayList.toString renders the list as text such as "[12, 34]", which is then parsed
            // as JSON; an empty list gives "[]". If parsing fails, the empty array created above
            // is posted instead.
            jsonArray = new JSONArray(listIssueId.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebServiceBlock block = new WebServiceBlock() {

            @Override
            public void onSuccess(JSONObject response) {
                listener.onSuccess(response);
            }

            @Override
            public void onFail(Exception exception) {
                listener.onFail(exception);
            }
        };

        WebServiceTask http = new WebServiceTask(block,false);
        http.executePost(app.getENDPOINT_SERVER() + ENDPOINT_USER_PUBLICATION_GET_BIDS,jsonArray);
    }




    /**
     * Uploads an image given as a base64 string, always labeled "image/jpeg", and hands back the
     * "contentUrl" the server returns.
     */
    public static void sendItemCover(String image,final PublicationCoverWebServiceBlock listener) {
        JSONObject jbody = new JSONObject();
        try {
            jbody.put("base64", image);
            jbody.put("contentType", "image/jpeg");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebServiceBlock block = new WebServiceBlock() {

            @Override
            public void onSuccess(JSONObject response) {
                // As in sendPublicationCover, a response without "contentUrl" is passed to the
                // listener's onFail.
                String out = "";
                try {
                    out = response.getString("contentUrl");
                     listener.onSuccess(out);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFail(e);
                }

            }

            @Override
            public void onFail(Exception exception) {
                listener.onFail(exception);
            }
        };


        WebServiceTask http = new WebServiceTask(block,false,true);
        // Unlike every other call here, this one uses the content server base from
        // getContentENDPOINT_SERVER() rather than getENDPOINT_SERVER(), joined to the V1 "images"
        // path, and the task gets a third constructor argument.
        http.executePost(app.getContentENDPOINT_SERVER() + ENDPOINT_USER_PUBLICATION_IMAGES,jbody);
    }

}
