/*
 * Lazily created shared holder for one DatabaseHelper. getDbHelper returns null until initManager
 * has built the helper with a Context.
 */
package com.pelrilin.zeens.helpers;

import android.content.Context;
import android.util.Log;

public class DatabaseManager {

    private DatabaseHelper dbHelper;

    private static DatabaseManager dbManager;

    public void initManager(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    public static DatabaseManager getDbManager() {
        if (dbManager == null)
            dbManager = new DatabaseManager();
        return dbManager;
    }

    /**
     * When initManager has not run, this logs a debug message and still returns null.
     */
    public DatabaseHelper getDbHelper() {
        if (dbHelper == null)
            Log.d(getClass().getSimpleName(), "InitManager required when Application starts");
        return dbHelper;
    }


}
