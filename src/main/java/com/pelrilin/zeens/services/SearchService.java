/*
 * Looks up alert publications for a list of keywords and hands back, for each keyword, the
 * Publication objects built from them. The web service reply is a JSON object. A local AsyncTask
 * splits it into one JSONArray per keyword off the main thread. Its onPostExecute then starts an
 * AsyncTaskBase whose background function turns each array into publications through
 * PublicationsService. Results reach the listener as a LinkedHashMap from keyword to list, and
 * request or parsing failures go to its onFail.
 */
package com.pelrilin.zeens.services;

import android.os.AsyncTask;
import android.util.Log;

import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.data.bean.PublicationsFlow;
import com.pelrilin.zeens.listeners.blocks.services.GetSearchesPublicationsBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetAlertPublicationsWebServiceBlock;
import com.pelrilin.zeens.server.webservices.SearchWebServices;
import com.pelrilin.zeens.services.abstr.BaseService;
import com.pelrilin.zeens.utils.AsyncTaskBase;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchService extends BaseService {


    /**
     * The keywords list must be non-null because parsing iterates it; the listener may be null,
     * and then results and errors are dropped.
     */
    public static void updateSearchesPublications(final List<String> keywords, final GetSearchesPublicationsBlock listener) {
        Log.e("SearchService", "updateSearchesPublications START");

        SearchWebServices.getAlertSearchesPublications(keywords, new GetAlertPublicationsWebServiceBlock() {
            @Override
            public void onSuccess(final JSONObject publicationsItems) {
                // Declared inside onSuccess so it can read the response, the keywords and the
                // listener; doInBackground runs off the main thread and onPostExecute receives its
                // map back on the main thread.
                class ParsingAsync extends AsyncTask<Void, Void, LinkedHashMap<String, JSONArray>> {
                    @Override
                    protected LinkedHashMap<String, JSONArray> doInBackground(Void... voids) {
                        Log.e("SearchService", "updateSearchesPublications END SUCESS");
                        // Insertion order follows the keyword list, and the position counting in
                        // onPostExecute relies on that order; a keyword repeated exactly keeps a
                        // single entry because put replaces the earlier value.
                        final LinkedHashMap<String, JSONArray> resultsPublicationsItems = new LinkedHashMap<String, JSONArray>();

                        try {
                            JSONArray it;
                            for (String keyword : keywords) {
                                JSONArray publications = new JSONArray();

                                // The response is keyed by the lower-cased keyword, but the result
                                // map keeps the keyword as given. optJSONObject returns null when
                                // the key is absent, so a missing keyword gets an empty list.
                                JSONObject titleItem = publicationsItems.optJSONObject(keyword.toLowerCase());
                                if (titleItem != null) {
                                    // Label matches are appended before topic matches;
                                    // getJSONArray throws JSONException when either array is
                                    // absent, which ends parsing for this keyword and every later
                                    // one.
                                    it = titleItem.getJSONArray("itemsByLabel");
                                    for (int i = 0; i < it.length(); i++) {
                                        publications.put(it.get(i));
                                    }
                                    it = titleItem.getJSONArray("itemsByTopic");
                                    for (int i = 0; i < it.length(); i++) {
                                        publications.put(it.get(i));
                                    }
                                }
                                resultsPublicationsItems.put(keyword, publications);
                            }
                        } catch (JSONException e) {
                            // Reached on the background thread; the keywords parsed before the
                            // failure are still returned and then processed by onPostExecute.
                            if (listener != null) {
                                listener.onFail(e);
                            }
                            Log.e("SearchService", "updateSearchesPublications END FAIL");

                        }
                        return resultsPublicationsItems;
                    }

                    @Override
                    protected void onPostExecute(final LinkedHashMap<String, JSONArray> resultsPublicationsItems) {
                        new AsyncTaskBase() {

                            @Override
                            public void backgroundFunction() {
                                final LinkedHashMap<String, List<Publication>> resultsPublications = new LinkedHashMap<String, List<Publication>>();
                                // With no entries no conversion callback would ever fire, so the
                                // empty result is delivered here directly.
                                if (resultsPublicationsItems.size() == 0 && listener != null) {
                                    listener.onSuccess(resultsPublications);
                                }

                                // i is the 1-based position of each entry, and the callback whose
                                // position equals the map size triggers onSuccess. With three
                                // keywords the callbacks carry 1, 2 and 3, and the listener is
                                // called from the one carrying 3.
                                int i = 1;
                                for (Map.Entry<String, JSONArray> entry : resultsPublicationsItems.entrySet()) {
                                    final int finalI = i;

                                    PublicationsService ps = new PublicationsService();
                                    ps.createOrUpdatePublicationsFromServerItems(entry.getValue(), PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeNone, new AsyncTaskBase.AsyncResponse() {
                                        @Override
                                        public void processFinish(Object output) {
                                            // The conversion result is cast to a list of
                                            // publications and stored under the keyword it came
                                            // from.
                                            resultsPublications.put(entry.getKey(), (List<Publication>) output);
                                            if (listener != null && finalI == resultsPublicationsItems.size()) {
                                                listener.onSuccess(resultsPublications);
                                            }
                                        }
                                    });

                                    i = i + 1;
                                }

                            }

                            @Override
                            public void postFunction(Object o) {

                            }
                        }.execute();
                    }
                }
                new ParsingAsync().execute();
            }

            @Override
            public void onFail(Exception e) {
                if (listener != null) {
                    listener.onFail(e);
                }
                Log.i("SearchService", "updateSearchesPublications END FAIL");
            }
        });
    }
}
