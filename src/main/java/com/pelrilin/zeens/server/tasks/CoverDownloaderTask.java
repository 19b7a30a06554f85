/*
 * Downloads an image for a given ImageView in the background and hands the bytes to registered
 * listeners on the UI thread. The constructor records the view's tag; when the download ends, a
 * changed tag turns the result into a failure, so data reaches listeners only while the view still
 * has its original tag. Responses of 256 KiB or more are resampled toward 173×222 and re-encoded
 * as PNG. Listeners are notified once and then removed, and clearForUrl is called with the fetched
 * URL after either outcome.
 */
package com.pelrilin.zeens.server.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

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
public class CoverDownloaderTask extends AsyncTask<URL, Long, byte[]> {

    /**
     * 256 × 1024 = 262,144 bytes; a 300,000-byte image is resampled, and a 100,000-byte one passes
     * unchanged.
     */
    private static int MAX_BYTEIMAGE = 256*1024;
    private static int COMPRESION_QUALITY;

	private URL url;
	private Exception error;

    private ArrayList<ImageDownloaderBlock> listeners = new ArrayList<ImageDownloaderBlock>();

    private int Width = 173;
    private int Height = 222;

    private ImageView imageView;
    private String path;

    public CoverDownloaderTask(){
    }

    public CoverDownloaderTask(ImageView imageView){
        this.imageView = imageView;
        // The view must already have a tag; calling toString() on a null tag throws here.
        this.path = imageView.getTag().toString();
    }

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

        for(ImageDownloaderBlock l : listeners) if(l!=null) l.onSuccess(data);
        // Empties the list after notifying, so a later onSuccess or onFail call reaches no
        // listener.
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
            data = this.performRequest(this.url = params[0]);
        } catch(Exception e) {
            // Runs on the background thread, so the failure is kept and reported to listeners
            // from onPostExecute on the UI thread.
            error = e;
            data = null;
        }
	    return data;
	}
    @Override protected void onPostExecute(byte[] data) {
        super.onPostExecute(data);
        // A download error takes precedence over the tag check; the tag is then read again on the
        // UI thread and compared with the one captured in the constructor.
        if(error != null) { onFail(error); return; }
        String currentPath = imageView.getTag().toString();
        if(!currentPath.equals(path))
            onFail(new Exception("Le tag de l'imageView est différent."));
        else
            onSuccess(data);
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

            // Any status other than 200, including other 2xx codes, becomes an exception carrying
            // the code, which doInBackground stores in error.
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

        // Reads 8 KiB at a time until read returns -1; only count bytes of each chunk are written,
        // since a read can fill only part of the buffer.
        while (true) {
            int count = is.read(buffer);
            if (count == -1) break;

            baos.write(buffer, 0, count);
        }

        return baos.toByteArray();
    }
}
