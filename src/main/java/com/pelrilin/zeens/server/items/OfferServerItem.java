package com.pelrilin.zeens.server.items;

import com.pelrilin.zeens.helpers.DateHelper;
import com.pelrilin.zeens.server.items.abstr.BaseJSONObject;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an offer returned by the server
 */
public class OfferServerItem extends BaseJSONObject {

	public static String KEY_COLUMN_BAR_CODE = "barCode";

	public static String KEY_COLUMN_ISSUE_ID = "issue";

	public static String KEY_COLUMN_TITLE_ID = "titleId";

	public static String KEY_COLUMN_OFFER_ID = "offerId";

	public static String KEY_COLUMN_START_DATE = "startDate";

	public static String KEY_COLUMN_END_DATE = "endDate";

	public static String KEY_COLUMN_NAME = "name";

	public static String KEY_COLUMN_IMAGE_URL = "url";

	public static String KEY_COLUMN_DISCOUNT_PRICE = "discountedPrice";

	public static String KEY_COLUMN_DISCOUNT_RATIO = "discountRatio";

	public static String KEY_COLUMN_ISFREE_OFFER = "isFree";

	public static String KEY_COLUMN_NOTIFICATION = "notification";
	public static String KEY_COLUMN_MESSAGE = "message";

	public static String KEY_COLUMN_SHARE_MESSAGE = "shareMessage";
	public static String KEY_COLUMN_CONDITION_MESSAGE = "conditionsMessage";

	private static String DATE_FORMAT = "yyyy-MM-dd";

	public OfferServerItem(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
	}

	public String shareMessage(){
		return getString(KEY_COLUMN_SHARE_MESSAGE);
	}

	public String conditionMessage(){
		return getString(KEY_COLUMN_CONDITION_MESSAGE);
	}
		
	public boolean isFree(){
        // A missing isFree key means the offer is not free.
        if( !has(KEY_COLUMN_ISFREE_OFFER)) {
            return false;
        }
		return getBoolean(KEY_COLUMN_ISFREE_OFFER);
	}

	/**
	 * 
	 * @return
	 * 			the Offer ID as sent in the JSON file
	 */
	public long getOfferId(){
		return getLong(KEY_COLUMN_OFFER_ID);
	}
	
	/**
	 * 
	 * @return
	 * 			the TitleID as sent in the JSON file
	 */
	public long getTitleId(){
		return getLong(KEY_COLUMN_TITLE_ID);
	}
	
	/**
	 * 
	 * @return
	 * 			the issue object as sent in the JSON file
	 */
	public JSONObject getIssueId(){
		// Returns the whole issue object, not an identifier.
		return getJSONObject(KEY_COLUMN_ISSUE_ID);
	}
	
	/**
	 * 
	 * @return
	 * 			the bar code string
	 */
	public String getBarCode(){
		return getString(KEY_COLUMN_BAR_CODE);
	}
	
	/**
	 * 
	 * @return
	 * 			the start date parsed from the JSON file, or null if absent
	 */
	public Date getStartDate(){
		// Absent key gives null; present values are parsed as yyyy-MM-dd.
		return has(KEY_COLUMN_START_DATE)? DateHelper.dateFromString(getString(KEY_COLUMN_START_DATE), DATE_FORMAT) : null;
	}
	
	/**
	 * 
	 * @return
	 * 			the end date parsed from the JSON file, or null if absent
	 */
	public Date getEndDate(){
		return has(KEY_COLUMN_END_DATE)? DateHelper.dateFromString(getString(KEY_COLUMN_END_DATE), DATE_FORMAT) : null;
	}
	
	/**
	 * 
	 * @return
	 * 			The offer name
	 */
	public String getName(){
		return getString(KEY_COLUMN_NAME);
	}
	
	/**
	 * 
	 * @return
	 * 			The image url
	 */
	public String getImageUrl(){
		return getString(KEY_COLUMN_IMAGE_URL);
	}
	
	/**
	 * 
	 * @return
	 * 			The notification message, or an empty string if none
	 */
	public String getNotification(){
		// Returns an empty string, never null, when the notification object or its message key is
		// missing.
		JSONObject jsonObject = getJSONObject(KEY_COLUMN_NOTIFICATION);
		if(jsonObject != null){
			try {
				return jsonObject.getString(KEY_COLUMN_MESSAGE);
			} catch (JSONException e) {
				return "";
			}
		}

		return "";
	}
	
	/**
	 * 
	 * @return
	 * 			The offer price after discount
	 */
	public double getDiscountPrice(){
		// The discounted price is sent as a string; null or empty gives 0, and a non-numeric value
		// makes parseDouble throw NumberFormatException.
		String discoutedPrice = getString(KEY_COLUMN_DISCOUNT_PRICE);
		return discoutedPrice != null && discoutedPrice.length() >0? Double.parseDouble(discoutedPrice) : 0;
	}
	
	/**
	 * 
	 * @return
	 * 			The discount ratio
	 */
	public double getDiscountRatio(){
		// Same parsing as the discounted price: empty or missing gives 0, other text must be a
		// valid number.
		String discountRatio = getString(KEY_COLUMN_DISCOUNT_RATIO);
		return discountRatio != null &&  discountRatio.length() > 0? Double.parseDouble(discountRatio) : 0;
	}
}
