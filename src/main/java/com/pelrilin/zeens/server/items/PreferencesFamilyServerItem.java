/*
 * Wraps one preference family record from the server: its family name and its creation date.
 */
package com.pelrilin.zeens.server.items;

import com.pelrilin.zeens.helpers.DateHelper;
import com.pelrilin.zeens.server.items.abstr.BaseJSONObject;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents in server object a preference family 
 */
public class PreferencesFamilyServerItem extends BaseJSONObject {

	private static String KEY_FAMILY = "family";
	private static String KEY_CREATION_DATE = "creationDate";

	/**
	 * Day-precision pattern used by the date getter.
	 */
	private static String DATE_FORMATTER = "yyyy-MM-dd";
	
	public PreferencesFamilyServerItem(JSONObject jsonObject)throws JSONException {
		super(jsonObject);
	}

	/**
	 * 
	 * @return
	 * 		the preference family
	 */
	public String getFamily(){
		return getString(KEY_FAMILY);
	}
	
	/**
	 * 
	 * @return
	 * 		preference creation date
	 */
	public Date getCreationDate(){
		// A null or empty creationDate yields null without calling DateHelper; any other text is
		// parsed with the date-only pattern yyyy-MM-dd.
		String creationDate = getString(KEY_CREATION_DATE);
		return (creationDate != null && creationDate.length() >0)? DateHelper.dateFromString(creationDate, DATE_FORMATTER) : null;
	}
	
}
