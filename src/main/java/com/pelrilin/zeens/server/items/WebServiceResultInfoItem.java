/*
 * Holds the URL and response header map of a web request and decides from them whether the target
 * is an MP4 video.
 */
package com.pelrilin.zeens.server.items;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WebServiceResultInfoItem {

	private static final String KEY_CONTENT_TYPE = "Content-Type";
	
	private String url;
	private Map<String,List<String>> headerFields;
	
	public WebServiceResultInfoItem(String url, Map<String,List<String>> headerFields) {
		this.url = url;
		this.headerFields = headerFields;
	}
	
	public List<String> getContentTypes() {
		return headerFields.get(KEY_CONTENT_TYPE);
	}
	
	public boolean isValidVideo() {
		boolean rep = false;
		
		// Without a Content-Type header only the URL suffix decides.
		List<String> contentTypes = getContentTypes();
		Iterator<String> i = contentTypes != null ? contentTypes.iterator() : Collections.<String>emptyList().iterator();
		while(i.hasNext()) {
			String s = i.next();
			
			// Only an exact match, ignoring case, counts; "video/mp4; codecs=x" falls through to
			// the case-sensitive URL check below, where "clip.MP4" also fails.
			if(s.equalsIgnoreCase("video/mp4")) {
				rep = true;
				break;
			}
		}
		
		if(!rep) {
			rep = this.url.endsWith(".mp4");
		}
		
		return rep;
	}
}
