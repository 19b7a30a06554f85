/*
 * Prepares each test run's app process. onCreate first clears static state left by an earlier run
 * in the same JVM. It then starts the in-process stub server on a free port and writes the
 * server's URL to the config preferences before the real application start-up runs and reads them.
 * The server stays in a static field so tests can build request URLs from it.
 */
package com.pelrilin.zeens;

import android.content.Context;

import com.pelrilin.zeens.app.application.TransverseApplication;
import com.pelrilin.zeens.app.application.ZeensApplication;

import stubserver.StubServer;

/**
 * The app's own Application for tests: before it starts, it starts stubs/server in-process and
 * points the app's own setting (SharedPreferences "config", key "host") at it.
 */
public class StubbedApplication extends ZeensApplication {

    public static StubServer server;

    @Override
    public void onCreate() {
        resetStatics();
        try {
            // Port 0 lets the system pick a free port; the URL is read back from the server
            // afterwards.
            server = StubServer.start(0);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // commit writes synchronously, so the host is stored before super.onCreate runs.
        getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("host", server.url()).commit();
        super.onCreate();
    }

    /** Each test starts the app anew in the same JVM: the singletons of the last run go. */
    private static void resetStatics() {
        set("com.squareup.picasso.Picasso", "singleton", null);
        set("android.support.v4.content.LocalBroadcastManager", "mInstance", null); // the last run's receivers
        set("com.pelrilin.zeens.helpers.SharedPreferencesHelper", "sharedPreferencesHelper", null);
        set("com.pelrilin.zeens.helpers.UserIdentifierHelper", "sharedUserIdentifierHelper", null);
        set("com.pelrilin.zeens.helpers.AppInformationHelper", "sharedHelper", null);
        set("com.pelrilin.zeens.helpers.DatabaseManager", "dbManager", null);
        set("com.pelrilin.zeens.helpers.CoverDownloaderHelper", "imageDownloaderHelper", null);
        set("com.pelrilin.zeens.helpers.ImageDownloaderHelper", "imageDownloaderHelper", null);
        set("com.pelrilin.zeens.utils.SessionObject", "INSTANCE", null);
        set("com.pelrilin.zeens.services.OffersService", "sharedpreferences", null);
        set("com.pelrilin.zeens.services.UserPreferencesService", "alreadyLoaded", 0);
        set("com.pelrilin.zeens.app.activities.MainActivity", "firstLaunch", true);
        set("com.pelrilin.zeens.app.activities.MainActivity", "alredyLunched", false);
        set("com.pelrilin.zeens.app.activities.SplashActivity", "ANIMATION_FINISHED", false);
        set("com.pelrilin.zeens.app.activities.SplashActivity", "WS_FINISHED", false);
        // Destroyed so the app's start-up can initialise the image loader again with this run's
        // context.
        if (com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
        TransverseApplication state = TransverseApplication.getInstance();
        // Set back to undefined, so a wait for the ready state sees this run's start and not the
        // last one's.
        state.setApplicationState(TransverseApplication.ApplicationState.ApplicationStateUndefined);
        state.setNeedDisplayCampaign(false);
        state.setPopUpCampaignIsAlreadyDisplayed(false);
    }

    private static void set(String type, String field, Object value) {
        try {
            // Only static fields can be set, since null is passed as the instance; a renamed class
            // or field fails the start with IllegalStateException.
            java.lang.reflect.Field f = Class.forName(type).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
