/*
 * Builds the settings screen. It shows the app version, takes an address that it geocodes and
 * stores as the user's position, opens browser pages for the terms and for comments, and offers a
 * logout button while a saved user exists. onCreateView looks up the views, calls initGridView,
 * which builds a colour table and applies the tint colour, then reads preferences, fills the
 * version label and attaches the listeners. onResume refreshes currentUser, which the logout
 * listener reads, and sends a screen hit through mTracker, which colorsGenerator set during
 * onCreateView. All persisted state lives in the "config" SharedPreferences under the keys
 * GPS_Adresse, GPS_Latitude, GPS_Longitude, host and tintColorValue.
 */
package com.pelrilin.zeens.app.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Address;
import android.os.Bundle;
import android.support.v4.graphics.ColorUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.activities.BrowserActivity;
import com.pelrilin.zeens.app.activities.MainActivity;
import com.pelrilin.zeens.app.application.ZeensApplication;
import com.pelrilin.zeens.app.fragments.abstr.BaseFallbackFragment;
import com.pelrilin.zeens.data.bean.User;
import com.pelrilin.zeens.helpers.BroadcastHelper;
import com.pelrilin.zeens.helpers.ContextManager;
import com.pelrilin.zeens.helpers.FontHelper;
import com.pelrilin.zeens.services.OffersService;
import com.pelrilin.zeens.services.UserService;
import com.pelrilin.zeens.utils.AppConfig;
import com.pelrilin.zeens.utils.CommonCode;
import com.pelrilin.zeens.widget.adapters.ColorsAdapter;
import com.pelrilin.zeens.widget.adapters.LocalisationManagerAdapter;
import com.pelrilin.zeens.widget.adapters.NotificationManagerAdapter;
import com.pelrilin.zeens.widget.adapters.NotificationTrendAdapter;

public class SettingsFragment extends BaseFallbackFragment  {
    /**
     * These adapters live on the fragment instance, not the view, and are created only while null,
     * so a later onCreateView call reuses them. mAdapterLocaliser is the one attached to
     * mLocaliserManager, here and again in updateTintColor.
     */
    private NotificationManagerAdapter mAdapter;
    private NotificationTrendAdapter mAdapterTrend;
    private LocalisationManagerAdapter mAdapterLocaliser;

    private TextView mVersionTitleTextView;
    private TextView mVersionTextView;
    private TextView mCopyRightTextView;
    private TextView mConditionsTextView;
    private TextView mAddCommentTextView;
    private TextView mValideAdresse;
    private TextView deconnecter;

    private ListView mLocaliserManager;

    private EditText editAdresse;
    /**
     * A fresh editor is taken from sharedpreferences for each successful address save.
     */
    private SharedPreferences.Editor editor;
    /**
     * Set from the "config" file in onCreateView before the address listener is attached, so the
     * listener can read and write through it.
     */
    private SharedPreferences sharedpreferences;
    /**
     * Assigned as a side effect of colorsGenerator, which runs inside onCreateView. onResume
     * relies on the lifecycle calling onCreateView first, so the tracker is already set when the
     * screen hit is sent.
     */
    Tracker mTracker;

    public static SettingsFragment newInstance(String param1, String param2) {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    /**
     * Refreshed from UserService.getSavedUser() on every onResume. The logout listener acts on the
     * value from the latest resume and does nothing while it is null.
     */
    User currentUser = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_reglages, container, false);
        getResources().getBoolean(R.bool.portrait_only);

        mVersionTitleTextView = (TextView) rootView.findViewById(R.id.reglages_version_title);
        mVersionTextView = (TextView) rootView.findViewById(R.id.reglages_version);
        mCopyRightTextView = (TextView) rootView.findViewById(R.id.reglages_copyright);
        mConditionsTextView = (TextView) rootView.findViewById(R.id.reglages_conditions_generales);
        mAddCommentTextView = (TextView) rootView.findViewById(R.id.reglages_add_commentaire);

        mValideAdresse = (TextView) rootView.findViewById(R.id.adresse_valide);
        deconnecter = (TextView) rootView.findViewById(R.id.reglages_deconnexion);
        mLocaliserManager = (ListView) rootView.findViewById(R.id.localiser_list_view);
        editAdresse = (EditText) rootView.findViewById(R.id.edit_loceliser_adresse);

        FontHelper.applyFont(mVersionTitleTextView, FontHelper.ZeensTypeFont.REGULAR, 14f);
        FontHelper.applyFont(mVersionTextView, FontHelper.ZeensTypeFont.REGULAR, 14f);
        FontHelper.applyFont(mCopyRightTextView, FontHelper.ZeensTypeFont.REGULAR, 14f);
        FontHelper.applyFont(mConditionsTextView, FontHelper.ZeensTypeFont.REGULAR, 14f);
        FontHelper.applyFont(mAddCommentTextView, FontHelper.ZeensTypeFont.REGULAR, 14f);

        // Must come after the findViewById calls, because initGridView ends in updateTintColor,
        // which colours three of the text views and resets mLocaliserManager's adapter. On the
        // first creation mAdapterLocaliser is still null there, so the list only gets its real
        // adapter further down.
        initGridView();

        try {
            // Mode 0 is Context.MODE_PRIVATE. The same "config" file is read below for host and in
            // other methods for tintColorValue.
            sharedpreferences = getActivity().getSharedPreferences("config", 0);

            // Until an address has been saved the field shows this built-in default. After a save
            // it shows the formatted geocoder address, not the raw text that was typed.
            String adresse = sharedpreferences.getString("GPS_Adresse", "place colette 75001 Paris France ");
            editAdresse.setText(""+adresse);

            // getPackageInfo declares NameNotFoundException. If it is thrown, the empty catch
            // swallows it and every statement after this one in the block is skipped: the version
            // text, the adapters and all three click listeners.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // Example: versionName "2.4" and versionCode 31 give "v2.4 (31)", and the host suffix
            // below is appended to that.
            String versionNumber = "v"+pInfo.versionName +" ("+pInfo.versionCode+")";
            String host = ContextManager.getInstance().getContext().getSharedPreferences("config", 0)
                    .getString("host", "");
            // A suffix marks which backend host is set in the config preferences (the hosts the
            // server chooser writes). Any other host, or the empty default, adds nothing.
            if(host.equals("http://preprod.service.example")){
                versionNumber = versionNumber + " ∞ pp";

            }else if(host.equals("http://prod.service.example")){
                versionNumber = versionNumber + " ∞ p";
            }else if(host.equals("http://www.site.example")){
                versionNumber = versionNumber + " p";
            }
            mVersionTextView.setText(versionNumber);

            // Only created on the first onCreateView of this instance; returning to the fragment
            // keeps the existing adapters.
            if (mAdapter == null) mAdapter = new NotificationManagerAdapter(getActivity());
            if (mAdapterTrend == null) mAdapterTrend = new NotificationTrendAdapter(getActivity());
            if (mAdapterLocaliser == null)
                mAdapterLocaliser = new LocalisationManagerAdapter(getActivity());

            mLocaliserManager.setAdapter(mAdapterLocaliser);
            // Both link listeners open BrowserActivity the same way, passing the page URL under
            // the key held in activity_browser_url_webview. Only the URL string resource differs
            // between them.
            mConditionsTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra(getActivity().getString(R.string.activity_browser_url_webview), getActivity().getString(R.string.activity_reglages_url_condition_generales));
                    intent.setClass(getActivity(), BrowserActivity.class);
                    startActivity(intent);
                }
            });
            mAddCommentTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra(getActivity().getString(R.string.activity_browser_url_webview), getActivity().getString(R.string.activity_reglages_url_commentaire));
                    intent.setClass(getActivity(), BrowserActivity.class);
                    startActivity(intent);
                }
            });
            deconnecter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // currentUser comes from onResume, and onResume also hides this button when no
                    // user is saved, so a null check here guards against a click before the next
                    // refresh.
                    if (currentUser != null) {
                        // Only Facebook and Basic profiles are handled. Facebook also logs out of
                        // the Facebook SDK before the local users are deleted. In both cases the
                        // broadcast is sent, then ReglagesActivity closes; in the settings tab
                        // only the button goes, as finishing MainActivity would close the app.
                        if (currentUser.getProfileType().equals(User.ProfileType.Facebook)) {
                            LoginManager.getInstance().logOut();
                            UserService.deleteAllUsers();
                            BroadcastHelper.broadcast(21);
                            if (getActivity() instanceof MainActivity) deconnecter.setVisibility(View.GONE); else getActivity().finish();

                        } else if (currentUser.getProfileType().equals(User.ProfileType.Basic)) {
                            UserService.deleteAllUsers();
                            BroadcastHelper.broadcast(21);
                            if (getActivity() instanceof MainActivity) deconnecter.setVisibility(View.GONE); else getActivity().finish();
                        }
                    }
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
        }


        // Only the search key on the soft keyboard triggers geocoding. Other editor actions return
        // false, so the system handles them itself.
        editAdresse.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The typed text is geocoded synchronously in the click handler through
                    // CommonCode, with the application context.
                    Address mylocCoordinates = CommonCode.getLocationFromAddress(editAdresse.getText().toString(), getActivity().getApplicationContext());
                    // A null result, or a latitude or longitude of exactly zero, counts as
                    // invalid. In that case nothing is written and only the invalid message is
                    // shown, so the previously saved position stays in effect.
                    if (mylocCoordinates != null && mylocCoordinates.getLatitude() != 0 && mylocCoordinates.getLongitude() != 0) {
                        editor = sharedpreferences.edit();
                        // The coordinates are narrowed to float for storage, which keeps about
                        // seven significant decimal digits.
                        editor.putFloat("GPS_Latitude", (float) mylocCoordinates.getLatitude());
                        editor.putFloat("GPS_Longitude", (float) mylocCoordinates.getLongitude());
                        editor.putString("GPS_Adresse", CommonCode.getStringAdress(mylocCoordinates));
                        // The field is overwritten with the same formatted string that was stored
                        // in GPS_Adresse, so the display matches the saved value.
                        editAdresse.setText(CommonCode.getStringAdress(mylocCoordinates));
                        // commit() writes synchronously, so the new position is already persisted
                        // before broadcast 15, the offers request and broadcast 7 run in that
                        // order.
                        editor.commit();
                        mValideAdresse.setVisibility(View.VISIBLE);
                        mValideAdresse.setText(getString(R.string.activity_reglages_adresse_valide));
                        BroadcastHelper.broadcast(15);
                        OffersService.getOffersForCurrentLocation(null, getActivity().getApplicationContext(), null);
                        BroadcastHelper.broadcast(7);
                    } else {
                        mValideAdresse.setVisibility(View.VISIBLE);
                        mValideAdresse.setText(getString(R.string.activity_reglages_adresse_non_valide));
                    }
                    // The search action counts as consumed whether or not the address was valid.
                    handled = true;
                }
                return handled;
            }
        });

        CommonCode.setupUI(rootView.findViewById(R.id.reglages_activity_id), getActivity());

        // Runs last, after the views are filled. It only changes anything on tablets.
        updateContainerLayout(rootView);
        return rootView;
    }

    ColorsAdapter adapter;
    int[] colors;

    /**
     * Sizes the colour table from the screen, builds it, wraps it in a ColorsAdapter and then
     * applies the saved tint colour to the screen's views.
     */
    private void initGridView() {
        DisplayMetrics displaymetrics = getActivity().getApplicationContext().getResources().getDisplayMetrics();

        // Called with false it measures the shorter screen side. With true it measures the width.
        int nbrligne = numberOfColorsPerColumn(false);
        int nbrcol = numberOfColorsPerColumn(true);

        float density = displaymetrics.density;
        Log.e("initGridView", "numberOfColorsPerColumn=" + nbrligne);
        colors = colorsGenerator(nbrligne);
        adapter = new ColorsAdapter(getActivity().getApplicationContext(), colors);
        int length = colors.length;

        updateTintColor();

    }

    /**
     * Converts one screen side from pixels to dp, allows 50 dp per cell and subtracts one.
     * Example: 1080 px wide at density 3 is 360 dp, 360 / 50 = 7.2, which truncates to 7, minus 1
     * gives 6.
     */
    private int numberOfColorsPerColumn(boolean colonne) {
        int nbrligne;
        DisplayMetrics displaymetrics = getActivity().getApplicationContext().getResources().getDisplayMetrics();
        int width = displaymetrics.widthPixels;
        int heigth = displaymetrics.heightPixels;
        int dimension = (int) (width / displaymetrics.density);
        // With colonne false a landscape screen uses the height, and a portrait screen keeps the
        // width, so the shorter side is always the one measured. With colonne true it is always
        // the width.
        if (!colonne) {
            if (width > heigth) {
                dimension = (int) (heigth / displaymetrics.density);
            }
        }
        nbrligne = (int) (dimension / 50f) - 1;
        return nbrligne;
    }

    /**
     * Builds a square grid of len × len colours, with unit capped at 12. Example: unit 6 gives 36
     * colours and unit 20 gives 144. The cells are filled row by row at index i × len + m, and the
     * hue rises a little for each cell.
     */
    private int[] colorsGenerator(int unit) {
        int len = 12;
        if (unit <= len) {
            len = unit;
        }

        // seed values for the saturation of each generated colour
        int[] saturationSeeds = {144448053, 1347567970, 325465900, 500356098, 1377695844, 198380748, 21113401, 354845767, 222433541,
                889674844, 320911203, 2016080655, 1916518831, 1697807947, 1757120291, 1323892622, 425067189, 641844387,
                1800039253, 1560730836, 419840706, 1992264001, 801378619, 1309333184, 766584498, 1290654432, 2005336557,
                561488836, 1792492084, 1423495106, 455659472, 325942322, 497802315, 1320720529, 1813849997, 851788764,
                997139191, 1479293630, 1969694057, 1213601297, 77299128, 1112042440, 366684778, 1771038851, 1352434616,
                1654412897, 174597551, 1670353037, 1507184033, 1851505837, 1100305493, 1183757147, 987001331,
                1540135837, 731222856, 1512370481, 1233219065, 2032341209, 78787659, 995761129, 1518990441, 1251941326,
                3236535, 153481734, 150586677, 1273166603, 575033752, 972764635, 964454010, 2079498176, 602291665,
                1262093356, 1934003956, 643920534, 1204884028, 396402796, 838789994, 1439544161, 1259249590, 377771346,
                1310784025, 1155834730, 1215173459, 22651656, 1782692871, 358079596, 1088875852, 2106362160, 1215961354,
                1429963952, 1456515812, 877076223, 149288365, 291616944, 1994262754, 1670150192, 2019185685, 184734855,
                1359201982, 1153709289, 73546384, 383539799, 854727016, 673191714, 2052987195, 2019176885, 1630345005,
                1700996151, 1565228655, 365444821, 1538051936, 1404399812, 938244392, 246623584, 1394176108, 605498995,
                441831474, 574830791, 88435108, 587750298, 623880063, 30435487, 2063297446, 1007211001, 1994984249,
                514668925, 1929291559, 99542217, 2036443525, 1803057770, 509185801, 476185326, 1453367396, 1121708975,
                996293838, 994105052, 240883800, 666930993, 1820246760, 1211750547, 1043554117, 1726015073, 746570104,
                2091862671, 1092463134, 756484956, 1962962262, 934587522, 1460863771, 793508603, 1362247038, 122878310,
                39365895, 1664237222, 726444412, 2117507915, 781916045, 239854810, 2126177340, 74042462, 763695660,
                500897445, 678377060, 2128197928, 174466137, 1417355974, 857544203, 1727216758, 1995550756, 2027057351,
                1739817289, 462426756, 2059402489, 494132490, 673201837, 2037260271, 996637942, 594219115, 1812524520,
                1977828029, 212413022, 1990138983, 993449030, 853610212, 573873383, 989708005, 2141102520, 1024773987,
                1340510385, 781067798, 352090959, 1110578113, 1924396645, 2096515223, 1206256459, 757062907, 1644206844,
                248890638, 1540427344, 1248030059, 1803416669, 497440086, 976579006, 1025499220, 1157182864, 1699285162,
                717794762, 882437952, 81787485, 2050731879, 359533633, 1294751887, 1587553599, 1448004371, 621205660,
                1876209786, 1838255325, 264914696, 483783570, 606692930, 1816983208, 652416430, 1708287468, 1417076170,
                16650898, 318099525, 166885307, 355090789, 66214567, 498301278, 1531986535, 809875242, 363333845,
                33469096, 143143739, 58619310, 1330152516, 903476628, 1279088888, 715813787, 338834022, 781574476,
                1626491797, 686687055, 945823744, 1771314574, 850463709, 1834225869, 1555228721, 1757016227, 653343207,
                921638323, 2142555392};
        // Each cell's index reaches at most 143, because len is capped at 12, so only the first
        // 144 entries of saturationSeeds are ever read.
        int length = len * len;
        int[] colorSelected = new int[length];
        float j = 1;
        // The hue starts at 1 and grows by 253 / length per cell. For len 12 the step is 253 / 144
        // ≈ 1.757, so the last cell's hue is about 1 + 143 × 1.757 ≈ 252.2 degrees, below the 360
        // limit of HSLToColor.
        float h = 253f / length;
        float k = 153f;
        float l = 51f;
        int index;
        for (int i = 0; i < len; i++) {
            for (int m = 0; m < len; m++) {
                index = i * len + m;
                // The remainder by 255 keeps a non-negative seed between 0 and 254, and dividing
                // by 255 below turns it into a saturation fraction below 1.
                float saturation = (saturationSeeds[index] % 255);
                float lightness = (int) k + ((float) (Math.random() % (int) l));

                // Despite the array's name, the three entries are hue in degrees, saturation and
                // lightness, the order ColorUtils.HSLToColor reads.
                float[] hsv = new float[]{j, saturation / 255, lightness / 255};
                Log.e("HSV is", "H : " + hsv[0] + " S : " + hsv[1] + " V : " + hsv[2]);
                colorSelected[index] = ColorUtils.HSLToColor(hsv);
                Log.e("color index" + index, colorSelected[index] + "");
                j += h;
            }

        }
        // The tracker is fetched here, as part of building the colours, and kept for onResume.
        mTracker = ((ZeensApplication) getActivity().getApplication()).getDefaultTracker();
        // The first two cells are overwritten with the two theme colours, so the table always
        // starts with them. This needs unit of at least 2, so that the array has two cells.
        colorSelected[0] = getResources().getColor(R.color.ab_background_color_pelrilin);
        colorSelected[1] = getResources().getColor(R.color.ab_background_color_pelrilin_violet);
        return colorSelected;
    }

    /**
     * On tablets it narrows the inner container to the width from AppConfig.screenAdapterWidth and
     * paints the outer container with the saved tint colour. On phones the layout is left as
     * inflated.
     */
    private void updateContainerLayout(View rootView) {
        if (getResources().getBoolean(R.bool.isTablet)) {

            RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.containerLayout);
            ViewGroup.LayoutParams param = layout.getLayoutParams();
            param.width = AppConfig.screenAdapterWidth(getActivity());
            layout.setLayoutParams(param);

            RelativeLayout parentLayout = (RelativeLayout) rootView.findViewById(R.id.containerParentLayout);
            // It falls back to the default theme colour when tintColorValue is unset, the same
            // default that updateTintColor uses.
            parentLayout.setBackgroundColor(getActivity().getSharedPreferences("config", 0).getInt("tintColorValue", getResources().getColor(R.color.ab_background_color_pelrilin)));

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int nbrligne = numberOfColorsPerColumn(true);

        DisplayMetrics displaymetrics = getActivity().getApplicationContext().getResources().getDisplayMetrics();
    }

    /**
     * Reads the saved tint colour, or the theme default when none is saved, and applies it to the
     * comment, terms and logout labels. Every view it touches must already have been found, which
     * onCreateView ensures by calling initGridView after its findViewById calls.
     */
    public void updateTintColor() {
        Log.e("updateTintColor", "ReglagesActivity");
        SharedPreferences preferences = getActivity().getApplicationContext().getSharedPreferences("config", 0);
        int currentColor = preferences.getInt("tintColorValue", getResources().getColor(R.color.ab_background_color_pelrilin));
        // Invalidating the views and setting the adapter again forces the list rows to be rebuilt
        // and redrawn.
        mLocaliserManager.invalidateViews();
        mLocaliserManager.setAdapter(mAdapterLocaliser);
        mAddCommentTextView.setTextColor(currentColor);
        mConditionsTextView.setTextColor(currentColor);
        deconnecter.setTextColor(currentColor);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The assignment inside the condition refreshes currentUser for the logout listener and
        // also decides the logout button's visibility, hiding it when no user is saved.
        if ((currentUser = UserService.getSavedUser()) == null) {
            deconnecter.setVisibility(View.GONE);
        } else {
            deconnecter.setVisibility(View.VISIBLE);
        }
        mTracker.setScreenName("Preferences");
        // Custom dimension 1 carries the value from CommonCode.getUserIDForTrackerGA with the
        // "Preferences" screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, CommonCode.getUserIDForTrackerGA()).build());
    }

    @Override
    public String getTitleActionBar() {
        // Called through the BaseFallbackFragment contract, and the title comes from a string
        // resource.
        return getString(R.string.activity_reglages_title);

    }
}
