/*
 * Stand-in for com.facebook.appevents.AppEventsLogger of the Facebook Android SDK (sign-in client
 * not part of this build): activating the app only keeps it; no event is sent.
 */
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
    private static Application activatedApplication;

    public static synchronized void activateApp(Application application) {
        activatedApplication = application;
    }
}
