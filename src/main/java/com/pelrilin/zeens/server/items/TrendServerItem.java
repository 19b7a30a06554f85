/*
 * Wraps one trend record from a server JSON reply and reads its fields through the getters of
 * BaseJSONObject, which do not throw. Article values (title, source, link, snippet) come from the
 * first entry of "newsArticlesList" when that entry has them, and otherwise from the same key at
 * the top level. Related searches are joined into one string, and the start time, given in
 * seconds, yields a start date and a date two days later.
 */
package com.pelrilin.zeens.server.items;

import com.pelrilin.zeens.server.items.abstr.BaseJSONObject;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendServerItem extends BaseJSONObject {

	/** Item.Infos */
	public static String KEY_COLUMN_TAG = "title";
	public static String KEY_COLUMN_RELATED = "relatedSearchesList";
	public static String KEY_COLUMN_SOURCE = "source";
	public static String KEY_COLUMN_START_DATE = "startTime";
    /**
     * This is the same "title" key as KEY_COLUMN_TAG, so when no article entry gives a title,
     * getArticleTitle and getTag return the same text.
     */
    public static String KEY_COLUMN_ARTICLE = "title";
	
	/** Item.Infos */
	public static String KEY_COLUMN_LINK = "link";
	public static String KEY_COLUMN_SNIPPET = "snippet";

	public TrendServerItem(JSONObject json) throws JSONException {
		super(json);
	}
	
	//**** Infos ****

	public String getTag() {
		return getString(KEY_COLUMN_TAG);
	}
	
	public String getArticleTitle() {
        JSONArray array = getJSONArray("newsArticlesList");
        if (array != null) {
            try {
                // An empty array makes getJSONObject(0) throw; the exception is printed and the
                // top-level key below is used instead.
                JSONObject obj = array.getJSONObject(0);
                return obj.getString(KEY_COLUMN_ARTICLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

		return getString(KEY_COLUMN_ARTICLE);
	}
	
	public String getRelatedTags() {
        JSONArray array = getJSONArray(KEY_COLUMN_RELATED);
        String sList = "";
        // A missing list yields "". For example, ["a","b","c"] builds "a, b, c"; an element that
        // cannot be read as a string is skipped after its separator was already added.
        for (int i = 0; array != null && i < array.length(); i++) {
            if (i>0)
                sList += ", ";
            try {
                sList += array.getString(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return sList;

	}

	public String getSource() {
		JSONArray array = getJSONArray("newsArticlesList");
		if(array != null){
			try {
				JSONObject obj = array.getJSONObject(0);
				return obj.getString(KEY_COLUMN_SOURCE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return getString(KEY_COLUMN_SOURCE);
	}

	public Date getStartDate() {
		long dateEpoch = getLong(KEY_COLUMN_START_DATE);
		// startTime is in seconds and Date takes milliseconds, so 1500 becomes 1,500,000 ms; a
		// missing key reads as 0, which is the epoch.
		return new Date(dateEpoch * 1000);
	}
	public Date getExpiratedDate() {
		Calendar c = Calendar.getInstance();
		long dateEpoch = getLong(KEY_COLUMN_START_DATE);
		c.setTime(new Date(dateEpoch *1000));
		// Adds two calendar days in the default time zone, so a start at 10:00 gives 10:00 two
		// days later.
		c.add(Calendar.DATE, 2);
		Date currentDatePlustwo = c.getTime();
		return currentDatePlustwo;
	}
	
	public String getLink() {
		JSONArray array = getJSONArray("newsArticlesList");
		if(array != null){
			try {
				JSONObject obj = array.getJSONObject(0);
				return obj.getString(KEY_COLUMN_LINK);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return getString(KEY_COLUMN_LINK);
	}
	
	public String getSnippet() {
		JSONArray array = getJSONArray("newsArticlesList");
		if(array != null){
			try {
				JSONObject obj = array.getJSONObject(0);
				return obj.getString(KEY_COLUMN_SNIPPET);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return getString(KEY_COLUMN_SNIPPET);
	}
}
