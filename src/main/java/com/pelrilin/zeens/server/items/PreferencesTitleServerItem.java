/*
 * Wraps one favourite-title record from the server: the title's numeric ID and the date the
 * preference was created.
 */
package com.pelrilin.zeens.server.items;

import com.pelrilin.zeens.helpers.DateHelper;
import com.pelrilin.zeens.server.items.abstr.BaseJSONObject;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents in server object a preference for titles
 */
public class PreferencesTitleServerItem extends BaseJSONObject {

	private static String KEY_TITLE_ID = "titleId";
	private static String KEY_CREATION_DATE = "creationDate";

	private static String DATE_FORMATTER = "yyyy-MM-dd";
	
	public PreferencesTitleServerItem(JSONObject jsonObject)throws JSONException {
		super(jsonObject);
	}
	
	/**
	 * 
	 * @return
	 * 		Title Id
	 */
	public Long getTitleId(){
		// The primitive result of getLong is boxed into a Long.
		return getLong(KEY_TITLE_ID);
	}
	
	/**
	 * 
	 * @return
	 * 		creation date of this preference
	 */
	public Date getCreationDate(){
		// A null or empty creationDate yields null; other text is parsed as yyyy-MM-dd by
		// DateHelper.
		String creationDate = getString(KEY_CREATION_DATE);
		return (creationDate != null && creationDate.length() >0)? DateHelper.dateFromString(creationDate, DATE_FORMATTER) : null;		
	}

}
