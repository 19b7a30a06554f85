/*
 * Fetches trends in the background at a user-chosen interval stored as "trendsNotification" in
 * "config". checkNotificationManager turns that mode into the static period before scheduling and
 * checks it again on each run. When the mode's period differs, the run stops and restarts the
 * service so a new timer uses it. A fetch happens only when at least one period has passed since
 * "lastDateNotification", which guards against early runs after a restart.
 */
package com.pelrilin.zeens.services.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.pelrilin.zeens.services.TrendsService;
import com.pelrilin.zeens.utils.CommonCode;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceGetTrends extends Service {


    Intent msgIntent;
    private SharedPreferences sharedpreferences;
    private SharedPreferences.Editor editor;
    static long firstStart;
    static long timer;

    /**
     * 3,600,000 ms.
     */
    public static final long HOUR = 3600*1000; // in milli-seconds.

    /**
     * The 14,400 s default is replaced by checkNotificationManager in onStart.
     */
    public ServiceGetTrends() {
        timer = 14400;
        firstStart = 25;
    }

    /**
     * Set only by a non-starting check, when the stored mode asks for a different period than the
     * current one.
     */
    boolean changed = false;

    private Timer currentTimer;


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
    public void onStart(final Intent intent, final int startId) {
        // starting is true, so this only sets the period and never flags a change.
        checkNotificationManager(true);
        if (CommonCode.isOnline(getApplicationContext())) {

            final Timer mTimer = new Timer();
            if (currentTimer != null) {
                currentTimer.cancel();
            }
            // Keeps a reference so onDestroy and the next onStart can cancel this timer.
            currentTimer = mTimer;

            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        checkNotificationManager(false);
                        sharedpreferences = getSharedPreferences("config", Context.MODE_PRIVATE);
                        editor = sharedpreferences.edit();
                        // The restart cancels this timer, stops the service (onDestroy cancels
                        // currentTimer), then starts it again so onStart schedules with the new
                        // period. The rest of this run still continues afterwards.
                        if (changed){
                            mTimer.cancel();
                            mTimer.purge();

                            Intent test = new Intent(getApplicationContext(), ServiceGetTrends.class);
                            getApplicationContext().stopService(test);
                            getApplicationContext().startService(test);
                            changed = false;
                        }
                        int notificationMode = sharedpreferences.getInt("trendsNotification", 1);
                        long lastDate;
                        lastDate= sharedpreferences.getLong("lastDateNotification",126256000000L);
                        Date lastNotification = new Date(lastDate);

                        // timer / 3600 is integer hours: mode 2 gives 86,400 / 3,600 = 24, so a
                        // fetch needs 24 h since the last stored time.
                        if (new Date().after(new Date(lastNotification.getTime() + (timer / 3600)*HOUR))){

                            // The time is stored before fetching, so a failed fetch still waits a
                            // full period.
                            editor.putLong("lastDateNotification", new Date().getTime());
                            editor.commit();

                            // Modes 0, 1 and 2 fetch with true, and only mode 3 passes false;
                            // modes 0 and 3 share the 2-hour period.
                            if (notificationMode != 3){
                                TrendsService.getTrends(getApplicationContext(), true);
                            } else {
                                TrendsService.getTrends(getApplicationContext(), false);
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
        if (currentTimer != null) {
            currentTimer.cancel();
            currentTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Maps the stored mode to a period in seconds. Any other value leaves timer unchanged and
     * never sets changed.
     */
    public void checkNotificationManager (boolean starting) {
        sharedpreferences = getSharedPreferences("config", Context.MODE_PRIVATE);
        int notificationMode = sharedpreferences.getInt("trendsNotification", 1);
        switch (notificationMode){
            case 0: // EVERY 2 HOURS
                if (!starting && timer != 2 * 3600) {changed = true;}
                timer = 2 * 3600;
                break;
            case 1: // EVERY 4 HOURS
                if (!starting && timer != 4 * 3600) {changed = true;}
                timer = 4 * 3600;
                break;
            case 2: // EVERY 24 HOURS
                if (!starting && timer != 24 * 3600) {changed = true;}
                timer = 24 * 3600;
                break;
            case 3: // EVERY 2 HOURS
                if (!starting && timer != 2 * 3600) {changed = true;}
                timer = 2 * 3600;
                break;
        }
    }

}
