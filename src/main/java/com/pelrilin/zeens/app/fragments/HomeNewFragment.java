/*
 * Builds a home screen inside one parallax scroll view. The screen stacks an auto-rotating
 * push-zone header, an offers pager and a personalised catalogue list, plus a digital
 * reading/purchases area when isDigitalActived is set. onCreateView inflates and wires the views,
 * onViewCreated fills them from local services, and onResume starts a timer that advances the
 * push-zone pager every seven seconds. The first resume also selects the offers radio button. The
 * radio groups drive refreshDisplay and refreshDisplayDigital, which swap sections by collapsing
 * LinearLayout heights rather than changing visibility. Lifecycle order matters: the timer is
 * created in onResume and cancelled in onPause, and network callbacks return to the UI thread
 * through the activity before touching views.
 */
package com.pelrilin.zeens.app.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.activities.UserPreferencesActivity;
import com.pelrilin.zeens.app.application.ZeensApplication;
import com.pelrilin.zeens.app.fragments.abstr.BaseFallbackFragment;
import com.pelrilin.zeens.data.bean.CatalogItem;
import com.pelrilin.zeens.data.bean.FavoriteFamily;
import com.pelrilin.zeens.data.bean.Offer;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.data.bean.PublicationsFlow;
import com.pelrilin.zeens.data.bean.PushZone;
import com.pelrilin.zeens.external.analytics.flurry.FlurryCatalog;
import com.pelrilin.zeens.helpers.BroadcastHelper;
import com.pelrilin.zeens.helpers.FontHelper;
import com.pelrilin.zeens.listeners.blocks.services.GetDiscoveryDigitalPublicationsBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetCatalogNavigationWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetOffersWSBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetPublicationsWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetPushZoneArrayWSBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetUserArrayWSBlock;
import com.pelrilin.zeens.server.tasks.WebServiceTask;
import com.pelrilin.zeens.server.webservices.CatalogNavigationWebServices;
import com.pelrilin.zeens.server.webservices.ProfilWebServices;
import com.pelrilin.zeens.server.webservices.PublicationsWebServices;
import com.pelrilin.zeens.services.CatalogService;
import com.pelrilin.zeens.services.OffersService;
import com.pelrilin.zeens.services.PublicationsService;
import com.pelrilin.zeens.services.PushZoneService;
import com.pelrilin.zeens.services.UserPreferencesService;
import com.pelrilin.zeens.utils.AsyncTaskBase;
import com.pelrilin.zeens.utils.CommonCode;
import com.pelrilin.zeens.widget.adapters.PublicationPagerAdapter;
import com.pelrilin.zeens.widget.adapters.PublicationsExplorerAdapter;
import com.pelrilin.zeens.widget.adapters.PublicationsRecyclerAdapter;
import com.pelrilin.zeens.widget.adapters.PushZonePagerAdapter;
import com.pelrilin.zeens.widget.parallaxrecyclerview.ParallaxImageView;
import com.pelrilin.zeens.widget.ui.CirclePageIndicator;
import com.pelrilin.zeens.widget.ui.CustomViewPager;
import com.pelrilin.zeens.widget.ui.FixedSpeedScroller;
import com.pelrilin.zeens.widget.ui.PageIndicator;
import com.pelrilin.zeens.widget.ui.ParallaxRelativeScrollView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

/**
 * Listens to both radio groups, to PublicationsExplorerAdapter item clicks and to
 * swipe-to-refresh. Every navigation here goes through pushFragmentInTab with a tab tag of either
 * "tagHome" or "tagSearch".
 */
public class HomeNewFragment extends BaseFallbackFragment implements RadioGroup.OnCheckedChangeListener, PublicationsExplorerAdapter.PublicationsExplorerListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * return a new instance of {@link HomeNewFragment}
     *
     * @return a new instance of {@link HomeNewFragment}
     */
    public static HomeNewFragment newInstance() {
        // No arguments are stored; all state is built later in onCreate and onCreateView.
        HomeNewFragment fragment = new HomeNewFragment();
        return fragment;
    }

    /**
     * Top-level tabs picked by radioGroup; currentDisplayedType holds the active one and
     * refreshDisplay switches on it.
     */
    private enum TypeListTab {
        TypeListSuggestions, TypeListOffers, TypeListDigital
    }

    /**
     * Sub-tabs of the digital section picked by radioGroupDigital; currentDigitalType holds the
     * active one and refreshDisplayDigital switches on it.
     */
    private enum TypeListDigitalTab {
        TypeListALire, TypeListAchats
    }

    /**
     * Index of the next push-zone page the timer will show. Being static, it is shared by every
     * instance and keeps its value when the fragment is recreated, so rotation continues from
     * where it stopped. It wraps to 0 once it reaches pushZones.size().
     */
    private static int index_pagerPush = 0;
    /**
     * Header pager whose internal scroller is replaced by reflection in onCreateView, and which
     * the timer advances.
     */
    private CustomViewPager pagerPushZones;
    /**
     * Push zones currently bound to adapterPush. displayPushZone replaces them from local storage,
     * refreshPusZone replaces them after a server response, and the timer reads the size for its
     * wrap check.
     */
    private List<PushZone> pushZones = new ArrayList<>();
    /**
     * Its clickable flag is set to true on every timer tick and whenever the fragment becomes
     * visible again.
     */
    private PushZonePagerAdapter adapterPush;
    // UI elements
    private LinearLayout linearOffersView;
    /**
     * Section containers switched by hideLinear and showLinear. linearDigitalParentView wraps the
     * whole digital area, while linearDigitalView only holds its new-releases row.
     */
    private LinearLayout linearPourVousView;
    private LinearLayout linearDigitalView;
    private LinearLayout linearDigitalParentView;
    /**
     * Header whose height updateHeaderHeight sets, and which the scroll view uses as its parallax
     * target.
     */
    private RelativeLayout relativeHeaderView;
    /**
     * Scroll container that zooms the header image; the timer points it at the cover view of the
     * push page currently shown.
     */
    private ParallaxRelativeScrollView profilScrollView;

    /**
     * Declared as PageIndicator but created as CirclePageIndicator, so it is cast to View wherever
     * its visibility changes.
     */
    private PageIndicator mIndicatorOffers;
    private PageIndicator mIndicatorPushZone;
    private RadioGroup radioGroup;
    private RadioGroup radioGroupDigital;
    /**
     * Search link shown when the offers list is empty; tapping it starts a location-based offers
     * lookup.
     */
    private TextView rechercherText;
    /**
     * Spinner that replaces rechercherText while the location lookup is running.
     */
    private ProgressBar mProgressBar;
    private ImageView actionSearch;
    private ViewPager pagerOffers;
    /**
     * Pager adapter for the offers. A non-null adapter also gates the broadcast receiver's redraw.
     */
    private PublicationPagerAdapter adapter;

    private TextView mTextViewAlire;
    private TextView mTextViewVosAchats;

    /**
     * Wrappers for the two digital sub-tabs; displayAlireTab and displayVosAchatsTab show one and
     * set the other to GONE.
     */
    private RelativeLayout linearAlireView, linearVosAchatsView;

    private RecyclerView mRecyclerViewAlire;
    private RecyclerView mRecyclerViewVosAchats;


    /**
     * Message shown together with rechercherText when there are no offers.
     */
    private TextView publicationViewNoPublicationText;


    /**
     * Kept across view recreation, because onCreateView only creates them when null, so
     * publications already loaded survive a view rebuild.
     */
    private PublicationsRecyclerAdapter mAdapterAlire;
    private PublicationsRecyclerAdapter mAdapterVosAchats;

    private RecyclerView.LayoutManager mLayoutManagerAlire;
    private RecyclerView.LayoutManager mLayoutManagerVosAchats;
    /**
     * Hidden in onCreateOptionsMenu; search is reached through the actionSearch icon instead.
     */
    private MenuItem mSearchItem;
    // Analytics
    private Tracker mTracker;
    /**
     * Bound to the looper of the thread that constructs the fragment. The timer posts through it
     * so pager changes run on that thread rather than on the Timer's background thread.
     */
    private Handler handler = new Handler();
    /**
     * Set when either radio group changes. The next call to displayPublicationTabOffers or
     * displayPushZone resets its pager to page 0 and clears the flag, so only the first of those
     * calls sees it.
     */
    private boolean is_selected_changed = false;
    // List datas
    private ArrayList array = null;
    // Timer
    private Timer timer = null;
    /**
     * Up to nine catalogue items, favourites first and then defaults, each drawn as a section row
     * by setDataTabPourVous.
     */
    private List<CatalogItem> items = new ArrayList<>();
    /**
     * Items returned for a null family id followed by the free catalogues, drawn as tappable
     * family rows below the sections.
     */
    private List<CatalogItem> itemsParents = new ArrayList<>();

    /**
     * Favourites without a favourite parent, later padded or truncated to nine in
     * setDataTabPourVous.
     */
    private List<CatalogItem> favoriteitems = new ArrayList<>();
    /**
     * One catalogue item per favourite family, in sorted favourite order; filled by
     * favoriteCatalog.
     */
    private List<CatalogItem> favorits = new ArrayList<>();
    /**
     * Items for the fixed default family ids that are not already favourites and exist in the
     * catalogue.
     */
    private List<CatalogItem> defaultitems = new ArrayList<>();


    /**
     * Action-bar hooks read by the base fragment: a title from resources, a visible icon, and a
     * hidden bar.
     */
    @Override
    public String getTitleActionBar() {
        return getString(R.string.fragment_explorer_title);
    }

    @Override
    public Boolean isActionBarIconVisible() {
        return true;
    }

    @Override
    public Boolean isActionBarVisible() {
        return false;
    }

    /**
     * Last unregistration of the offers receiver; it is also unregistered in onPause and onStop.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BroadcastHelper.unregisterLocalBroadcast(offersBroadcastReceiver);
    }

    /**
     * Registers the offers receiver so offers can redraw while the fragment is started; onResume
     * registers it again.
     */
    @Override
    public void onStart() {
        super.onStart();
        BroadcastHelper.registerLocalBroadcast(offersBroadcastReceiver);

    }

    @Override
    public void onStop() {
        BroadcastHelper.unregisterLocalBroadcast(offersBroadcastReceiver);
        super.onStop();
    }

    /**
     * Stops the push-zone rotation. The timer was created in onResume, which always comes before
     * onPause in the lifecycle.
     */
    @Override
    public void onPause() {
        super.onPause();
        timer.cancel();
        BroadcastHelper.unregisterLocalBroadcast(offersBroadcastReceiver);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Google Analytics tracker from the application, used for the screen-view and event hits
        // below.
        ZeensApplication application = (ZeensApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();


        // itemsSize caps how many publications each horizontal row shows: one per 100 dp of the
        // chosen screen side, plus one. Tablets use the longer side. For example, 2560x1600 px at
        // density 2 gives 2560/200 = 12.8, truncated to 12, plus 1, which is 13.
        if (getContext().getResources().getBoolean(R.bool.isTablet)) {
            int screnWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            int screnHeight = getContext().getResources().getDisplayMetrics().heightPixels;

            itemsSize = (int) (screnHeight / (100.0f * getContext().getResources().getDisplayMetrics().density)) + 1;
            if (screnWidth > screnHeight) {
                itemsSize = (int) (screnWidth / (100.0f * getContext().getResources().getDisplayMetrics().density)) + 1;
            }

        } else {
            // Phones use the width only. For example, 1080 px at density 3 gives 1080/300 = 3.6,
            // truncated to 3, plus 1, which is 4. This overwrites the field initializer of 10,
            // which already ran at construction.
            itemsSize = (int) (getContext().getResources().getDisplayMetrics().widthPixels / (100.0f * getContext().getResources().getDisplayMetrics().density)) + 1;
        }


        // Starts the digital discovery reload and the purchases sync before any view exists. The
        // updateAchats callback later redraws the purchases grid.
        if (isDigitalActived) {
            reloadPublicationForDiscoveryDigital();
            updateAchats();
        }

        // Picasso transformation for family icons: it scales to the userCellWidth dimension and
        // keeps the aspect ratio. For example, a width of 200 and a 400x600 source give a ratio of
        // 1.5 and a 200x300 bitmap.
        transformation = new Transformation() {

            @Override
            public Bitmap transform(Bitmap source) {


                int desiredWidth = getContext().getResources().getDimensionPixelSize(R.dimen.userCellWidth);
                double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
                int targetHeight = (int) (desiredWidth * aspectRatio);

                Bitmap result = Bitmap.createScaledBitmap(source, desiredWidth, targetHeight, false);

                // Recycling is skipped when result and source are the same object, because
                // recycling would invalidate the bitmap being returned.
                if (result != source) {
                    // Same bitmap is returned if sizes are the same
                    source.recycle();

                }

                return result;
            }

            @Override
            public String key() {
                // The key is a constant string, so Picasso's cache treats every image here as
                // using the same transformation, whatever the pixel width.
                return "transformation" + " desiredWidth";
            }
        };


    }


    /**
     * Reloads the "pour vous" tab when the preferences screen returns with result code 8001.
     *
     * @param requestCode request code
     * @param resultCode  returned result code
     * @param data        returned data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any child activity that returns 8001 rebuilds the
        // pour-vous list. Both launches in this class use request 8000.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 8001) {
            setDataTabPourVous();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-enables push-zone clicks when a hidden fragment is shown again. adapterPush is null
        // before onCreateView.
        if (!hidden) {
            if (adapterPush != null) {
                adapterPush.setClickable(true);
            }
        }
    }

    /**
     * Publications for the A-lire grid. They are read in onViewCreated when digital is enabled,
     * then sized and bound by loadDigital.
     */
    List<Publication> listPublicationsDigital = new ArrayList<>();

    /**
     * Catalogue navigation cached by reloadFreeCatalog after its first successful request; an
     * empty list means nothing has been fetched yet.
     */
    List<CatalogItem> mCatalogItems = new ArrayList<>();

    /**
     * Reacts only to local broadcasts of type 17: the cached offers are dropped, and redrawn only
     * when the offers adapter exists and the offers tab is current.
     */
    private BroadcastReceiver offersBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BroadcastHelper.getBroadcastTypeFromIntent(intent) == 17) {
                array = null;
                if (adapter != null && currentDisplayedType == TypeListTab.TypeListOffers)
                    displayOffersTab();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Each resume asks the server for fresh push zones; the answer replaces the pager data
        // when it arrives.
        refreshPusZone();

        // Screen-view hit that carries the user ID from CommonCode as custom dimension 1.
        mTracker.setScreenName("Offers");
        mTracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(1, CommonCode.getUserIDForTrackerGA())
                .build());

        // On the first resume only, checking the offers button fires onCheckedChanged, which draws
        // the offers tab. The button was set to GONE in onCreateView but can still be checked from
        // code.
        if (firstDisplay) {
            firstDisplay = false;
            RadioButton defaultRadioButton = (RadioButton) radioGroup.findViewById(R.id.fragment_home_layout_radioGroup_offers);
            defaultRadioButton.setChecked(true);

        }

        // Runs on the handler's thread at each tick. It wraps the index, animates to that page,
        // then gives the scroll view the view tagged "mypushZoneCoverView" plus the page number as
        // the parallax image. With 3 zones the pages go 0, 1, 2, then index 3 wraps to 0.
        final Runnable Update = new Runnable() {
            public void run() {

                // The check also covers pushZones having shrunk after refreshPusZone since the
                // previous tick.
                if (index_pagerPush >= pushZones.size()) {
                    index_pagerPush = 0;
                }

                adapterPush.setClickable(true);

                pagerPushZones.setCurrentItem(index_pagerPush++, true);

                // The tag uses the item the pager actually shows, which can differ from the
                // requested index when ViewPager clamps it to its adapter count.
                View tempView = pagerPushZones.findViewWithTag("mypushZoneCoverView" + pagerPushZones.getCurrentItem());
                profilScrollView.setParallaxImageView((ParallaxImageView) tempView, relativeHeaderView);

            }
        };

        // First tick after one second, then every seven seconds. TimerTask runs on a background
        // thread, so it only posts the Runnable to handler.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 1000, 7 * 1000);

        BroadcastHelper.registerLocalBroadcast(offersBroadcastReceiver);

        Log.e("linearDigitalParentView", "Request completed");


    }

    @Override
    public Drawable getIconActionBar() {
        return getResources().getDrawable(R.drawable.favorisettings);
    }

    /**
     * Opens the preferences screen as cancellable with request 8000; onActivityResult rebuilds the
     * pour-vous list when it returns result 8001.
     */
    @Override
    public void onActionBarIconClick() {
        Intent preferencesIntent = new Intent(getActivity(), UserPreferencesActivity.class);
        preferencesIntent.putExtra(getString(R.string.activity_user_pref_cancellable), true);
        startActivityForResult(preferencesIntent, 8000);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The search menu item is hidden. onOptionsItemSelected still handles it, pushing search
        // under "tagSearch", while the header icon uses "tagHome".
        mSearchItem = menu.findItem(R.id.action_start_search);
        mSearchItem.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_start_search) {
            pushFragmentInTab("tagSearch", new SearchCatalogFragment());
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Triggered events for fragment
     *
     * @param group     radio group
     * @param checkedId new checked button
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both groups share this listener, so the group is compared to tell them apart. Each
        // branch flags a selection change and redraws; an unknown checked id leaves the type
        // unchanged and redraws it.
        if (group.equals(radioGroup)) {
            is_selected_changed = true;
            switch (checkedId) {
                case R.id.fragment_home_layout_radioGroup_offers:
                    currentDisplayedType = TypeListTab.TypeListOffers;
                    break;
                case R.id.fragment_home_layout_radioGroup_suggestions:
                    currentDisplayedType = TypeListTab.TypeListSuggestions;
                    break;
                case R.id.fragment_home_layout_radioGroup_digital:
                    currentDisplayedType = TypeListTab.TypeListDigital;
                    break;
            }
            refreshDisplay();
        } else if (group.equals(radioGroupDigital)) {
            is_selected_changed = true;
            switch (checkedId) {

                case R.id.fragment_home_digital_layout_radioGroup_a_lire:
                    currentDigitalType = TypeListDigitalTab.TypeListALire;
                    break;
                case R.id.fragment_home_digital_layout_radioGroup_vos_achats:
                    currentDigitalType = TypeListDigitalTab.TypeListAchats;
                    break;

            }
            refreshDisplayDigital();
        }

    }


    /**
     * Drops the fragment's reference to its root view; onCreateView assigns it again.
     */
    public void removeViews() {
        view = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_new_3_catalog_layout, container, false);
        linearOffersView = (LinearLayout) view.findViewById(R.id.linearOffersView);
        linearPourVousView = (LinearLayout) view.findViewById(R.id.linearPourVousView);
        linearDigitalView = (LinearLayout) view.findViewById(R.id.linearDigitalView);
        linearDigitalParentView = (LinearLayout) view.findViewById(R.id.linearDigitalViewParent);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        actionSearch = (ImageView) view.findViewById(R.id.home_action_search);
        pagerOffers = (ViewPager) view.findViewById(R.id.publication_view_pager_offers);
        pagerPushZones = (CustomViewPager) view.findViewById(R.id.publication_view_pager);

        mIndicatorOffers = (CirclePageIndicator) view.findViewById(R.id.indicator_offers);
        mIndicatorPushZone = (CirclePageIndicator) view.findViewById(R.id.indicator_push_zone_view_pager);
        radioGroup = (RadioGroup) view.findViewById(R.id.fragment_home_layout_radioGroup);
        radioGroupDigital = (RadioGroup) view.findViewById(R.id.fragment_home_digital_layout_radioGroup);
        // New pager adapters are made on every view creation, so their content only comes from
        // later displayOffersTab, displayPushZone and refreshPusZone calls.
        adapter = new PublicationPagerAdapter(getActivity());
        pagerOffers.setAdapter(adapter);
        adapterPush = new PushZonePagerAdapter(getActivity());
        pagerPushZones.setAdapter(adapterPush);
        radioGroup.setOnCheckedChangeListener(this);
        radioGroupDigital.setOnCheckedChangeListener(this);

        // The offers button is hidden from the user but is still the default selection made in
        // onResume. The digital button is shown only when digital is enabled.
        RadioButton defaultRadioButton = (RadioButton) radioGroup.findViewById(R.id.fragment_home_layout_radioGroup_digital);
        RadioButton defaultRadioButton2 = (RadioButton) radioGroup.findViewById(R.id.fragment_home_layout_radioGroup_offers);
        defaultRadioButton2.setVisibility(View.GONE);


        if (isDigitalActived) {
            defaultRadioButton.setVisibility(View.VISIBLE);
        } else {
            defaultRadioButton.setVisibility(View.GONE);
        }

        relativeHeaderView = (RelativeLayout) view.findViewById(R.id.header_home);

        profilScrollView = (ParallaxRelativeScrollView) view.findViewById(R.id.publicationDetailsScrollView);
        // The header height must be set before the scroll view receives the header as its parallax
        // target below.
        updateHeaderHeight();

        // Zoom ratio 2 with no image yet; the timer supplies the current push cover on each tick.
        profilScrollView.setZoomRatio(2);

        profilScrollView.setParallaxImageView(null, relativeHeaderView);
        // Configuration UI

        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();


        // Column count for the digital grids is the screen width in dp divided by 120. For
        // example, 1080 px at density 3 is 360 dp, giving 3 columns.
        int width = displayMetrics.widthPixels;
        float dpWidth = width / displayMetrics.density;
        int item = 120;
        int nbrItem = (int) Math.floor(((int) dpWidth) / item);

        mRecyclerViewAlire = (RecyclerView) view.findViewById(R.id.homeRecyclerViewAlire);
        mRecyclerViewVosAchats = (RecyclerView) view.findViewById(R.id.homeRecyclerViewVosAchats);

        mTextViewAlire = (TextView) view.findViewById(R.id.homeRecyclerViewAlireMsg);
        mTextViewVosAchats = (TextView) view.findViewById(R.id.phomeRecyclerViewVosAchatsMsg);


        linearAlireView = (RelativeLayout) view.findViewById(R.id.linearAlire);
        linearVosAchatsView = (RelativeLayout) view.findViewById(R.id.linearVosAchat);



        // The A-lire grid is shown by default; the purchases grid stays hidden until
        // loadDigitalAchats finds purchases.
        mRecyclerViewAlire.setVisibility(View.VISIBLE);
        mRecyclerViewVosAchats.setVisibility(View.GONE);

        publicationViewNoPublicationText = (TextView) view.findViewById(R.id.publication_view_no_publication_text);
        mProgressBar = (ProgressBar) view.findViewById(R.id.home_rechercher_progressBar);
        mProgressBar.setVisibility(View.GONE);
        rechercherText = (TextView) view.findViewById(R.id.publication_view_rechercher);

        // Tint colour stored under "tintColorValue" in the "config" preferences, falling back to a
        // colour resource. Every row builder below repeats the same lookup.
        int mainColor = getContext().getSharedPreferences("config", Context.MODE_PRIVATE).getInt("tintColorValue",
                getResources().getColor(R.color.ab_background_color_pelrilin));

        rechercherText.setTextColor(mainColor);

        actionSearch.getBackground().setColorFilter(mainColor, PorterDuff.Mode.SRC_ATOP);


        // The A-lire grid never scrolls itself; loadDigital sets its height to fit every row, so
        // the outer scroll view carries it.
        mLayoutManagerAlire = new GridLayoutManager(getActivity(), nbrItem) {
            @Override
            public boolean canScrollVertically() {
                // Do not scroll grid
                return false;
            }
        };

        // The purchases grid keeps default scrolling, but loadDigitalAchats also sizes it to its
        // row count.
        mLayoutManagerVosAchats = new GridLayoutManager(getActivity(), nbrItem);

        mRecyclerViewAlire.setLayoutManager(mLayoutManagerAlire);
        mRecyclerViewVosAchats.setLayoutManager(mLayoutManagerVosAchats);
        if (mAdapterAlire == null) {
            // Adapter
            mAdapterAlire = new PublicationsRecyclerAdapter(getActivity());
        }
        if (mAdapterVosAchats == null) {
            // Adapter
            mAdapterVosAchats = new PublicationsRecyclerAdapter(getActivity());
        }


        mRecyclerViewAlire.setAdapter(mAdapterAlire);
        mRecyclerViewVosAchats.setAdapter(mAdapterVosAchats);

        // Indicator
        mIndicatorPushZone.setViewPager(pagerPushZones);
        // Replaces ViewPager's private mScroller with a FixedSpeedScroller using a decelerate
        // interpolator, so timer-driven page changes use its speed. If the field is missing or
        // inaccessible, the exception is printed and the pager keeps its default scroller.
        try {
            // Replace the pager's scroller to control the push zone scroll speed
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            new AccelerateInterpolator();
            FixedSpeedScroller scroll = new FixedSpeedScroller(pagerPushZones.getContext(),
                    (android.view.animation.Interpolator) new DecelerateInterpolator());
            scroller.set(pagerPushZones, scroll);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }


// User interraction
        actionSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSearch();
            }
        });
        // Tapping the search link swaps it for a spinner and asks OffersService for offers near
        // the current location. The link is made visible when the offers list is empty, so array
        // is empty here and refreshDisplay's displayOffersTab reads offers again.
        rechercherText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressBar.setVisibility(View.VISIBLE);
                rechercherText.setVisibility(View.GONE);
                OffersService.getOffersForCurrentLocation(null, getContext(), new GetOffersWSBlock() {
                    @Override
                    public void onSuccess(List<Offer> offers) {
                        // A non-empty result hides both spinner and link before redrawing; an
                        // empty result swaps the spinner back for the link. A detached fragment
                        // stops here.
                        if (offers.size() > 0) {

                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressBar.setVisibility(View.GONE);
                                        rechercherText.setVisibility(View.GONE);
                                    }
                                });
                            } else {
                                return;
                            }

                            refreshDisplay();
                        } else if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressBar.setVisibility(View.GONE);
                                    rechercherText.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFail(Exception error) {
                        // On failure the spinner is swapped back for the link so the search can be
                        // retried; nothing happens once the fragment is detached.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressBar.setVisibility(View.GONE);
                                    rechercherText.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            return;
                        }
                    }
                });
            }
        });
        return view;
    }

    /**
     * Header height comes from the shorter screen side, so it is the same in both orientations: a
     * third of it (a half when portrait_only), minus an eighth of that. For example, 1080x1920
     * with divisor 3 gives 360 - 45 = 315 px, and with divisor 2 it gives 540 - 67 = 473 px.
     */
    private void updateHeaderHeight() {
        LinearLayout.LayoutParams layoutParams;
        // The cast requires the header's parent to be a LinearLayout.
        layoutParams = (LinearLayout.LayoutParams) relativeHeaderView.getLayoutParams();
        Display display = this.getActivity().getWindowManager().getDefaultDisplay();
        Point _sizeDisplay = new Point();
        display.getSize(_sizeDisplay);

        int divisor = 3;
        if (getResources().getBoolean(R.bool.portrait_only)) {
            divisor = 2;
        }

        int widthBarCode = getResources().getInteger(R.integer.widthBarCode);

        int workingScreenHeight = Math.min(_sizeDisplay.y, _sizeDisplay.x); //this change the reference due to width:height ratio
        int headerViewHeight = workingScreenHeight / divisor;
        headerViewHeight = headerViewHeight - headerViewHeight / 8;
        layoutParams.height = headerViewHeight;
        relativeHeaderView.setLayoutParams(layoutParams);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setOnRefreshListener(this);

        // Read before loadDigital below, which sizes the grid from this list.
        if (isDigitalActived) {
            listPublicationsDigital = UserPreferencesService.publicationsForDigital();
        }


        // Draws the stored push zones immediately; refreshPusZone in onResume later replaces them
        // with the server's list.
        displayPushZone();
        if (isDigitalActived) {
            loadDigitalAchats(mAdapterVosAchats);
            loadDigital(mAdapterAlire);
        }
        setDataTabPourVous();

        if (isDigitalActived) {
            // The digital new-releases row is built with inDigital true, which hides its
            // favourites link and fills it from digital discovery data.
            linearDigitalView.removeAllViews();
            View frameLayout = addViewForNoResultTag(getContext().getString(R.string.fragment_home_tab_nouveautes), false, null, true, false);
            linearDigitalView.addView(frameLayout);
        }

        final View v = getView();
        // After the first layout pass, the digital and pour-vous sections are collapsed 500 ms
        // later and firstDisplayToscreen is set. From then on displayOffersTab collapses them
        // itself.
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getView() != null) {
                    getView().getVisibility();
                    if (!firstDisplayToscreen) {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideLinear(linearDigitalParentView);
                                hideLinear(linearPourVousView);
                                firstDisplayToscreen = true;
                            }
                        }, 500);

                    }
                }
            }
        });


    }

    /**
     * Rebuilds the pour-vous list from scratch: a new-releases header row, one row per free
     * catalogue, up to nine family section rows, then the family list. The three helpers must run
     * in this order, because addFavoriteToItems and setDefaultitems both read favorits, which
     * favoriteCatalog fills.
     */
    public void setDataTabPourVous() {
        favoriteCatalog();
        addFavoriteToItems();
        setDefaultitems();


        items = new ArrayList<>();

        try {
            // Pads the favourites with defaults up to nine; with 4 favourites, subList(0, 5)
            // adds the first five defaults, or all of them when there are fewer. With nine or more
            // favourites, the first nine are kept.
            if (defaultitems.size() > 0) {

                if (favoriteitems.size() < 9) {

                    this.favoriteitems.addAll(defaultitems.subList(0, Math.min(defaultitems.size(), 9 - favoriteitems.size())));
                    items.addAll(this.favoriteitems);

                } else {

                    this.favoriteitems = this.favoriteitems.subList(0, 9);
                    items.addAll(this.favoriteitems);
                }

            } else {
                // Without defaults, favourites are shown as they are, keeping only the first nine.
                if (favoriteitems.size() >= 9) {
                    this.favoriteitems = this.favoriteitems.subList(0, 9);
                    items.addAll(this.favoriteitems);
                } else {
                    items.addAll(this.favoriteitems);
                }
            }


        } catch (Exception e) {


        }

        itemsParents = new ArrayList<>();


        // Items returned for a null family id come first, with the free catalogues appended after
        // them.
        itemsParents.addAll(CatalogService.subItemsForFamilyId(null));

        itemsParents.addAll(CatalogService.findAllFreeCatalog());

        linearPourVousView.removeAllViews();

        // create first view for header
        View vFirst = addViewForNoResultTag(getContext().getString(R.string.fragment_home_tab_nouveautes), false, null, false, CatalogService.hasFreeCatalog());
        // Header row for new releases; its favourites link is hidden whenever a free catalogue
        // exists.
        linearPourVousView.addView(vFirst);


//        Free catalog
        List<CatalogItem> freeItems = CatalogService.findAllFreeCatalog();

        // Each free catalogue also gets its own row above the sections, filled through
        // reloadFreeCatalog.
        for (int i = 0; i < freeItems.size(); i++) {
            CatalogItem item = freeItems.get(i);
            View vfree = addViewForFreeCatalog(item);
            linearPourVousView.addView(vfree);
        }


        // At most nine section rows are drawn, even if items were longer.
        for (int i = 0; i < 9; i++) {
            if (i < items.size()) {
                CatalogItem item = items.get(i);
                View v = addViewForNoResultTag(item.getName(), true, item, false, false);
                linearPourVousView.addView(v);
            }
        }

// catalog chapter

        for (int i = 0; i < itemsParents.size(); i++) {
            // Only the first family row shows the section title, separator and preferences link.
            boolean isFirst = false;
            if (i == 0) {
                isFirst = true;
            }
            CatalogItem item = itemsParents.get(i);
            View v = addViewParentFamily(isFirst, item);
            linearPourVousView.addView(v);
        }

    }

    /**
     * Builds one horizontal publication row. When isSectionView is true, item is required and the
     * row shows that family through loadData. Otherwise the row shows new releases, from discovery
     * data when inDigital is false or from digital discovery data when it is true, and item may be
     * null. inFavHide hides the favourites link on non-section rows.
     */
    private View addViewForNoResultTag(String title, boolean isSectionView, CatalogItem item, boolean inDigital, boolean inFavHide) {
        Context context = getContext();
        final String section = title;

        View view = LayoutInflater.from(context).inflate(R.layout.item_adapter_catalogue_favori_family, null);

        final ProgressBar mProgressBar = (ProgressBar) view.findViewById(R.id.categorie_progressBar);
        TextView titleTextView = (TextView) view.findViewById(R.id.item_title_textView);
        TextView allTextView = (TextView) view.findViewById(R.id.all_textview);
        TextView favTextView = (TextView) view.findViewById(R.id.favoris_categorie);
        // Section rows never show the favourites link; other rows link it to the preferences
        // screen.
        if (isSectionView) {
            favTextView.setVisibility(View.GONE);
        } else {
            if (inFavHide) {
                favTextView.setVisibility(View.GONE);
            } else {
                favTextView.setVisibility(View.VISIBLE);
            }
            favTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickPreferences();
                }
            });
        }
        int mainColor = context.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("tintColorValue",
                context.getResources().getColor(R.color.ab_background_color_pelrilin));

        allTextView.setTextColor(mainColor);
        favTextView.setTextColor(mainColor);
        mProgressBar.getIndeterminateDrawable().setColorFilter(mainColor,
                PorterDuff.Mode.SRC_IN);


        RecyclerView mRecyclerViewPrefrences = (RecyclerView) view.findViewById(R.id.catalogRecyclerView);
        PublicationsRecyclerAdapter mAdapterPrefId = new PublicationsRecyclerAdapter(getContext());

        titleTextView.setText(section);

        FontHelper.applyFont(titleTextView, FontHelper.ZeensTypeFont.REGULAR, 12f);
        FontHelper.applyFont(allTextView, FontHelper.ZeensTypeFont.REGULAR, 12f);


        // Configuration UI


        mProgressBar.setVisibility(View.GONE);


        mRecyclerViewPrefrences.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerViewPrefrences.scrollToPosition(0);
        mRecyclerViewPrefrences.setAdapter(mAdapterPrefId);
        TextView no_disponible = (TextView) view.findViewById(R.id.categorie_no_disponible);

        if (isSectionView) {
            // For a section, "all" opens the family catalogue when the item has no parent, or its
            // publication list otherwise; both log the touch through FlurryCatalog.
            loadData(item.getFamilyId(), item, mAdapterPrefId, mProgressBar, no_disponible);

            allTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getParentId() == null) {

                        FlurryCatalog.logTouchFamilyItemForId(item.getFamilyId());
                        CatalogFragment newFragment = null;

                        newFragment = CatalogFragment.newInstanceForFamilyId(item.getParentId(), item.getFamilyId(), item.getName());
                        pushFragmentInTab("tagHome", newFragment);

                    } else {
                        FlurryCatalog.logTouchSubFamilyItemForId(item.getFamilyId());
                        FamilyPublicationsFragment newFragment = FamilyPublicationsFragment.newInstanceForFamilyId(item.getParentId(), item.getFamilyId(), item.getName());
                        pushFragmentInTab("tagHome", newFragment);
                    }
                }

            });
        } else {

            // The non-digital new-releases row gets an "all" link to the full list; the digital
            // one gets no "all" handler.
            if (inDigital == false) {
                loadNouveautes(mAdapterPrefId, no_disponible);
                allTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FamilyPublicationsFragment newFragment = FamilyPublicationsFragment.newInstanceForNew(true);
                        pushFragmentInTab("tagHome", newFragment);
                    }
                });
            }
            else
            {
                favTextView.setVisibility(View.GONE);
                loadNouveautesDigital(mAdapterPrefId);
            }



        }


        return view;
    }

    /**
     * Default cap per row, replaced in onCreate by the screen-based value.
     */
    private int itemsSize = 10;

    private void loadNouveautes(PublicationsRecyclerAdapter mAdapter, TextView textView) {
        final PublicationsRecyclerAdapter publicationsAdapter = mAdapter;

        // Caps the list to itemsSize and shows the unavailable label when nothing is found.
        List<Publication> results = UserPreferencesService.publicationsForDiscovery();
        if (results.size() > itemsSize) {
            results = results.subList(0, itemsSize);
        }
        if (results.size() < 1) {
            textView.setVisibility(View.VISIBLE);
        }

        publicationsAdapter.reloadWithPublications(results);

    }

    /**
     * Reads purchases from UserPreferencesService. When there are any, it shows the grid and sets
     * its height to hold every row at 163 dp each. At 360 dp there are 3 columns, so 7 purchases
     * need ceil(7/3) = 3 rows, and at density 3 that is 489 * 3 = 1467 px. An empty list shows the
     * no-purchases message instead.
     */
    private void loadDigitalAchats(PublicationsRecyclerAdapter adapterPres) {

        final PublicationsRecyclerAdapter publicationsAdapter = adapterPres;

        List<Publication> results = UserPreferencesService.publicationsForAchats();

        if (results.size() > 0) {

            mRecyclerViewVosAchats.setVisibility(View.VISIBLE);

            mTextViewVosAchats.setVisibility(View.GONE);

            publicationsAdapter.reloadWithPublications(results);

            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
            int nbrItem = (int) Math.floor(((int) dpWidth) / 120);
            int row = (int) Math.ceil(results.size() / (double) nbrItem);

            ViewGroup.LayoutParams params = mRecyclerViewVosAchats.getLayoutParams();
            params.height = (int) (163 * displayMetrics.density) * row;

            mRecyclerViewVosAchats.setLayoutParams(params);
        } else {
            mTextViewVosAchats.setText(getContext().getResources().getString(R.string.fragment_profil_pas_d_achats));
            mRecyclerViewVosAchats.setVisibility(View.GONE);
            mTextViewVosAchats.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same sizing as the purchases grid but with 137 dp rows. For example, 5 publications in 3
     * columns give 2 rows of 411 px each at density 3, 822 px in total. An empty list shows the
     * no-publications message instead.
     */
    private void loadDigital(PublicationsRecyclerAdapter adapterPres) {
        if (listPublicationsDigital.size() > 0) {

            mRecyclerViewAlire.setVisibility(View.VISIBLE);
            mTextViewAlire.setVisibility(View.GONE);
            adapterPres.reloadWithPublications(listPublicationsDigital);

            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
            int nbrItem = (int) Math.floor(((int) dpWidth) / 120);
            int row = (int) Math.ceil(listPublicationsDigital.size() / (double) nbrItem);

            ViewGroup.LayoutParams params = mRecyclerViewAlire.getLayoutParams();

            params.height = (int) (137 * displayMetrics.density) * row;

            mRecyclerViewAlire.setLayoutParams(params);

        } else {
            mTextViewAlire.setText(getContext().getResources().getString(R.string.fragment_profil_pas_de_pub_a_lire));
            mRecyclerViewAlire.setVisibility(View.GONE);
            mTextViewAlire.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Helper method to refresh the selected digital tab
     */
    public void refreshDisplayDigital() {
        // Only the wrapper visibility changes; both grids were already filled in onViewCreated.
        switch (currentDigitalType) {
            case TypeListALire:
                displayAlireTab();
                break;

            case TypeListAchats:
                displayVosAchatsTab();
                break;
        }
    }


    /**
     * Builds a row for one free catalogue with the same layout as the section rows. The "all" link
     * is invisible with an empty click handler, and the favourites link is shown without a handler
     * here.
     */
    private View addViewForFreeCatalog(CatalogItem item) {
        Context context = getContext();
        final String section = item.getName();


        View view = LayoutInflater.from(context).inflate(R.layout.item_adapter_catalogue_favori_family, null, false);

        ProgressBar mProgressBar = (ProgressBar) view.findViewById(R.id.categorie_progressBar);
        TextView titleTextView = (TextView) view.findViewById(R.id.item_title_textView);
        TextView allTextView = (TextView) view.findViewById(R.id.all_textview);
        TextView favTextView = (TextView) view.findViewById(R.id.favoris_categorie);
        favTextView.setVisibility(View.VISIBLE);
        int mainColor = context.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("tintColorValue",
                context.getResources().getColor(R.color.ab_background_color_pelrilin));

        allTextView.setTextColor(mainColor);
        favTextView.setTextColor(mainColor);
        mProgressBar.getIndeterminateDrawable().setColorFilter(mainColor,
                PorterDuff.Mode.SRC_IN);

        final RecyclerView mRecyclerViewPrefrences = (RecyclerView) view.findViewById(R.id.catalogRecyclerView);
        final PublicationsRecyclerAdapter mAdapterPrefId = new PublicationsRecyclerAdapter(getContext());

        titleTextView.setText(section);


        FontHelper.applyFont(titleTextView, FontHelper.ZeensTypeFont.REGULAR, 12f);
        FontHelper.applyFont(allTextView, FontHelper.ZeensTypeFont.REGULAR, 12f);

        // Configuration UI


        mProgressBar.setVisibility(View.GONE);


        mRecyclerViewPrefrences.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerViewPrefrences.scrollToPosition(0);
        mRecyclerViewPrefrences.setAdapter(mAdapterPrefId);
        TextView no_disponible = (TextView) view.findViewById(R.id.categorie_no_disponible);
        reloadFreeCatalog(item, mAdapterPrefId, mProgressBar, no_disponible);

        allTextView.setVisibility(View.INVISIBLE);
        allTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return view;
    }

    private void reloadFreeCatalog(final CatalogItem catalogItem, final PublicationsRecyclerAdapter mAdapter, final ProgressBar mProgressBar, final TextView no_disponible) {


        // The first call fetches catalogue navigation and caches it in mCatalogItems; once cached,
        // matching is done locally. Rows built before the first response arrives each send their
        // own request, since the cache is still empty. On failure only the refresh indicator is
        // hidden and the row stays empty.
        if (mCatalogItems.size() == 0) {

            CatalogNavigationWebServices.getCatalogNavigation(new GetCatalogNavigationWebServiceBlock(true) {
                @Override
                public void onSuccess(List<CatalogItem> catalogItems) {

                    mCatalogItems = catalogItems;
                    for (int i = 0; i < catalogItems.size(); i++) {
                        // Names are compared exactly, and every match reloads the adapter, so with
                        // duplicate names the last match wins.
                        if (catalogItems.get(i).getName().equals(catalogItem.getName())) {

                            mAdapter.reloadWithPublications(catalogItems.get(i).getPublications());
                        }
                    }


                }

                @Override
                public void onFail(Exception exception) {
                    hideProgress();
                }

                @Override
                public void onSuccess(JSONArray response) {
                }


            });
        } else {

            for (int i = 0; i < mCatalogItems.size(); i++) {
                if (mCatalogItems.get(i).getName().equals(catalogItem.getName())) {
                    mAdapter.reloadWithPublications(mCatalogItems.get(i).getPublications());
                }
            }

        }


    }


    /**
     * Shows the spinner, then asks the server for up to itemsSize publications of the family when
     * online. PublicationsService turns the JSON into Publication objects, and the result is bound
     * on the UI thread, capped again to itemsSize. When offline or on failure, the spinner hides
     * and the unavailable label shows.
     */
    private void loadData(String famillId, final CatalogItem catalogItem, final PublicationsRecyclerAdapter mAdapterPres, final ProgressBar mProgressBar, final TextView textTitle) {
        mProgressBar.setVisibility(View.VISIBLE);
        if (CommonCode.isOnline(getContext())) {
            PublicationsWebServices.getFamilyPublicationsFromFamilyId(famillId, true, itemsSize, new GetPublicationsWebServiceBlock() {

                @Override
                public void onSuccess(JSONArray publications) {
                    PublicationsService publicationsService = new PublicationsService();
                    publicationsService.createOrUpdatePublicationsFromServerItems(publications, PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeNone, new AsyncTaskBase.AsyncResponse() {
                        @Override
                        public void processFinish(final Object output) {
                            // Stops when the fragment is detached, because the context is needed
                            // to reach the UI thread; the cast requires the host context to be an
                            // Activity.
                            if (getContext() == null) {
                                return;
                            }
                            ((Activity) getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressBar.setVisibility(View.GONE);
                                    List<Publication> _listItemcCatalogItem = (List<Publication>) output;
                                    // A null output leaves the row empty with the spinner hidden.
                                    if (_listItemcCatalogItem != null) {
                                        if (_listItemcCatalogItem.size() > itemsSize) {
                                            mAdapterPres.reloadWithPublications(_listItemcCatalogItem.subList(0, itemsSize));
                                        } else {
                                            mAdapterPres.reloadWithPublications(_listItemcCatalogItem);
                                        }
                                    }

                                }
                            });
                        }
                    });
                }

                @Override
                public void onFail(Exception exception) {


                    if (getContext() != null) {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressBar.setVisibility(View.GONE);
                                textTitle.setVisibility(View.VISIBLE);
                            }
                        });
                    }


                }

            });
        } else {
            mProgressBar.setVisibility(View.GONE);
            textTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Collects the catalog items matching the user's favorite families
     */
    public void favoriteCatalog() {
        favorits = new ArrayList<>();

        // For each favourite in sorted order, keeps the first catalogue item whose trimmed family
        // id equals the favourite's id. Each family therefore adds at most one item, and favorits
        // follows the favourite order.
        List<FavoriteFamily> favoriteFamilies = UserPreferencesService.getAllFavoriteFamiliesSorted();
        for (int i = 0; i < favoriteFamilies.size(); i++) {
            List<CatalogItem> catalogItems = CatalogService.catalogItemsForFamilyId(favoriteFamilies.get(i).getFamilyId());
            for (int j = 0; j < catalogItems.size(); j++) {
                if (favoriteFamilies.get(i).getFamilyId().equals(catalogItems.get(j).getFamilyId().trim())) {
                    favorits.add(catalogItems.get(j));
                    break;
                }
            }
        }
    }

    /**
     * Builds the default families that are not already in the favorites
     */
    public void setDefaultitems() {
        // Fixed fallback family ids, tried in this order.
        String[] defaultFamilyIds = {"0101", "0103", "0401", "0502", "0501", "1201", "0902", "0903", "1101", "1104"};
        defaultitems = new ArrayList<>();

        // Skips ids already among the favourites or with no catalogue items, and otherwise takes
        // the first catalogue item; the bound of 10 matches the array length.
        for (int i = 0; i < 10; i++) {
            boolean isFavorite = false;
            for (int j = 0; j < favorits.size(); j++) {
                if (favorits.get(j).getFamilyId().equals(defaultFamilyIds[i])) {
                    isFavorite = true;
                }
            }
            if (!isFavorite && CatalogService.catalogItemsForFamilyId(defaultFamilyIds[i]).size() > 0) {
                List<CatalogItem> catalogItems = CatalogService.catalogItemsForFamilyId(defaultFamilyIds[i]);
                defaultitems.add(catalogItems.get(0));
            }
        }
    }

    /**
     * Keeps the favorites whose parent family is not itself a favorite
     */
    public void addFavoriteToItems() {
        favoriteitems = new ArrayList<>();

        // Drops any favourite whose parent is also a favourite and keeps the order. For example,
        // favourites A with no parent and B with parent A give [A], while B alone gives [B].
        for (int i = 0; i < favorits.size(); i++) {
            boolean hasFavoriteParent = false;
            for (int j = 0; j < favorits.size(); j++) {
                if (favorits.get(i).getParentId() != null
                        && favorits.get(i).getParentId().equals(favorits.get(j).getFamilyId())) {
                    hasFavoriteParent = true;
                }
            }
            if (!hasFavoriteParent) {
                favoriteitems.add(favorits.get(i));
            }
        }
    }


// Section Catalog free family start ////////////////////////////////////////////////

    private View addViewParentFamily(boolean isFirst, CatalogItem item) {
        // Builds one tappable family row with its icon; the first row also carries the section
        // header.
        Context context = getContext();

        View view = LayoutInflater.from(context).inflate(R.layout.item_adapter_catalogue_item_family, null);
        int mainColor = context.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("tintColorValue",
                context.getResources().getColor(R.color.ab_background_color_pelrilin));

        TextView mTitleTextView = (TextView) view.findViewById(R.id.categorie_title_textView);
        TextView section_categorie_textview = (TextView) view.findViewById(R.id.section_categorie_textview);
        TextView adaptation_categorie = (TextView) view.findViewById(R.id.adaptation_categorie);
        adaptation_categorie.setTextColor(mainColor);
        View sep_list_title_categorie = view.findViewById(R.id.sep_list_title_categorie);

        final ImageView imageCategorie = (ImageView) view.findViewById(R.id.img_categorie);

        mTitleTextView.setText(item.getName());
        final CatalogItem finalItem = item;

        section_categorie_textview.setVisibility(View.GONE);

        if (isFirst) {
            section_categorie_textview.setVisibility(View.VISIBLE);
            sep_list_title_categorie.setVisibility(View.VISIBLE);
            adaptation_categorie.setVisibility(View.VISIBLE);
            adaptation_categorie.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickPreferences();
                }
            });
        }


        FontHelper.applyFont(section_categorie_textview, FontHelper.ZeensTypeFont.REGULAR, 12f);
        FontHelper.applyFont(mTitleTextView, FontHelper.ZeensTypeFont.REGULAR);


        // The icon load is posted to the image view so it runs once the view is attached.
        // Activity.isDestroyed exists only from API 17, so older devices load no icon here, and
        // loading is skipped when the context is gone or its activity is destroyed.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageCategorie.post(new Runnable() {
                    @Override
                    public void run() {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            if ((Activity) getContext() == null || ((Activity) getContext()).isDestroyed()) {
                                // Activity gone: skip image loading
                            } else {
                                Picasso.with(getContext()).load(item.getIcon()).transform(transformation).into(imageCategorie);

                            }
                        }


                    }
                });

            }
        });





        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Top-level items whose order is not -1 open the family catalogue. Sub-families
                // and items with order -1 open the publication list.
                if (finalItem.getParentId() == null && finalItem.getOrder() != -1) {
                    FlurryCatalog.logTouchFamilyItemForId(finalItem.getFamilyId());
                    CatalogFragment newFragment = CatalogFragment.newInstanceForFamilyId(finalItem.getParentId(), finalItem.getFamilyId(), finalItem.getName());
                    pushFragmentInTab("tagHome", newFragment);
                } else {
                    FlurryCatalog.logTouchSubFamilyItemForId(finalItem.getFamilyId());
                    FamilyPublicationsFragment newFragment = FamilyPublicationsFragment.newInstanceForFamilyId(finalItem.getParentId(), finalItem.getFamilyId(), finalItem.getName());
                    pushFragmentInTab("tagHome", newFragment);
                }

            }

        });

        return view;
    }

    /**
     * Created in onCreate and shared by every family icon load.
     */
    Transformation transformation;

    @Override
    public void onItemClick(String familyParentId, String familyId, String title) {
        FlurryCatalog.logTouchSubFamilyItemForId(familyId);
        FamilyPublicationsFragment newFragment = FamilyPublicationsFragment.newInstanceForFamilyId(familyParentId, familyId, title);
        pushFragmentInTab("tagSearch", newFragment);

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Catalog/Navigation")
                .setLabel("Navigate to family/sub-family")
                .setAction("Touch")
                .setValue(Long.parseLong(familyId))
                .build());
    }

    @Override
    public void onItemNewClick() {
        FamilyPublicationsFragment newFragment = FamilyPublicationsFragment.newInstanceForNew(true);
        pushFragmentInTab("tagSearch", newFragment);
    }

// Section Catalog Free Family End ////////////////////////////////////////////////

    @Override
    public void onRefresh() {
        // Swipe refresh reloads no data; it only clears the indicator after 500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefreshDone();
            }
        }, 500);
    }

    /**
     * Call when the refresh is done
     */
    protected void onRefreshDone() {
        hideProgress();
    }

    @Override
    protected void showProgress() {
        // Posted to the layout so setRefreshing runs on its thread once it is attached.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    @Override
    protected void hideProgress() {
        // The field is checked again inside the Runnable in case it changes before the post runs.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (mSwipeRefreshLayout != null) mSwipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    // Fragment field

    private View view;
    /**
     * Assigned in onCreateView and null before that, which onViewCreated and hideProgress check.
     */
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Offers by default; refreshDisplay draws whichever tab this holds.
     */
    private TypeListTab currentDisplayedType = TypeListTab.TypeListOffers;
    private TypeListDigitalTab currentDigitalType = TypeListDigitalTab.TypeListALire;
    /**
     * True until the first onResume selects the offers button.
     */
    private boolean firstDisplay = true;
    /**
     * Set by the delayed collapse after the first layout; until then displayOffersTab leaves the
     * other sections' heights alone.
     */
    private boolean firstDisplayToscreen = false;
    /**
     * Gates all digital loading and the visibility of the digital tab button.
     */
    private boolean isDigitalActived = false;

    //Action when touch search icon
    private void actionSearch() {
        // Opens a new catalogue search screen under the home tab tag.
        pushFragmentInTab("tagHome", new SearchCatalogFragment());
    }


    /**
     * Helper method to refresh the selected tab
     */
    public void refreshDisplay() {
        switch (currentDisplayedType) {
            case TypeListOffers:
                displayOffersTab();
                break;
            case TypeListSuggestions:
                displaySuggestionsTab();
                break;
            case TypeListDigital:
                displayDigitalTab();
                break;
        }
    }


    private void displayOffersTab() {

        // The other sections are collapsed here only after the initial delayed collapse has run.
        if (firstDisplayToscreen) {
            hideLinear(linearDigitalParentView);
            hideLinear(linearPourVousView);
        }
        showLinear(linearOffersView);
        currentDisplayedType = TypeListTab.TypeListOffers;


        // Offers are read from UserPreferencesService only while the cache is null or empty; both
        // branches then pass the same cached list.
        if (array == null || array.size() == 0) {

            array = new ArrayList<Publication>(UserPreferencesService.publicationsForOffers());
            displayPublicationTabOffers(array, R.string.fragment_home_no_offers);

        } else {
            displayPublicationTabOffers(array, R.string.fragment_home_no_offers);
        }

        // Logged as the "Offers" screen every time this tab is drawn.
        mTracker.setScreenName("Offers");
        mTracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(1, CommonCode.getUserIDForTrackerGA())
                .build());
    }

    private void displaySuggestionsTab() {

        // Only heights change; the pour-vous content was already built by setDataTabPourVous.
        hideLinear(linearOffersView);
        hideLinear(linearDigitalParentView);
        showLinear(linearPourVousView);

        currentDisplayedType = TypeListTab.TypeListSuggestions;
    }

    private void displayDigitalTab() {
        hideLinear(linearOffersView);
        hideLinear(linearPourVousView);
        showLinear(linearDigitalParentView);
        currentDisplayedType = TypeListTab.TypeListDigital;
        // Visibility is also forced, since showLinear only replaces the layout params.
        linearDigitalParentView.setVisibility(View.VISIBLE);
    }

    // Switch by aLire to vos achats
    private void displayAlireTab() {

        linearVosAchatsView.setVisibility(View.GONE);
        linearAlireView.setVisibility(View.VISIBLE);
        currentDigitalType = TypeListDigitalTab.TypeListALire;

    }

    private void displayVosAchatsTab() {


        linearVosAchatsView.setVisibility(View.VISIBLE);
        linearAlireView.setVisibility(View.GONE);
        currentDigitalType = TypeListDigitalTab.TypeListAchats;
    }

    private void displayPublicationTabOffers(ArrayList<Publication> listData, int noOffersStringId) {
        // The pager is visible in both branches. An empty list shows the search link and message
        // and binds an empty list. Otherwise the list is copied into the adapter, the indicator is
        // bound, and the pager jumps to the first page only after a radio change, then the flag is
        // cleared.
        pagerOffers.setVisibility(View.VISIBLE);
        ((View) mIndicatorOffers).setVisibility(View.VISIBLE);
        if (listData.size() == 0) {
            // No list
            rechercherText.setVisibility(View.VISIBLE);
            publicationViewNoPublicationText.setVisibility(View.VISIBLE);

            pagerOffers.setVisibility(View.VISIBLE);
            final ArrayList<Publication> publications = new ArrayList<Publication>();
            adapter.setData(publications);
            mIndicatorOffers.notifyDataSetChanged();
        } else {
            // Show list
            rechercherText.setVisibility(View.GONE);
            publicationViewNoPublicationText.setVisibility(View.GONE);
            pagerOffers.setVisibility(View.VISIBLE);
            // The indicator is bound to the pager only in this branch; the empty branch just
            // notifies it.
            mIndicatorOffers.setViewPager(pagerOffers);
            try {
                Log.e("pagerOffers", "" + listData.size());
                final ArrayList<Publication> publications = new ArrayList<Publication>(listData);
                adapter.setData(publications);
                pagerOffers.requestLayout();
                // Select current position

                if (listData.get(0) != null) {
                    if (is_selected_changed)
                        pagerOffers.setCurrentItem(0);

                    is_selected_changed = false;


                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Display push
    private void displayPushZone() {

        // Loads the stored push zones from PushZoneService. An empty store binds an empty list,
        // and any exception from the adapter is printed.
        pushZones = PushZoneService.getAllPushZone();
        if (pushZones.size() == 0) {
            final ArrayList<PushZone> Pushs = new ArrayList<PushZone>();
            adapterPush.setData(Pushs);

        } else {

            try {

                adapterPush.setData(pushZones);

                // Select current position

                if (pushZones.get(0) != null) {

                    // Resets to the first page only after a radio change, consuming
                    // is_selected_changed just like the offers pager.
                    if (is_selected_changed)
                        pagerPushZones.setCurrentItem(0);


                    is_selected_changed = false;


                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void refreshPusZone() {
        // Requests push zones from the server with argument 5. A non-empty answer replaces
        // pushZones on the UI thread and gives the adapter its own copy. An empty answer, a
        // failure or a detached fragment keeps the current zones.
        PushZoneService.getPushZone(5, new GetPushZoneArrayWSBlock() {

            @Override
            public void onSuccess(final List<PushZone> addedPushs) {
                if (addedPushs.size() > 0) {
                    if (getActivity() == null)
                        return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pushZones = addedPushs;
                            adapterPush.setData(new ArrayList<>(pushZones));
                        }
                    });

                }
            }

            @Override
            public void onFail(Exception exception) {
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }


        });

    }

    /**
     * On click action to show the preferences activity
     */
    public void onClickPreferences() {
        // Same launch as the action-bar icon, used by the favourites and adaptation links inside
        // the rows.
        Intent preferencesIntent = new Intent(getActivity(), UserPreferencesActivity.class);
        preferencesIntent.putExtra(getString(R.string.activity_user_pref_cancellable), true);
        startActivityForResult(preferencesIntent, 8000);
    }

    private void reloadPublicationForDiscoveryDigital() {
        // Both callbacks are empty, so this only starts the service reload; nothing in this class
        // reads its results.
        UserPreferencesService.reloadPublicationForDiscoveryDigital(new GetDiscoveryDigitalPublicationsBlock() {
            @Override
            public void onSuccess(List<Publication> publication, List<Publication> digital_publication) {

            }

            @Override
            public void onFail(Exception exception) {

            }
        });
    }

    // Load digital new releases
    private void loadNouveautesDigital(PublicationsRecyclerAdapter mAdapterPres) {

        // Capped to itemsSize; unlike loadNouveautes, this method has no empty-state label.
        List<Publication> results = UserPreferencesService.publicationsForDiscoveryDigital();
        if (results.size() > itemsSize) {
            results = results.subList(0, itemsSize);
        }
        mAdapterPres.reloadWithPublications(results);

    }

    public void updateAchats() {


        // When offline, returns without any request. Otherwise it fetches the library issues and
        // stores them with the Achats flow. If any publications come back, it reloads the
        // purchases grid from UserPreferencesService on the UI thread. Null or empty JSON and
        // failures change nothing on screen.
        if (!WebServiceTask.isInternetAvailableWithMessage(getActivity(), null)) {

            return;
        }

        // load new pubs from the server
        ProfilWebServices.getLibraryIssues(new GetUserArrayWSBlock() {
            @Override
            public void onSuccess(JSONArray publications) {
                if (publications != null) {

                    if (publications.length() > 0) {
                        PublicationsService publicationsService = new PublicationsService();
                        publicationsService.createOrUpdatePublicationsFromInfiniteServerItems(publications, PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeAchats, new AsyncTaskBase.AsyncResponse() {
                            @Override
                            public void processFinish(Object output) {

                                List<Publication> _listItemcCatalogItem = (List<Publication>) output;
                                if (_listItemcCatalogItem.size() > 0) {
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadDigitalAchats(mAdapterVosAchats);
                                            }
                                        });
                                    }
                                }


                            }
                        });
                    }
                }
            }

            @Override
            public void onFail(final Exception exception) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        });
    }

    /**
     * Collapses a section by setting its height to 0 instead of using GONE, so the view stays
     * VISIBLE and keeps its content; showLinear reverses it.
     */
    public void hideLinear(LinearLayout linear) {

        ViewGroup.LayoutParams params;
        params = linear.getLayoutParams();
        params.height = 0;
        linear.setLayoutParams(params);
    }

    /**
     * Installs new LinearLayout params of MATCH_PARENT by WRAP_CONTENT, so the height follows the
     * content again. Only width and height carry over; no other attribute of the old params is
     * kept.
     */
    public void showLinear(LinearLayout linear) {
        linear.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void updateTintColor() {
    }


}
