/*
 * Date utilities. They compute differences in days, hours, minutes or seconds, and compare times
 * of day by moving dates onto today's calendar date. They parse and format with SimpleDateFormat,
 * and convert between Calendar weekday numbers (Sunday 1 to Saturday 7) and a numbering where
 * Monday is 1 and Sunday 7. Weekday names come from a French table indexed from Sunday;
 * stringHoursFromDate also needs ContextManager's context for its format resource.
 */
package com.pelrilin.zeens.helpers;

import com.pelrilin.zeens.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateHelper {

    /**
     * Indexed 0 to 6 from Sunday, which is Calendar.DAY_OF_WEEK minus one.
     */
    public static final String[] SYSTEM_WEEKDAY_NAMES = { "Dimanche", "Lundi", "Mardi", "Mercredi", "Jeudi", "Vendredi", "Samedi" };

    /**
     * Signed count of to minus from, rounded up, so any partial day counts as a whole one.
     * Example: 25 hours later gives 1.04, ceil 2; 25 hours earlier gives -1.04, ceil -1.
     */
    public static int numberOfDaysBetween(Date from, Date to){
        long diff = to.getTime() - from.getTime();
        int dayCount = (int) Math.ceil(diff / (double) 86400000);
        return dayCount;
    }

    /**
     * Takes the absolute value after ceil on fromDate minus now. A date 1.5 days ahead gives 2,
     * while 1.5 days back gives ceil(-1.5) = -1, so 1.
     */
    public static int numberOfDaysFromToday(Date fromDate){
        return Math.abs(numberOfDaysBetween(new Date(), fromDate));
    }

    /**
     * Here the difference is now minus fromDate, so past dates round up and future dates round
     * toward zero before abs. Example: 90 minutes ago gives 1.5, which becomes 2; 90 minutes ahead
     * gives 1.
     */
    public static int numberOfHoursFromNow(Date fromDate){
        long diff = new Date().getTime() - fromDate.getTime();
        int hours = (int) Math.ceil(diff / (double) 3600000);
        return Math.abs(hours);
    }

    /**
     * Same rounding as numberOfHoursFromNow with 60000 ms per minute: 90 seconds ago gives 2, and
     * 90 seconds ahead gives 1.
     */
    public static int numberOfMinutesFromNow(Date fromDate){
        long diff = new Date().getTime() - fromDate.getTime();
        int minutes = (int) Math.ceil(diff / (double) 60000);
        return Math.abs(minutes);
    }

    public static int numberOfSecondsFromNow(Date fromDate){
        long diff = new Date().getTime() - fromDate.getTime();
        int seconds = (int) Math.ceil(diff / (double) 1000);
        return Math.abs(seconds);
    }

    /**
     * Strict comparison: a date equal to the current instant does not count as spent.
     */
    public static boolean isSpentDate(Date dateToCompare) {
        Date now = new Date();
        return dateToCompare.before(now);
    }

    /**
     * Copies today's day, month and year onto the given time and keeps its hours, minutes, seconds
     * and milliseconds, so only the time of day is compared with now. Example: 09:00 from any date
     * counts as spent once today's clock passes 09:00.
     */
    public static boolean isSpentTime(Date timeToCompare) {
        Calendar now_calendar = Calendar.getInstance();
        Date now = now_calendar.getTime();

        Calendar timeToCompare_calendar = Calendar.getInstance();
        timeToCompare_calendar.setTime(timeToCompare);
        timeToCompare_calendar.set(Calendar.DAY_OF_MONTH, now_calendar.get(Calendar.DAY_OF_MONTH));
        timeToCompare_calendar.set(Calendar.MONTH, now_calendar.get(Calendar.MONTH));
        timeToCompare_calendar.set(Calendar.YEAR, now_calendar.get(Calendar.YEAR));

        timeToCompare = timeToCompare_calendar.getTime();
        return timeToCompare.before(now);
    }

    /**
     * Moves both times onto today's date the same way, so the result is true only when the first
     * time of day is strictly earlier than the second, such as 08:00 against 17:30.
     */
    public static boolean isChronologicalTime(Date timeToCompare1, Date timeToCompare2) {

        Calendar calNow = Calendar.getInstance();

        Calendar calTimeToCompare1 = Calendar.getInstance();
        calTimeToCompare1.setTime(timeToCompare1);
        calTimeToCompare1.set(Calendar.DAY_OF_MONTH, calNow.get(Calendar.DAY_OF_MONTH));
        calTimeToCompare1.set(Calendar.MONTH, calNow.get(Calendar.MONTH));
        calTimeToCompare1.set(Calendar.YEAR, calNow.get(Calendar.YEAR));
        timeToCompare1 = calTimeToCompare1.getTime();

        Calendar calTimeToCompare2 = Calendar.getInstance();
        calTimeToCompare2.setTime(timeToCompare2);
        calTimeToCompare2.set(Calendar.DAY_OF_MONTH, calNow.get(Calendar.DAY_OF_MONTH));
        calTimeToCompare2.set(Calendar.MONTH, calNow.get(Calendar.MONTH));
        calTimeToCompare2.set(Calendar.YEAR, calNow.get(Calendar.YEAR));
        timeToCompare2 = calTimeToCompare2.getTime();

        return timeToCompare1.before(timeToCompare2);
    }

    /**
     * Returns null for null, empty or "null" input in any case, and for text the pattern cannot
     * parse; parsing uses the default locale and time zone.
     */
    public static Date dateFromString(String dateAsString, String dateAsFormat){

        if (dateAsString != null && dateAsString.length()>0 && !dateAsString.equalsIgnoreCase("null")){
            SimpleDateFormat format = new SimpleDateFormat(dateAsFormat);
            try {
                Date convertedDate = format.parse(dateAsString);
                return convertedDate;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Uses the French locale, so day and month names come out in French; a null date gives null.
     */
    public static String stringFromDate(Date date, String dateAsFormat){
        if (date != null){
            SimpleDateFormat format = new SimpleDateFormat(dateAsFormat, Locale.FRANCE);
            return format.format(date);
        }
        return null;
    }

    /**
     * Expects an index of 0 or more; indexes from 7 upward return the holiday label instead of a
     * day name.
     */
    private static String stringDayAtIndex(int weekdayIndex) {
        if (weekdayIndex < SYSTEM_WEEKDAY_NAMES.length) {
            return SYSTEM_WEEKDAY_NAMES[weekdayIndex];
        }
        return "Jours fériés";
    }

    /**
     * Calendar numbering: 1 (Sunday) becomes index 0, "Dimanche", and 8 falls past the table to
     * the holiday label.
     */
    public static String stringDayFromSystemWeekdayIndex(int systemWeekdayIndex) {
        systemWeekdayIndex -= 1;
        return stringDayAtIndex(systemWeekdayIndex);
    }

    /**
     * Example: 1 (Monday) becomes system 2 and index 1, "Lundi"; 7 becomes system 1 and index 0,
     * "Dimanche"; 8 becomes system 9 and index 8, the holiday label.
     */
    public static String stringDayFromPelrilinWeekdayIndex(int pelrilinWeekdayIndex) {
        return stringDayAtIndex(systemWeekdayIndexForPelrilinWeekdayIndex(pelrilinWeekdayIndex) - 1);
    }

    public static int pelrilinWeekdayIndexForSystemWeekdayIndex(int systemWeekdayIndex) {

        // In the pelrilin numbering Monday is 1 and Sunday is 7, so system Monday (2) becomes 1
        // and system Sunday (1) becomes 7.
        systemWeekdayIndex -= 1; // imply previous day

        // Only an input of 1 takes this branch; all other values come out shifted down by one,
        // with no check that they lie between 1 and 7.
        if (systemWeekdayIndex == 0) {
            return 7; // Sunday
        } else {
            return systemWeekdayIndex;
        }
    }

    public static int systemWeekdayIndexForPelrilinWeekdayIndex(int pelrilinWeekdayIndex) {

        // The inverse mapping: pelrilin 7 (Sunday) becomes 8, which wraps around to system
        // Sunday, 1.
        pelrilinWeekdayIndex += 1; // imply following day

        if (pelrilinWeekdayIndex == 8) {
            return 1; // Sunday
        } else {
            return pelrilinWeekdayIndex;
        }
    }

    /**
     * Calendar numbering, Sunday 1 to Saturday 7, in the default time zone;
     * pelrilinWeekdayIndexForSystemWeekdayIndex converts it to the other numbering.
     */
    public static int currentSystemWeekdayIndex() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * The pattern comes from the global_hour_dateformat string resource, and every colon is then
     * replaced with "h"; output of 14:30 becomes 14h30.
     */
    public static String stringHoursFromDate(Date date) {
        String hourDateFormat = ContextManager.getInstance().getContext().getString(R.string.global_hour_dateformat);
        String dateAsString = new SimpleDateFormat(hourDateFormat).format(date);
        dateAsString = dateAsString.replace(":", "h");
        return dateAsString;
    }

    /**
     * Follows the same rules as dateFromString. A time-only pattern yields a Date on the epoch
     * day, and isSpentTime and isChronologicalTime read only the time of day from it.
     */
    public static Date timeFromString(String timeAsString, String timeAsFormat){

        if (timeAsString != null && timeAsString.length()>0 && !timeAsString.equalsIgnoreCase("null")){
            SimpleDateFormat format = new SimpleDateFormat(timeAsFormat);
            try {
                Date convertedTime = format.parse(timeAsString);
                return convertedTime;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
