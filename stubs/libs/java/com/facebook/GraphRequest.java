/*
 * Stand-in for com.facebook.GraphRequest of the Facebook Android SDK (sign-in client not part of
 * this build). There is no Graph service here: executeAsync sends nothing and the callback is
 * never called.
 */
package com.facebook;

import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    /** A request for the signed-in user's profile. */
    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        Log.w("GraphRequest", "no Graph service, /me not requested for user " + accessToken.getUserId() + " " + parameters);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
