/*
 * Periodically refreshes offers for the current location and posts a notification for one offer
 * not yet notified, opening MainActivity on that offer's publication. Work is scheduled only if
 * the device is online at start, first after 15 s and then every 14,400 s (4 h). Each run marks
 * the offer as notified in the database, so an offer is picked at most once.
 */
package com.pelrilin.zeens.services.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.activities.MainActivity;
import com.pelrilin.zeens.data.bean.Offer;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.helpers.DatabaseManager;
import com.pelrilin.zeens.services.OffersService;
import com.pelrilin.zeens.utils.CommonCode;
import com.pelrilin.zeens.utils.SessionObject;

import java.util.Timer;
import java.util.TimerTask;

public class ServiceGetOffers extends Service {


    Intent msgIntent;
    private SharedPreferences sharedpreferences;
    private Timer mTimer;

    /**
     * Seconds; multiplied by 1000 when scheduling.
     */
    static long firstStart;
    static long timer;

    public ServiceGetOffers() {
        timer = 14400;
        firstStart = 15;
    }


    /**
     * Binding always throws; only started use is supported.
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
        // When offline, nothing is scheduled and an earlier timer, if any, keeps running.
        if (CommonCode.isOnline(getApplicationContext())) {

            if (mTimer != null) {
                mTimer.cancel();
            }
            mTimer = new Timer();

            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // Preferences are read on every run, so a change to the "Offre exclusive"
                        // setting applies from the next run.
                        sharedpreferences = getSharedPreferences("config", Context.MODE_PRIVATE);

                        OffersService.getOffersForCurrentLocation(null, getApplicationContext(), null);
                        Offer offer = DatabaseManager.getDbManager().getDbHelper().getOfferDao().getOfferNotNotified();
                        boolean isNotificationFound = sharedpreferences.getBoolean("Offre exclusive", true);
                        // With notifications off, the offer stays un-notified and can still be
                        // picked on a later run once the setting is enabled.
                        if (offer != null && isNotificationFound) {
                            offer.setIsNotified(true);
                            // The offer is saved as notified before its publication is loaded and
                            // before the text check, so any later failure or skipped notification
                            // in this run does not make it eligible again.
                            DatabaseManager.getDbManager().getDbHelper().getOfferDao().createOrUpdate(offer);
                            Publication pub = DatabaseManager.getDbManager().getDbHelper().getPublicationDao().queryForId(offer.getIssue().getId());


                            Intent intent = new Intent(getApplication(), MainActivity.class);
                            // Brings an existing MainActivity to the top instead of stacking a new
                            // one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra(getApplicationContext().getString(R.string.activity_publication_detail_base_title_id), pub.getTitle().getId());
                            intent.putExtra(getApplicationContext().getString(R.string.activity_publication_detail_base_publication_id), pub.getPublicationId());
                            intent.putExtra(getApplicationContext().getString(R.string.activity_publication_detail_base_started_from_notification), true);

                            // The session receives the same issue and title ids that the intent
                            // carries.
                            SessionObject.getInstance().setIssueid(pub.getPublicationId());
                            SessionObject.getInstance().setTitleId(pub.getTitle().getId());

                            // Text of two characters or fewer posts nothing, although the offer
                            // has already been marked notified.
                            if (offer.getNotification() != null && offer.getNotification() != "" && offer.getNotification().length() > 2) {
                                CommonCode.sendNotification(1, offer.getNotification(), intent, getApplication(), (int) offer.getOfferId());


                            }
                        }
                    } catch (Exception e) {
                    }

                }
            }, firstStart * 1000, timer * 1000);


        }

    }

    @Override
    public void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }


}
