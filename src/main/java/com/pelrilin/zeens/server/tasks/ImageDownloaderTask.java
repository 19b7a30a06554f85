/*
 * Downloads an image from a URL in the background and delivers the bytes, or the failure, to each
 * registered listener on the UI thread. Images of 256 KiB or more are decoded with sampling toward
 * 173×222 and re-encoded as PNG; smaller ones pass through unchanged. After either outcome the
 * listener list is emptied and clearForUrl is called with the URL, so a listener added after the
 * task finishes is never notified.
 */
package com.pelrilin.zeens.server.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.pelrilin.zeens.helpers.BitmapHelper;
import com.pelrilin.zeens.helpers.ImageDownloaderHelper;
import com.pelrilin.zeens.listeners.blocks.webservices.ImageDownloaderBlock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Download an image by calling the web.
 */
public class ImageDownloaderTask extends AsyncTask<URL, Long, byte[]> {

    /**
     * The threshold is 262,144 bytes: a response of 262,144 bytes is resampled, and one of 262,143
     * bytes is not.
     */
    private static int MAX_BYTEIMAGE = 256*1024;
    private static int COMPRESION_QUALITY;

	private URL url;
    private Exception error;

    private ArrayList<ImageDownloaderBlock> listeners = new ArrayList<ImageDownloaderBlock>();

    private int Width = 173;
    private int Height = 222;

    //**** Listenr management ****

    public void addListener(ImageDownloaderBlock listener) { listeners.add(listener); }
    private void onSuccess(byte[] data) {
        try {
            if(data!=null && data.length >= MAX_BYTEIMAGE) {
                Bitmap original = BitmapHelper.decodeSampledBitmapFromByte(data, this.Width, this.Height);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                original.compress(Bitmap.CompressFormat.PNG, COMPRESION_QUALITY, out);
                data = out.toByteArray();
            }
        } catch (Exception e) {
            // A failed decode reaches listeners as onFail.
            onFail(e);
            return;
        }

        // Null entries are skipped, and listeners are called in the order they were added.
        for(ImageDownloaderBlock l : listeners) if(l!=null) l.onSuccess(data);
        listeners.removeAll(listeners);
        ImageDownloaderHelper.getHelper().clearForUrl(this.url);
    }
    private void onFail(Exception e) {
        for(ImageDownloaderBlock l : listeners) if(l!=null) l.onFail(e);
        listeners.removeAll(listeners);
        ImageDownloaderHelper.getHelper().clearForUrl(this.url);
    }

    //**** AsyncTask ****

	@Override protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override protected byte[] doInBackground(URL... params) {
		byte[] data = null;
    	
    	try {
            // url is assigned here on the background thread and read later by clearForUrl; only
            // the first URL passed to execute is fetched.
            data = this.performRequest(this.url = params[0]);
        } catch(Exception e) {
            // Kept so onPostExecute reports the failure on the main thread.
            error = e;
            data = null;
        }
	    return data;
	}
    @Override protected void onPostExecute(byte[] data) {
        super.onPostExecute(data);
        // error stays null on success, so a non-null value alone selects the failure path.
        if (error != null) onFail(error);
        else onSuccess(data);
    }

    //**** HTTP Request ****

    private byte[] performRequest(URL url) throws Exception {
        InputStream in = null;
        byte[] bytes = null;

        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.connect();

            int responseCode = conn.getResponseCode();
            in = conn.getInputStream();

            // A status other than 200 throws with the code in its message; the finally block
            // closes the stream on both paths.
            if (responseCode == 200) bytes = this.inputStreamToByteArrayBuffer(in);
            else {
                Exception e = new Exception("[" + this.getClass().getSimpleName() + "] Wrong response [" + responseCode + "]");
                throw e;
            }
        } finally { if (in != null) in.close(); }

        return bytes;
    }
    private byte[] inputStreamToByteArrayBuffer(InputStream is) throws IOException {
        final int BUFFER_SIZE = 8*1024;
        byte[] buffer = new byte[BUFFER_SIZE];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Loops until read returns -1; only count bytes of each chunk are copied, since a read can
        // fill only part of the 8 KiB buffer.
        while (true) {
            int count = is.read(buffer);
            if (count == -1) break;

            baos.write(buffer, 0, count);
        }

        return baos.toByteArray();
    }
}
