/*
 * Wraps one cover of a publication: the cover image URL and its position, read as a long.
 */
package com.pelrilin.zeens.server.items;

import com.pelrilin.zeens.server.items.abstr.BaseJSONObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a publication cover server item object
 *
 */

public class PublicationCoverServerItem extends BaseJSONObject {

	/**
	 * The JSON key names differ from the getter names: urlCover and order.
	 */
	private static String KEY_COVER_URL= "urlCover";
	private static String KEY_COVER_ORDER= "order";


    
	public PublicationCoverServerItem(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
	}

	public String getCoverUrl(){
		return getString(KEY_COVER_URL);
	}

    public long getCoverOrder(){
        return getLong(KEY_COVER_ORDER);
    }

   
}
