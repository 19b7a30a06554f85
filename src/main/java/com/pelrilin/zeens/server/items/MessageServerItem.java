/*
 * Read-only view over one server message, where each getter returns the raw string stored under
 * one JSON key. The TYPE_VALUE and TARGET_VALUE constants list known values of the type and target
 * fields.
 */
package com.pelrilin.zeens.server.items;

import com.pelrilin.zeens.server.items.abstr.BaseJSONObject;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageServerItem extends BaseJSONObject {

	private static String KEY_ID = "id";
	private static String KEY_LABEL = "label";
	private static String KEY_TYPE = "type";
	private static String KEY_PUBLICATIONID = "publicationId";
	private static String KEY_TITLEID = "titleId";
	private static String KEY_STOREID = "storeId";
	private static String KEY_TARGET = "target";

	/**
	 * getType returns a plain String, so compare it with these constants using equals, not ==.
	 */
	public static String TYPE_VALUE_BLOCK = "BLOCK";
	public static String TYPE_VALUE_INFO = "INFO";
	public static String TYPE_VALUE_WARN = "WARN";
	public static String TYPE_VALUE_FLUSH_COVER = "FLUSH_COVER";
	public static String TYPE_VALUE_FLUSH_NAV = "FLUSH_NAV";
	public static String TYPE_VALUE_FLUSH_PUB = "FLUSH_PUB";
	public static String TYPE_VALUE_FLUSH_STORE = "FLUSH_STORE";

	/**
	 * Known values of the target field, one for each platform.
	 */
	public static String TARGET_VALUE_OS_ANDROID = "OS_Android";
	public static String TARGET_VALUE_OS_IOS = "OS_iOS";

	public MessageServerItem(JSONObject jsonObject) throws JSONException {
			super(jsonObject);
	}

	public String getId(){
			return getString(KEY_ID);
	}

	public String getLabel(){
			return getString(KEY_LABEL);
	}

	public String getPublicationId(){
			return getString(KEY_PUBLICATIONID);
	}

	public String getTitleId(){
			return getString(KEY_TITLEID);
	}

	public String getStoreId(){
			return getString(KEY_STOREID);
	}

	public String getTarget(){
			return getString(KEY_TARGET);
	}

	public String getType(){
			return getString(KEY_TYPE);
	}

}
