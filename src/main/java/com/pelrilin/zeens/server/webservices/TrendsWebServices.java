/*
 * Requests the public hot-trends feed for the day after today and passes the "trendsByDateList"
 * array from the JSON reply to a typed listener. The date is the only variable part of the query
 * string; every other parameter is fixed. A WebServiceBlock adapter does the unpacking and
 * forwards failures unchanged.
 */
package com.pelrilin.zeens.server.webservices;

import com.pelrilin.zeens.listeners.blocks.webservices.GetTrendsWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.WebServiceBlock;
import com.pelrilin.zeens.server.tasks.WebServiceTask;
import com.pelrilin.zeens.utils.CommonCode;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API: Requete Tendance GOOGLE, https://www.google.com/trends/hottrends/hotItems
 */
public class TrendsWebServices {

    // Webservices
    public final static String ENDPOINT_TREND_URL= "https://www.google.com/trends/hottrends/hotItems";

    public static void getTrendsWebService (final GetTrendsWebServiceBlock listener){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Adds one calendar day to now, so the requested date is tomorrow; Calendar rolls the
        // month and year, e.g. 31 December becomes 1 January.
        calendar.add(Calendar.DATE, 1);


        String param = "?ajax=1&htd=" + CommonCode.getDateFormatterToGoogleTrends(calendar.getTime())  +  "&pn=p16&htv=l";

        final WebServiceBlock getTrendsListener = new WebServiceBlock() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                JSONArray trendsByDateListJson = new JSONArray();

                try {
                    // A missing key is printed, and the listener still gets onSuccess with an
                    // empty array.
                    trendsByDateListJson = jsonObject.getJSONArray("trendsByDateList");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                listener.onSuccess(trendsByDateListJson);
            }

            @Override
            public void onFail(Exception exception) {
                listener.onFail(exception);
            }
        };

        WebServiceTask getTrendsTask = new WebServiceTask(getTrendsListener, false);
        // The endpoint is absolute, so unlike the server calls no base URL is prefixed.
        getTrendsTask.executeGet(ENDPOINT_TREND_URL + param);
    }

}
