/*
 * Starts an asynchronous CoverDownloaderTask for a cover URL string, passing it the target
 * ImageView and the listener block. Nothing starts when the string is null, empty, the text
 * "null", or not a valid URL.
 */
package com.pelrilin.zeens.helpers;

import android.widget.ImageView;

import com.pelrilin.zeens.listeners.blocks.webservices.ImageDownloaderBlock;
import com.pelrilin.zeens.server.tasks.CoverDownloaderTask;

import java.net.MalformedURLException;
import java.net.URL;

public class CoverDownloaderHelper {

    private static CoverDownloaderHelper imageDownloaderHelper;

    public static CoverDownloaderHelper getHelper(){

        if (imageDownloaderHelper == null){
            imageDownloaderHelper = new CoverDownloaderHelper();
        }

        return imageDownloaderHelper;
    }

    public void downloadCover(String coverUrl, ImageView imageView, ImageDownloaderBlock block){
        // The text "null" is rejected in any letter case, together with null and empty strings,
        // before any task is created.
        if (coverUrl != null && coverUrl.length() > 0 && !coverUrl.equalsIgnoreCase("null"))
        {
            CoverDownloaderTask coverDownloaderTask = new CoverDownloaderTask(imageView);
            URL url = null;
            try
            {
                url = new URL(coverUrl);
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }

            // url stays null after a MalformedURLException, so the task is dropped unexecuted and
            // block is never attached to it.
            if(url != null)
            {
                coverDownloaderTask.addListener(block);
                coverDownloaderTask.execute(url);
            }
        }

    }
}
