/*
 * Reads the standard fields of a web service reply envelope: status, code, display flag, message,
 * summary and a results or result payload. It extends JSONObject directly, so each getter catches
 * the JSONException raised for a missing or mistyped key and returns false or null instead. The
 * payload getters return a JSONObject or a JSONArray, so callers must test the type.
 */
package com.pelrilin.zeens.server.items;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WebServiceResultItem extends JSONObject {

	private static final String KEY_CODE = "code";
	private static final String KEY_MESSAGE = "message";
	private static final String KEY_DISPLAY = "display";
	private static final String KEY_RESULTS = "results";
	private static final String KEY_RESULT = "result";
	private static final String KEY_STATUS = "status";
	private static final String KEY_SUMMARY = "summaryMessage";

	public WebServiceResultItem() {
		
	}
	
	/**
	 * Copies only the keys listed in names from jo; the no-argument constructor starts empty.
	 */
	public WebServiceResultItem(JSONObject jo, String[] names)
			throws JSONException {
		super(jo, names);
	}

	public WebServiceResultItem(JSONTokener x) throws JSONException {
		super(x);
	}

	public WebServiceResultItem(Map<?, ?> map) {
		super(map);
	}

	public WebServiceResultItem(String json) throws JSONException {
		super(json);
	}
	
	public boolean getStatus() {
		boolean retour = false;
		
		try { retour = getBoolean(KEY_STATUS); }
		catch(JSONException e) { e.printStackTrace(); }
		
		return retour;
	}
	
	public Integer getCode() {
		Integer retour = null;
		
		// Returns null, not 0, when code is absent or not numeric, so callers can tell a missing
		// code apart.
		try { retour = getInt(KEY_CODE); }
		catch(JSONException e) { e.printStackTrace(); }
		
		return retour;
	}
	
	public boolean getDisplay() {
		boolean retour = false;
		
		try { retour = getBoolean(KEY_DISPLAY); }
		catch(JSONException e) { e.printStackTrace(); }
		
		return retour;
	}
	
	public String getMessage() {
		String retour = null;
		
		try { retour = getString(KEY_MESSAGE); }
		catch(JSONException e) { e.printStackTrace(); }
		
		return retour;
	}

	public String getSummary() {
		String retour = null;

		try { retour = getString(KEY_SUMMARY); }
		catch(JSONException e) { e.printStackTrace(); }

		return retour;
	}
	
	public Object getResults() {
		Object retour = null;
		
		try {
			// The value is tried as an object, then as an array, then its raw text is wrapped as
			// {"result": text}. Example: "results": 42 fails the first two reads and comes back as
			// an object whose result is "42". An absent or JSON null value returns null without
			// any exception.
			if(has(KEY_RESULTS) && !isNull(KEY_RESULTS))
			retour = this.getJSONObject(KEY_RESULTS);
		} catch(JSONException e) {
			
			try {
				if(has(KEY_RESULTS) && !isNull(KEY_RESULTS)) retour = this.getJSONArray(KEY_RESULTS);
			} catch(JSONException ee) {

				try {
					if(has(KEY_RESULTS) && !isNull(KEY_RESULTS)) retour = new JSONObject("{result:\"" + this.get(KEY_RESULTS) + "\"}");
				} catch(JSONException eee) {
					eee.printStackTrace();
				}

			}

		}
		
		return retour;
	}
	
	public Object getResult() {
		Object retour = null;
		
		try {
			if(has(KEY_RESULT) && !isNull(KEY_RESULT))
			retour = this.getJSONObject(KEY_RESULT);
		} catch(JSONException e) {
			
			try {
				if(has(KEY_RESULT) && !isNull(KEY_RESULT)) retour = this.getJSONArray(KEY_RESULT);
			} catch(JSONException ee) {

				try {
					// This is the last stage; if the wrapped text cannot be parsed, the exception
					// is printed and null is returned.
					if(has(KEY_RESULT) && !isNull(KEY_RESULT)) retour = new JSONObject("{result:\"" + this.get(KEY_RESULT) + "\"}");
				} catch(JSONException eee) {
					eee.printStackTrace();
				}

			}

		}

		return retour;
	}
}
