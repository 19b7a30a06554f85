/*
 * Builds server base URLs from the "host" value in the private "config" preferences, and falls
 * back to a built-in default when that value is empty. It also sizes a layout width from the
 * screen width. The user and content URLs come from the same host by substituting its "m2s"
 * segment. The API path getters return fixed suffixes to append to a base URL. Each URL getter
 * reads the preferences on every call, so ContextManager must already hold a context.
 */
package com.pelrilin.zeens.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.view.Display;

import com.pelrilin.zeens.helpers.ContextManager;

public class AppConfig {

    public String getENDPOINT_SERVER() {

        SharedPreferences preferences = ContextManager.getInstance().getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        String url = preferences.getString("host", "");
        if (!url.isEmpty())
            return url;
        else
            return "https://m2s.kiosk.example";
    }

    public String getENDPOINT_SERVER_V1() {
        return "/api/v1/";
    }

    public String getENDPOINT_SERVER_V3() {
        return "/api/v4/";
    }

    public String getENDPOINT_SERVER_V3_OLD() {
        return "/api/v3/";
    }

    public String getUserENDPOINT_SERVER() {
        SharedPreferences preferences = ContextManager.getInstance().getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        String url = preferences.getString("host", "");
        // String.replace swaps every "m2s" occurrence, so a host starting with m2s gets users in
        // its place, while a stored host without "m2s" comes back unchanged.
        if (!url.isEmpty())
            return url.replace("m2s", "users");
        else return "https://m2s.kiosk.example".replace("m2s", "users");
    }

    public String getContentENDPOINT_SERVER() {

        SharedPreferences preferences  = ContextManager.getInstance().getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        String url = preferences.getString("host", "");
        if (!url.isEmpty())
            return url.replace("m2s", "content");
        else
            return "https://m2s.kiosk.example".replace("m2s", "content");
    }


    /**
     * Returns the screen width in pixels, except that any screen wider than 414 dp gets 1.7 times
     * 414 dp instead. For example, at density 2 the limit is 828 px, so a 1080 px screen yields
     * (int)1407.6 = 1407 and a 720 px screen yields 720.
     */
    public static int screenAdapterWidth(Activity activity) {

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);

        float density = activity.getResources().getDisplayMetrics().density;
        float minWidth = screenAdapterMinWidth() * density;
        float newWidth = screenSize.x;
        if (newWidth > minWidth) {
            newWidth = minWidth * screenAdapterScaleWidth();
        }
        return (int)newWidth;
    }

    private static float screenAdapterMinWidth(){
        return 414.0f;
    }

    private static float screenAdapterScaleWidth(){
        return 1.7f;
    }
}
