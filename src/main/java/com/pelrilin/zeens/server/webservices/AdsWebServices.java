/*
 * Fetches the ads JSON document with a file download task and passes its "campaigns" array to the
 * caller's block. Download errors and parse errors both go to the same listener.onFail, so callers
 * only need to handle one failure path.
 */
package com.pelrilin.zeens.server.webservices;

import com.pelrilin.zeens.listeners.OnFileDownloaderListener;
import com.pelrilin.zeens.listeners.blocks.webservices.GetAdsWebServiceBlock;
import com.pelrilin.zeens.server.tasks.FileDownloaderTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsWebServices
{

    /**
     * A fixed absolute URL that is not built from AppConfig, so it does not change with the
     * configured server.
     */
    public static final String ENDPOINT_ADS_URL = "https://media-cdn.example/ads/ads.json";

    public static void getAdsFromWebService(final GetAdsWebServiceBlock listener){

        OnFileDownloaderListener downloaderListener = new OnFileDownloaderListener() {
            @Override
            public void onSuccess(String result) {
                // If the body is not JSON or has no "campaigns" array, the listener gets onFail.
                JSONArray campaign = null;
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    campaign = jsonObject.getJSONArray("campaigns");
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFail(e);
                    return;
                }

                // This is reached only when parsing succeeded; getJSONArray throws rather than
                // returning null, so campaign is non-null here.
                listener.onSuccess(campaign);

            }

            @Override
            public void onFail(Exception e) {
                listener.onFail(e);
            }
        };

        // The task gets the adapter listener above. The result string is parsed only once the
        // download reports back through onSuccess.
        FileDownloaderTask fileDownloaderTask = new FileDownloaderTask(downloaderListener,"ads.json",true);
        fileDownloaderTask.execute(ENDPOINT_ADS_URL);
    }

}
