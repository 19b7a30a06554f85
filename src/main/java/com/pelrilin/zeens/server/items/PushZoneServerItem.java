/*
 * Wraps one push-zone entry from the server. Its id and label are read as plain strings. An image
 * URL and a link URL are each taken from a "url" field inside a nested object, "image" or
 * "deepLink".
 */
package com.pelrilin.zeens.server.items;

import com.pelrilin.zeens.server.items.abstr.BaseJSONObject;

import org.json.JSONException;
import org.json.JSONObject;

public class PushZoneServerItem extends BaseJSONObject{

    public static String KEY_COLUMN_PUSH_ZONE_ID     = "id";
    public static String KEY_COLUMN_LINK             = "deepLink";
    public static String KEY_COLUMN_NAME             = "label";

    /**
     * Constructor
     *
     * @param object the json data the data object provides.
     */
    public PushZoneServerItem(JSONObject object) throws JSONException {
        super(object);
    }

    public String getId()
    {
        return getString(KEY_COLUMN_PUSH_ZONE_ID);
    }

    public String getName()
    {
        return getString(KEY_COLUMN_NAME);
    }
    public String getImageUrl(){

        JSONObject image = getJSONObject("image");
        // A null image object, or any exception while reading its "url", gives null instead of
        // failing the caller.
        if(image!=null){
            try {
                return image.getString("url");
            }
            catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public String getLink(){
        JSONObject deepLink = getJSONObject(KEY_COLUMN_LINK);
        // Same pattern as getImageUrl: the URL is the "url" field of the nested deepLink object,
        // and any failure yields null.
        if(deepLink!=null){
            try {
                return deepLink.getString("url");
            }
            catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
