/*
 * Fetches the current trends from the server and runs a chain of background steps that ends in a
 * notification. LoadTrends saves each trend by its tag and collects the saved trends in the static
 * trends list. It then builds a keyword index from their tags and related tags. When it finishes,
 * a publication search runs for those keywords, and LoadPublicationsTrends links the matching
 * publications back to their trends through the shared index. It then recounts publications per
 * trend and posts the alert. Each step reads static state that the step before it filled, so the
 * steps must run in this order.
 */
package com.pelrilin.zeens.services;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrilin.zeens.app.activities.MainActivity;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.data.bean.PublicationsTrendsJoin;
import com.pelrilin.zeens.data.bean.Trend;
import com.pelrilin.zeens.listeners.blocks.services.GetSearchesPublicationsBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetTrendsWebServiceBlock;
import com.pelrilin.zeens.server.items.TrendServerItem;
import com.pelrilin.zeens.server.webservices.TrendsWebServices;
import com.pelrilin.zeens.services.abstr.BaseService;
import com.pelrilin.zeens.utils.CommonCode;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Obtain trends from api and update the data returned.
 */

public class TrendsService extends BaseService {

    private static final ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * These three static collections are shared across calls; trends is reset on each load, and
     * resultsKeywordTrend and trendsKeywords are rebuilt from it each time keywords are read.
     */
    static List<Trend> trends = new ArrayList<Trend>();
    static LinkedHashMap<String,Trend> resultsKeywordTrend = new LinkedHashMap<String,Trend>();
    static List<String> trendsKeywords = new ArrayList<String>();

    /**
     * Entry point of the chain; isNotified is carried through every step and only decides whether
     * a system notification is posted at the end. On failure nothing is saved, and only a log line
     * is written.
     */
    public static void getTrends(final Context context, final boolean isNotified) {
        TrendsWebServices.getTrendsWebService(new GetTrendsWebServiceBlock() {

            @Override
            public void onSuccess(JSONArray trendsItems) {
                Log.e("TrendsService", "GetTrends END SUCESS");
                new LoadTrends(context, isNotified).execute(trendsItems);
            }

            @Override
            public void onFail(Exception ex) {
                Log.i("SearchService", "updateSearchesPublications END FAIL");
            }
        });
    }

    /**
     * Saves every item in one batch call on the trend DAO and returns the saved trends in input
     * order. If the batch throws SQLException, it returns null, which the callers check before
     * adding to trends.
     */
    public static List<Trend> createOrUpdateTrendsFromServerItems(final JSONArray trendsItems) {
        List<Trend> results = null;
        try {
                results = getTrendDAO().callBatchTasks(new Callable<ArrayList<Trend>>() {
                    @Override
                    public ArrayList<Trend> call() throws Exception {

                        ArrayList<Trend> listItem = new ArrayList<Trend>();
                            for (TrendServerItem trendServerItem : moveTrendsJSONToServerItem(trendsItems)) {
                                Trend item = null;
                                // Looking up by tag first makes the tag the identity of a trend,
                                // so a trend the server sends again updates its row instead of
                                // adding a new one.
                                item = trendForTag(trendServerItem.getTag());
                                if (item == null) {
                                    item = new Trend();
                                }

                                item.setTag(trendServerItem.getTag());
                                item.setLink(trendServerItem.getLink());
                                item.setRelatedTags(trendServerItem.getRelatedTags());
                                item.setSnippet(trendServerItem.getSnippet());
                                item.setSource(trendServerItem.getSource());
                                item.setStartTime(trendServerItem.getStartDate());
                                item.setExpiredDate(trendServerItem.getExpiratedDate());
                                item.setArticleTitle(trendServerItem.getArticleTitle());
                                getTrendDAO().createOrUpdate(item);
                                listItem.add(item);
                            }

                        return listItem;
                    }
                });

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * An element that getJSONObject or the TrendServerItem constructor rejects with JSONException
     * is logged and skipped. For example, three elements where the second is not an object give
     * two items.
     */
    private static List<TrendServerItem> moveTrendsJSONToServerItem(JSONArray trendsItems) {
        List<TrendServerItem> serverItems = new ArrayList<TrendServerItem>();

        for (int index=0; index < trendsItems.length(); index++) {
            JSONObject object;
            TrendServerItem serverItem;
            try {
                object = trendsItems.getJSONObject(index);
                serverItem = new TrendServerItem(object);
                serverItems.add(serverItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return serverItems;
    }

    public static Trend trendForTag(String tag) {
        Trend trend = getTrendDAO().findTrendByTag(tag);
        return trend;
    }

    public static PublicationsTrendsJoin getPublicationsTrendsIfExist(Trend trend, Publication publication){
        PublicationsTrendsJoin pub = getPublicationsTrendsJoinDAO().getPublicationsTrends(publication,trend);
        return pub;
    }

    /**
     * Replaces both collections instead of clearing them, then indexes each trend under its
     * lowercased tag and each lowercased related tag. A keyword shared by two trends maps to the
     * trend processed last, while trendsKeywords keeps one entry per occurrence.
     */
    public static void  getKewordsFromTrends(){
        resultsKeywordTrend = new LinkedHashMap<String,Trend>();
        trendsKeywords = new ArrayList<String>();
        for(Trend item : trends) {
            resultsKeywordTrend.put(item.getTag().toLowerCase(), item);
            trendsKeywords.add(item.getTag().toLowerCase());
            String related = item.getRelatedTags();
            // Pieces are not trimmed and empty ones are skipped. For example, "Foot,,Tennis" adds
            // "foot" and "tennis", while "a, b" adds "a" and " b".
            for (String element : related.split(",")) {
                if(!element.equals("")) {
                    resultsKeywordTrend.put(element.toLowerCase(), item);
                    trendsKeywords.add(element.toLowerCase());
                }
            }
        }
    }

    /**
     * Must run after getKewordsFromTrends, because it sends the current trendsKeywords and the
     * later step resolves results through resultsKeywordTrend.
     */
    public  static void searchesPublicationsForTrend(final Context context,final boolean isNotified){
        SearchService.updateSearchesPublications(trendsKeywords, new GetSearchesPublicationsBlock() {
            @Override
            public void onSuccess(LinkedHashMap<String,List<Publication>> resultPublisher){
                // An empty result map ends the chain here: no links are saved, no notification is
                // sent, and nothing is marked notified.
                if(resultPublisher.size() > 0){
                    Log.e("PersistPublicationTrends","PersistPublicationTrends");
                    new LoadPublicationsTrends(context, isNotified).execute(resultPublisher);
                }

            }

            @Override
            public void onFail(Exception ex) {
                Log.e("onFail","Exception",ex);
                // On failure, the notification step still runs on trends already saved, but
                // without new publication links or recounted sizes.
                sendNotificationsForTrends(context, isNotified);
            }
        });
    }

    /**
     * Stores on each trend the number of publications linked to it. If queryForAll fails, the list
     * stays empty and no trend is updated.
     */
    private static void loadTrends(){
        List<Trend> listTrends = new ArrayList<Trend>();
        try {
            listTrends = getTrendDAO().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        for (Trend f : listTrends){
            List<Publication> pub = getPublicationsTrendsJoinDAO().getPublicationsByTrend(f);

            f.setSizePublication(pub.size());
            try {
                getTrendDAO().createOrUpdate(f);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one alert from the trends and publication links that the DAOs report as new, then
     * marks both as notified. This happens even when no alert is posted, so with isNotified false
     * those items are never announced later.
     */
    private static void sendNotificationsForTrends(Context context, boolean isNotified) {
        List<Publication> newPublications =
                getPublicationsTrendsJoinDAO().getNewPublications();
        List<Trend> newTrends = getTrendDAO().getNewTrends();

        String msg = "";
        if (newTrends.size() > 0) {
            String tagTrends = "";
            for(Trend item : newTrends){
                tagTrends = tagTrends + item.getTag() + ", ";
            }

            // Each tag is followed by ", ". For new trends "A" and "B" with no new publication,
            // the text is the prefix, "A, B, " and then " du nouveau".
            msg = "Flash\u00a0: "+tagTrends;
            if (newPublications.size() > 0) {
                Publication pub = newPublications.get(0);
                msg = msg + " du nouveau dans "+ pub.getTitle().getName() + " et autres.";
            }else{
                msg = msg + " du nouveau";
            }
            // The count passed on is the number of new trends, not of new publications.
            if (newTrends.size() > 0 && isNotified) {
                Intent notificationIntent = new Intent(context, MainActivity.class);
                notificationIntent.putExtra("NotificationAlertReceive", 2);
                com.pelrilin.zeens.utils.CommonCode.sendAlertNotification(newTrends.size(), msg,
                        notificationIntent, context);
            }
        }
        getPublicationsTrendsJoinDAO().setTrendsNotified();
        getTrendDAO().setTrendsNotified();
    }

    private static void cleandata(){
        List<Trend> listTrends = new ArrayList<Trend>();
        try {
            listTrends = getTrendDAO().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        for (Trend f : listTrends){
            List<Publication> pub = getPublicationsTrendsJoinDAO().getPublicationsByTrend(f);

            f.setSizePublication(pub.size());
            try {
                getTrendDAO().createOrUpdate(f);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the parse and save steps off the main thread. The next step is started from
     * onPostExecute, so it begins on the main thread after the save finishes.
     */
    private static class  LoadTrends extends AsyncTask<JSONArray,Integer,Void> {
        Context context;
        boolean isNotified = false;

        public LoadTrends(Context context, boolean isNotified){
            this.context = context;
            this.isNotified = isNotified;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected Void doInBackground(JSONArray... params) {
            JSONArray trendsItems = params[0];
            List<Trend> listTrends = new ArrayList<Trend>();
            // Reset before parsing so a failed or empty response leaves no trends from the
            // previous run.
            trends = new ArrayList<Trend>();
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();

            // Only the first two elements of the response are read, each expected to hold a
            // "trendsList" array. A JSONException on the first element stops the second from being
            // read.
            if(trendsItems != null && trendsItems.length() > 0) {
                try {
                    jsonObject = trendsItems.getJSONObject(0);
                    jsonArray = jsonObject.getJSONArray("trendsList");

                    listTrends = createOrUpdateTrendsFromServerItems(jsonArray);
                    if (listTrends != null) {
                        trends.addAll(listTrends);
                    }

                    if(trendsItems != null && trendsItems.length() > 1) {
                        jsonObject = trendsItems.getJSONObject(1);
                        jsonArray = jsonObject.getJSONArray("trendsList");

                        listTrends = createOrUpdateTrendsFromServerItems(jsonArray);
                        if (listTrends != null) {
                            trends.addAll(listTrends);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Runs even when the response was empty, so the keyword search that follows may then
            // have no keywords.
            getKewordsFromTrends();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Starts the search even if no trend was saved; the search then gets whatever keyword
            // list getKewordsFromTrends built.
            searchesPublicationsForTrend(context, isNotified);
        }
    }

    /**
     * Turns each keyword's search results into publication–trend links, then recounts and
     * notifies, all on the background thread.
     */
    private static class LoadPublicationsTrends extends AsyncTask<LinkedHashMap<String,List<Publication>>,Integer,Void> {
        Context context;
        boolean isNotified = false;

        public LoadPublicationsTrends(Context context, boolean isNotified){
            this.context = context;
            this.isNotified = isNotified;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected Void doInBackground(LinkedHashMap<String, List<Publication>>[] params) {
            LinkedHashMap<String,List<Publication>> result = params[0];

            for (Map.Entry<String, List<Publication>> entry : result.entrySet()) {
                String key = entry.getKey();
                List<Publication> listPublication = entry.getValue();
                // Result keys are matched against the lowercased index, so any key not found there
                // is ignored.
                Trend trend = resultsKeywordTrend.get(key);
                if(trend != null){
                    // At most the first 10 publications per keyword are linked; for example, 25
                    // results give 10 links.
                    if(listPublication.size() > 10){
                        listPublication = listPublication.subList(0,10);
                    }
                    for (Publication pub : listPublication){
                        PublicationsTrendsJoin existPubTre = getPublicationsTrendsIfExist(trend,pub);
                        // Only links created here are flagged new. An existing link keeps its
                        // earlier flag, so a publication already tied to this trend is not
                        // announced again.
                        if(existPubTre == null) {
                            existPubTre = new PublicationsTrendsJoin();
                            existPubTre.setIsNew(true);
                        }
                        existPubTre.setPublication(pub);
                        existPubTre.setTrend(trend);

                        try {
                            getPublicationsTrendsJoinDAO().createOrUpdate(existPubTre);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Recounting must come before notifying so the stored sizes include the links just
            // saved.
            loadTrends();
            sendNotificationsForTrends(context,isNotified);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {


        }
    }
}
