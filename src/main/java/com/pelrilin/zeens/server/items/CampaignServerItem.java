package com.pelrilin.zeens.server.items;

import com.pelrilin.zeens.helpers.DateHelper;
import com.pelrilin.zeens.server.items.abstr.BaseJSONObject;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a server campaign item
 */

public class CampaignServerItem extends BaseJSONObject {

	/**
	 * Type value to compare against getType for quiz campaigns.
	 */
	public static String TYPE_GAME_QUIZ = "GAME_QUIZ";

	private static String KEY_ID = "id";
	private static String KEY_TITLE = "title";
	private static String KEY_MESSAGE = "message";
	private static String KEY_URL = "url";
	private static String KEY_START = "start";
	private static String KEY_END = "end";
	private static String KEY_TYPE = "type";

	private static String DATE_FORMAT = "yyyy-MM-dd";
	
	public CampaignServerItem(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
	}
	
	/**
	 * 
	 * @return
	 * 		the Id string as sent by server
	 */
	public String getId(){
		return getString(KEY_ID);
	}

	/**
	 * 
	 * @return
	 * 		the title string as sent by server
	 */
	public String getTitle(){
		return getString(KEY_TITLE);
	}
	
	/**
	 * 
	 * @return
	 * 		Campaign message string
	 */
	public String getMessage(){
		return getString(KEY_MESSAGE);
	}
	
	/**
	 * 
	 * @return
	 * 		Campaign Url
	 */
	public String getUrl(){
		return getString(KEY_URL);
	}
	
	/**
	 * 
	 * @return
	 * 		Campaign Start date
	 */
	public Date getStart(){
		// Returns null when the key is absent; a present value must follow yyyy-MM-dd, e.g.
		// "2015-03-01".
		return has(KEY_START)? DateHelper.dateFromString(this.getString(KEY_START), DATE_FORMAT) : null;
	}
	/**
	 * 
	 * @return
	 * 		Campaign End Date
	 */
	public Date getEnd(){
		// Same rule as getStart: absent key gives null, otherwise parsed as yyyy-MM-dd.
		return has(KEY_END)? DateHelper.dateFromString(this.getString(KEY_END), DATE_FORMAT) : null;
	}
	
	/**
	 * 
	 * @return
	 * 		Campaign Type
	 */
	public String getType(){
		return getString(KEY_TYPE);
	}

}
