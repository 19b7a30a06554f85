/*
 * Forwards each received broadcast to PushNotificationsIntentService under a wake lock, so the
 * device stays awake until that service has handled it.
 */
package com.pelrilin.zeens.pushnotifications;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class PushNotificationsBroadcastReceiver extends WakefulBroadcastReceiver  {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.w("PushNotification", "receiveBroadcast");

        Intent intentService = intent.setComponent(new ComponentName(context.getPackageName(), PushNotificationsIntentService.class.getName()));
        // The wake lock taken here is released only when the service calls completeWakefulIntent.
        startWakefulService(context, intentService);
        setResultCode(Activity.RESULT_OK);
    }
}
