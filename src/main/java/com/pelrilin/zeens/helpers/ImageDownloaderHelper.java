/*
 * Runs at most one cover download per URL string. Later requests for the same URL add their
 * listener to the task already in the map. The lazily created shared instance holds that map, and
 * an entry stays until clearForUrl removes it, after which the URL can be downloaded again.
 */
package com.pelrilin.zeens.helpers;

import android.os.AsyncTask;

import com.pelrilin.zeens.listeners.blocks.webservices.ImageDownloaderBlock;
import com.pelrilin.zeens.server.tasks.ImageDownloaderTask;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class ImageDownloaderHelper {
	
	// static instance
	// 
	private static ImageDownloaderHelper imageDownloaderHelper;
	
	// Properties
	// 
	private HashMap<String, ImageDownloaderTask> coverDownloads = new HashMap<String, ImageDownloaderTask>();
	
	// Static accessor
	// 
	public static ImageDownloaderHelper getHelper() {
		if(imageDownloaderHelper == null) {
			imageDownloaderHelper = new ImageDownloaderHelper();
		}
		
		return imageDownloaderHelper;
	}
	
	// Methods 
	// 
	public void downloadCover(String urlString, ImageDownloaderBlock imageBlock) {
		// The literal text "null", in any letter case, is treated the same as a missing URL.
		if(urlString == null || urlString.length() <= 0 ||
		   urlString.equalsIgnoreCase("null")) {
			return;
		}
		
		ImageDownloaderTask task = coverDownloads.get(urlString);
		
		if(task == null) {
			
			URL url = null;
			
			try {
				url = new URL(urlString);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			
			if(url != null) {
				task = new ImageDownloaderTask();
				
				// The task is stored before it starts, so a second request made while it runs
				// finds it and attaches to it.
				coverDownloads.put(urlString, task);
				
				task.addListener(imageBlock);
				
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
			}
		} else {
			task.addListener(imageBlock);
		}
	}
	
	public void clearForUrl(URL url) {
		coverDownloads.remove(url.toString());
	}
}
