/*
 * Shows the details of one store and lets the user act on it. The store must be set with
 * setStoreServerItem before the view is built. onCreateView fills in the name, address, phone,
 * coordinates, distance, grouped opening hours and exceptional closures, then loads a street view
 * image and panorama and wires the favorite, share, report and navigation actions. onViewCreated
 * asks the server how many location reports the store has, and the answer drives the report
 * button. Between onResume and onPause the orientation sensor turns a compass arrow toward the
 * store, measured from currentLocation. The inner classes OpeningHours and WeekOpeningHours hold
 * the hours by weekday, 1 to 7 plus 8 for holidays.
 */
package com.pelrilin.zeens.app.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaView;
import com.google.android.gms.maps.model.LatLng;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.activities.MainActivity;
import com.pelrilin.zeens.app.activities.StoresActivity;
import com.pelrilin.zeens.app.activities.StoresOfferActivity;
import com.pelrilin.zeens.app.application.ZeensApplication;
import com.pelrilin.zeens.app.fragments.abstr.BaseFallbackFragment;
import com.pelrilin.zeens.data.bean.CatalogItem;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.external.analytics.flurry.FlurryCatalog;
import com.pelrilin.zeens.external.analytics.flurry.FlurryStores;
import com.pelrilin.zeens.helpers.ApplicationHelper;
import com.pelrilin.zeens.helpers.ContextManager;
import com.pelrilin.zeens.helpers.DisplayHelper;
import com.pelrilin.zeens.helpers.FontHelper;
import com.pelrilin.zeens.listeners.IFallbackListener;
import com.pelrilin.zeens.listeners.OnGetCurrentLocationListener;
import com.pelrilin.zeens.listeners.blocks.webservices.GetPublicationForTitleIdWebServiceBlock;
import com.pelrilin.zeens.server.items.StoreServerItem;
import com.pelrilin.zeens.server.webservices.StoreWebServices;
import com.pelrilin.zeens.services.CatalogService;
import com.pelrilin.zeens.services.GeolocationService;
import com.pelrilin.zeens.services.StoreService;
import com.pelrilin.zeens.utils.BusinessUtils;
import com.pelrilin.zeens.utils.CommonCode;
import com.pelrilin.zeens.widget.adapters.PublicationsRecyclerAdapter;
import com.pelrilin.zeens.widget.ui.CustomScrollView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store detail screen. It is its own SensorEventListener, so onSensorChanged receives the
 * orientation events registered in onResume and turns the compass arrow.
 */
public class StoreInfoFragment extends BaseFallbackFragment implements IFallbackListener, SensorEventListener {
    /**
     * The store shown. When it is null, onCreateView skips all data filling and listener wiring.
     * getTitleActionBar, onSensorChanged, getStoreLocationStatus, startMapItinary and
     * startPhoneCall read it directly, so they rely on it being set.
     */
    private StoreServerItem mStoreServerItem;
    private RecyclerView mRecyclerView;
    private RelativeLayout streetViewRelative;
    private TextView storeAdresse;
    private TextView storeNoSelection;
    private TextView storeName;
    /**
     * Each field ending in _header belongs to the sticky header row shown while scrolling, and is
     * updated together with its in-page twin so both rows show the same store.
     */
    private TextView storeNameHeader;
    private TextView shareButton;
    private TextView shareButtonHeader;
    private TextView storeDistanceTextView;
    private TextView storeDistanceTextViewHeader;
    private TextView storePhone;
    private TextView storePhoneLabel;
    private TextView storeNim;
    private TextView storeGPSLatitude;
    private TextView storeGPSLongitude;
    private TextView storeEssayer;
    private LinearLayout storeOpeningHoursLinearLayout;
    private LinearLayout storeCategorie;
    private LinearLayout storeCategorieHeader;
    private ImageButton seeMapImageButton;
    private ImageButton proximityImageButton;
    private ImageButton storePhoneImageButton;
    private ImageButton favoriteButtonImageHeader;
    private FrameLayout storePhoneFrameLayout;
    private ImageButton favoriteButtonImage;
    private ProgressBar storeSelection;
    private boolean isFromFavoriteStoresList = false;
    private boolean needAddToFavorite = false;
    private TextView signalerBtn;
    /**
     * Number of 120 dp cards that fit across the screen, plus one. It is recomputed in
     * onCreateView, and 10 is only the starting value.
     */
    int itemsSize = 10;
    /**
     * Count of location reports for this store. It is loaded by getStoreLocationStatus and
     * adjusted locally after each report or withdrawal, so the button text can show it without a
     * new request.
     */
    int signalementCount = 0;
    Bitmap bmp = null;
    View view = null;
    /**
     * Whether the current user has a report on record. It is read from the server reply or set to
     * true after a successful report.
     */
    boolean userDidSubmit = false;
    private CustomScrollView storeScrollView;
    /**
     * Despite the field name, this is the panorama view found in the layout. It receives the
     * panorama asynchronously in onCreateView.
     */
    private StreetViewPanoramaView streetViewPanoramaFragment;
    private ImageView streetviewpanoramaimage;
    private TextView showAllDetail;

    private SensorManager mSensorManager;

    // compass
    private float currentDegree = 0f;
    /**
     * Compass container whose background takes the stored tint. currentDegree above holds the last
     * angle applied, so each new RotateAnimation starts where the previous one ended.
     */
    private RelativeLayout store_compass_relative;
    private ImageView store_compass;

    /**
     * Analytics tracker from the application object. It is used for screen views and for the
     * store-id labelled button events.
     */
    Tracker mTracker;

    /**
     * Publications handed to SelectionDetailFragment in onDetailSelectionClick. This class only
     * reads the list and never adds to it.
     */
    List<Publication> selectedPublications = new ArrayList<>();
    /**
     * Parent family id mapped to that family's publications. LinkedHashMap keeps the order in
     * which families first appear. getStoreCategories adds to it and never clears it, so repeated
     * calls append to the existing lists.
     */
    final LinkedHashMap<String, List<Publication>> categoriesPublications = new LinkedHashMap<>();
    /**
     * The two choices of the wrong-location dialog. Their index becomes the position given to
     * signalerButtonPressed: 0 reports without a location and 1 sends currentLocation.
     */
    ArrayList<String> myListOfItems = new ArrayList<>();
    /**
     * User position used for the compass bearing and for the "here" report. onCreate replaces null
     * with fixed default coordinates, and only a non-null fix from setCurrentLocation overwrites
     * it.
     */
    Location currentLocation = null;
    /**
     * In-page info row. Its on-screen position, compared with the header row, decides whether the
     * sticky header is shown.
     */
    private LinearLayout store_info_linear;
    private LinearLayout store_info_linear_header;
    /**
     * Runs before onCreateView. It prepares the tracker and the sensor manager, makes sure
     * currentLocation is never null, and builds the report dialog choices.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mTracker = ((ZeensApplication) getActivity().getApplication()).getDefaultTracker();

        // initialize your android device sensor capabilities
        mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        // The fallback position lets onSensorChanged compute a bearing before any location fix
        // arrives. The check only matters on the first call, because the field starts null.
        if (currentLocation == null) {
            currentLocation = new Location("");
            currentLocation.setLatitude(48.85661315917969);
            currentLocation.setLongitude(2.352221965789795);
        }

        // Order matters: the position chosen in the dialog is passed unchanged to
        // signalerButtonPressed, where 0 and 1 pick different requests.
        myListOfItems.add("Pas à l'endroit indiqué");
        myListOfItems.add("Se trouve ici");

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public Boolean isActionBarVisible() {
        return true;
    }

    /**
     * Builds the view in a fixed order: look up the views, apply the tint, attach the three action
     * listeners, set fonts and icon colors. Only when a store is set does it fill the data and
     * attach the store-specific listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_stores_info_layout, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.catalogRecyclerView);


        //calcul the number of card en horizontal base on the screen width
        Resources resources = getContext().getResources();
        // The width in dp is truncated to an int, divided by the 120 dp card width, floored, and 1
        // is added to count the partly visible card. Example: 1080 px at density 2.625 gives 411
        // dp, 411/120 = 3.425, floor 3, plus 1 = 4.
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dpWidth = (int) (metrics.widthPixels / metrics.density);
        float widthItem = 120;
        itemsSize = (int) Math.floor(dpWidth / widthItem) + 1;

        // The adapter is seeded with lastPurchase(), which always returns a new empty list, so the
        // horizontal list starts with no items.
        PublicationsRecyclerAdapter publicationsAdapter = new PublicationsRecyclerAdapter(getActivity());
        publicationsAdapter.reloadWithPublications(lastPurchase());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.scrollToPosition(0);
        mRecyclerView.setAdapter(publicationsAdapter);

        streetViewRelative = (RelativeLayout) view.findViewById(R.id.streetviewpanorama_relative);
        storeAdresse = (TextView) view.findViewById(R.id.storeCoordinateAdresseLabel);
        storeName = (TextView) view.findViewById(R.id.storeCoordinateLabel);
        storeNameHeader = (TextView) view.findViewById(R.id.storeCoordinateLabel_header);
        storeDistanceTextView = (TextView) view.findViewById(R.id.storeDistance);
        storeDistanceTextViewHeader = (TextView) view.findViewById(R.id.storeDistance_header);
        storePhone = (TextView) view.findViewById(R.id.storeTelephone);
        storeNim = (TextView) view.findViewById(R.id.storeNim);
        storeGPSLatitude = (TextView) view.findViewById(R.id.storeGPSLatitude);
        storeGPSLongitude = (TextView) view.findViewById(R.id.storeGPSLongitude);
        storePhoneLabel = (TextView) view.findViewById(R.id.storePhoneLabel);
        storeSelection = (ProgressBar) view.findViewById(R.id.store_selection_progressBar);
        storeNoSelection = (TextView) view.findViewById(R.id.store_selection_no_disponible);
        storeEssayer = (TextView) view.findViewById(R.id.store_selection_no_disponible_essayer);
        storeOpeningHoursLinearLayout = (LinearLayout) view.findViewById(R.id.storeOpeningHoursLinearLayout);
        storeCategorie = (LinearLayout) view.findViewById(R.id.storeCategorie);
        storeCategorieHeader = (LinearLayout) view.findViewById(R.id.storeCategorie_header);
        store_info_linear = (LinearLayout) view.findViewById(R.id.store_info_linear);
        store_info_linear_header = (LinearLayout) view.findViewById(R.id.store_info_linear_header);
        store_compass_relative = (RelativeLayout) view.findViewById(R.id.store_compass_relative); //compass
        seeMapImageButton = (ImageButton) view.findViewById(R.id.seeMapImageButton);
        proximityImageButton = (ImageButton) view.findViewById(R.id.proximityImageButton);
        storePhoneImageButton = (ImageButton) view.findViewById(R.id.storePhoneImageButton);
        store_compass = (ImageView) view.findViewById(R.id.store_compass);
        storePhoneFrameLayout = (FrameLayout) view.findViewById(R.id.storePhoneFrameLayout);
        favoriteButtonImage = (ImageButton) view.findViewById(R.id.favoriteButtonImage);
        favoriteButtonImageHeader = (ImageButton) view.findViewById(R.id.favoriteButtonImage_header);
        // Both favorite buttons start hidden. Their icon and click handlers are still set further
        // down when a store is present.
        favoriteButtonImage.setVisibility(View.GONE);
        favoriteButtonImageHeader.setVisibility(View.GONE);
        shareButton = (TextView) view.findViewById(R.id.shareButton);
        shareButtonHeader = (TextView) view.findViewById(R.id.shareButton_header);
        storeScrollView = (CustomScrollView) view.findViewById(R.id.storeScrollView);
        streetViewPanoramaFragment = (StreetViewPanoramaView) view.findViewById(R.id.streetviewpanorama);
        streetViewPanoramaFragment.onCreate(savedInstanceState);
        streetviewpanoramaimage = (ImageView) view.findViewById(R.id.streetviewpanoramaimage);
        showAllDetail = (TextView) view.findViewById(R.id.all_textview);


        //tintColor
        SharedPreferences sp = getContext().getSharedPreferences("config", Activity.MODE_PRIVATE);
        // The tint is the "tintColorValue" int from the private "config" preferences, with the
        // app's action bar background color as the fallback. It is applied below to links, values
        // and the compass backdrop.
        int defaultColor = getResources().getColor(R.color.ab_background_color_pelrilin);
        int tintColorValue = sp.getInt("tintColorValue", defaultColor);

        signalerBtn = (TextView) view.findViewById(R.id.store_info_signaler_btn);
        // The report button stays hidden until getStoreLocationStatus answers and
        // updateSignalementTextView makes it visible with the right text.
        signalerBtn.setVisibility(View.GONE);
        signalerBtn.setTextColor(tintColorValue);
        storeDistanceTextView.setTextColor(tintColorValue);
        favoriteButtonImage.setColorFilter(tintColorValue);
        favoriteButtonImageHeader.setColorFilter(tintColorValue);

        shareButton.setTextColor(tintColorValue);
        shareButtonHeader.setTextColor(tintColorValue);
        storeNim.setTextColor(tintColorValue);
        storePhone.setTextColor(tintColorValue);
        storeGPSLatitude.setTextColor(tintColorValue);
        storeGPSLongitude.setTextColor(tintColorValue);
        showAllDetail.setTextColor(tintColorValue);
        // SRC_ATOP paints the tint only over the background drawable's opaque pixels, so the
        // compass backdrop keeps its shape and takes the user color.
        store_compass_relative.getBackground().setColorFilter(tintColorValue, PorterDuff.Mode.SRC_ATOP);

        // pushStoreMap checks for a store itself, while startMapItinary and startPhoneCall read
        // mStoreServerItem directly. These buttons therefore assume a store was set.
        initializeListeners();
        applyFont(view);
        applyButtonTintColor(view);

        // Everything store-specific is skipped when no store was set. The layout then keeps its
        // default texts and none of the buttons below gets a listener.
        if (mStoreServerItem != null) {
            mTracker.send(new HitBuilders.EventBuilder().setCategory("Stores/Store details").setLabel("" + mStoreServerItem.getStoreId()).setAction("Display").build());

            fillStoreDataInViews();
            FlurryStores.logDisplayStoreDetailsForId(mStoreServerItem.getStoreId());

            // A static street view image for heading 0 is loaded into the image view as a bitmap,
            // while the interactive panorama is prepared asynchronously in the view beside it.
            Glide.with(getContext())
                    .load(getStreetViewCover(0.0)).asBitmap().into(streetviewpanoramaimage);
            // The callback runs once the panorama is ready. It enables panning, moving along
            // streets, zooming and street names, then places the panorama at the store
            // coordinates.
            streetViewPanoramaFragment.getStreetViewPanoramaAsync(
                    new OnStreetViewPanoramaReadyCallback() {
                        @Override
                        public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
                            panorama.setPanningGesturesEnabled(true); // true or false
                            panorama.setUserNavigationEnabled(true); // false : release; true : can move
                            panorama.setZoomGesturesEnabled(true); // true or false
                            panorama.setStreetNamesEnabled(true);
                            panorama.setPosition(new LatLng(
                                    mStoreServerItem.getCoordinatesLatitude(), mStoreServerItem.getCoordinatesLongitude()));
                        }
                    });

            // The retry link calls loadData again with the same store id and views.
            storeEssayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadData(mStoreServerItem.getStoreId(), publicationsAdapter, storeSelection, storeNoSelection);
                }
            });

            loadData(mStoreServerItem.getStoreId(), publicationsAdapter, storeSelection, storeNoSelection);

            // The starting heart icon comes from the store's own isFavorite flag. Taps instead ask
            // StoreService.storeIsFavorite for the current state, so later changes are taken into
            // account.
            updateFavoriteButtonImage(mStoreServerItem.isFavorite());

            // The body and header favorite buttons behave the same way. The analytics log receives
            // the new state, the negation of the current one, and then the matching add or remove
            // request starts.
            favoriteButtonImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean storeIsFavorite = StoreService.storeIsFavorite(mStoreServerItem);
                    FlurryStores.logTouchStoreDetailsButtonFavoriteForId(mStoreServerItem.getStoreId(), !storeIsFavorite);
                    if (storeIsFavorite == true) {
                        removeFromFavorite();
                    } else {
                        addToFavorite();
                    }
                }
            });

            favoriteButtonImageHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean storeIsFavorite = StoreService.storeIsFavorite(mStoreServerItem);
                    FlurryStores.logTouchStoreDetailsButtonFavoriteForId(mStoreServerItem.getStoreId(), !storeIsFavorite);
                    if (storeIsFavorite == true) {
                        removeFromFavorite();
                    } else {
                        addToFavorite();
                    }
                }
            });

            // Each share tap makes the tapped share button unclickable before calling clickShare.
            // onResume makes both clickable again when the screen returns from the chooser.
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareButton.setClickable(false);
                    clickShare();
                }
            });

            shareButtonHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareButtonHeader.setClickable(false);
                    clickShare();
                }
            });

            showAllDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDetailSelectionClick();
                }
            });

            // The button text selects the mode. If it equals the upper-cased report string, the
            // user has not reported yet and gets the two-choice dialog. Otherwise the text is the
            // withdraw form, and confirming leads to position 2, the withdrawal.
            signalerBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getContext().getString(R.string.fragment_store_detail_signaler).toUpperCase().equals(signalerBtn.getText().toString())) {
                        // The tapped row index, 0 or 1, goes straight to signalerButtonPressed and
                        // selects which report request is sent.
                        showCustomDialogMulti("Géolocalisation erronée ?", "", myListOfItems, new DisplayHelper.DialogListener() {
                            @Override
                            public void onItemClick(int position) {
                                signalerButtonPressed(signalerBtn, position);
                            }
                        });
                    } else {
                        // Only the positive answer has a listener. The negative button just closes
                        // the dialog without changing anything.
                        DisplayHelper.showTowChoicesAlert(getActivity(), "Retirer votre signalement", "Confirmez-vous le retrait du signalement?",
                                true, "OUI", "ANNULER",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        signalerButtonPressed(signalerBtn, 2);
                                    }
                                }, null);
                    }
                }
            });

            // Sticky header: on every scroll both info rows are located on screen. While the
            // in-page row lies lower than the header row the header is hidden, and once it reaches
            // or passes the header's position the header is shown.
            storeScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    int[] store_info_linearLocation = new int[2];
                    store_info_linear.getLocationOnScreen(store_info_linearLocation);

                    int[] storeinfolinearheaderlocation = new int[2];
                    store_info_linear_header.getLocationOnScreen(storeinfolinearheaderlocation);

                    if (store_info_linearLocation[1] > storeinfolinearheaderlocation[1]) {
                        store_info_linear_header.setVisibility(View.GONE);
                    } else {
                        store_info_linear_header.setVisibility(View.VISIBLE);
                    }
                }
            });

            store_compass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            // Asks for a location fix. Until it arrives the compass bearing is measured from the
            // default position set in onCreate.
            setCurrentLocation();
        }

        return view;
    }

    /**
     * Opens the selection detail with selectedPublications. In MainActivity it is pushed into the
     * current tab. In the store activities it replaces stores_frame_fragment with a slide
     * animation and a back-stack entry, so back returns here. Other hosts get no navigation.
     */
    public void onDetailSelectionClick() {
        Fragment selectionDetailFragment = new SelectionDetailFragment();
        ((SelectionDetailFragment) selectionDetailFragment).setSelectedPublications(selectedPublications);

        if (getActivity() instanceof MainActivity) {
            pushFragmentInCurrentTab(selectionDetailFragment);
        } else if (getActivity() instanceof StoresActivity || getActivity() instanceof StoresOfferActivity) {

            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
            transaction.replace(R.id.stores_frame_fragment, selectionDetailFragment);
            transaction.addToBackStack(null);
            transaction.commit();

        }
    }

    /**
     * Shares the store page address, built from the store id, as plain text through a chooser.
     * Nothing happens when the store or its type is missing. The intent is built and started from
     * a newly started thread.
     */
    public void clickShare() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mStoreServerItem != null && mStoreServerItem.getType() != null) {
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    // With this flag, the activity chosen for sharing is cleared from the task
                    // when the task is reset from the launcher.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, "https://www.kiosk-locator.example/store/" + mStoreServerItem.getStoreId() + "/");
                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.fragment_publication_detail_share)));
                }
            }
        }).start();

    }

    /**
     * The same drawable goes on both buttons, so the body and sticky header hearts always agree.
     * true shows heart_full and false shows heart.
     */
    private void updateFavoriteButtonImage(boolean isFavorite) {
        if (isFavorite) {
            Drawable myDrawable = getResources().getDrawable(R.drawable.heart_full);
            favoriteButtonImage.setImageDrawable(myDrawable);
            favoriteButtonImageHeader.setImageDrawable(myDrawable);
        } else {
            Drawable myDrawable = getResources().getDrawable(R.drawable.heart);
            favoriteButtonImage.setImageDrawable(myDrawable);
            favoriteButtonImageHeader.setImageDrawable(myDrawable);
        }
    }

    /**
     * Always returns a new empty list. It only seeds the adapter in onCreateView.
     */
    private List<Publication> lastPurchase() {
        List<Publication> thePublications = new ArrayList<>();
        return thePublications;
    }

    /**
     * Factory that puts the title and publication ids into the arguments, under keys read from
     * string resources through ContextManager. It does not set the store, so setStoreServerItem is
     * still needed. putLong takes a primitive, so a null id throws NullPointerException when
     * unboxed.
     */
    public static StoreInfoFragment getInstance(Long publicationId, Long titleId) {
        StoreInfoFragment f = new StoreInfoFragment();
        Bundle b = new Bundle();
        b.putLong(ContextManager.getInstance().getContext().getString(R.string.fragment_publications_titleId), titleId);
        b.putLong(ContextManager.getInstance().getContext().getString(R.string.fragment_publications_publicationId), publicationId);

        f.setArguments(b);

        return f;
    }

    /**
     * Wires the map, directions and phone buttons. It must run after onCreateView has assigned
     * these fields, or the calls would dereference null.
     */
    private void initializeListeners() {
        seeMapImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushStoreMap();
            }
        });

        proximityImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMapItinary();
            }
        });

        storePhoneImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPhoneCall();
            }
        });
    }

    /**
     * Applies regular or bold typefaces to the static labels found in the given view. The last
     * five calls use fields instead of lookups, so this must run after onCreateView has assigned
     * those fields.
     */
    private void applyFont(View view) {
        TextView ventesLabel1 = (TextView) view.findViewById(R.id.ventesLabel1);
        TextView ventesLabelBold = (TextView) view.findViewById(R.id.ventesLabel);
        TextView ventesLabels = (TextView) view.findViewById(R.id.ventesLabels);
        TextView storeCoordinateLabel = (TextView) view.findViewById(R.id.storeCoordinateLabel);
        TextView storeCoordinateLabelHeader = (TextView) view.findViewById(R.id.storeCoordinateLabel_header);
        TextView storeCoordinateAdresseLabel = (TextView) view.findViewById(R.id.storeCoordinateAdresseLabel);
        TextView storeDistance = (TextView) view.findViewById(R.id.storeDistance);
        TextView storeDistanceheader = (TextView) view.findViewById(R.id.storeDistance_header);
        TextView storeAdresseLabel = (TextView) view.findViewById(R.id.storeAdresseLabel);
        TextView storeHoursLabel = (TextView) view.findViewById(R.id.storeHoursLabel);
        TextView storeHoursLabel1 = (TextView) view.findViewById(R.id.storeHoursLabel1);
        TextView storeHoursOpningLabels = (TextView) view.findViewById(R.id.storeHoursOpningLabels);
        TextView storePlanLabel = (TextView) view.findViewById(R.id.storePlanLabel);
        TextView seeMapTextView = (TextView) view.findViewById(R.id.seeMapTextView);
        TextView proximityTextView = (TextView) view.findViewById(R.id.proximityTextView);
        TextView storeAutreInfomationlabels = (TextView) view.findViewById(R.id.storeAutreInfomationLabels);
        TextView storeInfomationlabels = (TextView) view.findViewById(R.id.storeInfomationLabels);

        FontHelper.applyFont(ventesLabel1, FontHelper.ZeensTypeFont.REGULAR);
        FontHelper.applyFont(ventesLabelBold, FontHelper.ZeensTypeFont.BOLD);
        FontHelper.applyFont(ventesLabels, FontHelper.ZeensTypeFont.REGULAR);
        FontHelper.applyFont(storeCoordinateLabel, FontHelper.ZeensTypeFont.REGULAR);
        FontHelper.applyFont(storeCoordinateLabelHeader, FontHelper.ZeensTypeFont.REGULAR);
        FontHelper.applyFont(storeCoordinateAdresseLabel, FontHelper.ZeensTypeFont.REGULAR);
        FontHelper.applyFont(storeDistance, FontHelper.ZeensTypeFont.BOLD);
        FontHelper.applyFont(storeDistanceheader, FontHelper.ZeensTypeFont.BOLD);
        FontHelper.applyFont(storeAdresseLabel, FontHelper.ZeensTypeFont.REGULAR);
        FontHelper.applyFont(storeHoursLabel, FontHelper.ZeensTypeFont.BOLD);
        FontHelper.applyFont(storeHoursLabel1, FontHelper.ZeensTypeFont.REGULAR);
        FontHelper.applyFont(storeHoursOpningLabels, FontHelper.ZeensTypeFont.REGULAR);
        FontHelper.applyFont(storePlanLabel, FontHelper.ZeensTypeFont.BOLD);
        FontHelper.applyFont(seeMapTextView, FontHelper.ZeensTypeFont.REGULAR);
        FontHelper.applyFont(proximityTextView, FontHelper.ZeensTypeFont.REGULAR);
        FontHelper.applyFont(storeAutreInfomationlabels, FontHelper.ZeensTypeFont.REGULAR);
        FontHelper.applyFont(storeInfomationlabels, FontHelper.ZeensTypeFont.BOLD);

        FontHelper.applyFont(storeAdresse, FontHelper.ZeensTypeFont.REGULAR);
        FontHelper.applyFont(storePhone, FontHelper.ZeensTypeFont.REGULAR);
        FontHelper.applyFont(storePhoneLabel, FontHelper.ZeensTypeFont.REGULAR);

        FontHelper.applyFont(shareButton, FontHelper.ZeensTypeFont.REGULAR);
        FontHelper.applyFont(shareButtonHeader, FontHelper.ZeensTypeFont.REGULAR);
    }

    /**
     * Gives the phone, map and directions buttons fixed color resources, orange, blue and green,
     * independent of the stored user tint.
     */
    private void applyButtonTintColor(View view) {
        ImageButton storePhoneImageButton = (ImageButton) view.findViewById(R.id.storePhoneImageButton);
        ImageButton seeMapImageButton = (ImageButton) view.findViewById(R.id.seeMapImageButton);
        ImageButton proximityImageButton = (ImageButton) view.findViewById(R.id.proximityImageButton);

        storePhoneImageButton.setColorFilter(getResources().getColor(R.color.pelrilin_orange));
        seeMapImageButton.setColorFilter(getResources().getColor(R.color.pelrilin_blue));
        proximityImageButton.setColorFilter(getResources().getColor(R.color.pelrilin_green));
    }

    /**
     * Fetches the location-report status once the view exists, because the callback updates
     * signalerBtn, which is created in onCreateView. It reads the store id directly, so it relies
     * on a store having been set.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getStoreLocationStatus();


    }

    /**
     * Copies the store's fields into the views and builds one row per group of days with identical
     * hours, plus an optional row for an exceptional closure. Many views are null-checked, but the
     * name, phone frame and distance views are used directly.
     */
    private void fillStoreDataInViews() {

        // The address is lower-cased, newlines become spaces, then each word is capitalised. For
        // example "12 RUE DU PORT\nNANTES" becomes "12 Rue Du Port Nantes".
        if (storeAdresse != null)
            storeAdresse.setText(CommonCode.capEachWord(mStoreServerItem.getShortAddress().toLowerCase().replace("\n", " ")));

        storeName.setText(CommonCode.capEachWord(mStoreServerItem.getType()));
        storeNameHeader.setText(CommonCode.capEachWord(mStoreServerItem.getType()));
        // The phone row and its label are hidden only when the phone equals the empty string. A
        // null phone leaves them visible.
        storePhoneFrameLayout.setVisibility("".equals(mStoreServerItem.getPhone()) ? View.GONE : View.VISIBLE);
        storePhoneLabel.setVisibility("".equals(mStoreServerItem.getPhone()) ? View.GONE : View.VISIBLE);

        if (storePhone != null && !"".equals(mStoreServerItem.getPhone()))
            storePhone.setText(mStoreServerItem.getPhone());

        if (storeNim != null && !"".equals(mStoreServerItem.getStoreId()))
            storeNim.setText(mStoreServerItem.getStoreId());

        if (storeGPSLatitude != null) {
            // Truncated to four decimals with floor rather than rounded: 45.123456 × 10000 =
            // 451234.56, floored to 451234, gives 45.1234. For negative values floor moves away
            // from zero: -1.23456 gives -12345.6, floored to -12346, which is -1.2346.
            double roundLatitude = Math.floor(mStoreServerItem.getCoordinatesLatitude() * 10000) / 10000;
            storeGPSLatitude.setText(roundLatitude + "");
        }

        if (storeGPSLongitude != null) {
            double roundLongitude = Math.floor(mStoreServerItem.getCoordinatesLongitude() * 10000) / 10000;
            storeGPSLongitude.setText(roundLongitude + "");
        }

        // The distance is only written when the store carries one, so both distance labels
        // otherwise keep their layout text.
        if (mStoreServerItem.getDistance() != null) {
            storeDistanceTextView.setText(BusinessUtils.stringForDistance(mStoreServerItem.getDistance(), true));
            storeDistanceTextViewHeader.setText(BusinessUtils.stringForDistance(mStoreServerItem.getDistance(), true));
        }

        if (storeOpeningHoursLinearLayout != null) {
            // Hours indexed by weekday 1 to 8. A slot is null when the store has no entry for that
            // day, and that is shown as closed.
            WeekOpeningHours weekOpeningHours = new WeekOpeningHours(mStoreServerItem);

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // group consecutive days that share the same opening hours
            List<List<Integer>> dayGroups = new ArrayList<>();
            // Groups runs of consecutive days with identical hours, or both closed, into ranges.
            // numberOfDays is 9 and slot 0 is unused, so i visits 1 to 8. The inner loop moves i
            // through a run and the outer i++ starts the next one. Example: Monday to Friday
            // identical, Saturday different, Sunday and holidays closed gives [1..5], [6], [7],
            // [8].
            for (int i = 1; i < weekOpeningHours.numberOfDays(); i++) {
                List<Integer> currentGroup;
                Boolean currentGrouping = true;
                currentGroup = new ArrayList<>();

                while (currentGrouping) {
                    currentGroup.add(i);
                    OpeningHours oh = weekOpeningHours.getOpeningHour(i);
                    // compareTo returns 1 only when opening, closing and both pause times match.
                    // Comparing with a null neighbour returns 0, so an open day never joins a
                    // closed one, but two null days do join. The i < 7 bound stops every run at
                    // Sunday, so Sunday and holidays always form separate groups.
                    if (i < 7 && (oh != null && oh.compareTo(weekOpeningHours.getOpeningHour(i+1))==1 || (oh == null && weekOpeningHours.getOpeningHour(i+1) == null))) {
                        i++;
                    } else {
                        dayGroups.add(currentGroup);
                        currentGrouping = false;
                    }
                }
            }

            View dayViewItem;

            storeOpeningHoursLinearLayout.setOrientation(LinearLayout.VERTICAL);
            TextView storeOpeningHoursHeures;
            int day;
            // One row per group. A single day shows its name and either its hours or the closed
            // text. A range shows from-first-to-last and uses the first day's hours, then the last
            // day's, then the closed text.
            for (int i = 0; i < dayGroups.size(); i++) {

                List<Integer> currentGroup = dayGroups.get(i);
                int end;
                OpeningHours openingHours;

                // The row is inflated without a parent. Layout attributes set on the item's root
                // tag are therefore dropped, and addView below applies default LinearLayout
                // params.
                dayViewItem = inflater.inflate(R.layout.item_adapter_store_opening_hours, null);
                TextView storeOpeningDays = (TextView) dayViewItem.findViewById(R.id.storeOpeningDays);
                storeOpeningHoursHeures = (TextView) dayViewItem.findViewById(R.id.storeOpeningHours);

                FontHelper.applyFont(storeOpeningDays, FontHelper.ZeensTypeFont.REGULAR);
                FontHelper.applyFont(storeOpeningHoursHeures, FontHelper.ZeensTypeFont.REGULAR);

                if (currentGroup.size() == 1) {
                    day = currentGroup.get(0);
                    openingHours = weekOpeningHours.getOpeningHour(day);
                    storeOpeningDays.setText(getDayNameByIndex(day));
                    if (openingHours != null) {
                        storeOpeningHoursHeures.setText(openingHours.getOpeningHoursString());
                    } else {
                        storeOpeningHoursHeures.setText(R.string.fragment_store_detail_closed);
                    }
                } else {
                    day = currentGroup.get(0);
                    end = currentGroup.get(currentGroup.size() - 1);
                    OpeningHours weekDayStart = weekOpeningHours.getOpeningHour(day);
                    OpeningHours weekDayEnd = weekOpeningHours.getOpeningHour(end);

                    storeOpeningDays.setText(getString(R.string.fragment_store_detail_from) + getDayNameByIndex(day) + getString(R.string.fragment_store_detail_to) + getDayNameByIndex(end));
                    if (weekDayStart != null) {
                        storeOpeningHoursHeures.setText(weekDayStart.getOpeningHoursString());
                    } else if (weekDayEnd != null) {
                        storeOpeningHoursHeures.setText(weekDayEnd.getOpeningHoursString());
                    } else {
                        storeOpeningHoursHeures.setText(getString(R.string.fragment_store_detail_closed));
                    }
                }

                storeOpeningHoursLinearLayout.addView(dayViewItem);
            }

            // exceptional closing / reopening period
            dayViewItem = inflater.inflate(R.layout.item_adapter_store_opening_hours, null);
            TextView storeOpeningHoursJours = (TextView) dayViewItem.findViewById(R.id.storeOpeningDays);
            FontHelper.applyFont(storeOpeningHoursJours, FontHelper.ZeensTypeFont.REGULAR);

            // Extra orange row for an exceptional period. With both dates, closing before
            // reopening reads as closed from closing to reopening, otherwise opened from reopening
            // to closing. A single date gives the reopened-from or closed-from text. The row is
            // added only when one of these branches set its text.
            Date opening = mStoreServerItem.getReopening();
            Date closing = mStoreServerItem.getClosing();
            // The date pattern comes from the global_dateformat resource and is formatted with the
            // device's default locale.
            DateFormat df = new SimpleDateFormat(getString(R.string.global_dateformat));

            if (opening != null && closing != null) {
                if (closing.before(opening)) {
                    storeOpeningHoursJours.setText(getString(R.string.fragment_store_detail_closed_from) + df.format(closing) + getString(R.string.fragment_store_detail_to) + df.format(opening));
                } else {
                    storeOpeningHoursJours.setText(getString(R.string.fragment_store_detail_opened_from) + df.format(opening) + getString(R.string.fragment_store_detail_to) + df.format(closing));
                }
            } else if (opening != null) {
                storeOpeningHoursJours.setText(getString(R.string.fragment_store_detail_reopened_from) + df.format(opening));
            } else if (closing != null) {
                storeOpeningHoursJours.setText(getString(R.string.fragment_store_detail_reclosed_from) + df.format(closing));
            }

            if (!storeOpeningHoursJours.getText().equals("")) {
                storeOpeningHoursJours.setTextColor(getResources().getColor(R.color.pelrilin_orange));

                storeOpeningHoursLinearLayout.addView(dayViewItem);
            }

        }
    }

    /**
     * Makes sharing clickable again, reports the screen view with the user id as custom dimension
     * 1, and registers for orientation events at game rate. The registration matches the
     * unregister in onPause, so compass updates run only while the screen is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        streetViewPanoramaFragment.onResume();
        shareButton.setClickable(true);
        shareButtonHeader.setClickable(true);
        mTracker.setScreenName("Store Detail");
        mTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, CommonCode.getUserIDForTrackerGA()).build());

        //register the sensor listener to listen to the orientation sensor, using the callbacks defined in this class
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);

    }

    /**
     * Opens the map fragment with a one-item list containing only this store. Navigation follows
     * the same host rules as onDetailSelectionClick. The analytics event is sent whenever a store
     * is set, even if the host matched neither case.
     */
    private void pushStoreMap() {
        if (mStoreServerItem != null) {
            StoresMapFragment storesMapFragment = StoresMapFragment.newInstance(true);

            ArrayList<StoreServerItem> tempStores = new ArrayList<StoreServerItem>();
            tempStores.add(mStoreServerItem);

            storesMapFragment.setStores(tempStores);

            if (getActivity() instanceof MainActivity) {
                pushFragmentInCurrentTab(storesMapFragment);
            } else if (getActivity() instanceof StoresActivity || getActivity() instanceof StoresOfferActivity) {

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                transaction.replace(R.id.stores_frame_fragment, storesMapFragment);
                transaction.addToBackStack(null);
                transaction.commit();

            }

            mTracker.send(new HitBuilders.EventBuilder().setCategory("Stores/Store details/Map button").setLabel("" + mStoreServerItem.getStoreId()).setAction("Touch").build());
        }
    }

    /**
     * Asks the maps app, addressed by package and class name, for directions to the store
     * coordinates. If that activity is absent, startActivity throws ActivityNotFoundException and
     * a toast is shown. The analytics event after the call is then skipped, while the log before
     * it has already been sent.
     */
    private void startMapItinary() {
        try {
            FlurryStores.logTouchStoreDetailsButtonDirectionForId(mStoreServerItem.getStoreId());
            String url = "http://maps.google.com/maps?f=d&daddr=" + mStoreServerItem.getCoordinatesLatitude() + "," + mStoreServerItem.getCoordinatesLongitude();
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            getActivity().startActivity(intent);

            mTracker.send(new HitBuilders.EventBuilder().setCategory("Stores/Store details/Itinerary button").setLabel("" + mStoreServerItem.getStoreId()).setAction("Touch").build());
        } catch (ActivityNotFoundException ex) {
            // show toast if something went wrong
            Toast.makeText(getActivity(), R.string.global_error_maps_not_found, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Unregisters from all sensors so no orientation events arrive, and no compass animations run,
     * while the screen is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
        streetViewPanoramaFragment.onPause();
    }

    @Override
    public void onDestroyView() {
        streetViewPanoramaFragment.onDestroy();
        super.onDestroyView();
    }


    /**
     * Logs the tap, hands the store phone number to ApplicationHelper.launchPhoneCall, then sends
     * the analytics event labelled with the store id.
     */
    private void startPhoneCall() {
        FlurryStores.logTouchStoreDetailsButtonPhoneCallForId(mStoreServerItem.getStoreId());
        ApplicationHelper.launchPhoneCall(getActivity(), mStoreServerItem.getPhone());

        mTracker.send(new HitBuilders.EventBuilder().setCategory("Stores/Store details/Call button").setLabel("" + mStoreServerItem.getStoreId()).setAction("Touch").build());
    }

    @Override
    public Boolean isActionBarIconVisible() {
        return true;
    }

    @Override
    public void onFallbackAppear() {

    }

    @Override
    public void onFallbackDisappear() {

    }

    /**
     * The menu favorite item toggles exactly like the favorite buttons, and home only logs the
     * tap. Both cases fall through to super, so the base class still handles the item afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.stores_info_fragment_menu_fav:
                boolean storeIsFavorite = StoreService.storeIsFavorite(mStoreServerItem);
                FlurryStores.logTouchStoreDetailsButtonFavoriteForId(mStoreServerItem.getStoreId(), !storeIsFavorite);
                if (storeIsFavorite == true) {
                    removeFromFavorite();
                } else {
                    addToFavorite();
                }
                break;
            case android.R.id.home:
                FlurryStores.logTouchInformationFromStoreDetails();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows progress, then asks BusinessUtils to add the store. Progress is hidden on both
     * outcomes. On success the options menu is rebuilt to reflect the new state, both hearts are
     * filled, and an analytics event with value 1 is sent.
     */
    private void addToFavorite() {
        showProgress();
        BusinessUtils.addStoreToFavorite(getActivity(), mStoreServerItem, new BusinessUtils.AddStoreToFavoriteListener() {
            @Override
            public void onSuccess() {
                // Try to toggle the menu item to the fillfull star
                if (getActivity() != null) {
                    getActivity().supportInvalidateOptionsMenu();
                    updateFavoriteButtonImage(true);
                }
                hideProgress();

                mTracker.send(new HitBuilders.EventBuilder().setCategory("Stores/Store details/Favorite button").setLabel("" + mStoreServerItem.getStoreId()).setAction("Touch").setValue(1).build());

            }

            @Override
            public void onFail(Exception e) {
                hideProgress();
            }
        });
    }

    /**
     * Asks BusinessUtils to remove the store from the favorites. On success, and only while
     * attached to an activity, the options menu is rebuilt; when the screen was opened from the
     * favorite stores list, the fragment pops itself out of the tab. Progress is hidden in either
     * case; the hearts are emptied only while attached.
     */
    private void removeFromFavorite() {
        BusinessUtils.removeStoreFromFavorite(getActivity(), mStoreServerItem, new BusinessUtils.RemoveStoreFromFavoriteListener() {
            @Override
            public void onSuccess() {
                if (getActivity() != null) {
                    getActivity().supportInvalidateOptionsMenu();
                    if (isFromFavoriteStoresList())
                        popFragmentInTab();
                }
                hideProgress();
                if (getActivity() != null)
                    updateFavoriteButtonImage(false);
            }

            @Override
            public void onFail(Exception e) {
                hideProgress();
            }
        });
    }

    /**
     * The action bar title is the store type, so this needs a store to be set.
     */
    @Override
    public String getTitleActionBar() {
        return mStoreServerItem.getType();
    }

    /**
     * Must be called before the view is created. onCreateView reads the store once to fill the
     * views and attach the listeners, and later changes do not refresh them.
     */
    public void setStoreServerItem(StoreServerItem storeServerItem) {
        this.mStoreServerItem = storeServerItem;
    }

    public boolean isFromFavoriteStoresList() {
        return isFromFavoriteStoresList;
    }

    public void setFromFavoriteStoresList(boolean fromFavoriteStoresList) {
        isFromFavoriteStoresList = fromFavoriteStoresList;
    }

    public boolean isNeedAddToFavorite() {
        return needAddToFavorite;
    }

    public void setNeedAddToFavorite(boolean needAddToFavorite) {
        this.needAddToFavorite = needAddToFavorite;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * values[0] is the orientation sensor's azimuth in degrees, rounded. distanceInMeters receives
     * bearingTo's result, the direction from currentLocation to the store in degrees east of north
     * (-180 to 180). The arrow angle is bearing minus heading: bearing 90 and heading 30 give 60.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        float degree = Math.round(event.values[0]);

        Location targetLocation = new Location("");//provider name is unecessary
        targetLocation.setLatitude(mStoreServerItem.getCoordinatesLatitude());
        targetLocation.setLongitude(mStoreServerItem.getCoordinatesLongitude());
        float distanceInMeters = currentLocation.bearingTo(targetLocation);

        float angle = distanceInMeters - degree;

        // Rotates around the image centre, 0.5 of its own width and height, from the previous
        // angle to the new one.
        RotateAnimation ra = new RotateAnimation(
                currentDegree,
                angle,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        ra.setDuration(210);

        // fillAfter keeps the arrow at the end angle after the 210 ms animation instead of
        // snapping back.
        ra.setFillAfter(true);
        store_compass.startAnimation(ra);
        // Stored so the next event animates from here and the arrow moves without a jump.
        currentDegree = angle;
    }

    /**
     * Puts the selection area into a hidden state: the list, progress bar, see-all link, retry
     * link and no-selection label are all hidden. The label's text is set to the loading message,
     * with a non-breaking space that keeps the ellipsis on the same line.
     */
    private void loadData(String storeIdentifiantGDA, PublicationsRecyclerAdapter publicationsAdapter, final ProgressBar storeSelection, final TextView storeNoSelection) {
        mRecyclerView.setVisibility(View.GONE);
        storeSelection.setVisibility(View.GONE);
        showAllDetail.setVisibility(View.GONE);
        storeNoSelection.setVisibility(View.GONE);
        storeNoSelection.setText("Chargement de la sélection\u00a0…");
        storeEssayer.setVisibility(View.GONE);
    }

    /**
     * Groups publications by parent family. Each grouping key is looked up in the catalog, and its
     * parent id becomes the map key, or its own family id when it has no parent. Publications
     * without a grouping key are skipped. categoriesPublications is not cleared here.
     */
    public void getStoreCategories(List<Publication> publicationsList) {
        //group the publications by parent family, keeping the order in which families first appear
        final List<String> uniqueGroupKeys = new ArrayList<>();
        for (Publication pub : publicationsList) {
            String famillyId = pub.getCleRegroupement();
            if (famillyId != null) {
                CatalogItem item = CatalogService.catalogItemForFamilyId(famillyId);
                String parentId = item.getParentId();
                if (parentId == null)
                    parentId = item.getFamilyId();

                List<Publication> publications = categoriesPublications.get(parentId);
                if (publications == null)
                    publications = new ArrayList<>();

                publications.add(pub);
                categoriesPublications.put(parentId, publications);
                // Make the unique list of parent families
                if (!uniqueGroupKeys.contains(parentId)) {
                    uniqueGroupKeys.add(parentId);
                }
            }
        }

        List<String> finalGroupKeys;
        // Only the first four distinct parents, in order of first appearance, get an icon: six
        // parents give the first four. subList is a view backed by uniqueGroupKeys.
        if (uniqueGroupKeys.size() > 4) {
            finalGroupKeys = uniqueGroupKeys.subList(0, 4);
        } else {
            finalGroupKeys = uniqueGroupKeys;
        }

        for (String parentFamilyId : finalGroupKeys) {
            if (parentFamilyId != null) {
                CatalogItem item = CatalogService.catalogItemForFamilyId(parentFamilyId);
                // addViewParentFamily is called once per row because a view can have only one
                // parent. The body row and the sticky header row each get their own icon.
                storeCategorie.addView(addViewParentFamily(item));
                storeCategorieHeader.addView(addViewParentFamily(item));
            }
        }
    }

    /**
     * Builds a Street View Static API request for a 600x300 image at the store coordinates, with
     * the given heading and a fixed small negative pitch.
     */
    public String getStreetViewCover(Double heading) {
        String url = "https://maps.googleapis.com/maps/api/streetview?size=600x300&location="+mStoreServerItem.getCoordinatesLatitude()+","+mStoreServerItem.getCoordinatesLongitude()+"&heading="+heading+"&pitch=-0.76&key=YOUR_GOOGLE_API_KEY";
        return url;
    }

    /**
     * Creates a 40x40 dp icon view with a 5 dp right margin for a parent family. The family name
     * maps to a number, and the second switch maps that number to a drawable name. For example
     * "BD" gives 9, which gives drawable/bd. An unknown name keeps -1, which no case matches, so
     * the default actualites drawable is used.
     */
    private View addViewParentFamily(final CatalogItem parent) {
        // Get display metrics to define the size of UI elements
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float density = metrics.density;

        Context context = getContext();
        ImageView subCategoryImageView = new ImageView(context);

        // Sizes are dp times screen density: at density 3 the icon is 120 px square with a 15 px
        // margin.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(((int) (density * 40)), (int) (density * 40));
        layoutParams.setMargins(0, 0, (int) (density * 5), 0);
        subCategoryImageView.setLayoutParams(layoutParams);
        int imageResourceId = 0;
        String resourceString = "drawable/actualites";

        switch (parent.getName()) {
            case "International":
                imageResourceId = 2;
                break;
            case "Actualités":
                imageResourceId = 10;
                break;
            case "Sports / Auto / Moto":
                imageResourceId = 13;
                break;
            case "Journaux":
                imageResourceId = 5;
                break;
            case "BD":
                imageResourceId = 9;
                break;
            case "Art et Culture":
                imageResourceId = 6;
                break;
            case "Télévision":
                imageResourceId = 7;
                break;
            case "Loisirs":
                imageResourceId = 14;
                break;
            case "Informatique / Sciences":
                imageResourceId = 8;
                break;
            case "Féminins":
                imageResourceId = 11;
                break;
            case "Encyclopédies":
                imageResourceId = 0;
                break;
            case "Maison  / Art de Vivre":
                imageResourceId = 12;
                break;
            case "Jeux de mots, sudoku ...":
                imageResourceId = 1;
                break;
            case "Masculins généralistes":
                imageResourceId = 3;
                break;
            case "Jeunesse":
                imageResourceId = 4;
                break;
            default:
                imageResourceId = -1;
                break;
        }

        switch (imageResourceId) {
            case 0:
                resourceString = "drawable/encyclo";
                break;
            case 1:
                resourceString = "drawable/sudoku";
                break;
            case 2:
                resourceString = "drawable/international";
                break;
            case 3:
                resourceString = "drawable/masculines";
                break;
            case 4:
                resourceString = "drawable/junior";
                break;
            case 5:
                resourceString = "drawable/journaux";
                break;
            case 6:
                resourceString = "drawable/culture";
                break;
            case 7:
                resourceString = "drawable/television";
                break;
            case 8:
                resourceString = "drawable/science";
                break;
            case 9:
                resourceString = "drawable/bd";
                break;
            case 10:
                resourceString = "drawable/actualites";
                break;
            case 11:
                resourceString = "drawable/feminins";
                break;
            case 12:
                resourceString = "drawable/maison";
                break;
            case 13:
                resourceString = "drawable/sports";
                break;
            case 14:
                resourceString = "drawable/loisirs";
                break;
        }

        // getIdentifier resolves the "drawable/name" string within the app package to a resource
        // id. The bitmap is then decoded downsampled for a 95x95 target to limit memory.
        int resourceId = context.getResources().getIdentifier(resourceString, null, context.getPackageName());
        Drawable drawableImage = context.getResources().getDrawable(resourceId);
        subCategoryImageView.setImageBitmap(CommonCode.decodeSampledBitmapFromResource(context.getResources(), resourceId, 95, 95));
        // setBackground exists only from API 16, so older devices show the icon without the
        // circular border.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            subCategoryImageView.setBackground(context.getResources().getDrawable(R.drawable.border_circular));
        }

        int padding = (int) (density * 1);
        subCategoryImageView.setPadding(padding, padding, padding, padding);

        // Tapping an icon logs the family and opens the catalog for it. It uses the same
        // host-dependent navigation as the other screens opened from here.
        subCategoryImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryCatalog.logTouchFamilyItemForId(parent.getFamilyId());
                // Open the catalog for this family
                CatalogFragment familleFragment = CatalogFragment.newInstanceForFamilyId(parent.getParentId(), parent.getFamilyId(), parent.getName());
                if (getActivity() instanceof MainActivity) {
                    pushFragmentInCurrentTab(familleFragment);
                } else if (getActivity() instanceof StoresActivity || getActivity() instanceof StoresOfferActivity) {

                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                    transaction.replace(R.id.stores_frame_fragment, familleFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });

        subCategoryImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return subCategoryImageView;
    }

    /**
     * Requests a location asynchronously. A null result keeps the previous value and a failure
     * changes nothing, so currentLocation stays non-null after onCreate.
     */
    public void setCurrentLocation() {
        GeolocationService.getCurrentLocation(getActivity(), getContext(), new OnGetCurrentLocationListener() {
            @Override
            public void onUpdatedLocation(Location location) {
                if (location != null)
                    currentLocation = location;
            }

            @Override
            public void onFailedUpdateLocation() {

            }
        });
    }

    /**
     * Sends the report matching the dialog position. 0 says the store is not at the shown place
     * and sends no location. 1 says it is here and sends currentLocation. 2 withdraws the user's
     * report (last flag true). Other positions do nothing. On failure only the progress indicator
     * is hidden.
     */
    public void signalerButtonPressed(final TextView textView, int position) {
        String toAdd = getContext().getString(R.string.fragment_store_detail_signaler);
        String toDelet = getContext().getString(R.string.fragment_store_detail_signale);
        if (position == 0) {
            showProgressImage();
            StoreWebServices.signalStoreLocationStatus(mStoreServerItem.getStoreId(), null, false, new GetPublicationForTitleIdWebServiceBlock() {
                @Override
                public void onSuccess(JSONObject result) {
                    // Example: count 3 becomes 4 and the button reads the upper-cased withdraw
                    // label followed by " (4)".
                    signalementCount = signalementCount + 1;
                    hideProgressImage();
                    userDidSubmit = true;
                    showCustomDialog("Géolocalisation erronée", "Votre signalement va être évalué. ");
                    textView.setText(toDelet.toUpperCase() + " (" + signalementCount + ")");
                }

                @Override
                public void onFail(Exception e) {
                    hideProgressImage();
                }
            });
        } else if (position == 1) {
            showProgressImage();
            StoreWebServices.signalStoreLocationStatus(mStoreServerItem.getStoreId(), currentLocation, false, new GetPublicationForTitleIdWebServiceBlock() {
                @Override
                public void onSuccess(JSONObject result) {
                    hideProgressImage();
                    userDidSubmit = true;
                    showCustomDialog("Géolocalisation erronée", "Votre signalement va être évalué. ");
                    signalementCount = signalementCount + 1;
                    textView.setText(toDelet.toUpperCase() + " (" + signalementCount + ")");
                }

                @Override
                public void onFail(Exception e) {
                    hideProgressImage();
                }
            });
        } else if (position == 2) {
            showProgressImage();
            StoreWebServices.signalStoreLocationStatus(mStoreServerItem.getStoreId(), null, true, new GetPublicationForTitleIdWebServiceBlock() {
                @Override
                public void onSuccess(JSONObject result) {
                    hideProgressImage();
                    showCustomDialog("Géolocalisation erronée", "Votre signalement a été retiré. ");
                    // Clamped so the shown count never goes below zero: a count of 0 would become
                    // -1 and is reset to 0. The text returns to the plain report form without a
                    // count.
                    signalementCount = signalementCount - 1;
                    if (signalementCount < 0)
                        signalementCount = 0;
                    textView.setText(toAdd.toUpperCase());
                }

                @Override
                public void onFail(Exception e) {
                    hideProgressImage();
                }
            });

        }
    }

    /**
     * Reads the server's userDidSubmit flag and count, then shows the button with the matching
     * text. If either key is missing, JSONException is printed and updateSignalementTextView is
     * skipped, so the button stays hidden.
     */
    public void getStoreLocationStatus() {
        StoreWebServices.getStoreLocationStatus(mStoreServerItem.getStoreId(), new GetPublicationForTitleIdWebServiceBlock() {
            @Override
            public void onSuccess(JSONObject result) {
                hideProgressImage();
                try {
                    userDidSubmit = result.getBoolean("userDidSubmit");
                    signalementCount = result.getInt("count");
                    updateSignalementTextView(userDidSubmit);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(Exception e) {
                hideProgressImage();
            }
        });
    }

    /**
     * The parameter shadows the field of the same name. Both branches make the button visible. The
     * text is upper-cased so it matches the comparison in the click handler, which picks the
     * dialog from the displayed text.
     */
    public void updateSignalementTextView(boolean userDidSubmit) {
        String toAdd = getContext().getString(R.string.fragment_store_detail_signaler);
        String toDelet = getContext().getString(R.string.fragment_store_detail_signale);

        if (userDidSubmit) {
            signalerBtn.setText(toDelet.toUpperCase() + " (" + signalementCount + ")");
            signalerBtn.setVisibility(View.VISIBLE);
        } else {
            signalerBtn.setText(toAdd.toUpperCase());
            signalerBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One day's hours, built from the store's hour entry at a list index. compareTo serves only as
     * an equality test for grouping: it returns 1 when all four times match and 0 otherwise, so
     * callers test for 1.
     */
    private class OpeningHours implements Comparable<OpeningHours> {
        private Date opening;
        private Date closing;
        private Date pauseFrom;
        private Date pauseTo;
        private int weekDay;
        private String weekDayName;
        private String openingHoursString;

        /**
         * counter is the entry's position in the store's list, while weekDay stores the weekday
         * that entry carries.
         */
        public OpeningHours(StoreServerItem storeServerItem, int counter) {
            setOpening(storeServerItem.getOpeningHoursOpeningAtIndex(counter));
            setClosing(storeServerItem.getOpeningHoursClosingAtIndex(counter));
            setPauseFrom(storeServerItem.getOpeningHoursPauseFromAtIndex(counter));
            setPauseTo(storeServerItem.getOpeningHoursPauseToAtIndex(counter));
            setWeekDay(storeServerItem.getOpeningHoursWeekDayAtIndex(counter));
            setWeekDayName(getDayNameByIndex(counter));
            setOpeningHoursString(storeServerItem.getOpeningHoursWeekDayHoursAtIndex(counter, false, true));
        }

        public Date getOpening() {
            return opening;
        }

        public void setOpening(Date opening) {
            this.opening = opening;
        }

        public Date getPauseFrom() {
            return pauseFrom;
        }

        public void setPauseFrom(Date pauseFrom) {
            this.pauseFrom = pauseFrom;
        }

        public Date getPauseTo() {
            return pauseTo;
        }

        public void setPauseTo(Date pauseTo) {
            this.pauseTo = pauseTo;
        }

        public Date getClosing() {
            return closing;
        }

        public void setClosing(Date closing) {
            this.closing = closing;
        }

        public int getWeekDay() {
            return weekDay;
        }

        public void setWeekDay(int weekDay) {
            this.weekDay = weekDay;
        }

        public String getWeekDayName() {
            return weekDayName;
        }

        public void setWeekDayName(String weekDayName) {
            this.weekDayName = weekDayName;
        }

        public String getOpeningHoursString() {
            return openingHoursString;
        }

        public void setOpeningHoursString(String openingHoursString) {
            this.openingHoursString = openingHoursString;
        }

        @Override
        public int compareTo(OpeningHours compare) {
            Boolean opening = false;
            Boolean closing = false;
            Boolean pauseF = false;
            Boolean pauseT = false;
            // A null other side counts as a mismatch and returns 0, so a day with hours never
            // groups with a closed day.
            if ( compare == null ) {
                return 0;
            } else {
                opening = isDateAreEquals(getOpening(), compare.getOpening());
                closing = isDateAreEquals(getClosing(), compare.getClosing());
                pauseF = isDateAreEquals(getPauseFrom(), compare.getPauseFrom());
                pauseT = isDateAreEquals(getPauseTo(), compare.getPauseTo());
            }
            return (opening && closing &&  pauseF && pauseT) ? 1 : 0;
        }

        /**
         * Two nulls count as equal and a single null as different. Otherwise Date.equals compares
         * the exact millisecond values.
         */
        public boolean isDateAreEquals(Date p1,Date p2){
            if (p1 == null && p2 == null){
                return true;
            } else if (p1 == null || p2 == null) {
                return false;
            } else {
                return p1.equals(p2);
            }
        }
    }

    /**
     * Nine slots indexed directly by weekday, slot 0 unused. Entries with weekday 9 or more are
     * dropped. A later entry for the same weekday overwrites an earlier one. A negative weekday
     * would throw ArrayIndexOutOfBoundsException.
     */
    private class WeekOpeningHours {
        private OpeningHours[] openingHours = new OpeningHours[9]; // OpenningHours[0] don't exist, Sunday = 7, public holiday = 8

        public WeekOpeningHours(StoreServerItem storeServerItem) {
            OpeningHours currentOpeningHours;
            int weekDayIndex;
            for (int i = 0; i < storeServerItem.getOpeningHoursCount(); i++) {
                weekDayIndex = storeServerItem.getOpeningHoursWeekDayAtIndex(i);
                currentOpeningHours = new OpeningHours(storeServerItem, i);

                if (weekDayIndex < 9) {
                    openingHours[weekDayIndex] = currentOpeningHours;
                }
            }
        }

        /**
         * Returns the array length, 9, including the unused slot 0. That is why the grouping loop
         * in fillStoreDataInViews starts at 1 and ends at 8.
         */
        public int numberOfDays() {
            return getOpeningHours().length;
        }

        /**
         * Valid indexes are 0 to 8. The grouping loop only reads i+1 while i is below 7, so it
         * stays in range.
         */
        public OpeningHours getOpeningHour(int index) {
            return getOpeningHours()[index];
        }

        public OpeningHours[] getOpeningHours() {
            return openingHours;
        }

        public void setOpeningHours(OpeningHours[] openingHours) {
            this.openingHours = openingHours;
        }
    }

    /**
     * Maps 1 to 7 to the French names Monday to Sunday and 8 to holidays. Any other value yields
     * an empty name.
     */
    private String getDayNameByIndex(int counter) {
        String retour = "";
        switch (counter) {
            case 1:
                retour = "lundi";
                break;
            case 2:
                retour = "mardi";
                break;
            case 3:
                retour = "mercredi";
                break;
            case 4:
                retour = "jeudi";
                break;
            case 5:
                retour = "vendredi";
                break;
            case 6:
                retour = "samedi";
                break;
            case 7:
                retour = "dimanche";
                break;
            case 8:
                retour = "Jours fériés";
                break;
        }
        return retour;
    }
}
