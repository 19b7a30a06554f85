/*
 * Requests offers and push zones over HTTP GET. getOffers builds two candidate URLs, one from the
 * configured server and one from the fixed pre-production constant, each with optional
 * coordinates. It picks one by comparing the configured offers URL with a fixed string, and passes
 * on only the "offers" array of the response. getPushZonesFromServer expects a top-level JSON
 * array, which arrives through onSuccessArray.
 */
package com.pelrilin.zeens.server.webservices;

import android.location.Location;
import android.util.Log;

import com.pelrilin.zeens.listeners.blocks.webservices.GetOffersWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetUserArrayWSBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.WebServiceBlock;
import com.pelrilin.zeens.server.tasks.WebServiceTask;
import com.pelrilin.zeens.server.webservices.abstr.WebServices;
import com.pelrilin.zeens.utils.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OffersWebServices extends WebServices
{

    public static final String PRE_PROD_ENDPOINT_GET_OFFERS = "http://preprod-api.example/api/v4/offers";
    /**
     * Declared before the constants that call it, so static initialization has created it by the
     * time they are computed.
     */
    static AppConfig app = new AppConfig();
    public static final String ENDPOINT_GET_OFFERS = app.getENDPOINT_SERVER_V3() + "offers";
    /**
     * Ends with a slash and is requested exactly as built here.
     */
    public static final String ENDPOINT_GET_PUSH_ZONE = app.getENDPOINT_SERVER_V3() + "explore/pushzones/";

    /**
     * Ask for offers to the server.
     */
    public static void getOffers(Location location, final GetOffersWebServiceBlock listenerGetOffers){

        StringBuilder request = new StringBuilder(app.getENDPOINT_SERVER() + ENDPOINT_GET_OFFERS);
        StringBuilder requestPreprod = new StringBuilder(PRE_PROD_ENDPOINT_GET_OFFERS);

        // With no location, both URLs carry no query. Otherwise latitude 48.85 and longitude 2.35
        // append "?latitude=48.85&longitude=2.35", using the default double-to-string form.
        if (location != null)
        {
            request.append("?latitude=" + location.getLatitude() + "&longitude=" + location.getLongitude());
            requestPreprod.append("?latitude=" + location.getLatitude() + "&longitude=" + location.getLongitude());
        }

        WebServiceBlock webServiceBlock = new WebServiceBlock()
        {
            @Override
            public void onSuccess(JSONObject result)
            {

                JSONArray offers = null;
                try
                {
                    // If "offers" is missing, the listener gets onFail.
                    offers = result.getJSONArray("offers");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    listenerGetOffers.onFail(e);
                    return;
                }

                listenerGetOffers.onSuccess(offers);
            }

            @Override
            public void onFail(Exception e)
            {
                listenerGetOffers.onFail(e);
            }
        };

        // when the configured server is this one, the offers are requested from the pre-production endpoint instead
        if("http://www.prod-api.example/api/v3/offers".equals(app.getENDPOINT_SERVER()+ENDPOINT_GET_OFFERS)) {
            // Both branches use the same block and constructor; only the URL differs. The URL is
            // logged at error level.
            WebServiceTask webServiceTask = new WebServiceTask(webServiceBlock, false);
            webServiceTask.executeGet(requestPreprod.toString());
            Log.e("GetOffers", requestPreprod.toString());
        }
        else {
            Log.e("GetOffers", request.toString());
            WebServiceTask webServiceTask = new WebServiceTask(webServiceBlock, false);
            webServiceTask.executeGet(request.toString());
        }

    }
    /**
     * The response is expected as a JSON array delivered through onSuccessArray. If the task
     * instead reports an object through onSuccess, the listener is not called at all.
     */
    public static void getPushZonesFromServer(int zoneId,final GetUserArrayWSBlock listener)
    {

        StringBuilder endpoint = new StringBuilder(app.getENDPOINT_SERVER() + ENDPOINT_GET_PUSH_ZONE);
        WebServiceBlock block = new WebServiceBlock()
        {

            @Override
            public void onSuccess(JSONObject result)
            {
            }

            @Override
            public void onSuccessArray(JSONArray array)
            {

                listener.onSuccess(array);
            }

            @Override
            public void onFail(Exception e)
            {

                listener.onFail(e);
            }

        };
        Log.e("GetOffers", endpoint.toString());
        WebServiceTask task = new WebServiceTask(block,false);

        task.executeGet(endpoint.toString());
    }
}
