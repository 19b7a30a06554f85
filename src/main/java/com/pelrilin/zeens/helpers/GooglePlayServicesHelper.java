/*
 * Reports whether Google Play services are usable and, if asked, shows a recovery dialog or an
 * app-specific "unavailable" message.
 */
package com.pelrilin.zeens.helpers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GooglePlayServicesHelper
{
    /**
     * Request code passed to the error dialog, so the activity's result can be matched to it.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public static boolean checkGooglePlayService(Context context, boolean shouldDisplayModalIfError)
    {
        // A null context is never passed to the service check. It gets the fixed code 13, which is
        // not SUCCESS, so the method returns false.
        int resultCode = context != null ? GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) : 13;

        if (resultCode == ConnectionResult.SUCCESS)
        {
            return true;
        }
        else
        {
            Log.d("GooglePlayServicesHelper", "Launch, cannot register PushNotification because GooglePlayServices is missing");

            if (shouldDisplayModalIfError)
            {
                if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
                {
                    // When a modal is requested, the context must be an Activity; any other
                    // Context makes this cast throw ClassCastException.
                    GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) context, PLAY_SERVICES_RESOLUTION_REQUEST).show();
                }
                else
                {
                    DisplayHelper.displayGooglePlayServicesUnavailable((Activity) context);
                }
            }

            return false;
        }
    }

}
