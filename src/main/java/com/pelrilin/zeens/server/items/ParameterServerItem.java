/*
 * Wraps one key/value pair from the server's parameter list. getKey and getValue return raw
 * strings, so any numeric limit or version must be parsed by the caller.
 */
package com.pelrilin.zeens.server.items;

import com.pelrilin.zeens.server.items.abstr.BaseJSONObject;

import org.json.JSONException;
import org.json.JSONObject;

public class ParameterServerItem extends BaseJSONObject {

	private static String KEY_KEY = "key";
	private static String KEY_VALUE = "value";

	public static String VALUE_KEY_LIMIT_FAVORITE_SEARCHES = "Limit_Favorite_Searches";
	public static String VALUE_KEY_LIMIT_FAVORITE_STORES = "Limit_Favorite_Stores";
	public static String VALUE_KEY_LIMIT_FAVORITE_TITLES = "Limit_Favorite_Titles";

	public static String VALUE_KEY_LIMIT_LAST_SEARCHES_CATALOG = "Limit_Last_Searches_Catalog";
	public static String VALUE_KEY_LIMIT_LAST_SEARCHES_STORES = "Limit_Last_Searches_Stores";

	/**
	 * Both constants hold Android_ key strings despite the IOS in their names; the value paired
	 * with each key is a version string.
	 */
	public static String VALUE_KEY_IOS_LAST_VERSION = "Android_Last_Version";
	public static String VALUE_KEY_IOS_MIN_VERSION = "Android_Min_Version";
	
	
	public ParameterServerItem(JSONObject jsonObject) throws JSONException {
			super(jsonObject);
	}
	
	public String getKey(){
		return getString(KEY_KEY);
	}
	
	public String getValue(){
		return getString(KEY_VALUE);
	}

}
