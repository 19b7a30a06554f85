/*
 * Downloads the remote configuration file with a file download task and returns its contents whole
 * as a JSONObject. Download errors and parse errors both reach the caller through listener.onFail.
 */
package com.pelrilin.zeens.server.webservices;

import com.pelrilin.zeens.listeners.OnFileDownloaderListener;
import com.pelrilin.zeens.listeners.blocks.webservices.GetServiceConfigWebServiceBlock;
import com.pelrilin.zeens.server.tasks.FileDownloaderTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigWebServices
{
    //HTTPS
    public static final String ENDPOINT_CONFIG_URL = "https://setup.example/config/config.json";

    public static void getConfigFromWebService(final GetServiceConfigWebServiceBlock listener){

        OnFileDownloaderListener downloaderListener = new OnFileDownloaderListener() {
            @Override
            public void onSuccess(String result) {

                //RECOVER FILE
                JSONObject jsonObjectConfig = null;
                try {
                    // A body that is not JSON is reported to the listener through onFail.
                    jsonObjectConfig = new JSONObject(result);
                }   catch (JSONException e) {
                        e.printStackTrace();
                        listener.onFail(e);
                        return;
                    }

                // Reached only after a successful parse, so the object is non-null. The return in
                // the catch above keeps onSuccess from running after onFail.
                listener.onSuccess(jsonObjectConfig);

            }

            @Override
            public void onFail(Exception e) {
                listener.onFail(e);
            }
        };

        // Set up the same way as the ads download, differing only in the name argument and the
        // URL.
        FileDownloaderTask fileDownloaderTask = new FileDownloaderTask(downloaderListener,"config.json",true);
        fileDownloaderTask.execute(ENDPOINT_CONFIG_URL);
    }

}
