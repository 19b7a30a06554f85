/*
 * Stand-in for com.facebook.internal.CallbackManagerImpl of the Facebook Android SDK (sign-in
 * client not part of this build). The stand-in never starts a sign-in activity, so no activity
 * result is its own.
 */
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;

public class CallbackManagerImpl implements CallbackManager {
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Request codes of the SDK's activities, offsets in FacebookSdk's block. */
    public enum RequestCodeOffset {
        Login(0);

        private final int offset;

        RequestCodeOffset(int offset) {
            this.offset = offset;
        }

        public int toRequestCode() {
            return FacebookSdk.REQUEST_CODE_BASE + offset;
        }
    }
}
