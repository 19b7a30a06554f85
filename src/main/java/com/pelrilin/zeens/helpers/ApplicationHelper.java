package com.pelrilin.zeens.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class ApplicationHelper {

    /**
     * The versionCode of the installed package, compared with the one saved beside the push
     * registration id.
     */
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always installed.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Opens the URL outside the app, in the browser or the app that handles it.
     */
    public static void openExternalUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens the dialer with the number filled in; the user places the call, so no CALL_PHONE
     * permission is needed.
     */
    public static void launchPhoneCall(Activity activity, String phoneNumber) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }
}
