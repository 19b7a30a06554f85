/*
 * Wraps one saved search from the server: its keyword string plus its creation date and use date.
 */
package com.pelrilin.zeens.server.items;

import com.pelrilin.zeens.helpers.DateHelper;
import com.pelrilin.zeens.server.items.abstr.BaseJSONObject;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a preference list search Item
 *
 */
public class PreferencesSearchServerItem extends BaseJSONObject {

	private static String KEY_KEYWORDS = "keywords";
	private static String KEY_CREATION_DATE = "creationDate";
	private static String KEY_USE_DATE = "useDate";

	private static String DATE_FORMATTER = "yyyy-MM-dd";
	
	public PreferencesSearchServerItem(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
	}

	/**
	 *
	 * @return
	 * 		Search Key Words string
	 */
	public String getKeywords(){
		return getString(KEY_KEYWORDS);
	}
	
	/**
	 * 
	 * @return
	 * 		creation date of this favourite
	 */
	public Date getCreationDate(){
		String creationDate = getString(KEY_CREATION_DATE);
		// A null or empty creationDate yields null; otherwise the text is parsed with the
		// yyyy-MM-dd pattern.
		return (creationDate != null && creationDate.length() >0)? DateHelper.dateFromString(creationDate, DATE_FORMATTER) : null;		
	}
	
	/**
	 * 
	 * @return
	 * 		use date of this favourite
	 */
	public Date getUseDate(){
		// Reads useDate; the local variable has the same name as the one in getCreationDate but
		// holds the use date. Null or empty text gives null before any parsing.
		String creationDate = getString(KEY_USE_DATE);
		return (creationDate != null && creationDate.length() >0)? DateHelper.dateFromString(creationDate, DATE_FORMATTER) : null;
	}
}
