/*
 * Holds what is needed to show one publication's pages: a page count and two JSON arrays, one
 * under "images" and one under "pdfs". Both arrays come back from the BaseJSONObject parent
 * unconverted, so callers walk their entries themselves.
 */
package com.pelrilin.zeens.server.items;

import com.pelrilin.zeens.server.items.abstr.BaseJSONObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicationReaderServerItem extends BaseJSONObject{

    private static String KEY_STOREID="id";
    private static String KEY_PAGES_COUNT="pagesCount";
    private static String KEY_IMAGES="images";
    private static String KEY_PDFS="pdfs";



    /**
     * Constructor
     *
     * @param object the json data the data object provides.
     */
    public PublicationReaderServerItem(JSONObject object) throws JSONException {
        super(object);
    }

    public int getPagesCount(){ return getInt(KEY_PAGES_COUNT); }

    public JSONArray getImagesUrls(){
        return getJSONArray(KEY_IMAGES);
    }
    public JSONArray getPdfsUrls(){
        return getJSONArray(KEY_PDFS);
    }


}
