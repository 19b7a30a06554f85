/*
 * Plays the device photo gallery in tests, and install must run before the app starts a pick.
 * install writes a 300 by 400 PNG to the cache directory and registers this provider under the
 * authority media. It also makes the package manager resolve an image pick intent to a gallery
 * activity, so the app's pick finds a handler. query then answers media lookups with that PNG's
 * path.
 */
package com.pelrilin.zeens;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

/** The device's photo gallery: it answers a pick, and the media store knows the photo's file. */
public class Gallery extends ContentProvider {

    public static void install(Context context) throws Exception {
        File photo = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The authority media is the one media store content URIs use, so the app's lookups of the
        // picked photo come to this provider.
        Robolectric.buildContentProvider(Gallery.class).create("media");
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
        IntentFilter filter = new IntentFilter(Intent.ACTION_PICK);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(gallery, filter);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Any URI gets one row: a null projection yields only _data, which holds the photo's path,
        // and any other column asked for holds 0.
        String[] columns = projection != null ? projection : new String[]{"_data"};
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            row[i] = columns[i].equals("_data") ? new File(getContext().getCacheDir(), "photo.png").getPath() : (Object) 0;
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
