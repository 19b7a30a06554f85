/*
 * A JSONObject whose typed getters do not throw: each checks has(key) first and returns a default
 * when the key is absent or its value cannot be converted. The default is 0 for numbers, false for
 * booleans and null for arrays, objects and getInteger; getString gives "" for an absent key.
 */
package com.pelrilin.zeens.server.items.abstr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseJSONObject extends JSONObject {
	
	private static final boolean LOG_ENABLED = false;

	public BaseJSONObject(JSONObject jsonObject) throws JSONException {
		// Copies by turning the argument into text and parsing it again, so later changes to
		// either object do not affect the other; a null argument throws NullPointerException.
		super(jsonObject.toString());
	}
	public BaseJSONObject() { 
		super(); 
	}
	
	@Override public int getInt(String key) {
		int iRet = 0;
		try {
			if(has(key)) {
				iRet = super.getInt(key);
			} else {
				iRet = 0;
			}
		} catch(JSONException e) {
			logException(e);
		}
		return iRet;
	}
	public Integer getInteger(String key) {
		Integer iRet = null;
		try {
			if(has(key)) {
				// Unlike getInt, an absent key gives null, so callers can tell a missing key from
				// 0.
				iRet = super.getInt(key);
			} else {
				iRet = null;
			}
		} catch(JSONException e) {
			logException(e);
		}
		return iRet;
	}
	@Override public long getLong(String key) {
		long iRet = 0;
		try {
			if(has(key)) {
				iRet = super.getLong(key);
			} else {
				iRet = 0;
			}
		} catch(JSONException e) {
			logException(e);
		}
		return iRet;
	}
	@Override public double getDouble(String key) {
		double dRet = 0.;
		try {
			if(has(key)) {
				dRet = super.getDouble(key);
			} else {
				dRet = 0.;
			}
		} catch(JSONException e) {
			logException(e);
		}
		return dRet;
	}
	@Override public String getString(String key) {
		String sRet = null;
		try {
			String str;
			if(has(key)) {
				str = super.getString(key);
			} else {
				str = null;
			}
			// Absent keys and values whose text is "null" in any case both become ""; a
			// JSONException leaves the result null.
			sRet = (str == null || str.equalsIgnoreCase("null")) ? "" : str;
		} catch(JSONException e) {
			logException(e);
		}
		return sRet;
	}
	@Override public boolean getBoolean(String key) {
		boolean bRet = false;
		try {
			if(has(key)) {
				bRet = super.getBoolean(key);
			} else {
				bRet = false;
			}
		} catch(JSONException e) {
			logException(e);
		}
		return bRet;
	}
    @Override public JSONArray getJSONArray(String key) {
    	JSONArray jaRet = null;
    	try {
    		if(has(key)) {
    			jaRet = super.getJSONArray(key);
    		} else {
    			jaRet = null;
    		}
    	} catch(JSONException e) {
    		logException(e);
    	}
    	return jaRet;
	}

    @Override public JSONObject getJSONObject(String key){
    	JSONObject joRet = null;
    	try {
    		if(has(key)) {
        		joRet = super.getJSONObject(key);
    		} else {
    			joRet = null;
    		}
    	} catch(JSONException e) {
    		logException(e);
    	}
    	return joRet;
    }
	
	private void logException(Exception e) {
	}
}
