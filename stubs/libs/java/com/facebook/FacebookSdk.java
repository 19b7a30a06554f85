/*
 * Stand-in for com.facebook.FacebookSdk of the Facebook Android SDK, the client of a sign-in
 * service that is not part of this build: initialising keeps the context; the SDK's activity
 * request codes are a block of REQUEST_CODE_COUNT codes from REQUEST_CODE_BASE.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static final int REQUEST_CODE_BASE = 0xFB00;
    public static final int REQUEST_CODE_COUNT = 100;

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static boolean isFacebookRequestCode(int requestCode) {
        return requestCode >= REQUEST_CODE_BASE && requestCode < REQUEST_CODE_BASE + REQUEST_CODE_COUNT;
    }
}
