/*
 * Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging of Play services GCM (not served by
 * any registry) and for the push service behind it: register gives this install a registration id
 * for the sender ids, and deliver hands a push message to the app's receiver of
 * com.google.android.c2dm.intent.RECEIVE, as the service would.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GoogleCloudMessaging {
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private static GoogleCloudMessaging instance;
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) instance = new GoogleCloudMessaging(context.getApplicationContext());
        return instance;
    }

    /**
     * The id is a digest of the sender ids, the package and its install time, so it stays the same
     * for the life of an install and changes with a reinstall.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) throw new IOException("INVALID_SENDER");
        String packageName = context.getPackageName();
        try {
            long installed = context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime;
            StringBuilder seed = new StringBuilder(packageName).append('|').append(installed);
            for (String senderId : senderIds) seed.append('|').append(senderId);
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.toString().getBytes("UTF-8"));
            StringBuilder id = new StringBuilder();
            for (byte b : digest) id.append(String.format("%02x", b));
            return id.toString();
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            throw new IOException("SERVICE_NOT_AVAILABLE", e);
        }
    }

    /** Sends the push message data to the app, as an ordered broadcast (receivers may set a result). */
    public static void deliver(Context context, Bundle data) {
        Intent intent = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName()).putExtras(data);
        context.sendOrderedBroadcast(intent, null);
    }
}
