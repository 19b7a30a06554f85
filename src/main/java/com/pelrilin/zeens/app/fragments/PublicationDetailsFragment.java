/*
 * Shows the detail screen for one publication and lets the user act on it (favourite, share,
 * offers, cover proposals, contest page). onCreate resolves the publication from local storage by
 * title and publication ids, or by guid, and looks up a stored offer whose presence switches much
 * of the screen into offer mode. onCreateView binds and tints the views and wires the listeners,
 * and onViewCreated picks the visible segment, runs an intro scroll and, one second later, reloads
 * the publication from the server by guid. That reload clears the dynamic description rows and
 * calls fillUIWithPublication, which fills prices, categories and availability and starts
 * independent loads for the range, recommended, archive and likers sections plus the reader
 * lookup. Each of those loads calls recolorSections when it finishes. Fields such as publication,
 * mOffer, mStores, bidCount and isFavourite hold the state that the callbacks and listeners share.
 */
package com.pelrilin.zeens.app.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.activities.BarCodeActivity;
import com.pelrilin.zeens.app.activities.BrowserActivity;
import com.pelrilin.zeens.app.activities.MainActivity;
import com.pelrilin.zeens.app.activities.PublicationDetailsLineProductsActivity;
import com.pelrilin.zeens.app.activities.PublicationDetailsMoreInfoActivity;
import com.pelrilin.zeens.app.activities.PublicationDetailsZoomCoverActivity;
import com.pelrilin.zeens.app.activities.ReaderActivity;
import com.pelrilin.zeens.app.activities.ReglagesActivity;
import com.pelrilin.zeens.app.application.ZeensApplication;
import com.pelrilin.zeens.app.fragments.abstr.BaseFragment;
import com.pelrilin.zeens.data.bean.Offer;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.data.bean.PublicationCover;
import com.pelrilin.zeens.data.bean.PublicationReader;
import com.pelrilin.zeens.data.bean.PublicationTitle;
import com.pelrilin.zeens.data.bean.PublicationsFlow;
import com.pelrilin.zeens.data.bean.User;
import com.pelrilin.zeens.data.model.abst.MenuItems;
import com.pelrilin.zeens.external.analytics.flurry.FlurryCatalog;
import com.pelrilin.zeens.external.analytics.flurry.FlurryStores;
import com.pelrilin.zeens.helpers.BroadcastHelper;
import com.pelrilin.zeens.helpers.ContextManager;
import com.pelrilin.zeens.helpers.DatabaseManager;
import com.pelrilin.zeens.helpers.DateHelper;
import com.pelrilin.zeens.helpers.DisplayHelper;
import com.pelrilin.zeens.helpers.FontHelper;
import com.pelrilin.zeens.listeners.OnSearchDistanceStoresListener;
import com.pelrilin.zeens.listeners.OnSearchStoresByLocationListener;
import com.pelrilin.zeens.listeners.blocks.webservices.GetPublicationForTitleIdWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetPublicationsWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetUserArrayWSBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.PublicationCoverWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.WebServiceInfoBlock;
import com.pelrilin.zeens.server.items.PublicationServerItem;
import com.pelrilin.zeens.server.items.StoreServerItem;
import com.pelrilin.zeens.server.items.WebServiceResultInfoItem;
import com.pelrilin.zeens.server.tasks.WebServiceInfoTask;
import com.pelrilin.zeens.server.tasks.WebServiceTask;
import com.pelrilin.zeens.server.webservices.ProfilWebServices;
import com.pelrilin.zeens.server.webservices.PublicationsWebServices;
import com.pelrilin.zeens.services.CatalogFavoritesService;
import com.pelrilin.zeens.services.CatalogService;
import com.pelrilin.zeens.services.GeolocationService;
import com.pelrilin.zeens.services.PublicationsService;
import com.pelrilin.zeens.services.StoreService;
import com.pelrilin.zeens.services.UserService;
import com.pelrilin.zeens.utils.AppConfig;
import com.pelrilin.zeens.utils.AsyncTaskBase;
import com.pelrilin.zeens.utils.BusinessUtils;
import com.pelrilin.zeens.utils.CodeBarUtils;
import com.pelrilin.zeens.utils.CommonCode;
import com.pelrilin.zeens.utils.PQChromeClient;
import com.pelrilin.zeens.utils.SessionObject;
import com.pelrilin.zeens.utils.Utils;
import com.pelrilin.zeens.utils.ViewContentMode;
import com.pelrilin.zeens.widget.adapters.PublicationsRecyclerAdapter;
import com.pelrilin.zeens.widget.adapters.UsersRecyclerAdapter;
import com.pelrilin.zeens.widget.ui.CustomScrollView;
import com.pelrilin.zeens.widget.ui.PublicationCoverView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that displays the detail of a publication
 */
public class PublicationDetailsFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener{

    /**
     * Request code for the camera intent started by takeCoverIntent. It is kept apart from the
     * gallery code (9) and the camera permission code (11) so results and permission callbacks can
     * be told apart.
     */
    static final int REQUEST_IMAGE_CAPTURE = 10;
    /**
     * Request code for the gallery pick started by loadGalleryIntent. onActivityResult matches it
     * to put the chosen image into the cover preview.
     */
    static final int REQUEST_IMAGE_GALLERY = 9;


    /**
     * The publication on screen. It is first resolved in onCreate from local storage and then
     * replaced by the server copy in loadPublicationFromServer. fillUIWithPublication and the
     * section loaders it starts read it directly, so they only run once it is set.
     */
    private Publication publication;
    private TextView publicationPriceRefTextView;
    private TextView publicationTitleTextView;
    private TextView gammeTitleTextView;
    private TextView publicationReductedPriceTextView;
    private TextView publicationReductedPourcentTextView;
    private RatingBar publicationRatingBar;
    private TextView publicationCategories;
    private TextView publicationDLCTextView;
    private TextView publicationDescription;
    private TextView favoriteButtonTextView;
    private ImageView favoriteButtonImage;
    private ImageButton publicationGammeButton;
    private ImageView arrowButton;
    /**
     * Permission request code checked in onRequestPermissionsResult; when the first result is
     * granted the camera capture intent is launched.
     */
    static final int REQUEST_CAMERA_PERMISSION = 11;

    private ProgressBar mProgressBar;

    private TextView proximityButtonTextView;
    private TextView bidButtonTextView;
    private TextView bidNumberUserTextView;


    private ImageButton proximityButtonButon;
    private ImageButton menuAction;
    /**
     * Whether the title is in the user's favourites. It is read from CatalogFavoritesService in
     * fillUIWithPublication and flipped only after a successful add or remove. It chooses which of
     * add or remove a heart tap runs, and it gates the bid item in the menu.
     */
    private boolean isFavourite = false;
    private ImageView backButton;
    private TextView shareButton;
    /**
     * Reader entry for this issue, set by loadPublicationReaderFromServer. The read button opens
     * ReaderActivity only once this is non-null.
     */
    private PublicationReader  publicationReader;
    /**
     * Scroll view driven by the Animation* methods through scrollTo. Its scrolling is switched on
     * and off by the touch listener in initializeListeners through setEnableScrolling.
     */
    CustomScrollView publicationDetailsScrollView;
    /**
     * Container for the rows built at runtime: the summary heading, formatted text, links, images,
     * videos, web views and the availability line. loadPublicationFromServer empties it before
     * refilling, so a reload does not stack duplicate rows.
     */
    LinearLayout codeBarlinearLayout;
    private LinearLayout codeBarContainer;
    private LinearLayout gammeContainer;
    private LinearLayout archifContainer;
    private LinearLayout recommandedContainer;
    private LinearLayout likersContainer;
    /**
     * Spacer whose height adaptScrollSpaceLayout sets to half the display height, so the detail
     * content starts halfway down and the cover stays visible above it.
     */
    private LinearLayout adjustedTopScrollSpaceLayout;

    private RelativeLayout segmentDetailLayout;
    private LinearLayout segmentDetailOffreExclussive;
    /**
     * Two-segment switch between the content and the offer panels. refreshDisplay shows it only
     * when an offer exists, and its check changes arrive in onCheckedChanged.
     */
    private RadioGroup radioGroup;
    private ImageView offreExclussiveImage;
    TextView labelMarchandProche;
    TextView labelMarchandAutre;
    TextView labelValidite;
    TextView mConditionsTextView;
    TextView labelPartagerOffre;
    private WebView concoursWebView;
    SpinKitView mProgressBarConcour;
    private View topLayout;
    private View publicationCoverLayout;


    RecyclerView mRecyclerViewGamme;
    RecyclerView likersRecyclerView;
    ProgressBar gamme_progressBar;
    ProgressBar recommended_progressBar;
    ProgressBar archif_progressBar;
    ProgressBar likers_progressBar;
    RecyclerView  mRecyclerViewRecommended;
    RecyclerView  mRecyclerViewArchive;
    ProgressBar upload_cover_progressBar;

    TextView showAllRecommandButton;
    TextView showAllArchifButton;
    TextView showAllGammeButton;
    TextView showAllUsersButton;

    private PublicationCoverView publicationCoverView;

    private Button editCoverButton;
    Bitmap mBitmap;

    Button showDetailButton;
    ImageView codeBarimageView;

    /**
     * Radio button that onViewCreated picks to match currentDisplayedType. It is checked later
     * through a posted runnable.
     */
    private RadioButton button = null;
    /**
     * Which panel is shown. It starts on content and is switched to the offer panel in onCreate
     * when an offer is found. onCheckedChanged updates it whenever the user changes segment.
     */
    private TypeDetail currentDisplayedType = TypeDetail.TypeContent;
    private TextView PublicationsRecommendedTextView;
    private TextView PublicationsGammeTextView;
    private TextView PublicationsArchifTextView;
    private TextView FavoritUserTextView;
    TextView likesCountTextView;

    private PublicationsRecyclerAdapter PublicationsRecommendedAdapter;
    private PublicationsRecyclerAdapter PublicationsGammeAdapter;
    private PublicationsRecyclerAdapter PublicationsArchivedAdapter;

    private UsersRecyclerAdapter likersdAdapter;
    private RelativeLayout zoneDetailLayout;

    TextView readText;
    TextView participateTextBtn;

    TextView codifText;

    protected RecyclerView.LayoutManager mRecommendedLayoutManager;
    protected RecyclerView.LayoutManager mGammeLayoutManager;
    protected RecyclerView.LayoutManager mArchifLayoutManager;
    protected RecyclerView.LayoutManager mLikersLayoutManager;
    /**
     * Read from the arguments in onCreate. Together with mOffer it selects the longer intro scroll
     * in Animation.
     */
    protected boolean startFromAds = false;

    Tracker mTracker;

    ImageView imgCode;

    /**
     * The menu list most recently built by getDialogItems. onMenuActionClick looks up the tapped
     * position in it, so it must be the same list the dialog was shown with; the menu click
     * handler rebuilds both together.
     */
    ArrayList<MenuItems> dialogMenuItemses = new ArrayList<>();

    private Dialog customDialogMulti;
    /**
     * Stores returned by GetOfferDetails for the offer. Element 0 is the one described by
     * setMarchandProche and opened by the nearby-merchant label. The list is also handed to other
     * screens through SessionObject.
     */
    private List<StoreServerItem> mStores;
    /**
     * Set once the distance search in calculateDistanceFromStore produced a usable distance. It
     * adds the visit-merchant item to the menu.
     */
    private boolean isFoundStores = false;

    /**
     * Whether the scroll is treated as up. Only the scroll view's ACTION_UP handler sets it, using
     * a scroll above 40 px for up and below 15 px for down, and values in between leave it
     * unchanged. The arrow button reads it to choose AnimationDown or AnimationToUp.
     */
    private boolean isUp = false;

    View view_upload_cover;

    /**
     * Time of the last ACTION_MOVE on the scroll view. On ACTION_DOWN, touches are forwarded to
     * the cover layouts only when this is null or more than 500 ms old.
     */
    Date lastMove = null;

    /**
     * Touch-down and touch-up positions on the cover. The cover's touch listener compares them to
     * tell a tap from a drag.
     */
    float xDown = 0, yDown = 0;
    float xUp = 0, yUp = 0;

    private View view_publication_upload_cover_parent;

    private View view_publication_cover_layout_image;


    private ImageView view_publication_cover_preview_image;
    private Button view_publication_cover_button_close;
    private Button view_publication_cover_button_join;
    private Button view_publication_cover_button_send;
    private TextView view_publication_cover_title;
    private TextView view_publication_cover_description_two;
    private TextView view_publication_cover_description_one;
    private View view_publication_cover_layout_titles;


    /**
     * Last known number of users who proposed this issue for the 50% offer. bidInfo sets it from
     * the server; a successful proposal adds one and a withdrawal subtracts one, with a floor of
     * 0. It is shown on bidNumberUserTextView and as the menu badge.
     */
    int bidCount = 0;
    boolean userDidBid = false;

    /**
     * Offer stored locally for this publication, looked up once in onCreate. When it is non-null,
     * the offer panel, the offer barcode and the discount pricing are used, and the press barcode
     * and bid controls are not.
     */
    private Offer mOffer;
    /**
     * Both values are read from the "config" preferences in getUIVariablesFromView.
     * numberShowBidUrl is raised and saved by updateFavoriteButtonImage until it reaches 3.
     */
    String bidUrl;
    int numberShowBidUrl = 0;

    TextView view_publication_image_proposed_by_user_text;


    /**
     * Build a new PublicationDetailsFragment instance
     * @param titleId the Id of the title
     * @param publicationId the Id of the publication
     * @param guidIssueId the guidissueid of the publication
     * @param isStartedFromAds Boolean which checks if it is opened from Ads
     * @return the new PublicationDetailsFragment instance
     */
    public static PublicationDetailsFragment newInstance(Long titleId, Long publicationId, String guidIssueId,boolean isStartedFromAds) {
        // Each id is put in the arguments only when it is non-null. onCreate reads absent long
        // keys as 0 through getLong, and when the id lookup yields nothing it falls back to the
        // guid.
        PublicationDetailsFragment fragment = new PublicationDetailsFragment();
        Bundle args = new Bundle();

        if (titleId != null) {
            args.putLong(ContextManager.getInstance().getContext().getString(R.string.fragment_publications_titleId), titleId);
        }

        if (guidIssueId != null) {
            args.putString(ContextManager.getInstance().getContext().getString(R.string.activity_publication_detail_base_guid_issue_id), guidIssueId);
        }

        if (publicationId != null) {
            args.putLong(ContextManager.getInstance().getContext().getString(R.string.fragment_publications_publicationId), publicationId);
        }

        // The ads flag uses a literal key instead of a string resource; onCreate must read the
        // same literal.
        args.putBoolean("IsStartedFromCampinsAds", isStartedFromAds);

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Pairs with the registration in onResume, so contest reload broadcasts stop once the
        // fragment is destroyed.
        BroadcastHelper.unregisterLocalBroadcast(reloadContestBroadcastReceiver);
    }

    /**
     * Reloads the contest web view when a broadcast of type 21 arrives, so the contest page is
     * refreshed while the screen is open.
     */
    private BroadcastReceiver reloadContestBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            
            int broadcastId = BroadcastHelper.getBroadcastTypeFromIntent(intent);
            if(broadcastId == 21) {
                
                // A contest is present only when the contest string is non-empty. It must be JSON
                // with a "contestUrl" key; otherwise the JSONException is logged and the web view
                // keeps its page.
                if(publication != null && publication.getContest() != null && publication.getContest().length() > 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(publication.getContest());
                        String link = jsonObject.getString("contestUrl");
                        // getParamsWebView appends the session query parameters first, and spaces
                        // anywhere in the full URL are then turned into %20.
                        concoursWebView.loadUrl(getParamsWebView(link).replaceAll(" ","%20"));
                        Log.e("contestUrl",link.replaceAll(" ","%20"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    @Override
    public Boolean isActionBarVisible() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if(bundle != null) {
            // A missing id key yields 0 here. If the id lookup finds nothing, the guid argument is
            // tried next.
            long titleId = bundle.getLong(getString(R.string.fragment_publications_titleId));
            long publicationId = bundle.getLong(getString(R.string.fragment_publications_publicationId));
            publication = PublicationsService.publicationForId(titleId, publicationId);

            // Defaults to false when the fragment was built without the flag.
            startFromAds = bundle.getBoolean("IsStartedFromCampinsAds", false);

            if(publication == null && bundle.getString(getString(R.string.activity_publication_detail_base_guid_issue_id)) != null)
            {
                publication = PublicationsService.publicationByGuid(bundle.getString(getString(R.string.activity_publication_detail_base_guid_issue_id)));

            }
        }

        if (publication != null) {
            // The offer is looked up by publication id and title id. Its presence decides offer
            // mode for the whole fragment: the store search starts, and the offer segment becomes
            // the initial panel.
            Offer offer = DatabaseManager.getDbManager().getDbHelper().getOfferDao().findOfferForPublication(publication.getPublicationId(),publication.getTitle().getId());
            this.mOffer = offer;

            if ( this.mOffer != null) {

                // This runs before onCreateView, which is why GetOfferDetails checks mProgressBar
                // for null before showing it. The store results arrive later through its
                // callbacks.
                GetOfferDetails(mOffer);
                currentDisplayedType = TypeDetail.TypeOffre;

            }

            // Opening the detail marks the title as no longer new in the local title table.
            PublicationTitle title = DatabaseManager.getDbManager().getDbHelper().getPublicationTitleDao().findTitleForId(publication.getTitle().getId());
            if (title != null) {
                title.setIsNew(false);
                DatabaseManager.getDbManager().getDbHelper().getPublicationTitleDao().createOrUpdate(title);
            }

        }


        // The cast assumes the activity's application object is a ZeensApplication; the tracker it
        // provides is reused for every analytics event below.
        ZeensApplication application = (ZeensApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        if(publication!=null)
        {

            // The event label is titleId/publicationId/titleName. For example, title 12, issue 345
            // and name "Foo" give "12/345/Foo".
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Issue details")
                    .setLabel(""+publication.getTitle().getIdString()+"/"+publication.getPublicationId()+"/"+publication.getTitle().getName())
                    .setAction("Display").build());
        }

    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Picks the radio button matching the panel chosen in onCreate and shows that panel right
        // away through refreshDisplay.
        switch (currentDisplayedType) {
            case TypeOffre:{
                this.button = (RadioButton) this.radioGroup.findViewById(R.id.fragment_detail_layout_radioGroup_offre);
                refreshDisplay();
                break;
            }
            case TypeContent:{
                this.button = (RadioButton) this.radioGroup.findViewById(R.id.fragment_detail_layout_radioGroup_content);
                refreshDisplay();
                break;
            }
            default:{

                break;
            }
        }
        if (this.button != null) {
            // The check is posted to the button's queue so it happens on a later pass of the UI
            // thread, after the view is attached. Checking it fires onCheckedChanged, which
            // applies the same panel again.
            this.button.post(new Runnable() {
                @Override
                public void run() {
                    button.setChecked(true);

                }
            });
        }

        // The intro scroll needs publicationDetailsScrollView, which exists by now because
        // onCreateView bound it.
        Animation();

        // The main labels are filled only by the server reload started here, through
        // fillUIWithPublication. With no guid from either the publication or the arguments, or
        // with a failing request, they stay as inflated. The guid comes from the resolved
        // publication when there is one, or otherwise from the arguments.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

               String guidIssueId = publication != null ? publication.getGuidIssueId() : getArguments().getString(getString(R.string.activity_publication_detail_base_guid_issue_id));
               if(guidIssueId != null){

                    loadPublicationFromServer(guidIssueId);
                }

            }
        },1000);


    }





    /**
     * Tints a segment radio button with the configured colour. Its background must be a
     * StateListDrawable with at least five children; index 4 must be a GradientDrawable, otherwise
     * the cast or the array access throws.
     */
    private void updateColor(RadioButton radioButton ){

        SharedPreferences sharedPreferences = getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        int tintColor = sharedPreferences.getInt("tintColorValue",getResources().getColor(R.color.ab_background_color_pelrilin));
        // A ColorStateList takes the first state set that matches. The unchecked set comes first
        // and the empty set matches everything else, so unchecked text gets the tint and checked
        // text is white. Swapping the order would make the empty set always win.
        int[][] states =  new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{ }};


        int[] colors = new int[]{tintColor, Color.WHITE};

        radioButton.setTextColor(new ColorStateList(states, colors));

        StateListDrawable drawable = (StateListDrawable) radioButton.getBackground();
        DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) drawable.getConstantState();
        Drawable[] drawableList = drawableContainerState.getChildren();


        Drawable d1 = drawableList[0];
        Drawable d2 = drawableList[1];
        Drawable d3 = drawableList[2];
        Drawable d5 = drawableList[4];

        ((GradientDrawable) d5).setStroke(2, tintColor);

        // Child 2 is tinted and set to alpha 140 of 255, roughly 55% opaque.
        d3.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        d3.setAlpha(140);

        d1.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        d2.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Intro scroll run once after the view is created. With an offer or an ads start it pulls to
     * 700 px over 750 ms and settles at 400 px over 500 ms. Otherwise it pulls to 100 px and
     * settles at 0 over 300 ms. The values are raw pixels passed to scrollTo and are not scaled by
     * density.
     */
    public void Animation() {

        int pull_length;
        int postpone_time;
        int animationSpeed;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int px = metrics.heightPixels;
        float dp = metrics.density;

        int valueOffre = 700;
        int valueNoOffre = 100;

        if(startFromAds || mOffer != null){
            postpone_time = 400;
            animationSpeed = 500;
            pull_length = valueOffre;

        }
        else{
            postpone_time = 0;
            animationSpeed = 300;
            pull_length = valueNoOffre;

        }


        // ValueAnimator exists from API 11 (HONEYCOMB). Older devices only get a single smooth
        // scroll to 200 px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            // scroll to pull_length, then settle back to postpone_time
            ValueAnimator animator = ValueAnimator.ofInt(publicationDetailsScrollView.getScrollY(),pull_length );
            animator.setDuration(750);
            // The second phase runs in an anonymous listener, so the duration and target it needs
            // are copied into final locals.
            final int finalPostpone_time = postpone_time;
            final int finalAnimationSpeed = animationSpeed;
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    // The second phase starts from the current scrollY rather than from
                    // pull_length, so it continues from wherever the first phase actually left the
                    // view.
                    ValueAnimator animator =  ValueAnimator.ofInt(publicationDetailsScrollView.getScrollY(),(finalPostpone_time));
                    animator.setDuration(finalAnimationSpeed);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {

                            int animatedValue = (int)valueAnimator.getAnimatedValue();
                            publicationDetailsScrollView.scrollTo(0,animatedValue);
                        }
                    });
                    animator.start();
                }
            });

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {

                    int animatedValue = (int)valueAnimator.getAnimatedValue();
                    publicationDetailsScrollView.scrollTo(0,animatedValue);
                }
            });
            animator.start();


        } else {

            publicationDetailsScrollView.smoothScrollTo(0, 200);


        }
    }




    /**
     * Scrolls from the current position to 700 px over 500 ms. It does not touch isUp; only the
     * scroll view's ACTION_UP handler changes that flag and the arrow icon.
     */
    public void AnimationToUp() {
        int pull_length;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int px = metrics.heightPixels;
        float dp = metrics.density;

        pull_length = Math.round(700);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            ValueAnimator animator = ValueAnimator.ofInt(publicationDetailsScrollView.getScrollY(),pull_length );
            animator.setDuration(500);
            animator.addListener(new AnimatorListenerAdapter() {


                @Override
                public void onAnimationEnd(Animator animation) {



                }
            });

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {

                    int animatedValue = (int)valueAnimator.getAnimatedValue();
                    publicationDetailsScrollView.scrollTo(0,animatedValue);
                }
            });
            animator.start();


        } else {

            publicationDetailsScrollView.smoothScrollTo(0, 200);


        }
    }


    /**
     * Scrolls back to the top (0) over 500 ms. It is used by the arrow button and when entering
     * cover edit mode, which first hides the spacer and cover.
     */
    public void AnimationDown() {
        int pull_length;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int px = metrics.heightPixels;
        float dp = metrics.density;

        pull_length = Math.round(0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            ValueAnimator animator = ValueAnimator.ofInt(publicationDetailsScrollView.getScrollY(),pull_length );
            animator.setDuration(500);
            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {


                }
            });

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {

                    int animatedValue = (int)valueAnimator.getAnimatedValue();
                    publicationDetailsScrollView.scrollTo(0,animatedValue);
                }
            });
            animator.start();


        } else {

            publicationDetailsScrollView.smoothScrollTo(0, 200);


        }
    }





    @Override
    public void onResume() {
        super.onResume();

        // The share click listener makes this button unclickable to stop repeated taps. It becomes
        // clickable again here when the fragment resumes, for example after the share chooser
        // closes.
        shareButton.setClickable(true);
        // Registered on every resume and unregistered in onDestroy.
        BroadcastHelper.registerLocalBroadcast(reloadContestBroadcastReceiver);
        // Tracker

        mTracker.setScreenName("Publication Details");
        // Custom dimension 1 carries the user id reported by CommonCode with each screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(1, CommonCode.getUserIDForTrackerGA())
                .build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_details_publication, container, false);
        // The binding steps must run first, because fonts, listeners and the offer setup below all
        // use the fields they assign.
        getUIVariablesFromView(rootView);
        getUIVariablesFromPublicationUploadCoverView(rootView);
        updateFonts();
        initializeListeners();

        addOffreExclussive();

        // The press barcode section is only for publications without an offer; offers show their
        // own barcode in imgCode instead.
        codeBarContainer.setVisibility(mOffer == null ? View.VISIBLE :View.GONE);

        if (mOffer != null) {

            RelativeLayout.LayoutParams layoutParams_imageView_code = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams_imageView_code.setMargins(0, 0, 0, 0);



            // The barcode width is the smaller screen side in dp, capped at the widthBarCode
            // resource, and its height is a quarter of that. For example, a 1080x1920 px screen at
            // density 3 is 360x640 dp, giving 360; with a cap of 300 the barcode is 300 by 75.
            int valueWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            int valueHeight = getContext().getResources().getDisplayMetrics().heightPixels;

            int width = (int)(valueWidth/getContext().getResources().getDisplayMetrics().density);
            int height = (int) (valueHeight/getContext().getResources().getDisplayMetrics().density) ;

            int imgaeSize = width;

            // A landscape screen (width greater than height) takes the height, so the smaller side
            // is always used.
            if(valueWidth>valueHeight)
            {
                imgaeSize = height;

            }

            int maxBarCodeWidth = getResources().getInteger(R.integer.widthBarCode);

            if(imgaeSize > maxBarCodeWidth)
                imgaeSize = maxBarCodeWidth;

            CodeBarUtils codeBarUtils = new CodeBarUtils(getContext());

            int imageHeight = imgaeSize / 4 ;

            Bitmap bitmap = codeBarUtils.stripPublicationSKUBarcode(mOffer.getBarCode(),imgaeSize,imageHeight,getContext(), CodeBarUtils.Orientation.Horizontal);
            imgCode.setImageBitmap(bitmap);
            imgCode.setLayoutParams(layoutParams_imageView_code);

            // Fills the offer validity text from the offer's condition message or from its date
            // range.
            addAvailabilityOffreExclussive(mOffer);


        }



        return rootView;
    }


    /**
     * Binds the cover-upload overlay that editPressed shows. The overlay title can only be filled
     * here when onCreate already resolved the publication.
     */
    private void getUIVariablesFromPublicationUploadCoverView(View rootView) {

        view_publication_cover_button_close = (Button)rootView.findViewById(R.id.view_publication_cover_button_close);
        view_publication_cover_button_join = (Button)rootView.findViewById(R.id.view_publication_cover_button_join);
        view_publication_cover_button_send = (Button)rootView.findViewById(R.id.view_publication_cover_button_send);
        view_publication_cover_title = (TextView) rootView.findViewById(R.id.view_publication_cover_title);
        view_publication_cover_description_one = (TextView)rootView.findViewById(R.id.iew_publication_cover_description_one);
        view_publication_cover_description_two = (TextView)rootView.findViewById(R.id.iew_publication_cover_description_two);
        if (publication != null) view_publication_cover_title.setText(publication.getTitle().getName());
        view_publication_cover_layout_titles =(RelativeLayout) rootView.findViewById(R.id.view_publication_cover_layout_titles);
        view_publication_cover_layout_image =(RelativeLayout) rootView.findViewById(R.id.view_publication_cover_layout_image);
        view_publication_cover_preview_image = (ImageView)rootView.findViewById(R.id.view_publication_cover_preview_image);

        // Forces the close button's background to white.
        view_publication_cover_button_close.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);



    }
    private void getUIVariablesFromView(View rootView) {
        codeBarimageView = (ImageView) rootView.findViewById(R.id.codeBarimageView);
        codifText  = (TextView) rootView.findViewById(R.id.codifText);
        readText = (TextView)rootView.findViewById(R.id.btn_lire);
        participateTextBtn = (TextView)rootView.findViewById(R.id.btn_participer);

        // The read and participate buttons stay hidden until a reader entry or a contest is found
        // for the issue.
        readText.setVisibility(View.GONE);
        participateTextBtn.setVisibility(View.GONE);


        showDetailButton = (Button) rootView.findViewById(R.id.showDetailButton);


        favoriteButtonImage = (ImageView) rootView.findViewById(R.id.favoriteButtonImage);
        // The heart stays invisible until updateFavoriteButtonImage knows the favourite state.
        favoriteButtonImage.setVisibility(View.INVISIBLE);

        publicationTitleTextView = (TextView) rootView.findViewById(R.id.publicationTitleTextView);

        gammeTitleTextView = (TextView) rootView.findViewById(R.id.gammeTitleTextView);

        // A free offer relabels the range line with the free-sample text and makes it visible.
        if(mOffer != null){
            if(mOffer.isFree()){

                gammeTitleTextView.setText(getString(R.string.echantillon_chez_votre_marchant_de_journaux));
                gammeTitleTextView.setVisibility(View.VISIBLE);
            }
        }

        publicationReductedPriceTextView = (TextView) rootView.findViewById(R.id.publicationReductedPriceTextView);
        publicationReductedPourcentTextView = (TextView) rootView.findViewById(R.id.publicationReductedPourcentTextView);
        publicationPriceRefTextView = (TextView) rootView.findViewById(R.id.publicationPriceRefTextView);

        publicationCategories = (TextView) rootView.findViewById(R.id.publicationCategories);
        publicationDLCTextView = (TextView) rootView.findViewById(R.id.publicationDLCTextView);

        proximityButtonTextView = (TextView) rootView.findViewById(R.id.proximityButtonTextView);
        bidButtonTextView = (TextView) rootView.findViewById(R.id.publicationBidTextView);
        // The bid controls stay invisible until bidInfo returns the server state, which only
        // happens for a favourited, non-free issue without an offer.
        bidButtonTextView.setVisibility(View.INVISIBLE);
        bidNumberUserTextView = (TextView) rootView.findViewById(R.id.publicationBidNumberTextView);
        bidNumberUserTextView.setVisibility(View.INVISIBLE);

        proximityButtonButon = (ImageButton) rootView.findViewById(R.id.proximityButtonButton);



        publicationRatingBar = (RatingBar) rootView.findViewById(R.id.publicationRatingBar);
        publicationCoverView = (PublicationCoverView) rootView.findViewById(R.id.publicationCoverView);
        editCoverButton = (Button) rootView.findViewById(R.id.editCoverButton);
        menuAction = (ImageButton) rootView.findViewById(R.id.menuAction);


        mProgressBarConcour = (SpinKitView) rootView.findViewById(R.id.cover_progressBar_kit_concours);

        // The contest web view is hidden by default; it is shown below and in
        // loadPublicationFromServer when the publication carries contest data.
        concoursWebView = (WebView)rootView.findViewById(R.id.concours_webview);
        concoursWebView.setVisibility(View.GONE);

        concoursWebView.getSettings().setAppCacheEnabled(true);
        concoursWebView.getSettings().setJavaScriptEnabled(true);
        concoursWebView.getSettings().setLoadWithOverviewMode(true);
        concoursWebView.getSettings().setAllowFileAccess(true);

        // The chrome client needs MainActivity. Under any other host activity the web view keeps
        // the default chrome client.
        if (getActivity() instanceof MainActivity) concoursWebView.setWebChromeClient(new PQChromeClient((MainActivity) getActivity()));

        // Hardware layers are used from API 19; API 11 to 18 use software layers. Below API 11
        // setLayerType does not exist, so nothing is set.
        if (Build.VERSION.SDK_INT >= 19) {

            concoursWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        } else if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 19) {
            concoursWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        }



        // Every link in the contest page loads inside the same view. Returning true tells the
        // WebView the app handled the navigation itself, so no outside browser opens.
        concoursWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {

                // The spinner is on only while a contest page is loading; onPageStarted turns it
                // back on.
                mProgressBarConcour.setVisibility(View.GONE);
                super.onPageFinished(webView, url);

            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap facIcon) {

                mProgressBarConcour.setVisibility(View.VISIBLE);
                super.onPageStarted(webView, url, facIcon);

            }



        });

        mProgressBarConcour.setVisibility(View.GONE);

        // When contest data exists at creation, the web view and spinner are shown now. The page
        // itself is loaded by loadPublicationFromServer or by the reload broadcast.
        if(publication != null && publication.getContest() != null && publication.getContest().length() > 0){
            concoursWebView.setVisibility(View.VISIBLE);
            mProgressBarConcour.setVisibility(View.VISIBLE);

        }


        // Locked publications cannot receive a new cover proposal, so the edit button is removed.
        if(publication!= null && publication.getIsLocked() == true){
            editCoverButton.setVisibility(View.GONE);
        }
        publicationGammeButton = (ImageButton) rootView.findViewById(R.id.publicationGammeButton);
        backButton = (ImageView)rootView.findViewById(R.id.backButton);
        shareButton = (TextView) rootView.findViewById(R.id.shareButton);
        arrowButton = (ImageView) rootView.findViewById(R.id.arrowButton);

        adjustedTopScrollSpaceLayout = (LinearLayout) rootView.findViewById(R.id.adjustedTopScrollSpaceLayout);
        // Must run after adjustedTopScrollSpaceLayout is bound just above, because it rewrites
        // that view's layout params.
        adaptScrollSpaceLayout();

        codeBarlinearLayout =(LinearLayout)rootView.findViewById(R.id.publicationDescriptionLinear);
        publicationDetailsScrollView = (CustomScrollView)rootView.findViewById(R.id.publicationDetailsScrollView);

        segmentDetailLayout = (RelativeLayout)rootView.findViewById(R.id.publication_segment_detail);
        zoneDetailLayout = (RelativeLayout) rootView.findViewById(R.id.zoneDetailPublication);
        segmentDetailOffreExclussive = (LinearLayout)rootView.findViewById(R.id.publication_segment_detail_offre);
        radioGroup = (RadioGroup)rootView.findViewById(R.id.fragment_detail_layout_radioGroup);
        radioGroup.setOnCheckedChangeListener(this);

        offreExclussiveImage = (ImageView)rootView.findViewById(R.id.offre_exclusive_image);
        imgCode = (ImageView)rootView.findViewById(R.id.offre_code_bar_image);

        labelMarchandProche  = (TextView)rootView.findViewById(R.id.marchant_plus_proch);
        labelMarchandAutre  = (TextView)rootView.findViewById(R.id.marchant_autre);
        labelValidite = (TextView)rootView.findViewById(R.id.validite_offre_exclussive);
        mConditionsTextView = (TextView)rootView.findViewById(R.id.detail_publication_conditions_generales);
        labelPartagerOffre= (TextView)rootView.findViewById(R.id.partager_offre_exclussive);
        mProgressBar = (ProgressBar)rootView.findViewById(R.id.offer_progressBar);
        topLayout = (RelativeLayout)rootView.findViewById(R.id.topLayout);
        publicationCoverLayout =(RelativeLayout) rootView.findViewById(R.id.publicationCoverLayout);
        view_publication_upload_cover_parent = (RelativeLayout) rootView.findViewById(R.id.view_publication_upload_cover_parent);
        upload_cover_progressBar = (ProgressBar)rootView.findViewById(R.id.upload_cover_progressBar);


        recommandedContainer = (LinearLayout)rootView.findViewById(R.id.recommandedContainer);
        archifContainer = (LinearLayout)rootView.findViewById(R.id.archifContainer);
        gammeContainer = (LinearLayout)rootView.findViewById(R.id.gammeContainer);
        likersContainer = (LinearLayout)rootView.findViewById(R.id.likersContainer);
        codeBarContainer = (LinearLayout)rootView.findViewById(R.id.codeBarContainer);

        showAllRecommandButton = (TextView)rootView.findViewById(R.id.showAllRecommandButton);
        showAllArchifButton = (TextView)rootView.findViewById(R.id.showAllArchifButton);
        showAllGammeButton = (TextView)rootView.findViewById(R.id.showAllGammeButton);
        showAllUsersButton = (TextView)rootView.findViewById(R.id.showAllUsersButton);

        // Each show-all button hands its adapter's current list to SelectionDetailFragment. The
        // adapters are created in fillUIWithPublication, and the buttons are made visible only by
        // the load callbacks that follow it.
        showAllRecommandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAllClick(PublicationsRecommendedAdapter.getPublications(),"Recommandation");
            }
        });

        showAllArchifButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAllClick(PublicationsArchivedAdapter.getPublications(),"Archives");
            }
        });

        showAllGammeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAllClick(PublicationsGammeAdapter.getPublications(),"Gammes");
            }
        });

        showAllUsersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The likers adapter keeps public and private users separately, and both lists go
                // to the all-users screen.
                AllUsersFragment allUsersFragment = AllUsersFragment.newInstance(likersdAdapter.usersPrive,likersdAdapter.usersPublic);
                pushFragmentInCurrentTab(allUsersFragment);
            }
        });


        bidButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the views and the current publication so bidButtonPressed can flip the
                // label and the count badge.
                bidButtonPressed(bidButtonTextView,bidNumberUserTextView,publication);
            }
        });



        mRecyclerViewRecommended = (RecyclerView)rootView.findViewById(R.id.PublicationRecommendedRecyclerView);
        mRecyclerViewGamme = (RecyclerView)rootView.findViewById(R.id.PublicationGammeRecyclerView);
        mRecyclerViewArchive = (RecyclerView)rootView.findViewById(R.id.PublicationArchifRecyclerView);

        likersRecyclerView = (RecyclerView)rootView.findViewById(R.id.likersRecyclerView);
        PublicationsRecommendedTextView = (TextView)rootView.findViewById(R.id.PublicationRecommendedTextView);
        FavoritUserTextView =  (TextView)rootView.findViewById(R.id.FavoritUserTextView);
        PublicationsGammeTextView =  (TextView)rootView.findViewById(R.id.PublicationGammeTextView);
        PublicationsArchifTextView =  (TextView)rootView.findViewById(R.id.PublicationArchifTextView);

        // The likers section stays hidden until loadLikers finds at least one public or private
        // user.
        likersRecyclerView.setVisibility(View.GONE);
        FavoritUserTextView.setVisibility(View.GONE);
        likersContainer.setVisibility(View.GONE);

        recommended_progressBar =(ProgressBar)rootView.findViewById(R.id.Recommended_progressBar);
        gamme_progressBar = (ProgressBar)rootView.findViewById(R.id.Gamme_progressBar);
        archif_progressBar = (ProgressBar) rootView.findViewById(R.id.Archif_progressBar);
        likers_progressBar = (ProgressBar) rootView.findViewById(R.id.likers_progressBar);
        view_publication_image_proposed_by_user_text = (TextView)rootView.findViewById(R.id.view_publication_image_proposed_by_user_text);


        // The user-proposed label shows when the cover has a local URL; uploadPublicationCover
        // sets that URL after a successful upload.
        if (publication != null && publication.getCover().hasLocalUrlCover())
        {
            view_publication_image_proposed_by_user_text.setVisibility(View.VISIBLE);
        }

        // The tint comes from the "config" preferences key tintColorValue and falls back to the
        // app bar colour resource. Several other methods read it the same way.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        int tintColor = sharedPreferences.getInt("tintColorValue",getResources().getColor(R.color.ab_background_color_pelrilin));
        // bidUrl defaults to an empty string and the show counter to 0 when nothing has been
        // stored yet.
        bidUrl = sharedPreferences.getString("bidUrl","");
        numberShowBidUrl = sharedPreferences.getInt("numberShowbidUrl",0);

        menuAction.getBackground().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        bidNumberUserTextView.getBackground().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        labelMarchandAutre.setTextColor(tintColor);
        labelPartagerOffre.setTextColor(tintColor);
        mConditionsTextView.setTextColor(tintColor);
        showDetailButton.setTextColor(tintColor);
        showAllRecommandButton.setTextColor(tintColor);
        showAllArchifButton.setTextColor(tintColor);
        showAllGammeButton.setTextColor(tintColor);
        showAllUsersButton.setTextColor(tintColor);
        shareButton.setTextColor(tintColor);
        bidButtonTextView.setTextColor(tintColor);

        favoriteButtonImage.setColorFilter(tintColor);
        publicationReductedPourcentTextView.getBackground().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);

        readText.getBackground().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);

        // With no connection, GetOfferDetails never starts its store search, so the offer spinner
        // is hidden here.
        if(!WebServiceTask.isInternetAvailableWithMessage(getActivity(),getActivity())){

            mProgressBar.setVisibility(View.GONE);


        }
        // Opens the offer barcode full screen. It reads mOffer's barcode, which is present
        // whenever this image shows one, since onCreateView only fills it when an offer exists.
        imgCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BarCodeActivity.class);
                intent.putExtra(getString(R.string.activity_bar_code),mOffer.getBarCode());
                intent.putExtra(getString(R.string.activity_bar_code_type_Offer),mOffer != null?true:false);
                startActivity(intent);
            }
        });

        showDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the press barcode image. When it becomes visible, the scroll to the
                // bottom is posted so it runs after the view has been laid out and the new height
                // is known.
                codeBarimageView.setVisibility(codeBarimageView.getVisibility() == View.VISIBLE?View.GONE:View.VISIBLE);

                if(codeBarimageView.getVisibility() == View.VISIBLE) {
                    publicationDetailsScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            publicationDetailsScrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }



            }
        });

        mConditionsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the general conditions page, whose address comes from a string resource,
                // in the in-app browser.
                Intent intent = new Intent();
                intent.putExtra(getContext().getString(R.string
                        .activity_browser_url_webview), getContext().getString(R.string
                        .activity_reglages_url_condition_generales));
                intent.setClass(getContext(), BrowserActivity.class);
                startActivity(intent);
            }
        });



        publicationDetailsScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
            }
        });



        readText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The read button only acts once loadPublicationReaderFromServer has stored a
                // reader entry.
                if(publicationReader != null) {
                    Intent intent = new Intent(getContext(), ReaderActivity.class);
                    intent.putExtra(getString(R.string.activity_publication_detail_publication_reader), publicationReader.getId());
                    getContext().startActivity(intent);
                }
            }
        });

        likesCountTextView = (TextView)rootView.findViewById(R.id.likesCountTextView);

    }


    /**
     * Sets the top spacer to half the display height in pixels; for example, a display 1920 px
     * tall gives a 960 px spacer.
     */
    private void adaptScrollSpaceLayout() {
        LinearLayout.LayoutParams oldCoverLayoutParams = (LinearLayout.LayoutParams) adjustedTopScrollSpaceLayout.getLayoutParams();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int heightWithoutActionBarAndButton =  (int) (size.y / 2);
        oldCoverLayoutParams.height = heightWithoutActionBarAndButton;
        adjustedTopScrollSpaceLayout.setLayoutParams(oldCoverLayoutParams);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the spacer so a rotation uses the new display height.
        adaptScrollSpaceLayout();
    }

    private void updateFonts() {
        // Applies the app's regular typeface with per-label sizes to the static labels. The
        // dynamic rows get their fonts when they are built.
        FontHelper.applyFont(publicationTitleTextView, FontHelper.ZeensTypeFont.REGULAR, 17f);
        FontHelper.applyFont(gammeTitleTextView, FontHelper.ZeensTypeFont.REGULAR, 12f);

        FontHelper.applyFont(publicationReductedPriceTextView, FontHelper.ZeensTypeFont.REGULAR, 15f);
        FontHelper.applyFont(publicationReductedPourcentTextView, FontHelper.ZeensTypeFont.REGULAR, 12f);
        FontHelper.applyFont(publicationPriceRefTextView, FontHelper.ZeensTypeFont.REGULAR, 14f);
        FontHelper.applyFont(publicationCategories, FontHelper.ZeensTypeFont.REGULAR, 13f);
        FontHelper.applyFont(publicationDLCTextView, FontHelper.ZeensTypeFont.REGULAR, 13f);

        FontHelper.applyFont(favoriteButtonTextView, FontHelper.ZeensTypeFont.REGULAR);

        FontHelper.applyFont(proximityButtonTextView, FontHelper.ZeensTypeFont.REGULAR, 14f);

        FontHelper.applyFont(shareButton, FontHelper.ZeensTypeFont.REGULAR, 14f);
        FontHelper.applyFont(mConditionsTextView, FontHelper.ZeensTypeFont.REGULAR, 14f);

        FontHelper.applyFont(PublicationsGammeTextView, FontHelper.ZeensTypeFont.REGULAR, 14f);
        FontHelper.applyFont(PublicationsArchifTextView, FontHelper.ZeensTypeFont.REGULAR, 14f);
        FontHelper.applyFont(PublicationsRecommendedTextView, FontHelper.ZeensTypeFont.REGULAR, 14f);
        FontHelper.applyFont(FavoritUserTextView, FontHelper.ZeensTypeFont.REGULAR, 14f);
        FontHelper.applyFont(likesCountTextView, FontHelper.ZeensTypeFont.REGULAR, 14f);
    }

    /**
     * Fill the UI with the model data
     *
     * @param publication the current publication
     */

    private void fillUIWithPublication(Publication publication) {

        // A null publication leaves the screen untouched. Otherwise this is the single place where
        // the labels are filled and the section loads are started, and loadPublicationFromServer
        // calls it after each successful reload.
        if (publication == null) {
            return;
        }
        // The likers heading reads differently for free publications; either way the word FAVORI
        // is bolded below.
        String value = publication.isFree()?"FAVORI DE":"JOURNAL FAVORI DE";
        Spannable spannable = new SpannableString("TITRES RECOMMANDÉS");
        // The span indexes are fixed to this literal. Characters 7 to 18 are the second word,
        // which runs to the end of the string, so editing the text means recomputing them, or
        // setSpan throws.
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 7, 18 , spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        PublicationsRecommendedTextView.setText(spannable);


        Spannable spannableValue = new SpannableString(value);
        // The bold span is found with indexOf, and 6 is the length of FAVORI, so it survives
        // either heading variant.
        spannableValue.setSpan(new StyleSpan(Typeface.BOLD), value.indexOf("FAVORI") , value.indexOf("FAVORI") + 6, spannableValue.SPAN_EXCLUSIVE_EXCLUSIVE);
        FavoritUserTextView.setText(spannableValue);

        Spannable spannableGamme = new SpannableString("TITRES DANS LA MÊME GAMME");
        // Characters 20 to 25 are the last word of this 25-character heading.
        spannableGamme.setSpan(new StyleSpan(Typeface.BOLD), 20, 25 , spannableGamme.SPAN_EXCLUSIVE_EXCLUSIVE);
        PublicationsGammeTextView.setText(spannableGamme);


        Spannable spannableArchif = new SpannableString("TITRES DANS L'ARCHIVE");
        // Characters 12 to 21 cover the last word together with its apostrophe prefix, up to the
        // end of this 21-character heading.
        spannableArchif.setSpan(new StyleSpan(Typeface.BOLD), 12, 21 , spannableArchif.SPAN_EXCLUSIVE_EXCLUSIVE);
        PublicationsArchifTextView.setText(spannableArchif);

        // The heading is "<title name> n°<issue number>" with only its first letter forced to
        // upper case.
        publicationTitleTextView.setText(BusinessUtils.capitalizeFirstLetter(publication.getTitle().getName() + " n°" + publication.getIssueNumber()));
        String proposeLabel = getContext().getString(R.string.fragment_favorite_proposer);

        String bidLabel = " " +getContext().getString(R.string.fragment_favorite_bid_50);

        // The button text is the propose label followed by the bid label, both upper-cased.
        // bidButtonPressed and getDialogItems compare the button text against this exact joined
        // form to know whether the user has already proposed, so the two must stay in step.
        bidButtonTextView.setText(CommonCode.getBoldString(proposeLabel.toUpperCase(),bidLabel.toUpperCase(),true));

        // The badge starts at 0 and is replaced by bidInfo when that request runs.
        bidNumberUserTextView.setText("0");

        setPublicationCategories(publication);

        publicationRatingBar.setRating(publication.getNoteParut());
        setPublicationPrices(publication);

        // The cover image loads half a second after the labels are filled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                publicationCoverView.loadPublicationCover(publication, ViewContentMode.ViewContentModeTopClipReverseAdjustToBundle, true);
            }
        }, 500);

        // Reading the favourite state also decides, inside updateFavoriteButtonImage, whether bid
        // information is requested.
        isFavourite = CatalogFavoritesService.favoriteExistsForTitleId(publication.getTitle().getId());
        updateFavoriteButtonImage(isFavourite);

        // The likes count shows only when it is above 0.
        if(publication != null && publication.getLikesCount() > 0){
            likesCountTextView.setVisibility(View.VISIBLE);
            likesCountTextView.setText(publication.getLikesCount()+"");
        } else {
            likesCountTextView.setVisibility(View.GONE);
        }


        // With contest data, the proximity label gives way to the participate button. Its text and
        // the upload overlay texts come from the contest JSON: "button", and the "note" object's
        // "label", "description" and "button". A missing key throws at that point, and the fields
        // after it keep their layout text.
        if(publication.getContest() != null && publication.getContest().length() > 0){

            proximityButtonTextView.setVisibility(View.GONE);
            participateTextBtn.setVisibility(View.VISIBLE);

            try {
                JSONObject jsonObject = new JSONObject(publication.getContest());

                participateTextBtn.setText(jsonObject.getString("button").toUpperCase());


                view_publication_cover_description_one.setText(jsonObject.getJSONObject("note").getString("label"));
                view_publication_cover_description_two.setText(jsonObject.getJSONObject("note").getString("description"));
                view_publication_cover_button_join.setText(jsonObject.getJSONObject("note").getString("button").toUpperCase());

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }else {
            // Without a contest, the distance to the nearest store selling the issue is looked up
            // instead.
            calculateDistanceFromStore();
        }

        // Row order in the dynamic container is the summary rows first, then the availability
        // line; the CODIF text goes to its own label.
        formatLibSouTheme(publication.getLibSousTheme());

        addAvailabilityLabelToLibSousThemesView(publication);
        addCODIFLabelToLibSousThemesView(publication);

        // Only publications that carry a barcode get a press barcode, and addBarcodePublication
        // itself returns early when there is an offer.
        if(publication.getBarcode() != null)
            addBarcodePublication();

        // Each RecyclerView needs its own layout manager instance, because a manager can only be
        // attached to one view. All four scroll horizontally.
        mRecommendedLayoutManager = new LinearLayoutManager(
                getContext(),
                LinearLayoutManager.HORIZONTAL,
                false);

        mGammeLayoutManager = new LinearLayoutManager(
                getContext(),
                LinearLayoutManager.HORIZONTAL,
                false);

        mArchifLayoutManager = new LinearLayoutManager(
                getContext(),
                LinearLayoutManager.HORIZONTAL,
                false);

        mLikersLayoutManager = new LinearLayoutManager(
                getContext(),
                LinearLayoutManager.HORIZONTAL,
                false);


        mRecyclerViewRecommended.setLayoutManager(mRecommendedLayoutManager);
        mRecyclerViewRecommended.scrollToPosition(0);

        PublicationsRecommendedAdapter = new PublicationsRecyclerAdapter(getContext(), false);

        mRecyclerViewRecommended.setAdapter(PublicationsRecommendedAdapter);


        mRecyclerViewGamme.setLayoutManager(mGammeLayoutManager);
        mRecyclerViewGamme.scrollToPosition(0);

        PublicationsGammeAdapter = new PublicationsRecyclerAdapter(getContext(), false);

        mRecyclerViewGamme.setAdapter(PublicationsGammeAdapter);



        mRecyclerViewArchive.setLayoutManager(mArchifLayoutManager);
        mRecyclerViewArchive.scrollToPosition(0);
        PublicationsArchivedAdapter = new PublicationsRecyclerAdapter(getContext(), false);

        mRecyclerViewArchive.setAdapter(PublicationsArchivedAdapter);



        likersRecyclerView.setLayoutManager(mLikersLayoutManager);
        likersRecyclerView.scrollToPosition(0);

        // Tapping a liker opens the user's own profile when it is the saved user and another-user
        // profile otherwise. The fragment is pushed only when the host is MainActivity.
        likersdAdapter = new UsersRecyclerAdapter(getContext(), new UsersRecyclerAdapter.UserListener() {
            @Override
            public void onItemClick(User user) {

                if(user.equals(UserService.getSavedUser())){
                    ProfilFragment profilFragment = ProfilFragment.newInstance();

                    if (getActivity() instanceof  MainActivity)
                    {
                        pushFragmentInTab(((MainActivity) getActivity()).getTabHost().getCurrentTabTag(), profilFragment);
                    }
                }
                else {
                    ProfilOtherUserFragment profilFragment = ProfilOtherUserFragment.newInstance();
                    profilFragment.setOtherUser(user);

                    if (getActivity() instanceof  MainActivity)
                    {
                        pushFragmentInTab(((MainActivity) getActivity()).getTabHost().getCurrentTabTag(), profilFragment);
                    }
                }


            }

            @Override
            public void shouldDisplayAllButton() {

                // The adapter calls this when it holds more users than it shows, revealing the
                // show-all button.
                showAllUsersButton.setVisibility(View.VISIBLE);
            }
        }, true);

        likersRecyclerView.setAdapter(likersdAdapter);

        // These five requests run independently and may finish in any order. Each section's
        // callback hides its own spinner and calls recolorSections, so the section colours settle
        // after the last one returns.
        loadGammesProducts();
        loadRecommendedProducts();
        loadArchivesProducts();
        loadLikers();
        loadPublicationReaderFromServer();

    }

    /**
     * Looks up the distance to a store for this single publication. It needs both a connection and
     * geolocation; on success it fills the proximity label and sets isFoundStores.
     */
    private void calculateDistanceFromStore() {

        List<Publication> publicationOffers = new ArrayList<Publication>();
        publicationOffers.add(publication);

        boolean internetAvailable = WebServiceTask.isInternetAvailableWithMessage(getActivity(), getActivity());
        if (internetAvailable && GeolocationService.isGeolocationEnabled(getActivity())) {

            StoreService.launchSearchDistanceStores(publicationOffers, getActivity(), new OnSearchDistanceStoresListener() {
                @Override
                public void onFoundStores(LinkedHashMap<Publication, Double> distances) {
                    // The callback can arrive after the fragment has been detached, and getString
                    // and the views need an attached activity.
                    if(getActivity() == null)
                        return;

                    // The condition is true only when the map is empty, since a map with entries
                    // always has values. The label is hidden in that case.
                    if(distances.size()<=0  || (distances.size() > 0 && distances.values().size() <=0) ){
                        proximityButtonTextView.setVisibility(View.GONE);
                        return;
                    }

                    // The loop looks only at the first distance and then breaks. A first value of
                    // -1.0 hides the label.
                    for(Double distance : distances.values()){
                        if(distance.equals(-1.0)){
                            proximityButtonTextView.setVisibility(View.GONE);
                            return;
                        }

                        break;
                    }

                    gammeTitleTextView.setVisibility(View.VISIBLE);

                    // The first distance is shown after the "MARCHAND" prefix and the distance-to
                    // text, formatted by BusinessUtils.
                    proximityButtonTextView.setText("MARCHAND "+getString(R.string.global_proximity_distance_to)+BusinessUtils.stringForDistance(distances.values().iterator().next(), false));

                    SharedPreferences sharedPreferences = getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
                    int tintColor = sharedPreferences.getInt("tintColorValue",getResources().getColor(R.color.ab_background_color_pelrilin));
                    proximityButtonTextView.setTextColor(tintColor);
                    proximityButtonTextView.setVisibility(View.VISIBLE);

                    isFoundStores = true;
                }

                @Override
                public void onFailedSearch() {
                    if(getActivity() == null)
                        return;

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), getString(R.string.global_error_unknow_internet_try_later), Toast.LENGTH_LONG).show();
                            proximityButtonTextView.setVisibility(View.GONE);
                        }
                    });
                }
            });




        } else {
            if (getActivity() != null) {
                // Offline, only the proximity label is hidden. With a connection but geolocation
                // off, a toast also asks the user to enable it.
                if (internetAvailable)
                    Toast.makeText(getActivity(), getString(R.string.global_error_activate_geolocalisation), Toast.LENGTH_LONG).show();
                proximityButtonTextView.setVisibility(View.GONE);
            }
        }



    }

    /**
     * Set the prices of the publication
     * @param publication the current publication
     */
    private void setPublicationPrices(Publication publication) {

        // The reduced price label shows the main price, and the reference label shows the price
        // before reduction. The offer fields override both when an offer carries a positive
        // discount price.
        Currency currency = Currency. getInstance("EUR");
        NumberFormat numberFormat =  NumberFormat.getCurrencyInstance(Locale.FRANCE);
        numberFormat.setCurrency(currency);



        // Any exception while formatting the main price is swallowed, leaving that label as it
        // was.
        try {
            // && binds tighter than ||, so the main price is hidden either for a free offer or for
            // a publication price of 0 or below. This method never makes it visible again.
            if (mOffer != null && mOffer.isFree() || publication != null && publication.getPrice() <= 0) {

                publicationReductedPriceTextView.setVisibility(View.GONE);

            publicationReductedPriceTextView.setText("");
            }
            else{

                publicationReductedPriceTextView.setText(CommonCode.getPriceFormatted(publication.getPrice()));

            }

        } catch (Exception e) {

        }


        // Both stay 0 without an offer. A free offer sets both to -1 as its marker; otherwise they
        // take the offer's discount ratio, truncated to int, and its discount price.
        int percentage = 0;
        double priceOffer = 0 ;

        if (mOffer != null) {
            if(mOffer.isFree()){
                percentage = -1;
                priceOffer = -1;
            }
            else{
                percentage = (int)mOffer.getDiscountRatio();
                priceOffer = mOffer.getDiscountPrice();
            }

        }

        // INVISIBLE keeps the label's space so the layout does not shift when there is no
        // reference price.
        if (publication.getPriceReference() == 0) {
            publicationPriceRefTextView.setText("");
            publicationPriceRefTextView.setVisibility(View.INVISIBLE);
        } else {
            publicationPriceRefTextView.setText(CommonCode.getPriceFormatted(publication.getPriceReference()));
            publicationPriceRefTextView.setVisibility(View.VISIBLE);
        }

        // With an offer price and a positive publication price, the reference label shows the
        // normal price and the main label shows the offer price. For example, a price of 5.90 and
        // an offer at 2.95 show 5.90 as the reference and 2.95 as the main price.
        if (priceOffer > 0 && publication.getPrice() >0){
            publicationPriceRefTextView.setText(CommonCode.getPriceFormatted(publication.getPrice()));
            publicationPriceRefTextView.setVisibility(View.VISIBLE);
            publicationReductedPriceTextView.setText(CommonCode.getPriceFormatted(mOffer.getDiscountPrice()));

        }

        // The publication's own reduction: 0 hides the badge, a positive value shows "-N%", and a
        // negative one hides both the badge and the reference price.
        if (publication.getReductionPercentage() == 0) {
            publicationReductedPourcentTextView.setText("");
            publicationReductedPourcentTextView.setVisibility(View.INVISIBLE);

        } else if (publication.getReductionPercentage() > 0 ) {
            publicationReductedPourcentTextView.setText("-" + publication.getReductionPercentage() + "%");
            publicationReductedPourcentTextView.setVisibility(View.VISIBLE);

        } else  {
            publicationPriceRefTextView.setVisibility(View.INVISIBLE);
            publicationReductedPourcentTextView.setVisibility(View.INVISIBLE);
        }


        // The offer percentage is applied last, so it overrides the publication's badge. -1 (free)
        // shows the free label on a light blue background; a positive ratio such as 30.7 becomes
        // 30 and shows "-30%".
        if (percentage != 0){

            if (percentage == -1){
                publicationReductedPourcentTextView.setText("OFFERT");
                publicationReductedPourcentTextView.setVisibility(View.VISIBLE);
                publicationReductedPourcentTextView.setTypeface(Typeface.DEFAULT_BOLD);
                publicationReductedPourcentTextView.getBackground().setColorFilter(getResources().getColor(R.color.pelrilin_blue_light),PorterDuff.Mode.SRC_ATOP);
                FontHelper.applyFont(publicationReductedPourcentTextView, FontHelper.ZeensTypeFont.REGULAR, 10f);
            }
            else if (percentage > 0 ) {
                publicationReductedPourcentTextView.setText("-"+percentage+"%");
                publicationReductedPourcentTextView.setVisibility(View.VISIBLE);

            } else  {
                publicationPriceRefTextView.setVisibility(View.INVISIBLE);
                publicationReductedPourcentTextView.setVisibility(View.INVISIBLE);
            }

        }




    }

    /**
     * Set the categories of the current publication
     * @param publication the current publication
     */
    private void setPublicationCategories(Publication publication) {


        // The first path element is the category and the last is the section, shown as
        // "section\ncategory" with the section in bold. For example, ["A","B","C"] gives "C\nA"
        // with "C" bold. With one element the section is empty, the text starts with a newline and
        // the span is empty. An empty path gives just "\n".
        List<String> path = CatalogService.getPublicationPath(publication.getCleRegroupement());
        String section = "";
        String category = "";

        if (path.size() >=  1 ) {
            if(path.size() > 1)
                section = path.get(path.size() - 1);

            category = path.get(0);
        }
        category = section + "\n" + category;

        Spannable spannable = new SpannableString(category);
        // The section always starts at index 0, so indexOf finds it even when the same text
        // appears in the category.
        spannable.setSpan(new StyleSpan(Typeface.BOLD), category.indexOf(section), category.indexOf(section) + section.length(), spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        publicationCategories.setText(spannable);

    }


    /**
     * Set the DLC message of the publication
     */
    private void setPublicationDLCMessage() {
        // Shows a notice about the return date. It stays hidden unless one of the time windows
        // below matches.
        if (publicationDLCTextView == null) {
            return;
        }
        publicationDLCTextView.setVisibility(View.INVISIBLE);

        // Three spans are used: release to return in days, publication timestamp to return in
        // days, and now to return in hours.
        int releaseDateToReturnDateNbDays = DateHelper.numberOfDaysBetween(publication.getReleaseDate(), publication.getReturnDate());
        int newsToReturnDateNbDays = DateHelper.numberOfDaysBetween(publication.getTimestamp(), publication.getReturnDate());
        int todayToReturnDateNbHours = DateHelper.numberOfHoursFromNow(publication.getReturnDate());


        // In the last 24 hours, the last-day message shows only when the issue was on sale for
        // more than one day. Otherwise nothing shows, because the else-if is skipped.
        if (todayToReturnDateNbHours <= 24) {
            if (releaseDateToReturnDateNbDays > 1) {
                publicationDLCTextView.setText(R.string.fragment_publication_detail_dlc_msg_lastday);
                publicationDLCTextView.setVisibility(View.VISIBLE);
            }
        } else if (newsToReturnDateNbDays <= 8 && todayToReturnDateNbHours <= 48 ||
                newsToReturnDateNbDays <= 16 && todayToReturnDateNbHours <= 72 ||
                newsToReturnDateNbDays <= 35 && todayToReturnDateNbHours <= 96 ||
                newsToReturnDateNbDays > 35 && todayToReturnDateNbHours <= 120) {
            // The message shows the day count between the timestamp and the return date. For
            // example, 10 days with 60 hours left matches the 16-day/72-hour window and shows the
            // prefix, 10 and the suffix.
            StringBuilder dlcStringBuilder = new StringBuilder(getString(R.string.fragment_publication_detail_dlc_msg_prefix));
            dlcStringBuilder.append(newsToReturnDateNbDays).append(getString(R.string.fragment_publication_detail_dlc_msg_suffix));
            publicationDLCTextView.setText(dlcStringBuilder.toString());
            publicationDLCTextView.setVisibility(View.VISIBLE);
        }
    }

    private void initializeListeners() {
        favoriteButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFavoriteButtonClick();
            }
        });

        publicationGammeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickGammeButton();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back delegates to the activity so its back handling is used.
                getActivity().onBackPressed();
            }
        });

        arrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Chooses the direction from isUp. Neither animation changes isUp, so the choice
                // follows the last ACTION_UP on the scroll view.
                if(isUp){
                    AnimationDown();

                }else {

                    AnimationToUp();
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks repeated taps until onResume makes the button clickable again.
                shareButton.setClickable(false);
                clickShare();

                if (publication != null)
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Issue details/Share button")
                        .setLabel(""+publication.getTitle().getIdString()+"/"+publication.getPublicationId()+"/network "+publication.getTitle().getName())
                        .setAction("Touch").build());


            }
        });

        publicationCoverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cover opens in zoom only when the scroll position is unchanged 100 ms after
                // the click, so a touch that ended in a fling does not count as a tap.
                final int lastScrollY = publicationDetailsScrollView.getScrollY();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        final int currentScrollY = publicationDetailsScrollView.getScrollY();
                        if (lastScrollY == currentScrollY) {
                            // An invisible cover, as in edit mode, or an empty cover opens
                            // nothing.
                            if (publicationCoverView.getVisibility() == View.VISIBLE && !publicationCoverView.isCoverEmpty()) {
                                Intent parIntent = new Intent(getActivity(), PublicationDetailsZoomCoverActivity.class);
                                parIntent.putExtra(getString(R.string.activity_publication_detail_base_title_id), publication.getTitle().getId());
                                parIntent.putExtra(getString(R.string.activity_publication_detail_base_publication_id), publication.getPublicationId());
                                startActivity(parIntent);

                                mTracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("Issue details/Cover")
                                        .setLabel(""+publication.getTitle().getIdString()+"/"+publication.getPublicationId()+"/"+publication.getTitle().getName())
                                        .setAction("Touch").build());

                            }
                        }
                    }
                }, 100);


            }
        });


        // Tells a tap from a drag on the cover. Returning false on down lets the view track the
        // press, and returning true on up consumes it so the view never registers the click. For
        // example, a down at (100,200) and an up at (120,205) move 20 px across, which is over 15,
        // so no click happens.
        publicationCoverView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {


                final int action = ev.getAction();


                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        xDown = ev.getX();
                        yDown = ev.getY();

                        return false;

                    }
                    case MotionEvent.ACTION_UP: {

                        xUp = ev.getX();
                        yUp = ev.getY();

                        // Logs the down and up coordinates of each cover touch.
                        Log.e("TAG","a: "+xDown+" b: "+yDown+" c: "+xUp+"d: "+yUp);

                        // consume the event when the finger moved more than 15px
                        if(xUp > xDown+15 ||  xUp < xDown-15 || yUp > yDown+15 || yUp < yDown-15){
                            return true;
                        }


                        return false;
                    }
                }




                return false;
            }
        });

        // Setting a click listener makes the layout clickable, so taps on the detail zone are
        // consumed there instead of reaching the views beneath it.
        zoneDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e("zoneDetailLayout","clicked");

            }
        });


        // Shares touches between the scroll view and the cover layers. Down and up events are
        // forwarded to the cover layout and the upload overlay, and scrolling is switched off
        // while a touch starts above the detail zone. Returning false lets the scroll view still
        // handle every event itself.
        publicationDetailsScrollView.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){

                    case MotionEvent.ACTION_UP:

                        publicationCoverLayout.dispatchTouchEvent(event);
                        view_publication_upload_cover_parent.dispatchTouchEvent(event);

                        // Every lift of the finger turns scrolling back on, whatever the down
                        // event did.
                        publicationDetailsScrollView.setEnableScrolling(true);

                        int yScroll = publicationDetailsScrollView.getScrollY();
                        // Between 15 and 40 px the flag and the arrow are left as they were, which
                        // avoids flipping near a single threshold.
                        if(yScroll > 40){
                            isUp = true;
                            Drawable d;
                            d = getResources().getDrawable(R.drawable.arrow_down);
                            arrowButton.setImageDrawable(d);

                        }
                        else if(yScroll < 15)
                        {
                            isUp = false;

                            Drawable d;
                            d = getResources().getDrawable(R.drawable.arrow_top);
                            arrowButton.setImageDrawable(d);

                        }

                        break;
                    case MotionEvent.ACTION_DOWN:


                        int[] location = new int[2];

                        zoneDetailLayout.getLocationOnScreen(location);

                        // The touch y is compared with the detail zone's top on screen. A touch
                        // above it goes to the cover instead of scrolling the page.
                        if(event.getY()< location[1]){
                            publicationDetailsScrollView.setEnableScrolling(false);
                            publicationCoverLayout.dispatchTouchEvent(event);
                            view_publication_upload_cover_parent.dispatchTouchEvent(event);

                        }else {
                            publicationDetailsScrollView.setEnableScrolling(true);
                        }

                        // A down event shortly after movement, within 500 ms, is not forwarded
                        // again, so a fresh tap following a scroll is kept from reaching the
                        // cover.
                        if(lastMove == null || (lastMove != null && new Date().getTime() > lastMove.getTime() + 500) ){

                            publicationCoverLayout.dispatchTouchEvent(event);
                            view_publication_upload_cover_parent.dispatchTouchEvent(event);


                        }

                        break;

                    // During movement the arrow shows its middle state until the next lift of the
                    // finger picks up or down.
                    case MotionEvent.ACTION_MOVE:
                        Log.e("TAG","moving: ");
                        Drawable d;
                        d = getResources().getDrawable(R.drawable.arrow_middle);
                        arrowButton.setImageDrawable(d);
                        lastMove = new Date();

                        break;

                }


                if(lastMove != null)
                Log.e("motionEvent",""+lastMove.getTime());
                Log.e("motionEvent",""+event.getAction());
                return false;
            }
        });



        proximityButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the store list for this issue; the last argument is passed as true to
                // StoresNewFragment.
                StoresNewFragment storesNewFragment = StoresNewFragment.getInstance(publication.getPublicationIdString(), publication.getTitle().getId(),true);

                pushFragmentInCurrentTab(storesNewFragment);

            }
        });



        labelMarchandAutre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Does nothing until GetOfferDetails has returned stores.
                if (mStores != null) {
                    onMarchantAutreClick(mStores);
                }

            }
        });

        labelMarchandProche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The stores are shared through SessionObject before the empty check, so a null or
                // empty list is shared too.
                SessionObject.getInstance().setmStores(mStores);

                if (mStores == null || (mStores.size() == 0))
                    return;

                StoreInfoFragment storeInfoFragment = new StoreInfoFragment();
                storeInfoFragment.setStoreServerItem(mStores.get(0));
                // Opens the first store's details, with adding it to favourites turned off.
                storeInfoFragment.setNeedAddToFavorite(false);

                pushFragmentInCurrentTab(storeInfoFragment);
            }
        });


        this.labelPartagerOffre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOffer != null)
                    clickShareOffer(mOffer);
            }
        });


        menuAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The menu items are rebuilt on every open, so they reflect the current favourite,
                // bid, contest and store state. getDialogItems also stores the list that
                // onMenuActionClick indexes.
                showCustomDialogMultiItem(publication, "", getDialogItems(), new DisplayHelper.DialogListener() {
                    @Override
                    public void onItemClick(int position) {
                        onMenuActionClick(position);
                    }
                });

            }
        });



        editCoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The edit button and the participate button both enter the same cover-edit mode.
                editPressed();
            }
        });

        participateTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPressed();

            }
        });

        view_publication_cover_button_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Upload is only offered after onActivityResult has put a picked image in the
                // preview and shown the send button.
                uploadPublicationCover();


            }
        });

        view_publication_cover_button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                closeCoverEdit();


            }
        });

        view_publication_cover_button_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadGalleryIntent();
            }
        });


    }

    public void editPressed(){

        // A visible menu button means edit mode is not active yet, so repeated taps do nothing.
        // Edit mode hides the cover and header, shows the upload overlay with only the join and
        // close buttons, and scrolls to the top.
        if(menuAction.getVisibility() == View.VISIBLE) {
            menuAction.setVisibility(View.INVISIBLE);
            view_publication_cover_button_close.setVisibility(View.VISIBLE);
            adjustedTopScrollSpaceLayout.setVisibility(View.INVISIBLE);
            publicationCoverView.setVisibility(View.INVISIBLE);
            topLayout.setVisibility(View.INVISIBLE);
            view_publication_upload_cover_parent.setVisibility(View.VISIBLE);
            view_publication_cover_button_send.setVisibility(View.INVISIBLE);
            view_publication_cover_button_join.setVisibility(View.VISIBLE);
            view_publication_image_proposed_by_user_text.setVisibility(View.INVISIBLE);
            AnimationDown();
        }
            }


    /**
     * Leaves edit mode only if it is active, which is shown by a visible close button. It restores
     * the cover and header, clears the preview and brings back the title panel. The user-proposed
     * label follows whether the cover now has a local URL.
     */
    public void closeCoverEdit() {
        if(view_publication_cover_button_close.getVisibility() == View.VISIBLE) {
            menuAction.setVisibility(View.VISIBLE);
            view_publication_cover_button_close.setVisibility(View.INVISIBLE);
            publicationCoverView.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.VISIBLE);
            view_publication_upload_cover_parent.setVisibility(View.INVISIBLE);
            view_publication_cover_preview_image.setImageBitmap(null);
            view_publication_cover_layout_image.setVisibility(View.INVISIBLE);
            view_publication_cover_layout_titles.setVisibility(View.VISIBLE);
            if (publication.getCover().hasLocalUrlCover())
            { view_publication_image_proposed_by_user_text.setVisibility(View.VISIBLE); }
            else
            { view_publication_image_proposed_by_user_text.setVisibility(View.INVISIBLE); }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera is launched only for this request code and when the first result is a grant.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takeCoverIntent();
        }
    }

    private void takeCoverIntent(){

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // resolveActivity returns null when no app can take a picture, and then nothing is
            // started.
            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }


    }

    private void loadGalleryIntent(){
        // Picks an image from external storage, limited to images stored on the device, and
        // returns only when a picker app exists.
        Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_IMAGE_GALLERY);
        }

    }

    /**
     * Resolves a content Uri to a file path through the MediaStore DATA column; it returns null
     * when the query yields no row. The cursor is closed in both cases.
     */
    public String getPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getActivity().getContentResolver().query(contentUri, proj, null, null, null);
        if(cursor.moveToFirst()){
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful gallery pick is handled. It loads a compressed bitmap of the image
        // into the preview and switches the overlay to preview mode with the send button.
        if (requestCode == REQUEST_IMAGE_GALLERY &&  resultCode == Activity.RESULT_OK){


            if(data != null){
                Uri selectedImageGallery = data.getData();
                if(selectedImageGallery != null)
                {
                    String imagePath = getPathFromURI(selectedImageGallery);
                    Bitmap bitmap = Utils.compressBitmapFromPath(getActivity(),imagePath,selectedImageGallery);

                    view_publication_cover_preview_image.setImageBitmap(bitmap);
                }

            }

            view_publication_cover_preview_image.setVisibility(View.VISIBLE);

            view_publication_cover_layout_image.setVisibility(View.VISIBLE);
            view_publication_cover_layout_titles.setVisibility(View.INVISIBLE);
            view_publication_cover_button_send.setVisibility(View.VISIBLE);
            view_publication_cover_button_join.setVisibility(View.INVISIBLE);
        }
    }
    public void uploadPublicationCover() {

        // The preview drawable must be a BitmapDrawable, as set by onActivityResult, or the cast
        // throws.
        Bitmap bmp = ((BitmapDrawable) view_publication_cover_preview_image.getDrawable()).getBitmap();

        if(bmp != null){

            if(getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        upload_cover_progressBar.setVisibility(View.VISIBLE);
                        // The send button stays disabled while the upload runs. Each outcome below
                        // enables it again.
                        view_publication_cover_button_send.setEnabled(false);
                    }
                });


            // Uploading is two steps: the base64 image is sent first and returns a token, and that
            // token is then tied to this issue's guid and title id, which returns the cover URL.
            PublicationsWebServices.sendItemCover(Utils.imageBase64EncodedString(bmp), new PublicationCoverWebServiceBlock() {
                @Override
                public void onSuccess(String token) {


                    Log.e("Upload_cover",""+token);


                    PublicationsWebServices.sendPublicationCover(publication.getGuidIssueId(), publication.getTitle().getId(), token, new PublicationCoverWebServiceBlock() {

                        @Override
                        public void onSuccess(String url) {

                            // The returned URL becomes the cover's local URL and is saved in the
                            // local cover table, so later screens and closeCoverEdit see the
                            // proposed cover.
                            PublicationCover cover = publication.getCover();
                            cover.setCoverLocalUrl(url);
                            publication.setCover(cover);
                            DatabaseManager.getDbManager().getDbHelper().getPublicationCoverDao().createOrUpdate(cover);

                            if(getActivity() != null)
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        publicationCoverView.loadPublicationCover(publication, ViewContentMode.ViewContentModeTopClipReverseAdjustToBundle, false);
                                        view_publication_cover_button_send.setVisibility(View.INVISIBLE);
                                        view_publication_cover_button_send.setEnabled(true);
                                        view_publication_cover_button_join.setVisibility(View.VISIBLE);
                                        view_publication_cover_preview_image.setVisibility(View.GONE);
                                        upload_cover_progressBar.setVisibility(View.INVISIBLE);
                                        Toast.makeText(getActivity(), getString(R.string.view_publication_cover_send_message_success), Toast.LENGTH_SHORT).show();
                                        // After a success the overlay closes; after either failure
                                        // the user stays in edit mode with the join button shown
                                        // again.
                                        closeCoverEdit();
                                    }
                                });

                        }

                        @Override
                        public void onFail(Exception ex) {

                            if(getActivity() == null)
                                return;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    view_publication_cover_button_send.setVisibility(View.INVISIBLE);
                                    view_publication_cover_button_send.setEnabled(true);
                                    view_publication_cover_button_join.setVisibility(View.VISIBLE);
                                    upload_cover_progressBar.setVisibility(View.INVISIBLE);
                                    Toast.makeText(getActivity(), getString(R.string.view_publication_cover_send_message_error), Toast.LENGTH_SHORT).show();

                                }
                            });



                        }
                    });

                }

                @Override
                public void onFail(Exception ex) {

                    if(getActivity() == null)
                        return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            view_publication_cover_button_send.setVisibility(View.INVISIBLE);
                            view_publication_cover_button_send.setEnabled(true);
                            view_publication_cover_button_join.setVisibility(View.VISIBLE);
                            upload_cover_progressBar.setVisibility(View.INVISIBLE);
                            Toast.makeText(getActivity(), getString(R.string.view_publication_cover_send_message_error), Toast.LENGTH_SHORT).show();

                        }
                    });

                }
            });


        }
    }

    public void clickGammeButton() {
        if(publication!= null && publication.getTitle()!=null)
        {
            // Logs the tap and opens the range screen for this issue with the flow type
            // "PublicationsFlowTypeNone".
            FlurryCatalog.logTouchPublicationButtonLineWithId(String.valueOf(publication.getPublicationId()), String.valueOf(publication.getTitle().getId()));

            Intent detailsIntent = PublicationDetailsFragment.newIntentForPublication(getActivity(), "PublicationsFlowTypeNone", publication.getTitle().getId(),
                    publication.getPublicationId(), false, PublicationDetailsLineProductsActivity.class);
            startActivity(detailsIntent);
        }

    }

    /**
     * Builds an intent for any publication activity, with the flow, title id, publication id and
     * add-favourite extras. Keys come from resources through ContextManager's context, so no
     * fragment instance is needed.
     */
    public static <T> Intent newIntentForPublication(Context context, String flowType, long titleId, long publicationId, boolean addToFavorites, Class<T> activity) {

        Intent intent = new Intent(context, activity);
        intent.putExtra(ContextManager.getInstance().getContext().getString(R.string.activity_publication_detail_base_flow), flowType);
        intent.putExtra(ContextManager.getInstance().getContext().getString(R.string.activity_publication_detail_base_title_id), titleId);
        intent.putExtra(ContextManager.getInstance().getContext().getString(R.string.activity_publication_detail_base_publication_id), publicationId);
        intent.putExtra(ContextManager.getInstance().getContext().getString(R.string.activity_publication_detail_base_add_favorite), addToFavorites);

        return intent;
    }

    /**
     * Set action when clicking the share button
     */

    public void clickShare() {

        // Logs the share and opens the system chooser with the publication's plain-text share
        // message. Nothing happens when the publication or its title is missing.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (publication != null && publication.getTitle()!=null) {

                    FlurryCatalog.logTouchPublicationButtonShareWithId(String.valueOf(publication.getPublicationId()), String.valueOf(publication.getTitle().getId()), "Partage Android");


                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    // With this flag, the activity opened from the chooser is cleared from the
                    // task when the task is reset.
                    sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, publication.getShareMessage());

                    startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.fragment_publication_detail_share)));


                }
            }
        });
        thread.start();

    }

    /**
     * Logs the share and opens the chooser with the offer's share message as the text and the
     * title name as the subject.
     */
    public void clickShareOffer(Offer offer) {



        int percentage = 0;

        if (mOffer != null)
        {
            percentage = (int)mOffer.getDiscountRatio();
        }

        if (publication!= null && publication.getTitle()!=null)
        {
            FlurryCatalog.logTouchPublicationButtonShareWithId
                    (String.valueOf(publication.getPublicationId()),
                            String.valueOf(publication.getTitle().getId()), "Partage Android");

            SimpleDateFormat sdfr = new SimpleDateFormat("dd MMMM ");

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

            sharingIntent.setType("text/plain");

            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, mOffer.getShareMessage());

            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, ""+ ((publication.getTitle() != null) ? publication.getTitle().getName() : ""));
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.fragment_publication_detail_share)));


        }

    }

    /**
     * Writes the cover as a JPEG at quality 100 into the external cache dir, named after the
     * title, and returns its file Uri. loadImageSync blocks the calling thread until the image is
     * loaded, and there is no Uri when the publication has no cover.
     */
    private Uri getCoverImage() {

        PublicationCover cover = publication.getCover();

        if (cover == null)
            return null;

        ImageSize mImageSize = new ImageSize(80, 50);
        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(CommonCode.geturlImageToDeviceByHost(getActivity(), cover.getCoverUrl()));

        File passCodeFile;
        GlideDrawable glideDrawable;
        passCodeFile = null;
        Uri uri = null;
        try {
            glideDrawable = Glide.with(getActivity()).
                    load("http://sampleurl.com/sample.gif").
                    diskCacheStrategy(DiskCacheStrategy.SOURCE).
                    into
                            (-1, -1).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        //We set the type of our share to png format
        share.setType("image/png");


        ContentValues values = new ContentValues();
        String imageFileName = publication.getTitle().getName();
        values.put(MediaStore.Images.Media.TITLE, imageFileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        passCodeFile = new File(getActivity().getExternalCacheDir(), imageFileName + ".jpg");
        uri = Uri.fromFile(passCodeFile);

        try {
            FileOutputStream ostream = new FileOutputStream(passCodeFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
            ostream.close();
        } catch (Exception e) {
            System.err.println(e.toString());
        }

        return uri;
    }


    /**
     * Same as the cover export, but for the offer image. It returns null when there is no image
     * URL, and also when writing the file fails, so callers get either a written file or null.
     */
    private Uri getImageOffer(Offer offer) {
        PublicationCover cover = publication.getCover();

        String url;
        url = offer.getImageUrl();

        if (url == null || url == "") {
            return null;
        }

        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(CommonCode.geturlImageToDevice(getActivity(), url));


        Intent share = new Intent(Intent.ACTION_SEND);
         share.setType("image/png");

        ContentValues values = new ContentValues();
        String imageFileName = publication.getTitle().getName();
        values.put(MediaStore.Images.Media.TITLE, imageFileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        File passCodeFile = new File(getActivity().getExternalCacheDir(), imageFileName + ".jpg");
        Uri uri = Uri.fromFile(passCodeFile);

        try {
            FileOutputStream ostream = new FileOutputStream(passCodeFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
            ostream.close();
        } catch (Exception e) {
            System.err.println(e.toString());
            return null;
        }


        return uri;
    }


    /**
     * Update the favourite button image
     *
     * @param isFavourite true if this publication is in favorites, false otherwise
     */
    private void updateFavoriteButtonImage(boolean isFavourite) {

        // Shows the heart and sets its full or empty image. For a favourite without an offer it
        // also requests bid information for non-free issues and counts the time in preferences.
        favoriteButtonImage.setVisibility(View.VISIBLE);

        if (isFavourite) {
            Drawable d;
            d = getResources().getDrawable(R.drawable.heart_full);
            favoriteButtonImage.setImageResource(R.drawable.heart_full);



            if(mOffer == null){
                // Bid information is only fetched for favourited, non-free issues without an
                // offer. This is the only path that makes the bid controls visible, through
                // bidInfo and then updateBidTextView.
                if(!publication.isFree())bidInfo(publication);

                // The counter is saved on each pass while it is below 3. Stored values 0, 1 and 2
                // each pass and become 1, 2 and 3, and from 3 on this block is skipped.
                if(numberShowBidUrl <3){

                    SharedPreferences sharedPreferences = getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    numberShowBidUrl++;

                    editor.putInt("numberShowbidUrl",numberShowBidUrl);
                    editor.commit();



                    if(bidUrl.equals("")) {
                    }

                }
            }

        } else {
            Drawable d;
            d = getResources().getDrawable(R.drawable.heart);
            favoriteButtonImage.setImageResource(R.drawable.heart);



        }

    }


    /**
     * Action when clicking the favorite button
     */
    private void onFavoriteButtonClick() {
        // Toggles on the locally known state. isFavourite only changes after the server call
        // succeeds, so a failed call leaves it as it was.
        if (isFavourite) {
            removeFromFavorite();
        } else {
            addToFavorite();
        }
    }

    /**
     * Action when clicking the add to the favorite button
     */
    private void addToFavorite() {
        // On success the local likes count goes up by one and is saved, and the heart refresh
        // fetches bid info. On failure only the progress indicator is removed.
        showProgress();

        BusinessUtils.addPublicationToFavorite(getActivity(), publication, new BusinessUtils.AddPublicationToFavoriteListener() {
            @Override
            public void onSuccess() {
                // The success callback can arrive after detachment; it then skips every view
                // update, including saving the count.
                if(getActivity() == null)
                    return;
                isFavourite = true;

                if(publication!= null)
                {
                    int likesCount = publication.getLikesCount() + 1;
                    publication.setLikesCount(likesCount);
                    DatabaseManager.getDbManager().getDbHelper().getPublicationDao().createOrUpdate(publication);

                    likesCountTextView.setText(""+likesCount);
                }
                updateFavoriteButtonImage(true) ;
                hideProgress();
            }

            @Override
            public void onFail(Exception ex) {
                hideProgress();
            }
        });
    }

    /**
     * Action when clicking the remove from the favorite button
     */
    private void removeFromFavorite() {
        // Mirror of addToFavorite: the likes count goes down by one, the heart empties, and the
        // bid controls are hidden, since bids need a favourite.
        showProgress();
        BusinessUtils.removePublicationFromFavorite(getActivity(), publication, new BusinessUtils.RemovePublicationFromFavoriteListener() {
            @Override
            public void onSuccess() {
                if(getActivity() == null)
                    return;

                isFavourite = false;

                if(publication!= null)
                {
                    int likesCount = publication.getLikesCount() - 1;
                    publication.setLikesCount(likesCount);
                    DatabaseManager.getDbManager().getDbHelper().getPublicationDao().createOrUpdate(publication);
                    likesCountTextView.setText(""+likesCount);
                }
                updateFavoriteButtonImage(false);
                hideProgress();
                bidNumberUserTextView.setVisibility(View.INVISIBLE);
                bidButtonTextView.setVisibility(View.INVISIBLE);



            }

            @Override
            public void onFail(Exception ex) {
                hideProgress();
            }
        });
    }


    /**
     * Turns plain summary segments into a bulleted block. The text is split on the literal "|ZS|"
     * (the pipes are escaped in the regex), and each segment not starting with "=" becomes " •
     * segment;" followed by a line break, except the last. Bracketed words are then unbracketed,
     * lower-cased after their first letter, and underlined.
     */
    private Spannable formatText(String text){

        List<Couple> couples = new ArrayList<>();
        StringBuilder finalstring = new StringBuilder();
        String[] splittedText = text.split("\\|ZS\\|");

        int i = 0;
        for ( i = 0; i<splittedText.length ; i++)
        {
            if(!splittedText[i].startsWith("="))
            {
                finalstring.append(" •   ");
                finalstring.append(splittedText[i]+";");

                // split drops trailing empty strings, so the "|ZS|" that formatLibSouTheme adds
                // after every segment yields no extra element, and the last real segment gets no
                // separator here. The block then ends with one separator.
                if (i < (text.split("\\|ZS\\|").length -1) ) {

                    finalstring.append(System.getProperty("line.separator"));
                }
            }

        }
        finalstring.append(System.getProperty("line.separator"));


        StringBuilder string = new StringBuilder(finalstring);

        // bracketed parts are lowercased (except their first letter), unbracketed and underlined
        while (true)
        {


            // Each pass handles the first '[' and the first ']'. A '[' with no ']' is simply
            // deleted, and the loop ends when no '[' is left.
            int countS1 = string.toString().indexOf('[');

            if (countS1 == -1)
            {
                break;
            }
            else {
                int countS2 = string.toString().indexOf(']');
                if(countS2!=-1) {
                    couples.add(new Couple(countS1, countS2));

                    // Lower-casing starts one character after the first letter inside the
                    // brackets. For example, "[MÉTÉO]" becomes "[Météo]" and then "Météo" after
                    // both brackets are deleted.
                    string = toLowerCase(countS1+2, countS2, string);


                    string.deleteCharAt(countS1);

                    // Deleting '[' first moves ']' one place left, hence the -1.
                    string.deleteCharAt(countS2 -1);
                }else{

                    string.deleteCharAt(countS1);

                }
            }

        }

        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

        Spannable spannableName = new SpannableString(string.toString());


        for (Couple couple:couples){

            UnderlineSpan underlineSpan = new UnderlineSpan();
            // The underline range comes from the bracket positions recorded before deletion.
            spannableName.setSpan(underlineSpan, couple.getBeginIndex(), couple.getEndIndex(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        return spannableName;
    }

    /**
     * Lower-cases the characters in [start, finish) in place and returns the same builder.
     */
    private StringBuilder toLowerCase(int start, int finish, StringBuilder stringBuilder){
        for (int i = start; i < finish; i++){
            stringBuilder.setCharAt(i, Character.toLowerCase(stringBuilder.charAt(i)));
        }

        return stringBuilder;
    }
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

        TypeDetail type = this.currentDisplayedType;

        // Unknown ids keep the current panel; either way the display is refreshed.
        switch (checkedId) {
            case R.id.fragment_detail_layout_radioGroup_offre:{
                type = TypeDetail.TypeOffre;
                break;
            }
            case R.id.fragment_detail_layout_radioGroup_content:{
                type = TypeDetail.TypeContent;
                break;
            }
            default:
                break;
        }
        this.currentDisplayedType = type;
        refreshDisplay();

    }

    public void refreshDisplay()
    {
        // Shows exactly one of the content and offer panels. The segment switch itself is visible
        // only when an offer exists, so without one the user stays on whatever panel is set.
        switch (currentDisplayedType){
            case TypeOffre:{
                segmentDetailLayout.setVisibility(View.GONE);
                segmentDetailOffreExclussive.setVisibility(View.VISIBLE);
                break;
            }
            case TypeContent:{
                segmentDetailLayout.setVisibility(View.VISIBLE);
                segmentDetailOffreExclussive.setVisibility(View.GONE);
                break;
            }
            default:
                break;
        }

        if(mOffer == null)
        {
            radioGroup.setVisibility(View.GONE);
        }
        else {
            radioGroup.setVisibility(View.VISIBLE);
        }

    }


    public void clickMoreInfo() {

        if (publication!= null && publication.getTitle()!=null) {

            // Logs the tap. Below API 11, it first fetches the more-info URL through
            // WebServiceInfoTask to decide between playing a video and opening the info screen;
            // newer devices open the info screen directly.
            FlurryCatalog.logTouchPublicationButtonMoreInfoWithId(String.valueOf(publication.getPublicationId()), String.valueOf(publication.getTitle().getId()));

            // API ≤ 10
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                showProgress();
                new WebServiceInfoTask(new WebServiceInfoBlock() {
                    @Override
                    public void onSuccess(WebServiceResultInfoItem result) {
                        hideProgress();

                        if (result.isValidVideo()) {
                            openSpecificMoreInfoVideo();
                        } else {
                            openMoreInfo();
                        }
                    }

                    @Override
                    public void onFail(Exception ex) {
                        hideProgress();
                        Log.d("WebServiceInfoTask", ex.getLocalizedMessage());
                        DisplayHelper.displayConnexionProblemError(getActivity());
                    }
                }).execute(publication.getMoreInfo());
            }

            else {
                openMoreInfo();
            }

        }
    }

    private void openMoreInfo() {
        // The flow type is empty here, and the add-favourite flag is false.
        Intent moreInfoIntent = newIntentForPublication(getActivity(), "", publication.getTitle().getId(), publication.getPublicationId(), false, PublicationDetailsMoreInfoActivity.class);
        startActivity(moreInfoIntent);
    }

    private void openSpecificMoreInfoVideo() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The more-info URL is opened as mp4 video by whichever app handles that type.
        intent.setDataAndType(Uri.parse(publication.getMoreInfo()), "video/mp4");
        startActivity(intent);

    }

    private void formatLibSouTheme(String desc) {

        // Builds the summary rows from the description, in order. Segments are separated by
        // "|ZS|". Plain segments are grouped into one formatted text row, and segments starting
        // with =link, =image, =video, =webview or =OP add their own rows. Any text gathered so far
        // is written out before each of those rows, so the original order is kept.
        String titleStr = " Sommaire";
        Spannable spannable = new SpannableString(titleStr);
        spannable.setSpan(new StyleSpan(Typeface.BOLD),0,9, 0);

        Log.e("description : ",""+desc);

        // The bold heading is added only for a non-empty description; span 0 to 9 covers the whole
        // nine-character heading.
        if(desc.length()>0){
            addTextViewLabelToLibSousThemesView(spannable);

        }


        String[] splittedDesc = desc.split("\\|ZS\\|");
        String newDesc = "";

        for (String str:splittedDesc)
        {

            // Plain segments get the separator back so formatText can split them again; a segment
            // starting with "=" but matching none of the directives below adds nothing.
            if (!str.startsWith("="))
            {   newDesc += str + "|ZS|";


            }
            if(str.startsWith("=link")){
                if(newDesc != ""){
                    addTextViewLabelToLibSousThemesView(formatText(newDesc));
                    newDesc = "";
                }


                // The link directive drops its name and every parenthesis, then splits on a double
                // quote followed by a comma. Exactly two parts are needed: the label and the
                // target, with every space removed from the target.
                String str2 = str.replaceAll("=link","");
                str2 = str2.replaceAll("\\(","");
                str2 = str2.replaceAll("\\)","");
                String[] splitted = str2.split("\",");

                if(splitted.length == 2){
                    addLinkLabelToLibSousThemesView(splitted[0],splitted[1].replaceAll(" ",""));
                }


            }
            else if(str.startsWith("=image"))
            {

                if(newDesc != ""){
                    addTextViewLabelToLibSousThemesView(formatText(newDesc));
                    newDesc = "";
                }

                // Image, video and web view directives drop their name, every parenthesis and
                // every space. What remains must contain no comma to be used as the URL.
                String str2 = str.replaceAll("=image","");
                str2 = str2.replaceAll("\\(","");
                str2 = str2.replaceAll("\\)","");
                str2 = str2. replaceAll(" ","");

                String[] splitted = str2.split(",");
                if(splitted.length == 1 ){

                    addImageLabelToLibSousThemesView(splitted[0], null);
                }



            }
            else if(str.startsWith("=video"))
            {

                if(newDesc != ""){
                    addTextViewLabelToLibSousThemesView(formatText(newDesc));
                    newDesc = "";
                }

                String str2 = str.replaceAll("=video","");
                str2 = str2.replaceAll("\\(","");
                str2 = str2.replaceAll("\\)","");
                str2 = str2. replaceAll(" ","");
                String[] splitted = str2.split(",");
                if(splitted.length == 1 ){

                    addVideoLabelToLibSousThemesView(splitted[0]);
                }

            }

            else if(str.startsWith("=webview"))
            {
                if(newDesc != ""){
                    addTextViewLabelToLibSousThemesView(formatText(newDesc));
                    newDesc = "";
                }

                String str2 = str.replaceAll("=webview","");
                str2 = str2.replaceAll("\\(","");
                str2 = str2.replaceAll("\\)","");
                str2 = str2. replaceAll(" ","");
                String[] splitted = str2.split(",");
                if(splitted.length ==1 ){

                    addWebView(splitted[0]);
                }

            }
            else if(str.startsWith("=OP"))
            {


                if(newDesc != ""){
                    addTextViewLabelToLibSousThemesView(formatText(newDesc));
                    newDesc = "";
                }

                JSONObject jsonObject = null;

                // For =OP, the pattern captures the text between the first '(' and the first ')'
                // after it, trimmed. That text must parse as a JSON object, or the segment is
                // skipped.
                Pattern pattern = Pattern.compile(".*?\\(\\s*(.+?)\\s*\\)");

                Matcher matcher = pattern.matcher(str);

                if( matcher.find()){

                    try {
                        jsonObject = new JSONObject(matcher.group(1));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        continue;
                    }

                    String imageUrl = null;
                    String tapUrl = null;

                    try {
                        imageUrl = jsonObject.getString("imageUrl");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        tapUrl = jsonObject.getString("tapWebUrl");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // The JSON needs "imageUrl" to add anything. Without "tapWebUrl", tapping the
                    // image opens the zoom screen instead of a URL, and the display event is sent
                    // here for each image added.
                    if(imageUrl != null){

                        addImageLabelToLibSousThemesView(imageUrl, tapUrl);
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Campaign/Press Offer")
                                .setLabel(""+ imageUrl)
                                .setAction("Display").build());
                    }
                }
            }

        }


        // Writes out the plain text still gathered after the last directive.
        if(newDesc != ""){
            addTextViewLabelToLibSousThemesView(formatText(newDesc));
            newDesc = "";
        }
    }


    /**
     * Adds an underlined, tinted link row. A URL containing the "zeensm2s:" prefix is handled
     * in-app by CommonCode.redirectToURL, but only under MainActivity; any other non-null URL
     * opens through ACTION_VIEW. The analytics event is sent as soon as the row is added.
     */
    private void addLinkLabelToLibSousThemesView(String text, String url) {

        TextView view = new TextView(getActivity());
        view.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        view.setText(text.trim());
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        int tintColor = sharedPreferences.getInt("tintColorValue",getResources().getColor(R.color.ab_background_color_pelrilin));

        view.setTextColor(tintColor);
        view.setPadding(20, 20, 20, 20);
        FontHelper.applyFont(view, FontHelper.ZeensTypeFont.REGULAR, 17f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 40, 0, 0);

        view.setLayoutParams(layoutParams);

        if(url != null && url.contains("zeensm2s:")){
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (getContext() instanceof MainActivity) CommonCode.redirectToURL(url,((MainActivity)getContext()));
                }
            });
        }else if(url != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
        }

        codeBarlinearLayout.addView(view);

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Campaign/TxStyle/XL Link")
                .setLabel(""+ url)
                .setAction("Touch").build());
    }

    /**
     * Adds a text row at 13 sp with 1.2 line spacing and 20 px left and 30 px top margins.
     */
    private void addTextViewLabelToLibSousThemesView(Spannable text) {
        TextView view;
        view = new TextView(getActivity());
        view.setText(text);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 30, 0, 0);

        view.setLineSpacing(0,1.2f);

        view.setLayoutParams(layoutParams);

        view.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
        FontHelper.applyFont(view, FontHelper.ZeensTypeFont.REGULAR);
        codeBarlinearLayout.addView(view);
    }

    /**
     * Adds a full-width image row. FIT_XY is set after CENTER_CROP and replaces it, and
     * adjustViewBounds lets the height follow the image's aspect ratio. A tap opens mUrl when one
     * is given, or the zoom screen with this image otherwise.
     */
    private void addImageLabelToLibSousThemesView(String url ,String mUrl) {
        ImageView view;
        view = new ImageView(getActivity());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);

        layoutParams.setMargins(0, 40, 0, 0);
        view.setScaleType(ImageView.ScaleType.FIT_XY);


        view.setLayoutParams(layoutParams);
        view.setAdjustViewBounds(true);

        ImageLoader.getInstance().displayImage(url,view);

        if(mUrl != null){
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(mUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);

                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Campaign/TxStyle/XL Image")
                            .setLabel(""+ url)
                            .setAction("Touch").build());
                }
            });
        }else{

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent parIntent = new Intent(getActivity(), PublicationDetailsZoomCoverActivity.class);
                    parIntent.putExtra(getString(R.string.activity_publication_detail_base_title_id), publication.getTitle().getId());
                    parIntent.putExtra(getString(R.string.activity_publication_detail_base_publication_id), publication.getPublicationId());
                    parIntent.putExtra(getString(R.string.activity_publication_detail_url_image), url);
                    startActivity(parIntent);

                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Issue details/Cover")
                            .setLabel(""+publication.getTitle().getIdString()+"/"+publication.getPublicationId()+"/"+publication.getTitle().getName())
                            .setAction("Touch").build());



                }
            });
        }


        // The display event here is only for images without a tap URL; formatLibSouTheme sends the
        // event for =OP images itself.
        if(url !=null && mUrl == null && url.length()>0){
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Campaign/TxStyle/XL Image")
                    .setLabel(""+ url)
                    .setAction("Display").build());
        }

        codeBarlinearLayout.addView(view);

    }

    private void addVideoLabelToLibSousThemesView(String url) {

        if(url!=null && url.length()>0){
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Campaign/TxStyle/XL Video")
                    .setLabel(""+ url)
                    .setAction("Display").build());
        }

        // The iframe is the screen width in dp with a 16:9 height using integer division. For
        // example, 360 dp wide gives 360*9/16 = 202.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int w = (int) (metrics.widthPixels/metrics.density);
        int h = w*9/16;

        String videoHtml = "<html><body style=\"border: 0; padding: 0; margin: 0\"> "
                + "<iframe width='" + w + "' height='" + h + "'  src='"
                + url + "' frameborder='0' allowfullscreen></iframe></body></html>";

        WebView view;
        view = new WebView(getActivity());
        // Returning false lets the WebView load navigations itself. Each page start sends a touch
        // event for the video.
        view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String pageUrl) {
                return false;
            }

            @Override
            public void onPageStarted(WebView webView, String pageUrl, Bitmap favicon) {

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Campaign/TxStyle/XL Video")
                        .setLabel(""+ url)
                        .setAction("Touch").build());


                super.onPageStarted(webView, pageUrl, favicon);
            }
        });
        WebSettings webSettings = view.getSettings();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 40, 0, 0);

        view.setLayoutParams(layoutParams);

        webSettings.setJavaScriptEnabled(true);
        view.loadData(videoHtml,"text/html", "utf-8");
        codeBarlinearLayout.addView(view);


    }

    /**
     * Adds a web view for the URL with the session query parameters appended, with 10 dp side
     * margins and 40 px top and bottom margins.
     */
    private void addWebView(String url) {

        WebView view;
        view = new WebView(getActivity());
        WebSettings webSettings = view.getSettings();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins((int)(10 * getResources().getDisplayMetrics().density), 40, (int)(10 * getResources().getDisplayMetrics().density), 40);

        view.setLayoutParams(layoutParams);

        webSettings.setJavaScriptEnabled(true);
        view.getSettings().setJavaScriptEnabled(true);
        view.loadUrl(getParamsWebView(url));
        codeBarlinearLayout.addView(view);


    }

    private void addCODIFLabelToLibSousThemesView(Publication publication) {


        // The title id is zero-padded to seven digits and its last two digits are dropped. For
        // example, 1234567 gives "CODIF 12345" and 42 gives "0000042", so "CODIF 00000". The issue
        // number is appended after " - " when present.
        String result = getNombreFormatter(publication.getTitle().getId());

        String CODIF = "CODIF " + result.substring(0, result.length() - 2 );

        if (publication.getIssueNumber() != null && publication.getIssueNumber().length() > 0){
            CODIF += " - " + publication.getIssueNumber();

        }
        codifText.setText(CODIF);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 40, 0, 60);

        FontHelper.applyFont(codifText, FontHelper.ZeensTypeFont.REGULAR, 14f);

    }

    private void addWebViewLabelToLibSousThemesView() {

        WebView webView = new WebView(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(0, 40, 0, 0);

        webView.setLayoutParams(layoutParams);

        webView.setWebViewClient
                (new WebViewClient());
        webView.loadUrl("http://www.google.com");
        webView.setPadding(20, 20, 20, 20);

        codeBarlinearLayout.addView(webView);

    }

    /**
     * Adds the availability sentence from getAvailability as a light grey band. Because it is
     * added after the summary rows, it comes last in the container.
     */
    private void addAvailabilityLabelToLibSousThemesView(Publication publication) {
        TextView availabilityPublicationLine = new TextView(getActivity());
        String availbaility = getAvailability(publication);
        availabilityPublicationLine.setText(availbaility);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 40, 0, 0);

        availabilityPublicationLine.setLayoutParams(layoutParams);
        availabilityPublicationLine.setBackgroundColor(Color.LTGRAY);
        availabilityPublicationLine.setTextSize(14);
        availabilityPublicationLine.setPadding(40, 20, 40, 20);
        FontHelper.applyFont(availabilityPublicationLine, FontHelper.ZeensTypeFont.REGULAR, 15f);

        codeBarlinearLayout.addView(availabilityPublicationLine);
    }

    /**
     * Builds the availability sentence from the release and return dates; either date being null
     * gives an empty string. Non-free issues get a frequency word first, and then one of four
     * cases applies: already withdrawn, daily issue, release due within the next day, or a
     * sentence on how long it has been on sale and when it will be withdrawn.
     */
    private String getAvailability(Publication publication) {
        String availbaility = "";
        Date releaseDate = publication.getReleaseDate();
        Date returnDate = publication.getReturnDate();
        Date now = new Date();
        SimpleDateFormat sdfr = new SimpleDateFormat("dd MMMM yyyy");

        SimpleDateFormat sdfrNoYear = new SimpleDateFormat("dd MMMM ");


        if (releaseDate != null && returnDate != null) {

            String frequency = "";

            long duration = returnDate.getTime() - releaseDate.getTime();

            // True only when the release date lies between now and 24 hours ahead (86,400,000 ms).
            boolean isPublicationParue  = releaseDate.getTime() - now.getTime() > 0 && (releaseDate.getTime() - now.getTime()) < 86400000 ;

            // milliseconds left before the publication is withdrawn from sale
            long durationEndPublication = publication.getReturnDate().getTime() - now.getTime();

            // days since release and days until withdrawal
            long paru = -(releaseDate.getTime() - now.getTime())/86400000;
            // Both day counts use integer division, so they are truncated toward zero.
            long fini = (returnDate.getTime() - now.getTime())/86400000;

            // whole months (of 30 days) and remaining days
            long moisParutionDateFixe = paru/30;
            // For example, 65 days on sale gives 2 whole 30-day months with 5 days over.
            long moisParutionDateChangement = paru%30;
            long moisFinDateFixe = fini/30;
            long moisFinDateChangement = fini%30;

            // For example, a 7-day span between release and return gives 7.
            int diffInDays = (int) (duration / (1000 * 60 * 60 * 24));


            if (!publication.isFree()){
                // The frequency comes from the span: one day or less, then under 10, 20, 32, 70,
                // 100, 132, 200, 380, 750, 1100 and 1500 days. For example, 7 days falls in the
                // weekly band and 30 days in the monthly band, and spans of 1500 days or more get
                // no word.
                if (duration <= (86400000))
                    frequency = "Quotidien. ";

                else if(diffInDays <10)
                    frequency = "Hebdomadaire. ";

                else if(diffInDays <20)
                    frequency = "Bimensuel. ";

                else if(diffInDays <32)
                    frequency = "Mensuel. ";

                else if(diffInDays <70)
                    frequency = "Bimestriel. ";

                else if(diffInDays <100)
                    frequency = "Trimestriel. ";

                else if(diffInDays <132)
                    frequency = "Quadrimestriel.";

                else if(diffInDays <200)
                    frequency = "Semestriel. ";

                else if(diffInDays <380)
                    frequency = "Annuel. ";

                else if(diffInDays <750)
                    frequency = "Biennal. ";

                else if(diffInDays <1100)
                    frequency = "Triennal. ";

                else if(diffInDays <1500)
                    frequency = "Quadriennal. ";


            }


            // The issue is already withdrawn. For example, a return date 3.5 days ago truncates to
            // 3, giving a count of 3 days; values of 1 or less are worded as a single day.
            if(durationEndPublication < 0){
                availbaility =  frequency +   "Paru le " + sdfr.format(releaseDate) + ". Ce numéro n\u2019est plus distribué en magasin depuis "+(-durationEndPublication/86400000L > 1? (-durationEndPublication/86400000L)+"\u00a0jours.":"un\u00a0jour.");

            }
            else{
                // Daily issues, whose span is one day or less, only state their release date.
                if (duration <= (86400000) ) {

                    availbaility =  frequency +   "Paru le " + sdfr.format(releaseDate);

                }
                else if(isPublicationParue){
                    availbaility =  frequency +   "Nouveau numéro mis en vente aujourd\u2019hui.";

                }

                else{
                    // With less than a day before withdrawal, the sentence warns that the issue
                    // leaves shops tomorrow and then says how long it has been on sale. That uses
                    // yesterday for 1, days up to 21, and then month wording based on the 30-day
                    // remainder.
                    if(durationEndPublication < 86400000) {
                        if (duration <= (86400000))
                            availbaility =  frequency +  "Attention, ne sera plus disponible demain en magasin\u00a0!";
                        else
                            availbaility =  frequency +   "Attention, ne sera plus disponible demain en magasin\u00a0! Il est en vente depuis "
                                    +(paru == 1?"hier"
                                    :(paru<=21?paru+"\u00a0jours."
                                    :(moisParutionDateChangement <= 3?(moisParutionDateFixe>1? moisParutionDateFixe+" mois.)":"un mois.)")
                                    :(moisParutionDateChangement <= 15?"plus "+(moisParutionDateFixe>1?"de "+moisParutionDateFixe+" mois.)":"d'un mois.)")
                                    :"presque "+((moisParutionDateFixe+1) > 1?(moisParutionDateFixe+1)+" mois)":"un mois)")))));


                    }
                    else{

                        // The sale-age wording depends on the day count. 0 means today and 1
                        // yesterday; up to 21 the date is shown with the day count. Beyond that
                        // the 30-day remainder decides: up to 3 gives N months, up to 15 more than
                        // N months, and otherwise almost N+1 months. For example, 50 days is 1
                        // month with 20 over, so it reads as almost 2 months.
                        if(paru == 0 )
                            availbaility =  frequency +   "Paru aujourd'hui";
                        else if( paru == 1)
                            availbaility =  frequency +   "Paru hier";
                        else if( paru <=21)
                            availbaility =  frequency +   "Paru le " + sdfr.format(releaseDate) + " (depuis "+paru+"\u00a0jours)";
                        else
                            availbaility =  frequency +   "Paru le " + sdfr.format(releaseDate) + ((moisParutionDateChangement <= 3)?" (depuis "+(moisParutionDateFixe>1? moisParutionDateFixe+" mois)":"un mois)"):((moisParutionDateChangement <= 15)?" (depuis plus "+(moisParutionDateFixe>1? "de "+moisParutionDateFixe+" mois)":"d'un mois)"):" (depuis\u00a0presque "+((moisParutionDateFixe+1) > 1? (moisParutionDateFixe+1)+" mois)":"un mois)")));


                        // The withdrawal part uses the same bands on the days left. 1 means
                        // tomorrow; up to 21 the date is shown with the day count; then comes the
                        // 30-day month wording.
                        if(fini == 1)
                            availbaility +=  ". Sera retiré de la vente demain.";
                        else if( fini <=21)
                            availbaility +=  ". Sera retiré de la vente le "+sdfrNoYear.format(returnDate)+" (dans "+ fini+"\u00a0jours).";
                        else
                            availbaility +=  (moisFinDateChangement <= 3)?". Sera retiré de la vente le "+sdfrNoYear.format(returnDate)+" (dans "+(moisFinDateFixe>1? moisFinDateFixe+"\u00a0mois).":"un\u00a0mois).")
                                    :((moisFinDateChangement <= 15)?". Sera retiré de la vente le "+sdfrNoYear.format(returnDate)+" (dans\u00a0plus "+(moisFinDateFixe>1? "de "+moisFinDateFixe+"\u00a0mois).":"d'un\u00a0mois).")
                                    :". Sera retiré de la vente le "+sdfrNoYear.format(returnDate)+" (dans\u00a0presque "+((moisFinDateFixe+1)> 1? (moisFinDateFixe+1)+"\u00a0mois).":"un\u00a0mois)."));



                    }

                }
            }


        }
        return availbaility;
    }

    private void addOffreExclussive() {

        // Loads the offer image only when its URL is longer than 3 characters.
        if(mOffer != null && mOffer.getImageUrl() != null && mOffer.getImageUrl() != "" && mOffer.getImageUrl().length() > 3){
            ImageLoader.getInstance().displayImage(CommonCode.geturlImageToDevice(getActivity(), mOffer.getImageUrl()),offreExclussiveImage);
        }

    }
    private void addBarcodePublication() {

        // Draws the press barcode only without an offer, using the same sizing as the offer
        // barcode: the smaller screen side in dp, capped at widthBarCode, with a quarter of that
        // as height.
        if (mOffer == null){
            LinearLayout.LayoutParams layoutParams_imageView_code = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams_imageView_code.setMargins(0, 0, 0, 0);

            int valueWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            int valueHeight = getContext().getResources().getDisplayMetrics().heightPixels;

            int width = (int)(valueWidth/getContext().getResources().getDisplayMetrics().density);
            int height = (int) (valueHeight/getContext().getResources().getDisplayMetrics().density) ;

            int imgaeSize = width;

            if(valueWidth>valueHeight)
            {
                imgaeSize = height;

            }

            int maxBarCodeWidth = getResources().getInteger(R.integer.widthBarCode);

            if(imgaeSize >maxBarCodeWidth)
                imgaeSize = maxBarCodeWidth;

            CodeBarUtils codeBarUtils = new CodeBarUtils(getContext());
            int imgaeHeight = imgaeSize/4 ;
            Bitmap bitmap = codeBarUtils.stripPublicationPressBarcode(publication,imgaeSize,imgaeHeight);
            codeBarimageView.setImageBitmap(bitmap);
            codeBarimageView.setLayoutParams(layoutParams_imageView_code);
            // A tap opens the full-screen barcode for this title and issue. The offer flag is
            // false in practice, since mOffer is only assigned in onCreate and this code only runs
            // when it is null.
            codeBarimageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getActivity(), BarCodeActivity.class);
                    intent.putExtra(getString(R.string.activity_bar_code_type_Offer),mOffer != null?true:false);
                    intent.putExtra(getString(R.string.fragment_publications_titleId), publication.getTitle().getId());
                    intent.putExtra(getString(R.string.fragment_publications_publicationId), publication.getPublicationId());


                    startActivity(intent);

                }
            });
        }

    }


    /**
     * Formats a number with at least seven digits, zero-padded, and no grouping; for example, 42
     * gives "0000042".
     */
    public static String getNombreFormatter(Object st) {
        DecimalFormat formatter = new DecimalFormat("0000000");

        DecimalFormatSymbols otherSymbols = formatter.getDecimalFormatSymbols();

        otherSymbols.setGroupingSeparator(' ');
        otherSymbols.setDecimalSeparator('.');
        formatter.setDecimalFormatSymbols(otherSymbols);
        return formatter.format(st);
    }
    /**
     * Formats a number with up to two decimals and '.' as separator, rounding half-even. For
     * example, 1.256 gives "1.26" and 3.0 gives "3". It is used for store distances in km.
     */
    public static String getNombreFormatterVirgul(Object st) {
        DecimalFormat formatter = new DecimalFormat("###.##");

        DecimalFormatSymbols otherSymbols = formatter.getDecimalFormatSymbols();

        otherSymbols.setGroupingSeparator(' ');
        otherSymbols.setDecimalSeparator('.');
        formatter.setDecimalFormatSymbols(otherSymbols);
        return formatter.format(st);
    }
    /**
     * Encodes the message as CODE_128 at the given width and 100 px height, then copies the matrix
     * pixel by pixel into an RGB_565 bitmap. The result is kept in mBitmap and shown when mBitmap
     * is non-null.
     */
    public void generateBarCode(String message, ImageView imageView, int barCodeWidth) {

        Writer code128Writer = new Code128Writer();

        try {
            BitMatrix bitMatrix = code128Writer.encode(message, BarcodeFormat.CODE_128, barCodeWidth, 100);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    mBitmap.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }

        } catch (WriterException e) {
            e.printStackTrace();
        }
        if (mBitmap != null) {
            imageView.setImageBitmap(mBitmap);
        }
    }

    /**
     * The offer's own condition message wins. Otherwise the text is built from the start and end
     * dates ("dd MMMM"), and equal formatted dates give the today-only text.
     */
    private void addAvailabilityOffreExclussive(Offer offer) {

        String text = "";
        if (offer.getConditionMessage() !=null && offer.getConditionMessage().length() > 0)
        {
            text = offer.getConditionMessage();
        }
        else {
            SimpleDateFormat sdfr = new SimpleDateFormat("dd MMMM ");
            text = "Offre valable du "+sdfr.format(offer.getStartDate())+
                    " au "+ sdfr.format(offer.getEndDate())+
                    ", dans les points de vente participant à l'opération, et dans la limite des stocks disponibles";
            if(sdfr.format(offer.getEndDate()).equals(sdfr.format(offer.getStartDate()))) {
                text = "Offre valable aujourd\u2019hui uniquement.";
            }
        }

        labelValidite.setBackgroundColor(Color.LTGRAY);
        labelValidite.setTextSize(14);
        labelValidite.setPadding(40, 20, 40, 20);

        labelValidite.setText(text);
        // Turns web addresses inside the condition text into tappable links.
        Linkify.addLinks(labelValidite,Linkify.WEB_URLS);

        FontHelper.applyFont(labelValidite, FontHelper.ZeensTypeFont.REGULAR, 15f);

        TextView availabilityPublicationLine = new TextView(getActivity());
        String availbaility = getAvailability(publication);
        availabilityPublicationLine.setText(availbaility);

    }
    /**
     * Describes the first store in mStores. The type is title-cased, the address lower-cased, and
     * the distance formatted in km; the type is bold and tinted and the distance bold. For
     * example, a type of "TABAC PRESSE" becomes "Tabac Presse".
     */
    private void setMarchandProche() {
        if (mStores == null || mStores.size() <= 0){
            return;
        }

        StoreServerItem storeServerItem = mStores.get(0);
        String type = capEachWord(storeServerItem.getType().toLowerCase());

        String address1 = ", " + storeServerItem.getAddress1().toLowerCase();

        String distance = " à " + getNombreFormatterVirgul(storeServerItem.getDistance()) + " km";
        String text = "Scanner ce code à la caisse de " + type + address1 + distance + " d'ici :";

        Spannable spannable = new SpannableString(text);

        spannable.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf(type), text.indexOf(type) + type.length(), spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf(distance), text.indexOf(distance) + distance.length(), spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SharedPreferences sharedPreferences = getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        int tintColor = sharedPreferences.getInt("tintColorValue",getResources().getColor(R.color.ab_background_color_pelrilin));
        spannable.setSpan(new ForegroundColorSpan(tintColor), text.indexOf(type), text.indexOf(type) + type.length(), spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        if (labelMarchandProche != null) {
            labelMarchandProche.setText(spannable);
        }

    }

    /**
     * Hands the stores, and the publication when there is an offer, to StoresOffresFragment
     * through SessionObject before pushing it.
     */
    private void onMarchantAutreClick(List<StoreServerItem> storeServerItemList) {
        SessionObject.getInstance().setmStores(storeServerItemList);

        if(mOffer != null)
            SessionObject.getInstance().setmPublication(publication);

        StoresOffresFragment mStoresOffresMap = StoresOffresFragment.getInstance();

        pushFragmentInCurrentTab(mStoresOffresMap);
    }


    /**
     * Searches stores carrying the offer around the current location; it needs a connection and
     * enabled geolocation. Results and failures are applied on the UI thread and hide the spinner,
     * and found stores update the nearby-merchant label.
     */
    public void GetOfferDetails(Offer offer) {



        if (WebServiceTask.isInternetAvailableWithMessage(getActivity(),getActivity()) && GeolocationService.isGeolocationEnabled(getActivity())) {

            if (mProgressBar != null)
                mProgressBar.setVisibility(View.VISIBLE);
            FlurryStores.logTouchButtonLocateMe();

            StoreService.getDetailOfferForCurrentLocation(offer.getOfferId(), getActivity(), new OnSearchStoresByLocationListener() {
                @Override
                public void onFoundStores(final List<StoreServerItem> stores) {

                    // The callbacks may arrive after detachment; then nothing is updated.
                    if(getActivity() == null)
                        return;

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mStores = stores;
                            setMarchandProche();
                            mProgressBar.setVisibility(View.GONE);
                        }
                    });

                }

                @Override
                public void onFailedGeolocation() {
                    if(getActivity() == null)
                        return;

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onFailedSearch() {

                    if(getActivity() == null)
                        return;

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.setVisibility(View.GONE);

                        }
                    });

                }
            });
        } else {
            isHidden();
        }
    }


    /**
     * Upper-cases the first letter of each word split on single spaces and joins the words with
     * one space. The words must be non-empty: an empty source, a leading space or two spaces in a
     * row make charAt(0) throw.
     */
    public static String capEachWord(String source){
        String[] split = source.split(" ");
        String result="";
        for(String str : split){
            result+=Character.toUpperCase(str.charAt(0))+str.substring(1)+" ";
        }
        return result.trim();
    }

    private void loadGammesProducts(){

        // Loads other titles of the same range using the title id. The server items are stored
        // locally and turned into publications asynchronously; the section is hidden when none
        // come back or the request fails.
        PublicationsWebServices.getLineFromBrandId(publication.getTitle().getId(), new GetPublicationsWebServiceBlock() {
            @Override
            public void onSuccess(JSONArray array) {

                PublicationsService publicationsService = new PublicationsService();
                publicationsService.createOrUpdatePublicationsFromServerItems(array, PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeNone, new AsyncTaskBase.AsyncResponse() {
                            @Override
                            public void processFinish(Object output) {

                                final List publications = (List)output;
                                if(getActivity() == null)
                                    return;

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        gamme_progressBar.setVisibility(View.GONE);
                                        if(publications.size()==0) {
                                            PublicationsGammeTextView.setVisibility(View.GONE);
                                            mRecyclerViewGamme.setVisibility(View.GONE);
                                            gammeContainer.setVisibility(View.GONE);
                                        }
                                        PublicationsGammeAdapter.reloadWithPublications(publications, true);
                                        showAllGammeButton.setVisibility(View.VISIBLE);
                                        // Recolours after the section's spinner is hidden, because
                                        // recolorSections only counts sections whose spinner is
                                        // gone.
                                        recolorSections();
                                    }
                                });
                            }
                        }
                );
            }

            @Override
            public void onFail(Exception ex) {
                if(getActivity() == null)
                    return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        gammeContainer.setVisibility(View.GONE);
                        gamme_progressBar.setVisibility(View.GONE);
                        recolorSections();
                    }
                });
            }
        });
    }


    /**
     * Alternates white and grey backgrounds over the visible, loaded sections in a fixed order:
     * recommended, range, archive, likers, and then always the barcode section. Odd positions are
     * white and even ones grey. For example, with only range and archive loaded, range is white,
     * archive grey and the barcode section white.
     */
    private void recolorSections()
    {
        int colorIndex =  0;

        if (recommandedContainer.getVisibility() == View.VISIBLE && recommended_progressBar.getVisibility() == View.GONE)
        {
            colorIndex++;
            recommandedContainer.setBackgroundColor(getResources().getColor(R.color.white));
        }

        if (gammeContainer.getVisibility() == View.VISIBLE && gamme_progressBar.getVisibility() == View.GONE)
        {
            colorIndex++;
            gammeContainer.setBackgroundColor((colorIndex % 2 == 0) ? getResources().getColor(R.color.gray_10) : getResources().getColor(R.color.white));
        }

        if (archifContainer.getVisibility() == View.VISIBLE && archif_progressBar.getVisibility() == View.GONE)
        {
            colorIndex++;
            archifContainer.setBackgroundColor((colorIndex % 2 == 0) ? getResources().getColor(R.color.gray_10) : getResources().getColor(R.color.white));
        }

        if (likersContainer.getVisibility() == View.VISIBLE && likers_progressBar.getVisibility() == View.GONE)
        {
            colorIndex++;
            likersContainer.setBackgroundColor((colorIndex % 2 == 0) ? getResources().getColor(R.color.gray_10) : getResources().getColor(R.color.white));
        }

        colorIndex++;
        codeBarContainer.setBackgroundColor((colorIndex % 2 == 0) ? getResources().getColor(R.color.gray_10) : getResources().getColor(R.color.white));

    }
    /**
     * Fetches the users who liked this issue and splits them into public and private lists;
     * entries that fail to parse are skipped. The section shows when either list has someone.
     */
    private void loadLikers(){
        ProfilWebServices.getIssueLikers(publication.getGuidIssueId(), new GetUserArrayWSBlock() {
            @Override
            public void onSuccess(JSONArray userArray) {



                final List<User> users = new ArrayList<>();
                final List<User> usersPrive = new ArrayList<>();

                JSONObject jsonObject = new JSONObject();

                if(userArray != null && userArray.length()>0)
                    for ( int i = 0;i< userArray.length();i++)
                    {
                        try {
                            jsonObject = userArray.getJSONObject(i);

                            User user = new User(User.ProfileType.Basic, jsonObject, true, false);

                            if(user.isPublic())
                                users.add(user);
                            else
                                usersPrive.add(user);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }




                if(getActivity() == null)
                    return;



                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        likers_progressBar.setVisibility(View.GONE);
                        int shown = users.size()==0 && usersPrive.size()==0 ? View.GONE : View.VISIBLE;
                        FavoritUserTextView.setVisibility(shown);
                        likersRecyclerView.setVisibility(shown);
                        likersContainer.setVisibility(shown);

                        likersdAdapter.reloadWithUsers(users,usersPrive);
                        recolorSections();
                    }
                });

            }

            @Override
            public void onFail(Exception ex) {
                if(getActivity() == null)
                    return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        likersContainer.setVisibility(View.GONE);
                        likers_progressBar.setVisibility(View.GONE);
                        recolorSections();
                    }
                });
            }
        })    ;
    }


    /**
     * Fetches the issue by guid and stores it locally, then reads it back from local storage
     * rather than using the raw response. A progress indicator shows only when nothing was
     * resolved locally. When the read-back finds nothing, the screen is left as it was.
     */
    public void loadPublicationFromServer(final String guidIssueId) {
        if(publication== null)
        {
            showProgress();
        }
        PublicationsWebServices.getPublicationByGuid(guidIssueId, new GetPublicationsWebServiceBlock() {
            @Override
            public void onSuccess(JSONArray publicationsServerItems) {

                PublicationsService publicationsService = new PublicationsService();

                publicationsService.createOrUpdatePublicationsFromServerItemsAndStartNotification(publicationsServerItems, PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeNone);

                // The dynamic rows are cleared before fillUIWithPublication rebuilds them, so
                // repeated reloads do not duplicate them.
                if(codeBarlinearLayout != null)
                    codeBarlinearLayout.removeAllViews();
                Publication loadedPublication = PublicationsService.publicationByGuid(guidIssueId);
                if (loadedPublication == null) {
                    hideProgress();
                    return;
                }
                publication  = loadedPublication;


                // The contest page is loaded here with the session parameters and with spaces
                // turned into %20.
                if (publication.getContest() != null && publication.getContest().length() > 0) {

                    concoursWebView.setVisibility(View.VISIBLE);
                    try {
                        JSONObject jsonObject = new JSONObject(publication.getContest());
                        String link = jsonObject.getString("contestUrl");
                        concoursWebView.loadUrl(getParamsWebView(link).replaceAll(" ","%20"));
                        Log.e("contestUrl",link.replaceAll(" ","%20"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                fillUIWithPublication(publication);
                hideProgress();

            }

            @Override
            public void onFail(Exception ex) {
                Log.e("eee", " " +ex.getMessage());
                if(getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                    }
                });
            }
        });

    }

    /**
     * Loads earlier issues of the same title by title id and guid, using the same store-then-show
     * flow and the same empty and failure handling as the range section.
     */
    private void loadArchivesProducts(){
        PublicationsWebServices.getArchivesByPublication(publication.getTitle().getId(), publication.getGuidIssueId(), new GetPublicationsWebServiceBlock() {
            @Override
            public void onSuccess(JSONArray array) {

                PublicationsService publicationsService = new PublicationsService();
                publicationsService.createOrUpdatePublicationsFromServerItems(array, PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeNone, new AsyncTaskBase.AsyncResponse() {
                            @Override
                            public void processFinish(Object output) {

                                final List finalpublications = (List)output;
                                if(getActivity() == null)
                                    return;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        archif_progressBar.setVisibility(View.GONE);
                                        if(finalpublications.size()==0) {

                                            PublicationsArchifTextView.setVisibility(View.GONE);
                                            mRecyclerViewArchive.setVisibility(View.GONE);
                                            archifContainer.setVisibility(View.GONE);

                                        }
                                        PublicationsArchivedAdapter.reloadWithPublications(finalpublications, true);
                                        showAllArchifButton.setVisibility(View.VISIBLE);
                                        recolorSections();
                                    }
                                });


                            }
                        }
                );

            }

            @Override
            public void onFail(Exception ex) {
                if(getActivity() == null)
                    return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        archifContainer.setVisibility(View.GONE);
                        archif_progressBar.setVisibility(View.GONE);
                        recolorSections();
                    }
                });
            }
        });
    }

    private void loadRecommendedProducts(){

        PublicationsWebServices.getRecommendedPublications(publication.getTitle().getId(), new GetPublicationsWebServiceBlock() {
            @Override
            public void onSuccess(JSONArray publicationsServerItems) {
                // drop the current publication from the recommendations
                for (int i = 0 ; i< publicationsServerItems.length();i++){

                    try {
                        JSONObject jsonObject = publicationsServerItems.getJSONObject(i);
                        PublicationServerItem publicationServerItem = new PublicationServerItem(jsonObject);

                        // The current issue is matched when both the publication id and the title
                        // id are equal.
                        if((publicationServerItem.getPublicationId() == publication.getPublicationId()) && (publicationServerItem.getTitleId() == publication.getTitle().getId())){
                            if (Build.VERSION.SDK_INT >= 19) {

                                publicationsServerItems.remove(i);
                                break;
                            }
                        }



                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                PublicationsService publicationsService = new PublicationsService();
                publicationsService.createOrUpdatePublicationsFromServerItems(publicationsServerItems, PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeNone, new AsyncTaskBase.AsyncResponse() {
                            @Override
                            public void processFinish(Object output) {

                                if(getActivity() == null)
                                    return;

                                final List finalpublications = (List)output;

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        recommended_progressBar.setVisibility(View.GONE);
                                        if(finalpublications.size() == 0){
                                            PublicationsRecommendedTextView.setVisibility(View.GONE);
                                            mRecyclerViewRecommended.setVisibility(View.GONE);
                                            recommandedContainer.setVisibility(View.GONE);
                                        }
                                        PublicationsRecommendedAdapter.reloadWithPublications(finalpublications, true);
                                        showAllRecommandButton.setVisibility(View.VISIBLE);

                                        recolorSections();

                                    }
                                });



                            }
                        }
                );

            }
            @Override
            public void onFail(Exception ex) {

                if(getActivity() == null)
                    return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        recommended_progressBar.setVisibility(View.GONE);
                        recommandedContainer.setVisibility(View.GONE);
                        recolorSections();
                    }
                });

            }
        });

    }

    /**
     * Opens a full list screen for one section with its heading text.
     */
    public void showAllClick(List<Publication> publications, String sectiontitle){
        SelectionDetailFragment selectionDetailFragment = new SelectionDetailFragment();
        selectionDetailFragment.setSelectedPublications(publications,sectiontitle);
        pushFragmentInCurrentTab(selectionDetailFragment);

    }

    /**
     * Opens the detailed profile of a user, passing the flag given by the caller.
     */
    public void onDetailClick(User user, boolean isForGreen){
        ProfilDetailUserFragment profilDetailUserFragment = new ProfilDetailUserFragment();
        profilDetailUserFragment.setOtherUser(user,isForGreen);

        pushFragmentInCurrentTab(profilDetailUserFragment);
    }

    /**
     * When a reader entry is already known, the read button just shows. Otherwise it is fetched by
     * guid, stored locally, read back, and the button shown; the button's own null check covers a
     * read-back that finds nothing.
     */
    public void loadPublicationReaderFromServer() {
        if (publicationReader != null) {
            readText.setVisibility(View.VISIBLE);
        } else {

            if( publication!= null && publication.getGuidIssueId() != null)
            {
                PublicationsWebServices.getPublicationForReader(publication.getGuidIssueId(), new GetPublicationForTitleIdWebServiceBlock() {
                    @Override
                    public void onSuccess(JSONObject publicationReaderItem) {
                        PublicationsService publicationsService = new PublicationsService();
                        publicationsService.createOrUpdatePublicationsReader(publicationReaderItem, publication);


                        publicationReader = PublicationsService.publicationReaderForPublication(publication);
                        readText.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onFail(Exception ex) {
                        Log.e("eee", " " +ex.getMessage());

                    }
                });
            }

        }
    }



    /**
     * The button text tells whether the user has already proposed: the propose text sends a
     * proposal and the withdraw text removes it. Any other text does nothing. Both send broadcast
     * type 20, show a dialog and flip the text. The publication parameter hides the field of the
     * same name.
     */
    public void bidButtonPressed(final TextView bidTextView,final TextView bidNumberTextView,final Publication publication){


        String beforToAdd = getContext().getString(R.string.fragment_favorite_proposer);
        String beforToDelet = getContext().getString(R.string.fragment_favorite_retirer_offre);
        String after = " " +getContext().getString(R.string.fragment_favorite_bid_50);

        if (bidTextView.getText().toString().equals((beforToAdd + after).toUpperCase())){

            showProgressImage();
            PublicationsWebServices.updateBidInfo(publication.getGuidIssueId(), false, new GetPublicationForTitleIdWebServiceBlock() {
                @Override
                public void onSuccess(JSONObject publicationsServerItems) {
                    // The count goes up before the message is built. For example, 2 becomes 3, and
                    // the message then says the user is now the third of three to make this
                    // proposal; a count of 1 gives the first-proposer message.
                    ++bidCount;

                    hideProgressImage();

                    BroadcastHelper.broadcast(20);

                    String message = "";


                    if(bidCount > 1)
                    {
                        message = "Vous êtes maintenant "+bidCount+" à faire cette proposition. ";
                    }
                    else  {
                        message = "Vous êtes le premier à faire cette proposition. ";
                    }




                    showCustomDialog("Je prends à 50%",message);

                    bidNumberUserTextView.setText(bidCount+"");
                    bidNumberTextView.setVisibility(View.VISIBLE);

                    bidTextView.setText(CommonCode.getBoldString(beforToDelet.toUpperCase(),after.toUpperCase(),true));

                }

                @Override
                public void onFail(Exception ex) {
                    hideProgressImage();
                }
            });

        }else if (bidTextView.getText().toString().equals((beforToDelet + after).toUpperCase())){
            showProgressImage();
            PublicationsWebServices.updateBidInfo(publication.getGuidIssueId(), true, new GetPublicationForTitleIdWebServiceBlock() {
                @Override
                public void onSuccess(JSONObject publicationsServerItems) {
                    hideProgressImage();
                    BroadcastHelper.broadcast(20);
                    showCustomDialog("Proposition à 50%","Votre Proposition a été retirée.");
                    // The count goes down after a withdrawal and never below 0, and the badge is
                    // hidden.
                    --bidCount;

                    if(bidCount<0)
                        bidCount = 0;

                    bidNumberTextView.setVisibility(View.INVISIBLE);

                    bidTextView.setText(CommonCode.getBoldString(beforToAdd.toUpperCase(),after.toUpperCase(),true));
                }

                @Override
                public void onFail(Exception ex) {
                    hideProgressImage();
                }
            });
        }


    }

    /**
     * Asks for bid information for this single guid. The reply is keyed by guid, with userDidBid,
     * percentage and count; a missing key is caught and logged.
     */
    public void bidInfo(final Publication publication) {

        ArrayList<String> getiIssueIds = new ArrayList<String>();
        getiIssueIds.add(publication.getGuidIssueId());

        PublicationsWebServices.getBidInfo(getiIssueIds, new GetPublicationForTitleIdWebServiceBlock() {
            @Override
            public void onSuccess(JSONObject resultJson) {
                if(resultJson != null)
                    try {
                        JSONObject jsonObject = resultJson.getJSONObject(publication.getGuidIssueId());
                        userDidBid = jsonObject.getBoolean("userDidBid");
                        double percentage = jsonObject.getDouble("percentage");
                        bidCount = jsonObject.getInt("count");

                        // updateBidTextView makes the badge visible, so the zero check has to come
                        // after it to hide an empty badge.
                        updateBidTextView(userDidBid);
                        bidNumberUserTextView.setText(bidCount+"");
                        if(bidCount == 0)
                            bidNumberUserTextView.setVisibility(View.INVISIBLE);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

            }

            @Override
            public void onFail(Exception ex) {

                Log.e("onFail","onFail");
            }
        });

    }

    /**
     * Builds the multi-item dialog through DisplayHelper, keeps it in customDialogMulti and shows
     * it.
     */
    protected void showCustomDialogMultiItem(final Publication publication, final String description, ArrayList<MenuItems> dialogMenuItemses, DisplayHelper.DialogListener dialogListener) {
        Dialog customDialog = getCustomDialogMultiItem(publication, description, dialogMenuItemses, dialogListener);
        customDialog.show();
    }


    private Dialog getCustomDialogMultiItem(final Publication publication, String description, final ArrayList<MenuItems> dialogMenuItemses, DisplayHelper.DialogListener dialogListener) {
        customDialogMulti = DisplayHelper.getCustomDialogMultiItems(getActivity(), publication, description, dialogMenuItemses, dialogListener, true);
        return customDialogMulti;
    }

    /**
     * Sets the bid button text to withdraw when the user has proposed and to propose otherwise.
     * Both cases show the button and the badge.
     */
    public void updateBidTextView(boolean userDidBid){
        String proposeLabel = getContext().getString(R.string.fragment_favorite_proposer);
        String withdrawLabel = getContext().getString(R.string.fragment_favorite_retirer_offre);
        String bidLabel = " " +getContext().getString(R.string.fragment_favorite_bid_50);

        if (userDidBid){
            bidButtonTextView.setText(CommonCode.getBoldString(withdrawLabel.toUpperCase(),bidLabel.toUpperCase(),true));

            bidNumberUserTextView.setVisibility(View.VISIBLE);
            bidButtonTextView.setVisibility(View.VISIBLE);
        }
        else {
            bidButtonTextView.setText(CommonCode.getBoldString(proposeLabel.toUpperCase(),bidLabel.toUpperCase(),true));

            bidNumberUserTextView.setVisibility(View.VISIBLE);
            bidButtonTextView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Builds the menu in a fixed order: bid, share, cover proposal, visit merchant, tips,
     * settings, like. For example, a favourited, bid-eligible issue without an offer or contest,
     * unlocked and with a store found, gives six items: all but share.
     */
    private ArrayList<MenuItems> getDialogItems() {
        ArrayList<MenuItems> dialogMenuItemses = new ArrayList<>();

        MenuItems menuItemsPartager = new MenuItems();
        menuItemsPartager.menuTitle = "Partager";
        menuItemsPartager.menutype = MenuItems.MenuType.MenuTypeText;
        menuItemsPartager.menuAction = MenuItems.MenuAction.MenuPartager;


        MenuItems menuItemsMenuProposeOffer = new MenuItems();
        menuItemsMenuProposeOffer.menuTitle = "Retirer votre proposition à l'offre 50 %";


        String proposeLabel = getContext().getString(R.string.fragment_favorite_proposer);
        String bidLabel = " " +getContext().getString(R.string.fragment_favorite_bid_50);

        // The bid item's title follows the button text in the same way bidButtonPressed reads it.
        if (bidButtonTextView.getText().toString().equals((proposeLabel + bidLabel).toUpperCase())){
            menuItemsMenuProposeOffer.menuTitle = "Proposer cette parution à l'offre 50 %";
        }

        menuItemsMenuProposeOffer.menutype = MenuItems.MenuType.MenuTypeText;
        menuItemsMenuProposeOffer.menuAction = MenuItems.MenuAction.MenuProposeOffer;
        // The bid item appears only for issues open to bids, without an offer, and in favourites.
        // Its badge carries the current count.
        if(publication.getAvailableForBid() && mOffer == null && isFavourite){

            menuItemsMenuProposeOffer.menuBadge = bidCount;
            dialogMenuItemses.add(menuItemsMenuProposeOffer);

        }
        MenuItems menuItemsMenuProposeCover = new MenuItems();
        // With a contest, the share item is added and the cover item is dropped by the check
        // below.
        if (publication.getContest() != null && publication.getContest().length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(publication.getContest());

                menuItemsMenuProposeCover.menuTitle = jsonObject.getString("menuButton").toUpperCase();

            } catch (JSONException e) {
                e.printStackTrace();
            }
            dialogMenuItemses.add(menuItemsPartager);

        }
        else{

            menuItemsMenuProposeCover.menuTitle = "Proposer une meilleure couverture";
        }

        menuItemsMenuProposeCover.menutype = MenuItems.MenuType.MenuTypeText;
        menuItemsMenuProposeCover.menuAction = MenuItems.MenuAction.MenuProposeCover;

        // The cover proposal needs an unlocked issue without a contest.
        if (!publication.getIsLocked() && (publication.getContest() == null || publication.getContest().length() <= 0))
            dialogMenuItemses.add(menuItemsMenuProposeCover);


        if(isFoundStores) {
            MenuItems menuItemsMenuProposevisit = new MenuItems();
            menuItemsMenuProposevisit.menuTitle = "Se rendre chez le marchand le plus proche (à proximité)";
            menuItemsMenuProposevisit.menutype = MenuItems.MenuType.MenuTypeText;
            menuItemsMenuProposevisit.menuAction = MenuItems.MenuAction.MenuVisitTrader;
            dialogMenuItemses.add(menuItemsMenuProposevisit);
        }

        MenuItems menuItemsBid = new MenuItems();
        menuItemsBid.menuTitle = "Afficher les astuces";
        menuItemsBid.menutype = MenuItems.MenuType.MenuTypeText;
        menuItemsBid.menuAction = MenuItems.MenuAction.MenuShowTrick;
        // Tips are listed only when there is no contest.
        if (publication.getContest() == null || publication.getContest().length() <= 0){

            dialogMenuItemses.add(menuItemsBid);
        }



        MenuItems menuItemsSettings = new MenuItems();
        menuItemsSettings.menuTitle = "Accéder au réglages de l'application";
        menuItemsSettings.menutype = MenuItems.MenuType.MenuTypeText;
        menuItemsSettings.menuAction = MenuItems.MenuAction.MenuShowSettings;
        dialogMenuItemses.add(menuItemsSettings);

        // The like item, with an empty title and the PublicationDetails source, is always added
        // last.
        MenuItems menuItemsLike = new MenuItems();
        menuItemsLike.menuTitle = "";
        menuItemsLike.menutype = MenuItems.MenuType.MenuTypeText;
        menuItemsLike.menuAction = MenuItems.MenuAction.MenuLikeAction;
        menuItemsLike.menuSource = MenuItems.MenuSource.PublicationDetails;
        dialogMenuItemses.add(menuItemsLike);

        // Stored so onMenuActionClick indexes the same list the dialog was built from.
        this.dialogMenuItemses = dialogMenuItemses;
        return dialogMenuItemses;
    }
    private void onMenuActionClick(int position) {
        // Dispatches on the tapped item's action; the position must come from the dialog built
        // with the last getDialogItems list.
        MenuItems mMenuItems = dialogMenuItemses.get(position);

        if ( mMenuItems.menuAction == MenuItems.MenuAction.MenuProposeOffer) {

            bidButtonPressed(bidButtonTextView,bidNumberUserTextView,publication);

        } else if (mMenuItems.menuAction == MenuItems.MenuAction.MenuProposeCover) {

           editCoverAction();

        }else if (mMenuItems.menuAction == MenuItems.MenuAction.MenuVisitTrader) {

            showStore();

        } else if (mMenuItems.menuAction == MenuItems.MenuAction.MenuShowTrick)
        {
            showBidImageView();

        }

        else if (mMenuItems.menuAction == MenuItems.MenuAction.MenuShowSettings) {
            showUserPreferences();

        }else if (mMenuItems.menuAction == MenuItems.MenuAction.MenuLikeAction) {
            onFavoriteButtonClick();

        }else if (mMenuItems.menuAction == MenuItems.MenuAction.MenuPartager) {
            clickShare();

        }

    }

    /**
     * Enters the same cover-edit state as editPressed, guarded by the menu button still being
     * visible.
     */
    private void editCoverAction() {

        if(menuAction.getVisibility() == View.VISIBLE) {
            menuAction.setVisibility(View.INVISIBLE);
            view_publication_cover_button_close.setVisibility(View.VISIBLE);
            adjustedTopScrollSpaceLayout.setVisibility(View.INVISIBLE);
            publicationCoverView.setVisibility(View.INVISIBLE);
            topLayout.setVisibility(View.INVISIBLE);
            view_publication_upload_cover_parent.setVisibility(View.VISIBLE);
            view_publication_cover_button_send.setVisibility(View.INVISIBLE);
            view_publication_cover_button_join.setVisibility(View.VISIBLE);
            view_publication_image_proposed_by_user_text.setVisibility(View.INVISIBLE);
            AnimationDown();
        }
    }

    private void showBidImageView() {
    }

    private void showStore(){
        // Opens the store list for this issue; the last argument is passed as true, as in the
        // proximity label handler.
        StoresNewFragment storesNewFragment = StoresNewFragment.getInstance(publication.getPublicationIdString(), publication.getTitle().getId(),true);
        pushFragmentInCurrentTab(storesNewFragment);

    }

    private void showUserPreferences(){

        Intent intent = new Intent(getActivity(), ReglagesActivity.class);
        // Opens the settings screen with request code 8000.
        startActivityForResult(intent, 8000);

    }

    /**
     * Appends the session query parameters to a URL: the server host, the stored auth key, OS name
     * and version, CPU architecture, app name, version name and code (empty when package info is
     * missing), and the language. A link with no "?" gets "?wsHost=..." first; one that already
     * has a query gets "&wsHost=...".
     */
    private String getParamsWebView(String link){

        PackageInfo pInfo = null;
        try {
            pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String url = link;
        AppConfig appConfig = new AppConfig();
        String environement = appConfig.getUserENDPOINT_SERVER();
        String token = WebServiceTask.getAuthorizationFromLocal();

        String param = url.contains("?")?"&":"?";

        url += param+"wsHost="+ Uri.encode(environement,"UTF-8");
        url += "&wsAuthKeyValue="+Uri.encode(token,"UTF-8");
        url += "&osName=ANDROID";
        url += "&osVersion="+ Build.VERSION.RELEASE;
        url += "&plateforme="+Uri.encode(""+System.getProperty ("os.arch"),"UTF-8");
        url += "&appName="+"M2S";
        url +="&appVersion="+(pInfo!= null?pInfo.versionName:"");
        url +="&appBuild="+(pInfo!= null?pInfo.versionCode:"")+"";
        url +="&lang=fr";

        User user = UserService.getSavedUser();
        // A logged-in user whose profile type is Facebook also passes that token.
        if(user != null && user.isLoggedIn()){

            if(user.getProfileType() == User.ProfileType.Facebook)
            {
                url +="&wsAuthTokenValue="+Uri.encode(user.getFacebookToken(),"UTF-8");
            }
        }

        return url;

    }



    /**
     * Start and end indexes of one bracketed word, which formatText turns into an underline span.
     */
    private class Couple
    {
        // Instance members
        private int beginIndex;
        private int endIndex;

        public Couple(int activePieceBegin, int activePieceEnd)
        {
            // Transfer passed values
            this.beginIndex = activePieceBegin;
            this.endIndex = activePieceEnd;
        }

        public int getBeginIndex()
        {
            // Return begin index
            return beginIndex;
        }

        public int getEndIndex()
        {
            // Return end index
            return endIndex;
        }
    }

    // --------------- Intern class ------------------ //
    private enum TypeDetail {
        /**
         * The two panels the segment switch selects between: the offer panel and the content
         * panel.
         */
        TypeOffre,
        TypeContent

    }
}
