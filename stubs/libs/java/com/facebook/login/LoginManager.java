/*
 * Stand-in for com.facebook.login.LoginManager of the Facebook Android SDK (sign-in client not
 * part of this build). The stand-in never holds a signed-in session, so logging out only notes it.
 */
package com.facebook.login;

import android.util.Log;

public class LoginManager {
    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void logOut() {
        Log.d("LoginManager", "logOut: no Facebook session held");
    }
}
