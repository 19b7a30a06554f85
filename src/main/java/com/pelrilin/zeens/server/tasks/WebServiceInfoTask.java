/*
 * Fetches only the response header fields for a URL on a background thread and reports them,
 * paired with that URL, to a WebServiceInfoBlock listener. doInBackground keeps any exception in a
 * field, and onPostExecute later chooses between onSuccess and onFail.
 */
package com.pelrilin.zeens.server.tasks;

import android.os.AsyncTask;

import com.pelrilin.zeens.listeners.blocks.webservices.WebServiceInfoBlock;
import com.pelrilin.zeens.server.items.WebServiceResultInfoItem;
import com.pelrilin.zeens.server.webservices.abstr.WebServices;

import java.net.HttpURLConnection;

public class WebServiceInfoTask extends AsyncTask<String, Integer, WebServiceResultInfoItem> {

    private WebServiceInfoBlock listener;
    /**
     * Written only in doInBackground and read in onPostExecute, after the background work has
     * finished.
     */
    private Exception error;

    public WebServiceInfoTask(WebServiceInfoBlock listener) {
        this.listener = listener;
    }

    @Override
    protected WebServiceResultInfoItem doInBackground(String... strings) {
        WebServiceResultInfoItem result = null;
        try {
            result = performRequest(strings[0]);
        } catch (Exception e) {
            error = e;
            return result;
        }
        return result;
    }

    @Override
    protected void onPostExecute(WebServiceResultInfoItem result) {
        super.onPostExecute(result);
        Exception e = null;
        if (result != null) {
            listener.onSuccess(result);
        } else {
            // A null result with no stored exception can only come from an override of
            // performRequest that returns null, so a generic exception is reported instead.
            e = error != null ? error : new Exception("[WebServiceInfoTask] No result from server");
        }

        if (e != null) {
            listener.onFail(e);
        }
    }

    protected WebServiceResultInfoItem performRequest(String url) throws Exception {
        HttpURLConnection urlConnection = (HttpURLConnection) WebServices.urlFromString(url).openConnection();
        try {
            urlConnection.connect();
            // The header map is read while connected, and the item is built before the finally
            // block disconnects.
            return new WebServiceResultInfoItem(url, urlConnection.getHeaderFields());
        } finally {
            urlConnection.disconnect();
        }
    }

    public void execute(String url) {
        this.execute(new String[]{url});
    }

}
