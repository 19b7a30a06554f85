/*
 * Polls the server in the background for publications matching the user's saved search alerts,
 * then shows one summary notification and updates the launcher badge. The service works only when
 * started. onStart schedules a TimerTask only if the device is online. The first run comes 30 s
 * later, then every 15,000 s (about 4 h 10 min). Each run refreshes the keyword list, clears the
 * daily "new" flags, and sends the keywords to the web service; the response callback stores the
 * results and builds the notification. The badge total combines this service's "badgeAlert" with
 * the "badge" count that ServiceFavoriteNotification keeps in the same "notifpreferences" file.
 */
package com.pelrilin.zeens.services.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.pelrilin.zeens.app.activities.MainActivity;
import com.pelrilin.zeens.data.bean.FavoriteSearchItem;
import com.pelrilin.zeens.data.bean.PublicationTitle;
import com.pelrilin.zeens.data.bean.PublicationsFlow;
import com.pelrilin.zeens.helpers.DatabaseManager;
import com.pelrilin.zeens.listeners.blocks.webservices.GetAlertPublicationsWebServiceBlock;
import com.pelrilin.zeens.server.webservices.SearchWebServices;
import com.pelrilin.zeens.services.CatalogFavoritesService;
import com.pelrilin.zeens.services.PublicationsService;
import com.pelrilin.zeens.utils.CommonCode;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceAlertNotification extends Service {


    Intent msgIntent;

    public final String LOG_PACKAGE_NAME = getClass().getPackage().getName();
    public final String LOG_CLASS_NAME = getClass().getSimpleName();
    /**
     * Both values are in seconds and are multiplied by 1000 when scheduling; being static, they
     * are shared by every instance of this class.
     */
    static long firstStart;
    static long timer;
    /**
     * Rebuilt by updateKeywords on each run. The same field is passed to the request and read
     * again by the response handler to look up each keyword's entry.
     */
    private List<String> alertesKeywords = new ArrayList<>();
    private Timer mTimer;

    public ServiceAlertNotification() {
        timer = 15000;
        firstStart = 30;
    }

    /**
     * Any bind request ends in this exception, so the service supports only being started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // When offline, nothing is scheduled and any timer from an earlier start keeps running.
        if (CommonCode.isOnline(getApplicationContext())) {

            // A new Timer is created on every onStart; the previous one is cancelled first so only
            // one polling thread runs.
            if (mTimer != null)
                mTimer.cancel();
            mTimer = new Timer();


            // Timer.schedule with a period runs at fixed delay: for example, a 30,000 ms initial
            // delay, then 15,000,000 ms between runs.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        updateKeywords();
                        // Runs before the request, so the once-a-day clearing of "isnew" flags
                        // happens before this run's results are stored.
                        resetNotificationsAlert();
                        SearchWebServices.getAlertSearchesPublications(alertesKeywords, new GetAlertPublicationsWebServiceBlock() {
                            @Override
                            public void onSuccess(JSONObject response) {

                                Log.i("SearchService", "updateSearchesPublications END SUCESS");
                                // A null response stores nothing, changes no badge and posts no
                                // notification.
                                if (response == null)
                                    return;


                                Map<String, List<PublicationTitle>> searchesMap = new LinkedHashMap<String, List<PublicationTitle>>();

                                try {

                                    // Every keyword gets a map entry, even one missing from the
                                    // response. The map is keyed by the original keyword, so
                                    // duplicate keywords overwrite each other and are counted once
                                    // in nbTotal.
                                    for (String keyword : alertesKeywords) {

                                        JSONArray dataItems = new JSONArray();
                                        // optJSONObject returns null when the keyword is absent,
                                        // so that keyword gets an empty list.
                                        JSONObject data = response.optJSONObject(keyword.toLowerCase());
                                        if (data != null) {

                                            // getJSONArray throws if the key is absent, which
                                            // aborts the loop for all keywords; the catch below
                                            // then skips the notification entirely.
                                            JSONArray itemsByLabel = data.getJSONArray("itemsByLabel");
                                            for (int i = 0; i < itemsByLabel.length(); i++)
                                                dataItems.put(itemsByLabel.get(i));

                                            JSONArray itemsByTopic = data.getJSONArray("itemsByTopic");
                                            for (int i = 0; i < itemsByTopic.length(); i++)
                                                dataItems.put(itemsByTopic.get(i));
                                        }

                                        PublicationsService ps = new PublicationsService();
                                        // Label matches and topic matches are merged into one
                                        // array before they are stored, so the returned list
                                        // covers both.
                                        List<PublicationTitle> titles = ps.createOrUpdatePublicationsFromServerItemsAndStartNotificationAlert(dataItems, PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeNone);
                                        searchesMap.put(keyword, titles);

                                    }

                                    if (searchesMap.size() > 0) {

                                        String notif = "";
                                        int nbTotal = 0;
                                        for (Map.Entry<String, List<PublicationTitle>> entry : searchesMap.entrySet()) {

                                            // Only the first non-empty list contributes a name. If
                                            // its lookup yields no name, notif stays empty and the
                                            // next non-empty entry is tried.
                                            if (entry.getValue().size() > 0 && notif.length() == 0) {

                                                PublicationTitle tmp = DatabaseManager.getDbManager().getDbHelper().getPublicationTitleDao().findTitleForId(entry.getValue().get(0).getId());
                                                if (tmp != null && tmp.getName() != null)
                                                    notif += (tmp.getName() + " ");
                                            }
                                            // Example: keyword lists of sizes 3, 0 and 1 give
                                            // nbTotal 4, so the text reads "Mes alertes : Name  et
                                            // 3 autres." with one title named.
                                            nbTotal += entry.getValue().size();
                                        }
                                        notif = "Mes alertes\u00a0: " + notif;
                                        if (nbTotal > 2)
                                            notif += " et " + (nbTotal - 1) + " autres.";
                                        else if (nbTotal == 2)
                                            notif += " et un autre.";


                                        // With no matching titles, the badge and the notification
                                        // are both left untouched.
                                        if (nbTotal > 0) {
                                            SharedPreferences sharedpreferences = getSharedPreferences("notifpreferences", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = sharedpreferences.edit();
                                            SharedPreferences sharedpreferences2 = getSharedPreferences("config", Context.MODE_PRIVATE);
                                            // The stored "badgeAlert" is read back by
                                            // ServiceFavoriteNotification, and each service shows
                                            // the sum of both counters.
                                            int badge = CommonCode.getNombreNotificationsAlert();
                                            editor.putInt("badgeAlert", badge);
                                            editor.commit();
                                            int badge2 = sharedpreferences.getInt("badge", 0);
                                            ShortcutBadger.with(getApplicationContext()).count(badge + badge2);


                                            // This user setting in "config" defaults to enabled;
                                            // the badge above is updated even when it is off.
                                            boolean isNotificationFound = sharedpreferences2.getBoolean("Parution concernant vos alertes", true);

                                            if (isNotificationFound) {

                                                Intent intent = new Intent(getApplication(), MainActivity.class);
                                                // The value 2 under this extra key lets MainActivity
                                                // tell an alert notification from a favorite one,
                                                // which uses "NotificationReceive" = 1.
                                                intent.putExtra("NotificationAlertReceive", 2);
                                                CommonCode.sendAlertNotification(nbTotal, notif, intent, getApplicationContext());
                                            }
                                        }


                                    }

                                } catch (JSONException e) {
                                    Log.i("SearchService", "updateSearchesPublications END FAIL");

                                }

                            }

                            @Override
                            public void onFail(Exception e) {
                                Log.i("SearchService", "updateSearchesPublications END FAIL");

                            }
                        });
                    } catch (Exception e) {
                        // Catches failures during keyword loading, the reset or the request call.
                        // An exception escaping a TimerTask would end the Timer's thread and stop
                        // all later runs.
                        Log.e("SearchService", "updateSearchesPublications END FAIL", e);
                    }

                }
            }, firstStart * 1000, timer * 1000);


        }

    }

    @Override
    public void onDestroy() {

        // Cancelling stops future runs; nulling keeps a later onStart from cancelling again.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    private void updateKeywords() {

        // A fresh list is assigned rather than clearing the old one, so a list already handed to
        // an earlier request is not emptied. The map built in the callback follows this list's
        // order, which decides whose title appears in the text.
        alertesKeywords = new ArrayList<>();

        List<FavoriteSearchItem> alerts = CatalogFavoritesService.getAllFavoriteSearchItemsOrderByName();
        for (FavoriteSearchItem alert : alerts)
            alertesKeywords.add(alert.getKeywords());
    }

    /**
     * Clears every title's "isnew" flag on the first call of each calendar day. A missing stored
     * date defaults to a value before today, so the first run always clears.
     */
    private void resetNotificationsAlert() {
        SharedPreferences sharedpreferences = getSharedPreferences("notifpreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        String dateDerniereMAJ = sharedpreferences.getString("dateDerniereMAJ", "2000-01-01");
        Date today = new Date();
        String dateFormat = CommonCode.getDateFormatter(today);
        // Formatting and reparsing gives a Date in the same form as the stored string, so the
        // comparison is between two values produced by getDateFromString.
        today = CommonCode.getDateFromString(dateFormat);
        Date dateOld = CommonCode.getDateFromString(dateDerniereMAJ);
        // Today's date is saved before the flags are cleared, so a SQLException still counts the
        // day as done.
        editor.putString("dateDerniereMAJ", dateFormat);
        editor.commit();

        if (today.after(dateOld)) {
            try {
                List<PublicationTitle> titles = DatabaseManager.getDbManager().getDbHelper().getPublicationTitleDao().queryForEq("isnew", true);

                for (PublicationTitle title : titles) {
                    title.setIsNew(false);
                    DatabaseManager.getDbManager().getDbHelper().getPublicationTitleDao().createOrUpdate(title);

                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }
    }

}
