package com.pelrilin.zeens.server.items;

import com.pelrilin.zeens.server.items.abstr.BaseJSONObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a Bar Code Element returned by server
 */

public class BarCodeServerItem extends BaseJSONObject {
	
	/**
	 * Column keys for the bar code fields in the server JSON.
	 */
	public static String COLUMN_EAN_5 = "ean5";
	public static String COLUMN_EAN_13 = "ean13";
	public static String COLUMN_PROVIDER = "providerChar";
	
	/**
	 * Wraps a bar code JSON object returned by the server; the getters read its ean5, ean13 and
	 * providerChar keys.
	 */
	public BarCodeServerItem(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
	}
	
	/**
	 * 
	 * @return
	 * 		the EAN13 code string
	 */
	public String getEan13(){
		return getString(COLUMN_EAN_13);
	}
	
	/**
	 * 
	 * @return
	 * 		the EAN5 code string
	 */
	public String getEan5(){
		return getString(COLUMN_EAN_5);
	}
	
	/**
	 * 
	 * @return
	 * 		the provider code string
	 */
	public String getProvider(){
		return getString(COLUMN_PROVIDER);
	}
	
}
