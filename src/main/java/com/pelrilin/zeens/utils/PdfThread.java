/*
 * Fetches the resource at pdfUrl on a worker thread and decodes it with BitmapFactory. It then
 * reports completion to handler as a Message whose what is threadNo and whose obj is "Thread
 * Completed", even when the fetch or decode fails. The handler comes only from the three-argument
 * constructor; the empty one leaves it null.
 */
package com.pelrilin.zeens.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class PdfThread implements Runnable {
    public static final String TAG = "PdfThread";
    int threadNo;
    String pdfUrl;
    Handler handler;

    public PdfThread() {}

    public PdfThread(int threadNo, String pdfUrl, Handler handler) {
        this.threadNo = threadNo;
        this.handler = handler;
        this.pdfUrl = pdfUrl;
    }

    @Override
    public void run() {
        Log.i(TAG, "Starting Thread : " + threadNo);
        getPdf(pdfUrl);
        this.sendMessage(threadNo, "Thread Completed");
        Log.i(TAG, "Thread Completed " + threadNo);
    }

    /**
     * obtainMessage takes a pooled Message bound to handler, and sendToTarget queues it on that
     * handler's thread.
     */
    public void sendMessage(int what, String msg) {
        Message message = handler.obtainMessage(what, msg);
        message.sendToTarget();
    }

    /**
     * Any exception while opening or decoding gives null, and BitmapFactory also returns null for
     * data it cannot decode. The finally block closes the stream however the try ends.
     */
    private Bitmap getPdf(String fileUrl){
        Bitmap bitmap;
        InputStream in = null;
        try{
            URL Url = new URL(fileUrl);
            in = Url.openStream();
            bitmap = BitmapFactory.decodeStream(in);
        }
        catch(Exception e){
            e.printStackTrace();
            bitmap=null;
        }
        finally{
            if (in != null) {
                try { in.close(); } catch (IOException ignored) {}
            }
        }
        return bitmap;
    }
}
