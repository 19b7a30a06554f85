/*
 * Read-only view over one catalog node from the server, where each getter reads a single JSON key.
 * A node may carry child nodes under items, which hasSubItems checks, and an issues array. The
 * cover fields and order hold its display data.
 */
package com.pelrilin.zeens.server.items;

import com.pelrilin.zeens.server.items.abstr.BaseJSONObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a catalog item
 */
public class CatalogServerItem extends BaseJSONObject {

	private static String KEY_ID = "id";
	private static String KEY_LABEL = "label";
	private static String KEY_ICON = "icon";
	private static String KEY_ITEMS = "items";
	private static String KEY_COVER = "cover";
	private static String KEY_COVERFROM = "coverFrom";
	private static String KEY_COVERTO = "coverTo";
	private static String KEY_COVERORDER = "coverOrder";
	private static String KEY_ISSUES = "issues";
	private static String KEY_ORDER = "order";
	
	public CatalogServerItem(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
	}

	/**
	 * 
	 * @return
	 * 		Issues if there is no subLevels array to fill
	 */
	public JSONArray getIssues(){
		return  getJSONArray(KEY_ISSUES);
	}
	
	public String getIcon(){
		return  getString(KEY_ICON);
	}
	
	public String getId(){
		return getString(KEY_ID);
	}
	
	public String getLabel(){
		return getString(KEY_LABEL);
	}
	
	public String getCover(){
		return getString(KEY_COVER);
	}
	
	public String getCoverFrom(){
		return getString(KEY_COVERFROM);
	}
	
	public String getCoverTo(){
		return getString(KEY_COVERTO);
	}
	
	/**
	 * Boxes the int from getInt, so callers get an Integer.
	 */
	public Integer getCoverOrder(){
		return getInt(KEY_COVERORDER);
	}
	
	public JSONArray getItems(){
		return getJSONArray(KEY_ITEMS);
	}
	
	/**
	 * True only when getJSONArray gives a non-null array with at least one element; for items
	 * equal to [] it returns false.
	 */
	public boolean hasSubItems(){
		JSONArray arraySubItems = getJSONArray(KEY_ITEMS);
		return arraySubItems != null && arraySubItems.length() >0;
	}

	public int getOrder(){
		return getInt(KEY_ORDER);
	}
}
