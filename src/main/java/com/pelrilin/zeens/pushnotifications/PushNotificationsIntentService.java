/*
 * Turns each push intent from the wakeful receiver into a status-bar notification, on
 * IntentService's worker thread. onHandleIntent reads the badge and message extras.
 * sendNotification builds a notification that opens MainActivity, and then the receiver's wake
 * lock is released. Every notification uses the same ID, so a new push replaces the previous one
 * and resetNotification can clear it.
 */
package com.pelrilin.zeens.pushnotifications;

import android.app.Activity;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.activities.MainActivity;

public class PushNotificationsIntentService extends IntentService {
    private static final String SERVICE_NAME = "PushNotificationsIntentService";

	/**
	 * Shared by notify and cancel, so at most one notification from this service is on screen at a
	 * time.
	 */
	public static final int NOTIFICATION_ID = 1;

	private static final String NOTIFICATION_DATA_KEY_BADGE = "badge";
	private static final String NOTIFICATION_DATA_KEY_MESSAGE = "message";

	/**
	 * The system creates the service through this no-argument constructor.
	 */
	public PushNotificationsIntentService(){
		super(SERVICE_NAME);
	}

	public PushNotificationsIntentService(String name){
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// GCM hands the push data as string extras; a push without a badge shows no count.
		String badge = intent.getStringExtra(NOTIFICATION_DATA_KEY_BADGE);
		// For example, a badge of "3" shows the count 3, while a missing badge becomes 0 and
		// sendNotification sets no count.
		sendNotification(badge != null ? Integer.parseInt(badge) : 0, intent.getStringExtra(NOTIFICATION_DATA_KEY_MESSAGE));
		// Releases the wake lock that startWakefulService took in the receiver; it runs only after
		// the notification has been posted.
		WakefulBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void sendNotification(int badgeNumber, String message) {
		NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("NotificationReceive", 1);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
						.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
						.setSmallIcon(R.drawable.ic_notification_zeens)
						.setContentTitle(getResources().getString(R.string.app_name))
						.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
						.setContentText(message);

		if(badgeNumber > 0){
			mBuilder.setNumber(badgeNumber);
		}
		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	/**
	 * Cancels the single notification posted by sendNotification.
	 */
	public static void resetNotification(Activity activity){
        NotificationManager mNotificationService  = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationService.cancel(NOTIFICATION_ID);
	}

}
