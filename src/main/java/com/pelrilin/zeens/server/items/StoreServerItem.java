/*
 * Wraps a store record held as JSON, built either from a server response or from a saved
 * FavoriteStore, and reads it back through getters that accept alternative key spellings. Opening
 * hours are kept as an array of per-day objects, each keyed by a Pelrilin weekday number. The
 * private helpers convert today's system weekday to that numbering and find the matching array
 * position. The public schedule methods turn that position into open/closed checks or display
 * strings. Times are stored as HH:mm:ss text and parsed again through DateHelper on every read,
 * and a pause time that DateHelper does not accept as lying between opening and closing is read as
 * absent.
 */
package com.pelrilin.zeens.server.items;

import android.content.SharedPreferences;
import android.location.Location;

import com.pelrilin.zeens.data.bean.FavoriteStore;
import com.pelrilin.zeens.data.bean.FavoriteStoreTimetable;
import com.pelrilin.zeens.helpers.ContextManager;
import com.pelrilin.zeens.helpers.DateHelper;
import com.pelrilin.zeens.server.items.abstr.BaseJSONObject;

import java.text.DecimalFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in the inherited JSON map, and the class has no instance fields, so every getter
 * reads the map again on each call.
 */
public class StoreServerItem extends BaseJSONObject {
	
	/**
	 * Key names in the JSON. Several are alternatives for one value: address1 and firstAddress,
	 * phone and phoneNumber, type and groupName, and the nested coordinates versus the top-level
	 * WGS84 keys. Each getter picks one spelling before falling back to the other.
	 */
	private static String KEY_STOREID = "id";
    private static String KEY_GROUPE_NAME = "groupName";
    private static String KEY_TYPE = "type";
    private static String KEY_BRAND = "brand";
    private static String KEY_BRAND_LABEL = "label";
    private static String KEY_BRAND_LOGO = "logo";
    private static String KEY_ADDRESS1 = "address1";
    private static String KEY_ADDRESS2 = "address2";
    private static String KEY_ADDRESS_FIRST = "firstAddress";
    private static String KEY_ZIP = "zip";
    private static String KEY_CITY = "city";
    private static String KEY_COUNTRY = "country";
    private static String KEY_PHONE = "phone";
    private static String KEY_PHONE_NUMBER = "phoneNumber";
    private static String KEY_DISTANCE = "distance";
    private static String KEY_COORDINATES = "coordinates";
    private static String KEY_COORDINATES_LATITUDE = "latitude";
    private static String KEY_COORDINATES_LONGITUDE = "longitude";
    private static String KEY_COORDINATES_LATITUDE_84 = "latitudeWGS84";
    private static String KEY_COORDINATES_LONGITUDE_84 = "longitudeWGS84";
    private static String KEY_OPENINGHOURS = "openingHours";
    private static String KEY_OPENINGHOURS_WEEKDAY = "weekDay";
    private static String KEY_OPENINGHOURS_OPENING = "opening";
    private static String KEY_OPENINGHOURS_PAUSEFROM = "pauseFrom";
    private static String KEY_OPENINGHOURS_PAUSETO = "pauseTo";
    /**
     * Same text as KEY_HOLIDAYS_CLOSING. The two never clash because one is read inside an
     * openingHours entry and the other inside the holidays object.
     */
    private static String KEY_OPENINGHOURS_CLOSING = "closing";
    private static String KEY_STOCK_LEVEL = "stockLevel";
    private static String KEY_HOLIDAYS = "holidays";
    private static String KEY_HOLIDAYS_CLOSING = "closing";
    private static String KEY_HOLIDAYS_REOPENING = "reopening";
	private static String KEY_IS_FAVORITE = "isFavorite";
    private static String KEY_DAY_BEFORE_PROVIDED = "dayBeforeProvided";
    
    /**
     * Used both to write timetable times in the FavoriteStore constructor and to parse them in the
     * getOpeningHours*AtIndex methods, so the entries it writes read back with the same pattern.
     */
    private static String TIME_FORMAT = "HH:mm:ss";
    /**
     * Holiday closing and reopening values are parsed with this day-only pattern.
     */
    private static String DATE_FORMAT = "yyyy-MM-dd";

	
	/**
	 * Takes the server JSON as it is. No key is checked here, so a missing key only shows up when
	 * a getter reads it.
	 */
	public StoreServerItem(JSONObject obj) throws JSONException {
		super(obj);
	}

    /**
     * Rebuilds the server shape from a saved favourite, writing phone, type and nested coordinates
     * under the spellings the getters fall back to. Any JSONException is printed, and the object
     * keeps whatever was put before the failure.
     */
    public StoreServerItem(FavoriteStore favoriteStore){
        super();
        try {
            this.put(KEY_STOREID,favoriteStore.getStoreId());
            this.put(KEY_TYPE,favoriteStore.getType());
            this.put(KEY_ADDRESS1,favoriteStore.getAddress1());
            this.put(KEY_ADDRESS2,favoriteStore.getAddress2());
            this.put(KEY_ZIP,favoriteStore.getZip());
            this.put(KEY_CITY,favoriteStore.getCity());
            this.put(KEY_COUNTRY,favoriteStore.getCountry());
            this.put(KEY_PHONE,favoriteStore.getPhone());
            this.put(KEY_DISTANCE,favoriteStore.getDistance());

            // One entry per timetable row, in the favourite's order. Null times are left out
            // rather than stored, so the getters for that entry return null for them.
            JSONArray oj = new JSONArray();
            for (FavoriteStoreTimetable t : favoriteStore.getOpeningHours()){
                JSONObject json = new JSONObject();
                json.put(KEY_OPENINGHOURS_WEEKDAY, t.getWeekday());
                if (t.getOpening() != null) json.put(KEY_OPENINGHOURS_OPENING, DateHelper.stringFromDate(t.getOpening(), TIME_FORMAT));
                if (t.getPauseFrom() != null) json.put(KEY_OPENINGHOURS_PAUSEFROM, DateHelper.stringFromDate(t.getPauseFrom(), TIME_FORMAT));
                if (t.getPauseTo() != null) json.put(KEY_OPENINGHOURS_PAUSETO, DateHelper.stringFromDate(t.getPauseTo(), TIME_FORMAT));
                if (t.getClosing() != null) json.put(KEY_OPENINGHOURS_CLOSING, DateHelper.stringFromDate(t.getClosing(), TIME_FORMAT));
                oj.put(json);
            }
            this.put(KEY_OPENINGHOURS,oj);

            // Written as a nested object, which getCoordinatesLatitude and getCoordinatesLongitude
            // read only when no top-level WGS84 key exists.
            JSONObject coordinates = new JSONObject();
            coordinates.put(KEY_COORDINATES_LATITUDE, favoriteStore.getLatitude());
            coordinates.put(KEY_COORDINATES_LONGITUDE, favoriteStore.getLongitude());
            this.put(KEY_COORDINATES, coordinates);

            // Closing and reopening are put as FavoriteStore returns them. getClosing and
            // getReopening read them back as text and parse them with DATE_FORMAT.
            JSONObject holidays = new JSONObject();
            holidays.put(KEY_HOLIDAYS_CLOSING, favoriteStore.getClosing());
            holidays.put(KEY_HOLIDAYS_REOPENING, favoriteStore.getReopening());
            this.put(KEY_HOLIDAYS, holidays);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Stores the flag in the JSON itself, so it goes with the object's JSON wherever that is
	 * passed.
	 */
	public void setIsFavorite(boolean isFavorite){
		try {
			this.put(KEY_IS_FAVORITE,isFavorite);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public boolean isFavorite(){
		return this.getBoolean(KEY_IS_FAVORITE);
	}

    /**
     * Builds two lines: the first address line, then zip and city. The newline is always appended,
     * so a store with no address line gives text that starts with a line break, and zip 75001 with
     * no city gives the address line, a newline and 75001.
     */
    public String getShortAddress(){

        StringBuilder address = new StringBuilder();

        // The firstAddress branch still calls getAddress1, which itself falls back to firstAddress
        // when address1 is absent.
        if(this.has(KEY_ADDRESS1)) address.append(this.getAddress1());
        else if(this.has(KEY_ADDRESS_FIRST)) address.append(this.getAddress1());

        address.append("\n");

        // The space between zip and city is added only when both exist, so zip-only or city-only
        // output has no stray space.
        if(this.has(KEY_ZIP) || this.has(KEY_CITY) || (this.has(KEY_ZIP) && this.has(KEY_CITY))){
            if(this.has(KEY_ZIP)) address.append(this.getZip());

            if(this.has(KEY_CITY)){
                if(this.has(KEY_ZIP)) address.append(" ");
                address.append(this.getCity());
            }
        }

        return address.toString();

    }

	/**
	 * Up to three lines: address1, address2, then zip and city. A newline goes in only after a
	 * non-empty part, so the result never starts with a blank line. Unlike getShortAddress, this
	 * method tests only address1 and not firstAddress.
	 */
	public String getFullAddress(){

		StringBuilder address = new StringBuilder();

		if(this.has(KEY_ADDRESS1)) address.append(this.getAddress1());
        if(this.has(KEY_ADDRESS2)){
            if(address.length()>0) address.append("\n");
            address.append(this.getAddress2());
        }

        if(this.has(KEY_ZIP) || this.has(KEY_CITY) || (this.has(KEY_ZIP) && this.has(KEY_CITY))){
            if(address.length()>0) address.append("\n");
            if(this.has(KEY_ZIP)) address.append(this.getZip());

            if(this.has(KEY_CITY)){
                if(this.has(KEY_ZIP)) address.append(" ");
                address.append(this.getCity());
            }
        }

		return address.toString();

	}

    /**
     * Returns the array position, not the weekday number, of the entry whose weekday equals today
     * in Pelrilin numbering, or -1 when none matches. With duplicate weekdays the first one wins,
     * and entries that fail to read are skipped.
     */
    private int getCurrentTimetableDayIndex(){
        int day = DateHelper.currentSystemWeekdayIndex();
        day = DateHelper.pelrilinWeekdayIndexForSystemWeekdayIndex(day);

        JSONArray hours = this.getOpeningHours();

        for(int i=0; i<hours.length(); i++){
            try {

                JSONObject t = hours.getJSONObject(i);

                if (t.has(KEY_OPENINGHOURS_WEEKDAY)) {
                    if (t.getInt(KEY_OPENINGHOURS_WEEKDAY) == day) {
                        return i;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    /**
     * Smallest weekday in the timetable. It returns 8, one past the last weekday, when no entry
     * has a weekday, which makes the loop in getNextOpenTimetableDayIndex start beyond every real
     * day.
     */
    private int getMinTimetableIndex() {
        JSONArray hours = this.getOpeningHours();
        int min = 7+1;

        for(int i=0; i<hours.length(); i++){
            try{
                JSONObject t = hours.getJSONObject(i);
                if(t.has(KEY_OPENINGHOURS_WEEKDAY)){
                    int day = t.getInt(KEY_OPENINGHOURS_WEEKDAY);
                    if(day < min){
                        min = day;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return min;
    }

    /**
     * Largest weekday, or -1 when no entry has one; getNextOpenTimetableDayIndex reads -1 as an
     * empty timetable.
     */
    private int getMaxTimetableIndex() {
        JSONArray hours = this.getOpeningHours();
        int max = -1;

        for(int i=0; i<hours.length(); i++){
            try{
                JSONObject t = hours.getJSONObject(i);
                if(t.has(KEY_OPENINGHOURS_WEEKDAY)){
                    int day = t.getInt(KEY_OPENINGHOURS_WEEKDAY);
                    if(day > max){
                        max = day;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return max;
    }

    /**
     * Finds the position of the next listed weekday after today, restarting at the earliest listed
     * weekday once today is at or past the last one. With entries for weekdays 1 to 5: today 2
     * sets startDay 3 and returns weekday 3's position. Today 5 sets startDay 6, which is past
     * maxDay 5, so the search begins at minDay 1. With a single entry for today, that same entry
     * comes back.
     */
    private int getNextOpenTimetableDayIndex(){

        int day = DateHelper.currentSystemWeekdayIndex();
        day = DateHelper.pelrilinWeekdayIndexForSystemWeekdayIndex(day);

        // Find day in timetable
        int minDay = getMinTimetableIndex();
        int maxDay = getMaxTimetableIndex();
        int startDay = -1;

        // Only when some entry has a weekday; otherwise minDay stays 8 and the loop below finds
        // nothing, giving -1.
        if(maxDay>-1){
            startDay = day+1;
            if(startDay<=maxDay) minDay = startDay;
        }

        // Scans weekday numbers upward to 8 and returns the array position of the first one that
        // has an entry.
        for(int i=minDay; i<=7+1; i++){
            int index = getSystemTimetableIndexForPelrilinTimetableIndex(i);
            if(index!=-1){
                return index;
            }
        }

        return -1;
    }

    /**
     * Maps a Pelrilin weekday number to the first array position carrying it, or -1.
     */
    private int getSystemTimetableIndexForPelrilinTimetableIndex(int day){
        JSONArray hours = this.getOpeningHours();
        for(int i=0; i<hours.length(); i++) {
            try {
                JSONObject t = hours.getJSONObject(i);

                if(t.has(KEY_OPENINGHOURS_WEEKDAY)) {
                    if (t.getInt(KEY_OPENINGHOURS_WEEKDAY) == day) {
                        return i;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    /**
     * Uses today's entry only. With both pause times present, the store counts as open between
     * opening and pauseFrom or between pauseTo and closing, each bound tested with
     * DateHelper.isSpentTime. Pause times rejected by their getters come back null, so such a day
     * falls back to one span from opening to closing. No entry for today means false.
     */
    public boolean isCurrentlyOpen (){
        int day = getCurrentTimetableDayIndex();
        if (day > -1) {

            Date opening = getOpeningHoursOpeningAtIndex(day);
            Date pauseFr = getOpeningHoursPauseFromAtIndex(day);
            Date pauseTo = getOpeningHoursPauseToAtIndex(day);
            Date closing = getOpeningHoursClosingAtIndex(day);

            if(pauseFr != null && pauseTo != null) {
                return (DateHelper.isSpentTime(opening) && !DateHelper.isSpentTime(pauseFr))
                        || (DateHelper.isSpentTime(pauseTo) && !DateHelper.isSpentTime(closing));
            }else{
                return DateHelper.isSpentTime(opening) && !DateHelper.isSpentTime(closing);
            }

        }

        return false;
    }

    /**
     * Checks only that today's closing time is not yet spent according to DateHelper, so it is
     * also true before opening. A day with no entry gives false.
     */
    public boolean isOpenToday(){
        int day = getCurrentTimetableDayIndex();
        if (day > -1) {
            Date closing = getOpeningHoursClosingAtIndex(day);
            return !DateHelper.isSpentTime(closing);
        }

        return false;
    }

    /**
     * Today's hours with the day name on one line, or null when today has no entry.
     */
    public String getCurrentDayHoursSingleLine(){
        int day = getCurrentTimetableDayIndex();

        if(day>-1) {
            return getOpeningHoursWeekDayHoursAtIndex(day, true, false);
        }

        return null;
    }

    /**
     * verbose decides whether the day name is prefixed.
     */
    public String getCurrentDayHoursMultipleLine(boolean verbose){
        int day = getCurrentTimetableDayIndex();

        if(day>-1) {
            return getOpeningHoursWeekDayHoursAtIndex(day, verbose, true);
        }

        return null;
    }

    /**
     * Same format for the day chosen by getNextOpenTimetableDayIndex, or null when no entry has a
     * weekday.
     */
    public String getNextDayHoursSingleLine(){
        int day = getNextOpenTimetableDayIndex();

        if(day>-1) {
            return getOpeningHoursWeekDayHoursAtIndex(day, true,false);
        }

        return null;
    }

    public String getNextDayHoursMultipleLine(){
        int day = getNextOpenTimetableDayIndex();

        if(day>-1) {
            return getOpeningHoursWeekDayHoursAtIndex(day, true,true);
        }

        return null;
    }

    public String getStoreId(){
        return this.getString(KEY_STOREID);
    }

    /**
     * groupName wins over type when both are present.
     */
    public String getType(){
        if(this.has(KEY_GROUPE_NAME)){
            return this.getString(KEY_GROUPE_NAME);
        }

        return this.getString(KEY_TYPE);
    }

    /**
     * Also prefers groupName, so getType and getBrandLabel return the same text for grouped
     * stores. Otherwise it reads label inside brand and returns null when the label is missing or
     * brand cannot be read.
     */
    public String getBrandLabel(){
    	
    	if (this.has(KEY_GROUPE_NAME)){
            return this.getString(KEY_GROUPE_NAME);
        }
    	
        JSONObject brand;
        try {
            brand = this.getJSONObject(KEY_BRAND);
            if (brand.has(KEY_BRAND_LABEL)) {
                return brand.getString(KEY_BRAND_LABEL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when brand has no logo or cannot be read.
     */
    public String getBrandLogo(){
        JSONObject brand;
        try {
            brand = this.getJSONObject(KEY_BRAND);
            if (brand.has(KEY_BRAND_LOGO)) {
                return brand.getString(KEY_BRAND_LOGO);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * address1 wins; the FavoriteStore constructor never writes firstAddress.
     */
    public String getAddress1(){
        if(this.has(KEY_ADDRESS1)) return this.getString(KEY_ADDRESS1);
        return this.getString(KEY_ADDRESS_FIRST);
    }

    public String getAddress2(){
        return this.getString(KEY_ADDRESS2);
    }

    public String getZip(){
        return this.getString(KEY_ZIP);
    }

    public String getCity(){
        return this.getString(KEY_CITY);
    }

    public String getCountry(){
        return this.getString(KEY_COUNTRY);
    }

    /**
     * Prefers the top-level WGS84 value, else coordinates.latitude. Any exception, such as a
     * missing coordinates object, gives null, which getDistance treats as no coordinates.
     */
    public Double getCoordinatesLatitude(){
        Double v = null;
        try {
        	if (this.has(KEY_COORDINATES_LATITUDE_84)){
        		v = this.getDouble(KEY_COORDINATES_LATITUDE_84);
        	} else {
        		v = this.getJSONObject(KEY_COORDINATES).getDouble(KEY_COORDINATES_LATITUDE);
        	}
        } catch (Exception e) {
        }
        return v;
    }

    public Double getCoordinatesLongitude(){
        Double v = null;
        try {
        	if (this.has(KEY_COORDINATES_LONGITUDE_84)){
        		v = this.getDouble(KEY_COORDINATES_LONGITUDE_84);
        	} else {
        		v = this.getJSONObject(KEY_COORDINATES).getDouble(KEY_COORDINATES_LONGITUDE);
        	}
        } catch (Exception e) {
        }
        return v;
    }

    /**
     * phoneNumber wins over phone; the FavoriteStore constructor writes only phone.
     */
    public String getPhone(){
        if(this.has(KEY_PHONE_NUMBER)) return this.getString(KEY_PHONE_NUMBER);
        return this.getString(KEY_PHONE);
    }

    public JSONArray getOpeningHours(){
        return this.getJSONArray(KEY_OPENINGHOURS);
    }

    public int getOpeningHoursCount(){
        JSONArray oh = this.getOpeningHours();
        return oh.length();
    }

    /**
     * Return Pelrilin week day index for opening hours at index (1-7)
     * Pelrilin => [1=Monday;7=Sunday]
     */
    public int getOpeningHoursWeekDayAtIndex(int index){
        // Returns 0, outside the 1 to 7 range, when the entry has no weekday or cannot be read,
        // and callers that convert it to a day name pass that 0 on.
        JSONObject t;
        try {
            t = this.getOpeningHours().getJSONObject(index);
            if(t.has(KEY_OPENINGHOURS_WEEKDAY)) {
                return t.getInt(KEY_OPENINGHOURS_WEEKDAY);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The argument is an array position: it is first turned into that entry's weekday, then into
     * system numbering for DateHelper's day name.
     */
    public String getDayNameByPelrilinIndex(int index) {
        return DateHelper.stringDayFromSystemWeekdayIndex(DateHelper.systemWeekdayIndexForPelrilinWeekdayIndex(getOpeningHoursWeekDayAtIndex(index))) + "";
    }

    /**
     * Compares the four parsed times of two entries, treating two nulls as equal. Because
     * out-of-range pause times read as null, a day with a rejected pause equals a day with no
     * pause when opening and closing match.
     */
    public Boolean isOpeningHoursAtIndexesAreEquals (int index1, int index2) {

        if (isDateAreEquals(getOpeningHoursOpeningAtIndex(index1), getOpeningHoursOpeningAtIndex(index2))
                && isDateAreEquals(getOpeningHoursPauseFromAtIndex(index1), getOpeningHoursPauseFromAtIndex(index2))
                && isDateAreEquals(getOpeningHoursPauseToAtIndex(index1), getOpeningHoursPauseToAtIndex(index2))
                && isDateAreEquals(getOpeningHoursClosingAtIndex(index1), getOpeningHoursClosingAtIndex(index2))) {
            return true;
        }
        return false;
    }

    /**
     * Both null counts as equal, and exactly one null counts as different.
     */
    public boolean isDateAreEquals (Date date1, Date date2) {

        if (date1 == null && date2 == null) {
            return true;
        }

        if (date1 != null && date2 != null && date1.equals(date2)) {
            return true;
        }
        return false;
    }

    /**
     * Layout: an optional day name, then a separator, which is a newline when multipleLine and
     * three spaces otherwise. One range opening-closing follows, or two ranges opening-pauseFrom
     * and pauseTo-closing split by the same separator. Example on one line with a 12:00 to 14:00
     * pause: day name, three spaces, opening-12:00, three spaces, 14:00-closing, each time
     * formatted by DateHelper.stringHoursFromDate.
     */
    public String getOpeningHoursWeekDayHoursAtIndex(int index, boolean displayDay, boolean multipleLine) {

        StringBuilder schedule = new StringBuilder();

        if (displayDay) {
            schedule.append(DateHelper.stringDayFromSystemWeekdayIndex(DateHelper.systemWeekdayIndexForPelrilinWeekdayIndex(getOpeningHoursWeekDayAtIndex(index))));
            if (multipleLine) {
                schedule.append("\n");
            } else {
                schedule.append("   ");
            }
        }


        Date oh = getOpeningHoursOpeningAtIndex(index);
        Date phf = getOpeningHoursPauseFromAtIndex(index);
        Date pht = getOpeningHoursPauseToAtIndex(index);
        Date ch = getOpeningHoursClosingAtIndex(index);

        // Equal pause start and end mean no real pause, so the day is shown as a single range.
        if(phf != null && pht != null && phf.equals(pht)== false) {
            schedule.append(DateHelper.stringHoursFromDate(oh));
            schedule.append("-");
            schedule.append(DateHelper.stringHoursFromDate(phf));

            if (multipleLine) {
                schedule.append("\n");
            } else {
                schedule.append("   ");
            }

            schedule.append(DateHelper.stringHoursFromDate(pht));
            schedule.append("-");
            schedule.append(DateHelper.stringHoursFromDate(ch));
        } else {
            schedule.append(DateHelper.stringHoursFromDate(oh));
            schedule.append("-");
            schedule.append(DateHelper.stringHoursFromDate(ch));
        }
        
        return schedule.toString();
    }

    /**
     * Parses the stored text with TIME_FORMAT; null when the entry has no opening or cannot be
     * read.
     */
    public Date getOpeningHoursOpeningAtIndex(int index){
        JSONObject t;
        try {
            t = this.getOpeningHours().getJSONObject(index);
            if(t.has(KEY_OPENINGHOURS_OPENING)) {
                return DateHelper.dateFromString(t.getString(KEY_OPENINGHOURS_OPENING),TIME_FORMAT);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the pause start only when DateHelper.isChronologicalTime accepts opening before it
     * and it before closing, otherwise null, so callers treat the day as having no pause. Opening
     * and closing are parsed again on every call.
     */
    public Date getOpeningHoursPauseFromAtIndex(int index) {



        try {

            JSONObject t = this.getOpeningHours().getJSONObject(index);
            if(t.has(KEY_OPENINGHOURS_PAUSEFROM)) {
                Date pauseFrom = DateHelper.dateFromString(t.getString(KEY_OPENINGHOURS_PAUSEFROM),TIME_FORMAT);
                Date opening = getOpeningHoursOpeningAtIndex(index);
                Date closing = getOpeningHoursClosingAtIndex(index);

                if(DateHelper.isChronologicalTime(opening, pauseFrom)==false) return null;
                if(DateHelper.isChronologicalTime(pauseFrom, closing)==false) return null;

                return pauseFrom;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same check as the pause start, applied to the pause end on its own, so one pause bound can
     * be kept while the other is dropped. isCurrentlyOpen then uses a single span.
     */
    public Date getOpeningHoursPauseToAtIndex(int index) {
        try {
            JSONObject t = this.getOpeningHours().getJSONObject(index);
            if(t.has(KEY_OPENINGHOURS_PAUSETO)) {
                Date pauseTo = DateHelper.dateFromString(t.getString(KEY_OPENINGHOURS_PAUSETO),TIME_FORMAT);
                Date opening = getOpeningHoursOpeningAtIndex(index);
                Date closing = getOpeningHoursClosingAtIndex(index);

                if(DateHelper.isChronologicalTime(opening, pauseTo)==false) return null;
                if(DateHelper.isChronologicalTime(pauseTo, closing)==false) return null;

                return pauseTo;
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public Date getOpeningHoursClosingAtIndex(int index){
        JSONObject t;
        try {
            t = this.getOpeningHours().getJSONObject(index);
            if(t.has(KEY_OPENINGHOURS_CLOSING)) {
                return DateHelper.dateFromString(t.getString(KEY_OPENINGHOURS_CLOSING),TIME_FORMAT);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Holiday closing date parsed with DATE_FORMAT; null when holidays or its closing key is
     * absent.
     */
    public Date getClosing(){
        if(this.has(KEY_HOLIDAYS)){
            JSONObject t = this.getJSONObject(KEY_HOLIDAYS);
            if(t.has(KEY_HOLIDAYS_CLOSING)){
                try {
                    return DateHelper.dateFromString(t.getString(KEY_HOLIDAYS_CLOSING),DATE_FORMAT);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Same lookup as getClosing, for the reopening date.
     */
    public Date getReopening(){
        if(this.has(KEY_HOLIDAYS)){
            JSONObject t = this.getJSONObject(KEY_HOLIDAYS);
            if(t.has(KEY_HOLIDAYS_REOPENING)){
                try {
                    return DateHelper.dateFromString(t.getString(KEY_HOLIDAYS_REOPENING),DATE_FORMAT);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Returns the server distance when it is present and non-zero. Otherwise it returns the
     * straight-line distance in kilometres from the position stored in the config preferences to
     * the store's coordinates.
     */
    public Double getDistance(){
        Double distance = null;
        if(this.has(KEY_DISTANCE)){
            distance = this.getDouble(KEY_DISTANCE);
        }

        // No distance from the server: compute it from the last known GPS position
        if (distance == null || distance == 0d) {
            ContextManager cM = ContextManager.getInstance();
            SharedPreferences settings = cM.getContext().getSharedPreferences("config", 0);
            settings.edit();

            // The fixed defaults apply when no position has been saved under these preference
            // keys.
            float latitude = settings.getFloat("Current_GPS_Latitude", 48.86318f);
            float longitude = settings.getFloat("Current_GPS_Longitude", 2.336035f);

            Location locationA = new Location("locationA");

            locationA.setLatitude(latitude);
            locationA.setLongitude(longitude);

            Location locationB = new Location("locationA");

            // Needs stored coordinates. Without them the server value is returned as it is.
            Double latitudeB = getCoordinatesLatitude();
            Double longitudeB = getCoordinatesLongitude();
            if (latitudeB == null || longitudeB == null) return distance;
            locationB.setLatitude(latitudeB);
            locationB.setLongitude(longitudeB);

            // distanceTo gives metres as a float, so 2500 m becomes 2.5; the cast to double comes
            // before the division, which keeps the decimals.
            distance = (double)locationA.distanceTo(locationB) / 1000;
        }

        return distance;
    }

	/**
	 * Formats the raw server distance with two decimals and a km suffix, so 3.456 becomes 3.46 km.
	 * It does not use the computed fallback from getDistance.
	 */
	public String getDistanceStringInKilometers(){
		Double distance = this.getDouble(KEY_DISTANCE);
		DecimalFormat df = new DecimalFormat("#0.00 km");
		return df.format(distance);
	}
	
	public Integer getStockLevel(){
		return this.getInteger(KEY_STOCK_LEVEL);
	}
    public String getDayBeforeProvided() {
        return this.getString(KEY_DAY_BEFORE_PROVIDED);
    }
}
