/*
 * Periodically asks the server for new issues of the user's favorite titles, stores them, raises
 * the launcher badge and optionally posts one notification that names the titles. onStart
 * schedules the work only when the device is online: first after 45 s, then every 14,200 s (about
 * 3 h 57 min). The "badge" counter kept here grows by the size of each non-empty result and is
 * shown added to the "badgeAlert" counter that ServiceAlertNotification writes.
 */
package com.pelrilin.zeens.services.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.pelrilin.zeens.app.activities.MainActivity;
import com.pelrilin.zeens.data.bean.FavoriteTitle;
import com.pelrilin.zeens.data.bean.PublicationTitle;
import com.pelrilin.zeens.data.bean.PublicationsFlow;
import com.pelrilin.zeens.helpers.DatabaseManager;
import com.pelrilin.zeens.listeners.blocks.webservices.GetPublicationsWebServiceBlock;
import com.pelrilin.zeens.server.webservices.PublicationsWebServices;
import com.pelrilin.zeens.services.PublicationsService;
import com.pelrilin.zeens.utils.CommonCode;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;

public class ServiceFavoriteNotification extends Service {


    Intent msgIntent;
    Timer mTimer;

    public final String LOG_PACKAGE_NAME = getClass().getPackage().getName();
    public final String LOG_CLASS_NAME = getClass().getSimpleName();
    /**
     * Both are in seconds; scheduling multiplies them by 1000. Being static, they are shared by
     * every instance.
     */
    static long firstStart;
    static long timer;

    public ServiceFavoriteNotification() {
        timer = 14200;
        firstStart = 45;
    }

    /**
     * The service can only be started; binding always throws.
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
        // Offline at start means no new schedule, and any existing timer keeps running.
        if (CommonCode.isOnline(getApplicationContext())) {

            // Any previous Timer is cancelled before a new one is created per onStart.
            if (mTimer != null)
                mTimer.cancel();
            mTimer = new Timer();


            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        PublicationsWebServices.getPublicationForAllFavoriteTitle(new GetPublicationsWebServiceBlock() {
                            @Override
                            public void onSuccess(JSONArray response) {
                                PublicationsService ps = new PublicationsService();
                                // The size of this list is the count used for both the badge
                                // increment and the notification.
                                List<FavoriteTitle> folios = ps.createOrUpdatePublicationsFromServerItemsAndStartNotification(response, PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeNone);
                                if (folios != null && folios.size() > 0) {
                                    String notifText = "";

                                    // One title gets the singular wording, several get the plural.
                                    // For example, titles A and B give "Nouveau numéro de A, B, "
                                    // with the trailing separator kept.
                                    if (folios.size() == 1)
                                        notifText += "Sortie du nouveau num\u00e9ro de ";
                                    else
                                        notifText += "Nouveau num\u00e9ro de ";
                                    for (FavoriteTitle favoriteTitle : folios) {

                                        PublicationTitle pubTitle = DatabaseManager.getDbManager().getDbHelper().getPublicationTitleDao().findTitleForId(favoriteTitle.getTitleId());
                                        // Titles whose stored name is missing are left out of the
                                        // text but still counted.
                                        if (pubTitle != null && pubTitle.getName() != null)
                                            notifText += pubTitle.getName() + ", ";


                                    }

                                    SharedPreferences sharedpreferences = getSharedPreferences("notifpreferences", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedpreferences.edit();
                                    SharedPreferences sharedpreferences2 = getSharedPreferences("config", Context.MODE_PRIVATE);
                                    // The counter is never reset here, so it accumulates across
                                    // runs: a stored 3 plus 2 new titles becomes 5.
                                    int badge = sharedpreferences.getInt("badge", 0);
                                    badge = badge + folios.size();
                                    editor.putInt("badge", badge);
                                    editor.commit();
                                    int badge2 = sharedpreferences.getInt("badgeAlert", 0);

                                    ShortcutBadger.with(getApplicationContext()).count(badge2 + badge);

                                    // Defaults to enabled; the badge is raised even when this
                                    // setting is off.
                                    boolean isNotificationFound = sharedpreferences2.getBoolean("Parution de vos favoris", true);

                                        if (isNotificationFound) {

                                            Intent intent = new Intent(getApplication(), MainActivity.class);
                                            // The value 1 under this key marks a favorites
                                            // notification for MainActivity.
                                            intent.putExtra("NotificationReceive", 1);
                                            CommonCode.sendFavoriteNotification(folios.size(), notifText, intent, getApplicationContext());
                                        }
                                }
                            }

                            @Override
                            public void onFail(Exception e) {
                                Log.e("eee", " " + e.getMessage());

                            }
                        });
                    } catch (Exception e) {
                    }

                }
            }, firstStart * 1000, timer * 1000);


        }

    }

    @Override
    public void onDestroy() {
        // The timer is cancelled but not nulled; a later onStart cancels it again, which Timer
        // allows.
        if (mTimer != null)
            mTimer.cancel();
        super.onDestroy();
    }







}
