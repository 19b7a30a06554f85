package com.pelrilin.zeens.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelrilin.zeens.app.activities.MainActivity;
import com.pelrilin.zeens.listeners.blocks.webservices.WebServiceBlock;
import com.pelrilin.zeens.server.tasks.GoogleCloudMessagingTask;
import com.pelrilin.zeens.server.webservices.TransverseWebServices;

import org.json.JSONObject;

public class PushNotificationsHelper {

    private static final String TAG = "PushNotifications";

    public static final String PROPERTY_REG_ID = "registration_id";

    private static final String PROPERTY_APP_VERSION = "appVersion";

    public static void registerDevice(boolean pushNotificationEnabled, Activity context) {
        // A null id means never registered or registered under another app version. Both cases
        // start a fresh registration.
        final String regid = getRegistrationId(context);

        if (regid == null) {
            // If there is no existing registration ID, create a new one
            new GoogleCloudMessagingTask(context).execute();
        }
        else {
            Log.i(TAG, "Already registered");
            // The known id is still sent again to the backend on every call.
            sendRegistrationIdToBackend(context, regid);
        }
    }

    /**
     * Gets the current registration ID for application on GCM service.
     *
     * @return registration ID, or null if there is no existing
     * registration ID or the app version changed.
     */
    public static String getRegistrationId(Context context)
    {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return null;
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = ApplicationHelper.getAppVersionCode(context);
        // The stored version defaults to Integer.MIN_VALUE, so an id saved without a version never
        // matches.
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return null;
        }
        return registrationId;
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private static SharedPreferences getGCMPreferences(Context context) {
        // Uses the preferences file named after MainActivity; other code reading the id must use
        // the same name.
        return context.getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    public static void sendRegistrationIdToBackend(final Context context, final String registrationId)
    {
        Log.i(TAG, "sendRegistrationIdToBackend");

        TransverseWebServices.setUserTokenPush(registrationId, new WebServiceBlock()
        {
            @Override
            public void onSuccess(JSONObject response)
            {
                // The id and version are stored only after the backend accepts the id. On failure
                // nothing is saved, so the next launch retries.
                storeRegistrationId(context, registrationId);
            }

            @Override
            public void onFail(Exception e)
            {
                Log.d(TAG, "Failed to send registration ID to backend");
            }
        });
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    public static void storeRegistrationId(Context context, String regId)
    {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = ApplicationHelper.getAppVersionCode(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit() writes synchronously, so the id is on disk before this returns.
        editor.commit();
    }
}
