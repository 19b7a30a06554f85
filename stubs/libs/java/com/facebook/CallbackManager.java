/*
 * Stand-in for com.facebook.CallbackManager of the Facebook Android SDK (sign-in client not part
 * of this build): receives the activity results meant for the SDK.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    /** True when the result was the SDK's own. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
