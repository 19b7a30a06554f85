package com.pelrilin.zeens.utils;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pelrilin.zeens.app.activities.MainActivity;

/**
 * Chrome client of the contest web view. A file input of the page opens a chooser (gallery, plus
 * the camera when a camera app exists) with request code 7000. The pending callback and the camera
 * target are kept on MainActivity, whose onActivityResult answers the page.
 */
public class PQChromeClient extends WebChromeClient {

    private MainActivity activity;

    public PQChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Android 5.0 and later. A callback still pending from an earlier chooser is answered with
     * null first, because the web view waits for each callback once.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (activity.mFilePathCallback != null) {
            activity.mFilePathCallback.onReceiveValue(null);
        }
        activity.mFilePathCallback = filePathCallback;

        Uri photoUri = newPhotoUri();
        activity.mCameraPhotoPath = photoUri != null ? photoUri.toString() : null;
        startChooser(photoUri);
        return true;
    }

    /**
     * Android 4.1 to 4.4 call this hidden method of the web view by name.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        if (activity.mUploadMessage != null) {
            activity.mUploadMessage.onReceiveValue(null);
        }
        activity.mUploadMessage = uploadMsg;

        activity.mCapturedImageURI = newPhotoUri();
        startChooser(activity.mCapturedImageURI);
    }

    /**
     * The camera writes into a new media store entry, so no file path leaves the app. Null when no
     * camera app can take the picture or the entry cannot be made; the chooser then only offers
     * the gallery.
     */
    private Uri newPhotoUri() {
        if (new Intent(MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(activity.getPackageManager()) == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "JPEG_" + System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        try {
            return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            return null;
        }
    }

    private void startChooser(Uri photoUri) {
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        Intent[] intentArray = new Intent[0];
        if (photoUri != null) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            intentArray = new Intent[]{takePictureIntent};
        }

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Choisir une image");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, (Parcelable[]) intentArray);

        // MainActivity.onActivityResult matches this request code.
        activity.startActivityForResult(chooserIntent, 7000);
    }
}
