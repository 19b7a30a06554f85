/*
 * Wraps one user notification from a server JSON reply; every getter goes through BaseJSONObject,
 * so absent keys give empty or default values rather than exceptions.
 */
package com.pelrilin.zeens.server.items;

import com.pelrilin.zeens.helpers.DateHelper;
import com.pelrilin.zeens.server.items.abstr.BaseJSONObject;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserNotificationServerItem extends BaseJSONObject {

    private static String DATE_FORMAT = "yyyy-MM-dd";

    /** Item.Infos */
    public static String KEY_COLUMN_ID = "id";
	public static String KEY_COLUMN_LABEL = "notification";
    public static String KEY_COLUMN_LABEL_FR = "richMessage";
    public static String KEY_COLUMN_CREATION_DATE = "createdOn";
    public static String KEY_COLUMN_IS_NOTIFIED = "isNotified";
    public static String KEY_COLUMN_REPUTATION = "reputation";


    public UserNotificationServerItem(JSONObject json) throws JSONException {
        super(json);
	}
	
	//**** Infos ****

    public String getUserNotificationId() { return getString(KEY_COLUMN_ID); }

    /**
     * Returns null when "createdOn" is absent; otherwise the text is handed to DateHelper with the
     * day-only pattern yyyy-MM-dd.
     */
    public Date getCreationDate() {
        return this.has(KEY_COLUMN_CREATION_DATE) ? DateHelper.dateFromString(getString(KEY_COLUMN_CREATION_DATE), DATE_FORMAT) : null;
    }

    public String getLabel() {
        String retour = "";

        // The label sits one level down, under notification.richMessage; a missing object or a
        // missing inner key both leave the empty string.
        JSONObject obj = getJSONObject(KEY_COLUMN_LABEL);
        if (obj != null) {
            try {
                retour = obj.getString(KEY_COLUMN_LABEL_FR);
            } catch (JSONException e) { }
        }
        return retour;
    }

    public String getReputation() { return getString(KEY_COLUMN_REPUTATION); }

    public Boolean getIsNotified() {
        // Missing keys read as the primitive false, so this Boolean is never null.
        return getBoolean(KEY_COLUMN_IS_NOTIFIED);
    }
}
