/*
 * Stand-in for com.google.android.gms.analytics.GoogleAnalytics of Play services analytics (not
 * served by any registry): hands out trackers that keep their hits in memory, sending nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    /** configResId names the tracker's XML configuration, which a tracker that sends nothing does not need. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
