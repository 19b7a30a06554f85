/*
 * Wraps LocalBroadcastManager so every in-app event travels on one intent action, with an int type
 * code and an optional string label as extras. Senders call broadcast. Receivers register through
 * registerLocalBroadcast, read the code with getBroadcastTypeFromIntent and branch on the
 * constants below. Each call gets the manager from the Application held by ContextManager, so that
 * Application must be set before any method here runs.
 */
package com.pelrilin.zeens.helpers;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/*
* use BroadcastHelper.broadcast(BroadcastHelper.BROADCAST_TRANSVERSE_TYPE_CLOSE_ACTIVITIES);
* in order to broadcast an event
* add a broadcastReceiver and register it
*
* know broadcast with broadcast code, see list in class
* */

public class BroadcastHelper {

    /**
     * All events share this single action, so every registered receiver gets every type and must
     * filter on the type extra.
     */
    private final static String BROADCAST_INTENT_NAME = "com.pelrilin.zeens.LOCAL_BROADCAST";
    private static final String BROADCAST_INTENT_EXTRA_TYPE = "broadcastType";
    private static final String BROADCAST_INTENT_EXTRA_MESSAGE_LABEL = "messageLabel";

    // Known broadcast types
    public static final int BROADCAST_TRANSVERSE_TYPE_EMPTY = -1;

    /**
     * Type codes are plain ints carried in the type extra; each value must stay unique, since
     * receivers can tell events apart only by this number.
     */
    public static final int BROADCAST_TRANSVERSE_TYPE_CLOSE_ACTIVITIES = 0;

    public static final int BROADCAST_TRANSVERSE_TYPE_DISPLAY_MESSAGE_NEW_APP = 1;
    public static final int BROADCAST_TRANSVERSE_TYPE_DISPLAY_MESSAGE_APP_DEPRECATED = 2;
    public static final int BROADCAST_TRANSVERSE_TYPE_DISPLAY_WARNING_MESSAGE = 3;
    public static final int BROADCAST_TRANSVERSE_TYPE_DISPLAY_SHORT_TOAST = 4;
    public static final int BROADCAST_MAIN_ACTIVITY_RESET_NAVIGATION_PUBLICATIONS = 5;
    public static final int BROADCAST_MAIN_ACTIVITY_RESET_NAVIGATION_CATALOG = 6;
    public static final int BROADCAST_MAIN_ACTIVITY_RESET_NAVIGATION_STORES = 7;
    public static final int BROADCAST_TRANSVERSE_TYPE_DISPLAY_CAMPAIGN = 8;

    public static final int BROADCAST_FALLBACK_HIDE = 9;
    public static final int BROADCAST_FALLBACK_HIDE_AND_START_EVENT = 10;
    public static final int BROADCAST_FALLBACK_DISPLAY_FAVORITE = 11;
    public static final int BROADCAST_FALLBACK_DISPLAY_NOINTERNET = 12;
    public static final int BROADCAST_FALLBACK_DISPLAY_SERVER_ERROR = 13;
    public static final int BROADCAST_FALLBACK_DISPLAY_LOCALISATION = 14;
    public static final int BROADCAST_FALLBACK_DISPLAY_NEW_TINTCOLOR = 15;
    public static final int BROADCAST_FALLBACK_DISPLAY_NEW_ADRESSE = 16;
    public static final int BROADCAST_FALLBACK_DISPLAY_OFFERS = 17;
    public static final int BROADCAST_FALLBACK_REFRESH_USERS = 18;
    public static final int BROADCAST_FALLBACK_REFRESH_CENTER_INTERESSENT = 19;
    public static final int BROADCAST_MAIN_ACTIVITY_RESET_FAVORITES = 20;
    public static final int BROADCAST_ITEM_DETAIL_RELOAD_CONCOURS = 21;

    //
    // Class helper methods
    //

    public static void registerLocalBroadcast(BroadcastReceiver broadcastReceiver){
        // The local manager keeps the receiver until unregisterLocalBroadcast is called with the
        // same instance.
        getBroadcastInstance().registerReceiver(broadcastReceiver, new IntentFilter(BROADCAST_INTENT_NAME));
    }

    public static void unregisterLocalBroadcast(BroadcastReceiver broadcastReceiver) {
        getBroadcastInstance().unregisterReceiver(broadcastReceiver);
    }

    /**
     * Delivered only within this process and asynchronously; because no label extra is added,
     * getMessageLabelFromIntent returns null on the receiving side.
     */
    public static void broadcast(int typeCode){
        Intent transverseCodeIntent = new Intent(BROADCAST_INTENT_NAME);
        transverseCodeIntent.putExtra(BROADCAST_INTENT_EXTRA_TYPE, typeCode);
        getBroadcastInstance().sendBroadcast(transverseCodeIntent);
    }

    /**
     * Same as broadcast(int), but also attaches a string label for receivers that need text along
     * with the code.
     */
    public static void broadcast(int typeCode, String key){
        Intent transverseCodeIntent = new Intent(BROADCAST_INTENT_NAME);
        transverseCodeIntent.putExtra(BROADCAST_INTENT_EXTRA_TYPE, typeCode);
        transverseCodeIntent.putExtra(BROADCAST_INTENT_EXTRA_MESSAGE_LABEL, key);
        getBroadcastInstance().sendBroadcast(transverseCodeIntent);
    }

    /**
     * Looked up on every call; ContextManager.getApplication throws a RuntimeException if no
     * Application has been set.
     */
    private static LocalBroadcastManager getBroadcastInstance() {
        return LocalBroadcastManager.getInstance(ContextManager.getInstance().getApplication());
    }

    /**
     * Returns BROADCAST_TRANSVERSE_TYPE_EMPTY (-1) when the intent has no type extra, such as an
     * intent not built by broadcast.
     */
    public static int getBroadcastTypeFromIntent(Intent intent){
        return intent.getIntExtra(BROADCAST_INTENT_EXTRA_TYPE, BROADCAST_TRANSVERSE_TYPE_EMPTY);
    }

    public static String getMessageLabelFromIntent(Intent intent){
        return intent.getStringExtra(BROADCAST_INTENT_EXTRA_MESSAGE_LABEL);
    }
}
