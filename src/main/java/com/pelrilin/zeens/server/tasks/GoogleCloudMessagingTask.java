package com.pelrilin.zeens.server.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pelrilin.zeens.BuildConfig;
import com.pelrilin.zeens.helpers.PushNotificationsHelper;

import java.io.IOException;

/**
 * Registers the device on GCM in the background and hands the registration id to the backend.
 * PushNotificationsHelper stores the id once the backend has accepted it, so a failure at either
 * step leaves nothing stored and the next launch tries again.
 */
public class GoogleCloudMessagingTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "GoogleCloudMessaging";

    private Context context;

    public GoogleCloudMessagingTask(Activity activity) {
        // The application context outlives the activity that started the registration.
        this.context = activity.getApplicationContext();
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            return GoogleCloudMessaging.getInstance(context).register(BuildConfig.GCM_SENDER_ID);
        } catch (IOException e) {
            Log.d(TAG, "Registration failed: " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(String registrationId) {
        super.onPostExecute(registrationId);
        if (registrationId != null) {
            Log.i(TAG, "Device registered");
            PushNotificationsHelper.sendRegistrationIdToBackend(context, registrationId);
        }
    }
}
