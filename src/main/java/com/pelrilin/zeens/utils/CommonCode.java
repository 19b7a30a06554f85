package com.pelrilin.zeens.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.activities.BrowserActivity;
import com.pelrilin.zeens.app.activities.MainActivity;
import com.pelrilin.zeens.app.fragments.PublicationDetailsFragment;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.data.bean.PublicationTitle;
import com.pelrilin.zeens.data.bean.PublicationsFlow;
import com.pelrilin.zeens.helpers.BitmapHelper;
import com.pelrilin.zeens.helpers.ContextManager;
import com.pelrilin.zeens.helpers.DatabaseHelper;
import com.pelrilin.zeens.helpers.DatabaseManager;
import com.pelrilin.zeens.helpers.DateHelper;
import com.pelrilin.zeens.helpers.UserIdentifierHelper;
import com.pelrilin.zeens.listeners.blocks.webservices.GetPublicationsWebServiceBlock;
import com.pelrilin.zeens.server.webservices.PublicationsWebServices;
import com.pelrilin.zeens.services.PublicationsService;

import org.json.JSONArray;

import me.leolin.shortcutbadger.ShortcutBadger;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers shared by the whole app: credentials, formats, texts, animations and local
 * notifications.
 */
public class CommonCode {

    /** Date-only format of the servers and of the SQL date filters. */
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    /** Ids of the local notifications; 1 is the push notification (PushNotificationsIntentService). */
    public static final int NOTIFICATION_FAVORITE_ID = 2;
    public static final int NOTIFICATION_ALERT_ID = 3;

    private static final int ANIMATION_DURATION = 300;

    // Credentials
    // ---------------------------------------------------------------------------------------------

    /**
     * Base64 of "login:secret", the value that follows "Basic " or "Facebook " in the
     * Authorization header. Null when either part is missing, so callers send no header.
     */
    public static String getBasicFrom(String login, String secret) {
        if (login == null || secret == null)
            return null;
        return Base64.encode((login + ":" + secret).getBytes(Charset.forName("UTF-8")));
    }

    /**
     * Base64 of the per-install identifier (the X-UUID header), sent as "Anonymous <key>" when no
     * user is logged in.
     */
    public static String getAnonymousAuth() {
        String identifier = UserIdentifierHelper.getSharedHelper().getUserIdentifier();
        return Base64.encode(identifier.getBytes(Charset.forName("UTF-8")));
    }

    /**
     * The user id sent to Google Analytics as custom dimension 1.
     */
    public static String getUserIDForTrackerGA() {
        return UserIdentifierHelper.getSharedHelper().getUserID();
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // Dates
    // ---------------------------------------------------------------------------------------------

    /** "2015-03-12": the servers' date format, also compared with strftime('%Y-%m-%d', …). */
    public static String getDateFormatter(Date date) {
        return DateHelper.stringFromDate(date, DATE_FORMAT);
    }

    /** Parses a "yyyy-MM-dd" string; null for an empty or unreadable one. */
    public static Date getDateFromString(String date) {
        return DateHelper.dateFromString(date, DATE_FORMAT);
    }

    /** Parses a full date-time with the global_complet_dateformat pattern; null for "". */
    public static Date getDateFromStringComplet(String date) {
        return DateHelper.dateFromString(date,
                ContextManager.getInstance().getContext().getString(R.string.global_complet_dateformat));
    }

    /** "12 mars 2015". */
    public static String getDateFormatterComplet(Date date) {
        return DateHelper.stringFromDate(date, "d MMMM yyyy");
    }

    /** "jeudi 12 mars 2015". */
    public static String getDateFormatterCompletDay(Date date) {
        return DateHelper.stringFromDate(date, "EEEE d MMMM yyyy");
    }

    /** "12 mars": the day headers of the proximity list. */
    public static String getDateFormatterDayMonth(Date date) {
        return DateHelper.stringFromDate(date, "d MMMM");
    }

    /** "20150312": the htd parameter of the Google hot trends query. */
    public static String getDateFormatterToGoogleTrends(Date date) {
        return DateHelper.stringFromDate(date, "yyyyMMdd");
    }

    /** "mars 2015", as in "inscrit en mars 2015". */
    public static String getFrenchDate(Date date) {
        return DateHelper.stringFromDate(date, "MMMM yyyy");
    }

    /**
     * The time since the date in the largest whole unit: "Il y a 2 ans", "Il y a 3 mois",
     * "Il y a 5 jours", "Il y a 1 heure", "Il y a 4 minutes".
     */
    public static String getTimeAgoFromNowFolderFormat(Date date) {
        long minutes = Math.max(0, (new Date().getTime() - date.getTime()) / 60000);
        long hours = minutes / 60;
        long days = hours / 24;
        if (days >= 365)
            return "Il y a " + (days / 365) + ((days / 365) > 1 ? " ans" : " an");
        if (days >= 30)
            return "Il y a " + (days / 30) + " mois";
        if (days > 0)
            return "Il y a " + days + (days > 1 ? " jours" : " jour");
        if (hours > 0)
            return "Il y a " + hours + (hours > 1 ? " heures" : " heure");
        return "Il y a " + minutes + (minutes > 1 ? " minutes" : " minute");
    }

    // Numbers
    // ---------------------------------------------------------------------------------------------

    /** Up to two decimals with a point, grouping by spaces: 1234.5 gives "1 234.5". */
    public static String getNombreFormatter(double number) {
        DecimalFormat formatter = new DecimalFormat("#,##0.##");
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        symbols.setDecimalSeparator('.');
        formatter.setDecimalFormatSymbols(symbols);
        return formatter.format(number);
    }

    /**
     * The title id on 7 digits (5 of codif and 2 more), as the servers write it: 12345 gives
     * "0012345".
     */
    public static String getNombreFormatterForTitleId(long titleId) {
        return new DecimalFormat("0000000").format(titleId);
    }

    /** A price in euros, French style: 2.9 gives "2,90 €". */
    public static String getPriceFormatted(double price) {
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.FRANCE);
        numberFormat.setCurrency(Currency.getInstance("EUR"));
        return numberFormat.format(price);
    }

    /**
     * The store distance in km: the server's value, or, when it sent 0, the distance from the
     * last known position (same defaults as StoreServerItem.getDistance) to the store.
     */
    public static Double getDistanceByLocation(double distance, Double latitude, Double longitude) {
        if (distance != 0d || latitude == null || longitude == null)
            return distance;
        SharedPreferences settings = ContextManager.getInstance().getContext().getSharedPreferences("config", 0);
        Location from = new Location("from");
        from.setLatitude(settings.getFloat("Current_GPS_Latitude", 48.86318f));
        from.setLongitude(settings.getFloat("Current_GPS_Longitude", 2.336035f));
        Location to = new Location("to");
        to.setLatitude(latitude);
        to.setLongitude(longitude);
        return (double) from.distanceTo(to) / 1000;
    }

    // Texts
    // ---------------------------------------------------------------------------------------------

    /** Upper-cases the first letter of each word, leaving the other letters as they are. */
    public static String capEachWord(String text) {
        if (text == null)
            return null;
        StringBuilder builder = new StringBuilder(text.length());
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            builder.append(wordStart ? Character.toUpperCase(c) : c);
            wordStart = Character.isWhitespace(c) || c == '-';
        }
        return builder.toString();
    }

    /**
     * first + second, with the first part in bold when firstBold is true, else the second. The
     * text stays exactly first + second (the bid buttons compare it).
     */
    public static Spannable getBoldString(String first, String second, boolean firstBold) {
        Spannable text = new SpannableString(first + second);
        if (firstBold)
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, first.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        else
            text.setSpan(new StyleSpan(Typeface.BOLD), first.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /** The text with each of the given parts, where found, in bold. */
    public static Spannable getTextWithSpan(String text, String... parts) {
        Spannable spannable = new SpannableString(text);
        for (String part : parts) {
            int start = text.indexOf(part);
            if (start >= 0)
                spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start + part.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    // Addresses and links
    // ---------------------------------------------------------------------------------------------

    /** The first place Android's Geocoder finds for the address, or null. */
    public static Address getLocationFromAddress(String address, Context context) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.FRANCE).getFromLocationName(address, 1);
            if (addresses != null && addresses.size() > 0)
                return addresses.get(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The address lines joined by ", ". */
    public static String getStringAdress(Address address) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (builder.length() > 0)
                builder.append(", ");
            builder.append(address.getAddressLine(i));
        }
        return builder.toString();
    }

    /**
     * Where to send a tap on a Facebook name: the page inside the Facebook app when it is
     * installed (through its web view for recent versions), else the web address.
     */
    public static String getFacebookPageURL(Context context, String webUrl, String pageName) {
        try {
            int versionCode = context.getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850)
                return "fb://facewebmodal/f?href=" + webUrl;
            return "fb://page/" + pageName;
        } catch (PackageManager.NameNotFoundException e) {
            return webUrl;
        }
    }

    /**
     * Opens an app link inside the main activity. Links name their target by path segments, the
     * same as the campaign redirect URLs: ".../titleID/12/publicationID/345" opens that issue, and
     * ".../titleID/12" the latest issue of the title. Other web links open in BrowserActivity.
     */
    public static void redirectToURL(String url, final MainActivity activity) {
        if (url == null)
            return;
        String titleId = null;
        String publicationId = null;
        String[] segments = url.split("[?#]", 2)[0].split("/");
        for (int i = 0; i < segments.length - 1; i++) {
            if (segments[i].equals("titleID") && segments[i + 1].matches("\\d+"))
                titleId = segments[i + 1];
            else if (segments[i].equals("publicationID") && segments[i + 1].matches("\\d+"))
                publicationId = segments[i + 1];
        }

        if (titleId != null && publicationId != null) {
            openPublication(activity, Long.parseLong(titleId), Long.parseLong(publicationId));
        } else if (titleId != null) {
            final long title = Long.parseLong(titleId);
            PublicationsWebServices.getPublicationForTitleId(title, new GetPublicationsWebServiceBlock() {
                @Override
                public void onFail(Exception exception) {
                    exception.printStackTrace();
                }

                @Override
                public void onSuccess(JSONArray publications) {
                    List<Publication> saved = new PublicationsService().createOrUpdatePublicationsFromServerItems(publications, PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeNone);
                    if (saved != null && saved.size() > 0)
                        openPublication(activity, title, saved.get(0).getPublicationId());
                }
            });
        } else if (url.startsWith("http")) {
            Intent intent = new Intent(activity, BrowserActivity.class);
            intent.putExtra(activity.getString(R.string.activity_browser_url_webview), url);
            activity.startActivity(intent);
        }
    }

    private static void openPublication(MainActivity activity, long titleId, long publicationId) {
        activity.getTabHost().pushFragments(activity.getTabHost().getCurrentTabTag(),
                PublicationDetailsFragment.newInstance(titleId, publicationId, null, true));
    }

    /**
     * The image URL sized for this screen: a "width" parameter with the adapted screen width
     * (AppConfig.screenAdapterWidth) is added.
     */
    public static String geturlImageToDevice(Activity activity, String url) {
        return url + (url.contains("?") ? "&" : "?") + "width=" + AppConfig.screenAdapterWidth(activity);
    }

    /**
     * Same as geturlImageToDevice for images of the app's own servers (the "host" setting); other
     * hosts get the URL unchanged, as they take no size parameter.
     */
    public static String geturlImageToDeviceByHost(Activity activity, String url) {
        String host = Uri.parse(new AppConfig().getENDPOINT_SERVER()).getHost();
        String imageHost = url == null ? null : Uri.parse(url).getHost();
        if (imageHost != null && (imageHost.equals(host)
                || imageHost.equals(host.replace("m2s", "content")) || imageHost.equals(host.replace("m2s", "users"))))
            return geturlImageToDevice(activity, url);
        return url;
    }

    // Images and views
    // ---------------------------------------------------------------------------------------------

    /** The drawable decoded at the smallest power-of-two sample that stays above the size. */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = BitmapHelper.calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Touching anything but a text field hides the soft keyboard; applied to the view and all its
     * descendants.
     */
    public static void setupUI(View view, final Activity activity) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    View focused = activity.getCurrentFocus();
                    if (focused != null) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                    }
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                setupUI(((ViewGroup) view).getChildAt(i), activity);
        }
    }

    // The "In" animations show the view, the "Out" ones leave it GONE (a parent still draws a child
    // while its animation runs).

    public static void showByAlpha(View view, Context context) {
        animate(view, new AlphaAnimation(0f, 1f), View.VISIBLE);
    }

    public static void HideByAlpha(View view, Context context) {
        animate(view, new AlphaAnimation(1f, 0f), View.GONE);
    }

    public static void ZoomIn(View view, Context context) {
        animate(view, new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f), View.VISIBLE);
    }

    public static void ZoomOut(View view, Context context) {
        animate(view, new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f), View.GONE);
    }

    /** Comes down from above its place (a header). */
    public static void SlideDownIn(View view, Context context) {
        animate(view, slide(-1f, 0f), View.VISIBLE);
    }

    /** Goes up out of its place (a header). */
    public static void SlideUpOut(View view, Context context) {
        animate(view, slide(0f, -1f), View.GONE);
    }

    /** Comes up from below its place (a footer). */
    public static void SlideUpIn(View view, Context context) {
        animate(view, slide(1f, 0f), View.VISIBLE);
    }

    /** Goes down out of its place (a footer). */
    public static void SlideDownOut(View view, Context context) {
        animate(view, slide(0f, 1f), View.GONE);
    }

    private static Animation slide(float fromY, float toY) {
        return new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
    }

    private static void animate(View view, Animation animation, int visibility) {
        animation.setDuration(ANIMATION_DURATION);
        view.startAnimation(animation);
        view.setVisibility(visibility);
    }

    // Alerts
    // ---------------------------------------------------------------------------------------------

    /** Number of titles flagged new by the alert searches (PublicationTitle "isnew"). */
    public static int getNombreNotificationsAlert() {
        try {
            return (int) DatabaseManager.getDbManager().getDbHelper().getPublicationTitleDao()
                    .queryBuilder().where().eq(PublicationTitle.COLUMN_PUBLICATION_IS_NEW, true).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The cached alert sections with each publication's title read again from the database, so
     * a title marked as seen loses its "new" flag without a server call.
     */
    public static LinkedHashMap<String, List<Publication>> refreshPublicationsKeyword(LinkedHashMap<String, List<Publication>> searchesPublications) {
        for (Map.Entry<String, List<Publication>> entry : searchesPublications.entrySet()) {
            for (Publication publication : entry.getValue()) {
                PublicationTitle title = DatabaseManager.getDbManager().getDbHelper().getPublicationTitleDao().findTitleForId(publication.getTitle().getId());
                if (title != null)
                    publication.setTitle(title);
            }
        }
        return searchesPublications;
    }

    // Local notifications
    // ---------------------------------------------------------------------------------------------

    /** New issues of favourite titles; a tap opens the given intent (MainActivity). */
    public static void sendFavoriteNotification(int count, String text, Intent intent, Context context) {
        sendNotification(count, text, intent, context, NOTIFICATION_FAVORITE_ID);
    }

    /** New issues for the alert keywords or trends; a tap opens the given intent (MainActivity). */
    public static void sendAlertNotification(int count, String text, Intent intent, Context context) {
        sendNotification(count, text, intent, context, NOTIFICATION_ALERT_ID);
    }

    /**
     * Posts the text as notification notificationId (a later one with the same id replaces it);
     * a tap opens the intent. A count above zero is shown as the notification number.
     */
    public static void sendNotification(int count, String text, Intent intent, Context context, int notificationId) {
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setSmallIcon(R.drawable.ic_notification_zeens)
                .setContentTitle(context.getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        if (count > 0)
            builder.setNumber(count);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, builder.build());
    }

    /** The favourites were seen: their notification and badge count go, the alerts' stay. */
    public static void resetNotificationFavorite(Activity activity) {
        resetNotification(activity, NOTIFICATION_FAVORITE_ID, "badge", "badgeAlert");
    }

    /** The alerts were seen: their notification and badge count go, the favourites' stay. */
    public static void resetNotificationAlert(Activity activity) {
        resetNotification(activity, NOTIFICATION_ALERT_ID, "badgeAlert", "badge");
    }

    private static void resetNotification(Activity activity, int notificationId, String badgeKey, String otherBadgeKey) {
        ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
        SharedPreferences preferences = activity.getSharedPreferences("notifpreferences", Context.MODE_PRIVATE);
        preferences.edit().remove(badgeKey).commit();
        ShortcutBadger.with(activity).count(preferences.getInt(otherBadgeKey, 0));
    }

    // Files
    // ---------------------------------------------------------------------------------------------

    /**
     * Copies the database file (Zeens.sqlite) to the app's own folder of the external storage,
     * where it can be read without root access. Before the database exists, or without storage
     * access, the failure is only logged.
     */
    public static void backupDatabase() {
        File database = ContextManager.getInstance().getContext().getDatabasePath(DatabaseHelper.DATABASE_NAME);
        File backup = new File(ContextManager.getInstance().getContext().getExternalFilesDir(null), DatabaseHelper.DATABASE_NAME);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(database);
            out = new FileOutputStream(backup);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0)
                out.write(buffer, 0, read);
            out.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
            closeQuietly(in);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
