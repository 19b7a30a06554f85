/*
 * Wraps one publication record from the server in typed getters over the JSON object held by the
 * BaseJSONObject parent, so each value is read and converted only when its getter is called. The
 * GUID and the publication id come from the top-level keys "id" and "externalIssueId". The brand
 * id and the title name are read from a nested "title" object. Getters that check has() first, or
 * catch a lookup failure, return null, false, 0 or a fallback label. The others pass the key
 * straight to the parent's getter and keep whatever result it gives.
 */
package com.pelrilin.zeens.server.items;

import com.pelrilin.zeens.data.bean.BarCode;
import com.pelrilin.zeens.helpers.DateHelper;
import com.pelrilin.zeens.server.items.abstr.BaseJSONObject;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicationInfiniteServerItem extends BaseJSONObject{

    /**
     * KEY_COLUMN_CODIF and KEY_COLUMN_SHARE_MESSAGE are public; every other key in this class is
     * private.
     */
    public static String KEY_COLUMN_CODIF = "codif";
    private static String KEY_COLUMN_BARCODE="barcode";
    public static String KEY_COLUMN_SHARE_MESSAGE="shareMessage";

    /**
     * Key of the nested object that getBrandId and getTitleLabel fetch before reading their own
     * field inside it.
     */
    private static String KEY_TITLE="title";

    private static String KEY_TITLE_ID="titleId";
    private static String KEY_TITLE_BRAND_ID="brandId";
    private static String KEY_TITLE_PARENT_TITLE_ID="parentTitleId";
    /**
     * Inside the nested title object, the display name sits under "name", not under a label key.
     */
    private static String KEY_TITLE_LABEL="name";

    /**
     * The top-level "id" is handed out as the GUID issue id, while the publication id comes from
     * "externalIssueId" below.
     */
    private static String KEY_GUID_ISSUE_ID="id";
    private static String KEY_PUBLICATION_ID="externalIssueId";

    private static String KEY_PUBLICATION_IS_LOCKED="IsLocked";
    private static String KEY_PUBLICATION_AVAILABLE_FORBID="availableForBid";
    private static String KEY_PUBLICATION_PRICE="price";
    private static String KEY_PUBLICATION_RELEASE_DATE="releaseDate";
    private static String KEY_PUBLICATION_RETURN_DATE="returnDate";
    private static String KEY_PUBLICATION_FORM_FACTOR="formFactor";
    private static String KEY_PUBLICATION_ISFREE="isFree";
    private static String KEY_PUBLICATION_PUTFORWARD_TYPE="putForwardType";
    private static String KEY_PUBLICATION_HEADER_TYPE="headerType";
    private static String KEY_PUBLICATION_HEADER_LABEL="headerLabel";
    private static String KEY_PUBLICATION_COVER_URL="cover";
    private static String KEY_PUBLICATION_MORE_INFO="moreInfo";
    private static String KEY_PUBLICATION_LIKES_COUNT="likesCount";

    private static String KEY_PUBLICATION_ISSUE_NUMBER="issueNumber";
    private static String KEY_PUBLICATION_ISSUE_TYPE="issueType";
    private static String KEY_PUBLICATION_POPULARITY="popularity";
    private static String KEY_PUBLICATION_RESTRICTED="restricted";
    private static String KEY_PUBLICATION_RELEASEDTODAY="releasedToday";
    private static String KEY_PUBLICATION_TITLETYPE="titleType";
    private static String KEY_PUBLICATION_ADDITIONALCOVERS="additionalCovers";

    private static String KEY_PUBLICATION_PRICE_REF="priceRef";
    private static String KEY_PUBLICATION_NOTE_PARUT="noteParut";
    private static String KEY_PUBLICATION_PROMOFLAG="promoFlag";
    private static String KEY_PUBLICATION_LIBSOUSTHEME="libSousTheme";
    private static String KEY_PUBLICATION_CLEREGROUPEMENT="cleRegroupement";
    /**
     * Pattern given to DateHelper for both releaseDate and returnDate: four-digit year, two-digit
     * month and two-digit day joined by dashes, with no time part.
     */
    private static String DATE_FORMAT = "yyyy-MM-dd";


    /**
     * Constructor
     *
     * @param object the json data the data object provides.
     */
    public PublicationInfiniteServerItem(JSONObject object) throws JSONException {
        super(object);
    }

    public String getCodif()
    {
        // Presence is checked first, so an absent "codif" yields null without calling the parent's
        // getter.
        if(has(KEY_COLUMN_CODIF))
            return getString(KEY_COLUMN_CODIF);
        else
            return null;

    }

    /**
     * A missing, null or incomplete "barcode" yields null.
     */
    public BarCode getBarcode() {
        try {
            // Only IllegalArgumentException from the BarCode constructor is caught here; an
            // exception of any other type reaches the caller.
            return new BarCode( getJSONObject(KEY_COLUMN_BARCODE) );
        } catch (IllegalArgumentException e) {
            return null;
        }

    }
    public String shareMessage() {
        return getString(KEY_COLUMN_SHARE_MESSAGE);
    }

    public boolean isFree()
    {
        // An absent "isFree" counts as not free; only a present value is read as a boolean.
        if(!has(KEY_PUBLICATION_ISFREE))
            return false;

        return getBoolean(KEY_PUBLICATION_ISFREE);
    }

    public int getLikesCount() {
        return getInt(KEY_PUBLICATION_LIKES_COUNT);
    }

    public String getGuidIssueId(){
        return getString(KEY_GUID_ISSUE_ID);
    }

    public Boolean getIsLocked() {return getBoolean(KEY_PUBLICATION_IS_LOCKED); }

    public double getFormFactor()
    {
        return getDouble(KEY_PUBLICATION_FORM_FACTOR);
    }


    public long getTitleId() {
        return getLong(KEY_TITLE_ID);
    }

    public long getBrandId() {
        // Starts at 0, and stays 0 when the nested title object has no readable "brandId".
        long brndId = 0;
        JSONObject title = getJSONObject(KEY_TITLE);

        try {
            // org.json's getLong throws JSONException when the key is missing or is not a number;
            // the trace is printed and 0 is returned.
            brndId = title.getLong(KEY_TITLE_BRAND_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return brndId;
    }

    public long getParentTitleId() {
        return getLong(KEY_TITLE_PARENT_TITLE_ID);
    }

    public String getTitleLabel() {

        JSONObject title = getJSONObject(KEY_TITLE);
        // Fallback label, returned when the nested title object has no "name" entry; the lookup
        // below replaces it only on success.
        String brndlabel = "Titre indisponible";
        try {
            brndlabel = title.getString(KEY_TITLE_LABEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return brndlabel;
    }



    public long getPublicationId() {
        // Reads "externalIssueId" as a number; getPublicationIdString reads the same key as text.
        return getLong(KEY_PUBLICATION_ID);
    }
    public String getPublicationIdString() {
        return getString(KEY_PUBLICATION_ID);
    }

    public double getPrice() {
        return getDouble(KEY_PUBLICATION_PRICE);
    }


    public Date getReleaseDate() {
        // An absent releaseDate gives null; a present one is parsed by DateHelper with
        // DATE_FORMAT.
        return has(KEY_PUBLICATION_RELEASE_DATE) ? DateHelper.dateFromString(getString(KEY_PUBLICATION_RELEASE_DATE), DATE_FORMAT) : null;
    }

    public Date getReturnDate() {
        // Same guard and pattern as getReleaseDate, applied to "returnDate".
        return has(KEY_PUBLICATION_RETURN_DATE) ? DateHelper.dateFromString(getString(KEY_PUBLICATION_RETURN_DATE), DATE_FORMAT) : null;
    }


    public String getHeaderType() {
        return getString(KEY_PUBLICATION_HEADER_TYPE);
    }

    public String getHeaderLabel() {
        return getString(KEY_PUBLICATION_HEADER_LABEL);
    }

    public String getCoverUrl() {
        return getString(KEY_PUBLICATION_COVER_URL);
    }

    public String getMoreInfo() {
        return getString(KEY_PUBLICATION_MORE_INFO);
    }

    public Boolean getAvailableForBid() {
        return getBoolean(KEY_PUBLICATION_AVAILABLE_FORBID);
    }




    public long getPutForwardType() {
        return getLong(KEY_PUBLICATION_PUTFORWARD_TYPE);
    }


    public String getIssueNumber() {
        return getString(KEY_PUBLICATION_ISSUE_NUMBER);
    }

    public String getIssueType() {
        return getString(KEY_PUBLICATION_ISSUE_TYPE);
    }
    public long getPopularity() {
        return getLong(KEY_PUBLICATION_POPULARITY);
    }
    public long getRestricted() {
        return getLong(KEY_PUBLICATION_RESTRICTED);
    }
    public boolean getReleasedToday()
    {
        return getBoolean(KEY_PUBLICATION_RELEASEDTODAY);
    }

    public String getTitleType() {
        return getString(KEY_PUBLICATION_TITLETYPE);
    }

    public long getAdditionalCovers()
    {
        return getLong(KEY_PUBLICATION_ADDITIONALCOVERS);
    }


    public double getPriceRef() {
        // priceRef arrives as a string: "12.5" becomes 12.5, and null or "" leaves the result at
        // 0. Text that is not a number makes Double.parseDouble throw NumberFormatException, which
        // this method does not catch.
        String value = getString(KEY_PUBLICATION_PRICE_REF);
        double result = 0;
        if(value!=null && value.length()>0)
            result = Double.parseDouble(value);
        return result;
    }
    public int getNoteParut() {
        // Same shape as getPriceRef but with Integer.parseInt: "4" gives 4, null or "" gives 0,
        // and a decimal such as "4.5" throws NumberFormatException.
        String value = getString(KEY_PUBLICATION_NOTE_PARUT);
        int result = 0;
        if(value!=null && value.length()>0)
            result = Integer.parseInt(value);
        return result;
    }
    public String getPromoflag(){ return getString(KEY_PUBLICATION_PROMOFLAG); }
    public String getLibsoustheme(){ return getString(KEY_PUBLICATION_LIBSOUSTHEME); }
    public String getCleRegroupement(){ return getString(KEY_PUBLICATION_CLEREGROUPEMENT); }
}
