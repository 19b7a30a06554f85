/*
 * Drives the signed-in user's profile screen. It shows and edits the saved user's details, lists
 * followers and followees, favourite publications, keyword tags and notifications, and pushes
 * profile edits to the server. Server data is written into local storage through UserService and
 * CatalogFavoritesService, and the list methods redraw by reading that storage back, so each
 * server fetch ends by calling its local update method. onResume, onHiddenChanged and a local
 * broadcast receiver start the refresh chain. currentUser, the split follower and followee lists,
 * alertesKeywords and the didChange image flags are shared by all these callbacks, and an edit
 * goes displayEdit, then saveButtonPressed (local save), then updateUser (upload).
 */
package com.pelrilin.zeens.app.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.activities.MainActivity;
import com.pelrilin.zeens.app.activities.ReglagesActivity;
import com.pelrilin.zeens.app.activities.UserPreferencesActivity;
import com.pelrilin.zeens.app.application.ZeensApplication;
import com.pelrilin.zeens.app.fragments.abstr.BaseFallbackFragment;
import com.pelrilin.zeens.data.bean.CatalogItem;
import com.pelrilin.zeens.data.bean.FavoriteSearchItem;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.data.bean.PublicationsFlow;
import com.pelrilin.zeens.data.bean.User;
import com.pelrilin.zeens.data.bean.UserNotification;
import com.pelrilin.zeens.data.model.UserNotificationAdapterDataSourceRow;
import com.pelrilin.zeens.data.model.abst.SectionAdapterDataSource;
import com.pelrilin.zeens.helpers.BroadcastHelper;
import com.pelrilin.zeens.helpers.DisplayHelper;
import com.pelrilin.zeens.helpers.FontHelper;
import com.pelrilin.zeens.listeners.blocks.webservices.GetUserArrayWSBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetUserWSBlock;
import com.pelrilin.zeens.server.tasks.WebServiceTask;
import com.pelrilin.zeens.server.webservices.ProfilWebServices;
import com.pelrilin.zeens.services.CatalogFavoritesService;
import com.pelrilin.zeens.services.PublicationsService;
import com.pelrilin.zeens.services.UserPreferencesService;
import com.pelrilin.zeens.services.UserService;
import com.pelrilin.zeens.utils.AsyncTaskBase;
import com.pelrilin.zeens.utils.CommonCode;
import com.pelrilin.zeens.utils.Utils;
import com.pelrilin.zeens.widget.adapters.PublicationsRecyclerAdapter;
import com.pelrilin.zeens.widget.adapters.UsersRecyclerAdapter;
import com.pelrilin.zeens.widget.adapters.VosNewsListAdapter;
import com.pelrilin.zeens.widget.ui.CircularImageView;
import com.pelrilin.zeens.widget.ui.CustomRadioGroup;
import com.pelrilin.zeens.widget.ui.CustomSwitch;
import com.pelrilin.zeens.widget.ui.ParallaxScrollView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment handles the display of the Profil screen.
 */
public class ProfilFragment extends BaseFallbackFragment implements RadioGroup.OnCheckedChangeListener, CustomRadioGroup.ShowAllListener, UsersRecyclerAdapter.UserListener {

    @Override
    public Boolean isActionBarVisible() {
        return false;
    }

    boolean firstDisplay = true;

    /**
     * Listens for local broadcasts while registered. Type 18 empties both user lists and refetches
     * followers and followees from the server. Type 19 refetches only the keyword tags. Any other
     * type is ignored, so new broadcast kinds need a branch here before this screen reacts to
     * them.
     */
    private BroadcastReceiver offersBroadcastReceiver = new BroadcastReceiver () {
        @Override
        public void onReceive(Context context, Intent intent) {
            int broadcastType = BroadcastHelper.getBroadcastTypeFromIntent(intent);
            if (broadcastType == 18) {
                // Empty adapters go in first so stale users disappear while the two server calls
                // run; each call ends by refilling its adapter from local storage through
                // updateFollowers or updateFollowees.
                resetAdapters();
                updateFollowersFromServer();
                updateFolloweesFromServer();
            }
            if (broadcastType == 19) {
                updateUserTags();
            }
        };
    };

    public static ProfilFragment newInstance() {
        return new ProfilFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BroadcastHelper.unregisterLocalBroadcast(this.offersBroadcastReceiver);
    }

    @Override
    public void onDestroyView() {
        if (profilScrollView != null && scrollChangedListener != null) {
            ViewTreeObserver observer = profilScrollView.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeOnScrollChangedListener(scrollChangedListener);
            }
            scrollChangedListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with the unregister calls in onPause and onStop; onResume registers again, so the
        // receiver is active whenever the fragment is resumed and silent once it is paused.
        BroadcastHelper.registerLocalBroadcast(this.offersBroadcastReceiver);
    }

    @Override
    public void onStop() {
        BroadcastHelper.unregisterLocalBroadcast(this.offersBroadcastReceiver);
        super.onStop();
    }


    @Override
    public void onPause() {
        super.onPause();
        BroadcastHelper.unregisterLocalBroadcast(offersBroadcastReceiver);
    }

    /**
     * TypeListSuivi is the followees tab (mRecyclerViewSuivi, filled by updateFollowees) and
     * TypeListSuiveur the followers tab (mRecyclerViewSuiveur, filled by updateFollowers).
     */
    private enum TypeListTab {TypeListSuivi, TypeListSuiveur};
    /**
     * Chooses which half of the info area is visible: the profile card with editable details
     * (linear_vous) or the notification list (linear_vos_news).
     */
    private enum TypeListTabInfo {TypeListVOUS, TypeListVosNews};

    /**
     * Notification adapter, built in onCreateView from locally stored notifications and handed to
     * UserService.getUserNotifications on every resume together with the empty-state text view.
     */
    VosNewsListAdapter newsAdapter;

    // My Tracker object supplied by the application.
    Tracker mTracker;

    private TextView mTextViewSuivi;
    private TextView mTextViewSuiveur;
    private TextView mTextViewFavoris;
    private TextView mTextViewFavorisTitle;
    private TextView mTextViewCentreTitle;
    private CustomRadioGroup radioGroup;
    private CustomRadioGroup radioGroupVous;
    /**
     * Number of avatars a user list shows before it is cut, and number of favourite publications
     * shown before the show-all link appears; both are recomputed from the screen width at the end
     * of onCreateView, and these literals only hold until then or when no user is saved.
     */
    int newSpanCount = 5;
    int newSpanCountPublication = 4;

    private TextView nameUser , BioUser  , facebook , twitter  , ville , site ,  editTextView , annuler , enregistrer;
    private EditText nameUserEdit , LastnameUserEdit ,BioUserEdit  , facebookEdit , twitterEdit , villeEdit , siteEdit;

    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected RecyclerView mRecyclerViewSuiveur, mRecyclerViewSuivi, mRecyclerViewFavoris;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected RecyclerView.LayoutManager mLayoutManagerSuiveur, mLayoutManagerSuivi, mLayoutManagerFavoris;
    protected ListView listVosNews;


    RelativeLayout linearSuiviView;
    RelativeLayout linearSuiveurView;
    RelativeLayout linearFavorisView;
    RelativeLayout editProfilImgView;
    RelativeLayout editProfilCoverView;
    RelativeLayout settingView;
    LinearLayout linear_vos_news , linear_vous;

    protected SpinKitView progressBarFavoris;

    /**
     * Local file paths of images picked from the gallery. After a successful upload they are
     * stored as the user's avatar and cover URLs, and setImageProfile loads them as files because
     * they contain no "http".
     */
    String filePathAvatar = null;
    String filePathCover = null;
    ImageView coverParallax;
    /**
     * Holds one chip per keyword tag; setCentreInteret empties and refills it on every refresh.
     */
    FlowLayout flowLayout;

    /**
     * Privacy switch whose checked state means a private account; getPublicString keeps it in step
     * with currentUser.
     */
    CustomSwitch aSwitch;

    private boolean is_selected_changed = false;
    private ProfilFragment.TypeListTabInfo currentInfoDisplayedType = TypeListTabInfo.TypeListVOUS;
    /**
     * The followees tab is the starting tab. updateFollowersTitles reads this value to decide
     * whether the shared show-all link is visible, so it must be updated before titles are
     * recomputed.
     */
    private ProfilFragment.TypeListTab currentDisplayedType = TypeListTab.TypeListSuivi;

    /**
     * Scroll distance in pixels over which the avatar and its edit button fade from opaque to
     * transparent in the scroll listener.
     */
    float scrollViewY = 300;
    /**
     * Request codes for startActivityForResult and the permission request; onActivityResult
     * matches only the two gallery codes, so each value must stay distinct from the others and
     * from the 8000 used when starting the settings screens.
     */
    static final int REQUEST_IMAGE_CAPTURE = 11;
    static final int REQUEST_IMAGE_GALLERY_PROFIL = 9;
    static final int REQUEST_IMAGE_GALLERY_COVER = 10;
    static final int REQUEST_CAMERA_PERMISSION = 12;


    /**
     * Loaded from UserService in onCreate and again in onResume. Most methods return early while
     * it is null, and the synchronizeUser callbacks replace it with the copy read back after
     * saving the server's version.
     */
    User currentUser = null;
    /**
     * Followers and followees are kept split into public and private halves as UserService returns
     * them; titles and show-all decisions use the sum of both halves, while the adapters may
     * receive trimmed lists.
     */
    private List<User> publicFollowers = new ArrayList<User>();
    private List<User> privateFollowers = new ArrayList<User>();

    private List<User> publicFollowees = new ArrayList<User>();
    private List<User> privateFollowees = new ArrayList<User>();

    /**
     * In-memory keyword tags shown as chips. updateKeywords fills it from local storage only while
     * it is empty, and updateUserTags replaces it wholesale with the server's list.
     */
    List<String> alertesKeywords = new ArrayList<String>();

    /**
     * The two user adapters are replaced in resetAdapters, and the favourites adapter in
     * fetchFavoredIssues, so code must read these fields at use time rather than keep its own
     * reference.
     */
    private UsersRecyclerAdapter mAdapterSuiveur, mAdapterSuivi;
    private UsersRecyclerAdapter usersAdapter;
    private PublicationsRecyclerAdapter mAdapterFavoris;

    private SectionAdapterDataSource<UserNotificationAdapterDataSourceRow> dataSource = new SectionAdapterDataSource<>();

    private TextView profilViewNoNotificationText;

    CircularImageView CircularImageProfil;


    ParallaxScrollView profilScrollView;
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;

    protected ImageButton setting;
    protected ImageButton hosts_settings;

    /**
     * Scroll offset to restore, with -1 meaning none pending. It is set when another user's
     * profile is opened or when the fragment is hidden, and the scroll listener consumes it.
     */
    int onItemClikedY = -1;
    /**
     * Last vertical offset reported by the scroll listener; copied into onItemClikedY when the
     * fragment becomes hidden.
     */
    int LastScrolleChange = -1;

    /**
     * Show-all link of the favourites section; its visibility follows the number of favourite
     * publications against newSpanCountPublication.
     */
    private TextView showAllDetail;


    @Override
    public Drawable getIconActionBar() {
        return getResources().getDrawable( R.drawable.favorisettings );
    }

    @Override
    public Boolean isActionBarIconVisible() {
        return true;
    }

    @Override
    public void onActionBarIconClick() {
        // Opens the preferences screen in cancellable mode. onActivityResult here reacts only to
        // the gallery codes, so changes made there reach this screen through onResume re-reading
        // the saved user.
        Intent intent = new Intent(getActivity(), UserPreferencesActivity.class);
        intent.putExtra(getString(R.string.activity_user_pref_cancellable), true);
        startActivityForResult(intent, 8000);
    }

    // MARK: - Lifecycle method


    @Override
    public void onCreate(Bundle savedInstanceState) {
         // The saved instance state is not forwarded; the superclass always receives null here.
         super.onCreate(null);

         this.currentUser = UserService.getSavedUser();

        // Obtain the shared Tracker instance.
        ZeensApplication application = (ZeensApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // Without a saved user, synchronisation is skipped, and onCreateView
        // later returns before wiring any listener.
        if (currentUser == null) { return; }
        // Starts an asynchronous refresh of the saved user; currentUser is replaced only when the
        // server response has been stored.
        synchronizeUser();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Each resume reports a "Profil" screen view carrying the user id in custom dimension 1.
        mTracker.setScreenName("Profil");
        mTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, CommonCode.getUserIDForTrackerGA()).build());

        // Re-reads the saved user so values saved elsewhere since the last display are used before
        // anything is redrawn.
        this.currentUser = UserService.getSavedUser();
        if (currentUser == null) { return; }

        // Refresh order: titles from the current lists, server fetches whose callbacks rewrite
        // storage, immediate redraws from what storage holds now, then tags. updateKeywords must
        // run before setCentreInteret, because setCentreInteret decides visibility from
        // alertesKeywords before it iterates.
        updateFollowersTitles();
        updateFollowersFromServer();
        updateFolloweesFromServer();
        updateFollowers();
        updateFollowees();
        fetchFavoredIssues();
        updateKeywords();
        setCentreInteret();
        updateUserTags();
        loadFavoritePublications();
        // The root view takes focus so that its key listener receives the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Consumes every key event delivered to the root view. On back with a saved user,
        // MainActivity is told to force the pop and then handles it; with no saved user the back
        // key is swallowed.
        getView().setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    if (UserService.getSavedUser() != null) {
                        ((MainActivity) getActivity()).forceBackPress = true;
                        ((MainActivity) getActivity()).onBackPressed();
                    }
                    return true;
                }
                return true;
            }
        } );

        BroadcastHelper.registerLocalBroadcast(this.offersBroadcastReceiver);

        // Reloads notifications into newsAdapter (the list is measured again when they arrive)
        // and re-measures the list for the rows the adapter holds at this point.
        UserService.getUserNotifications(getContext(),newsAdapter, profilViewNoNotificationText);
        getTotalHeightofListView(listVosNews);

        // The hosts settings button is shown only when the isHostsActive flag in the config
        // preferences is true and the host activity is MainActivity; otherwise it is removed from
        // layout.
        SharedPreferences prefs = getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        boolean isHostsActive = prefs.getBoolean("isHostsActive", false);
        if(isHostsActive && getActivity() instanceof MainActivity){
            hosts_settings.setVisibility(View.VISIBLE);
        }
        else{
            hosts_settings.setVisibility(View.GONE);
        }
    }


    @Override
    public void onHiddenChanged( boolean hidden ) {
        super.onHiddenChanged( hidden );

        // The hidden state can change before the view exists; with no view there are no listeners
        // or fields to refresh.
        if( getView() == null ) { return; }
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    if (UserService.getSavedUser() != null) {
                        ((MainActivity) getActivity()).forceBackPress = ((MainActivity) getActivity()).getTabHost().currentTabStackCount() <= 2;
                        ((MainActivity) getActivity()).onBackPressed();
                    }
                    return true;
                }
                return true;
            }
        } );

        // Hiding keeps the last scroll offset for later restoring; showing again runs the onResume
        // refresh chain without tracking, the notification reload or the local favourites reload.
        if(hidden){

            Log.e("Hidden" , profilScrollView.getScrollY() + " LastScrolleChange: " + LastScrolleChange );



            // While hidden, the scroll listener keeps scrolling back to this offset on every
            // event, and it clears it on the first event after the fragment is visible again.
            onItemClikedY = LastScrolleChange ;
        }
        else {
            updateFollowersTitles();
            updateFollowersFromServer();
            updateFolloweesFromServer();
            updateFollowers();
            updateFollowees();
            fetchFavoredIssues();
            updateKeywords();
            setCentreInteret();
            updateUserTags();

            SharedPreferences prefs = getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
            boolean isHostsActive = prefs.getBoolean("isHostsActive", false);
            if(isHostsActive && getActivity() instanceof MainActivity){
                hosts_settings.setVisibility(View.VISIBLE);
            }
            else{
                hosts_settings.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // One listener serves both radio groups, told apart by comparing the group with
        // radioGroup. In the follow group, the show-all link appears when the chosen list holds
        // more than five users: 3 public plus 4 private followers make 7, so it shows, while 2
        // plus 3 make 5 and it hides. Any other group is treated as the info group.
        ProfilFragment.TypeListTab selectedTab = this.currentDisplayedType;
        ProfilFragment.TypeListTabInfo selectedInfoTab = this.currentInfoDisplayedType;
        this.is_selected_changed = true;

        if(group.equals(radioGroup)){
            switch (checkedId) {
                case R.id.fragment_profil_radioGroup_suivi:
                    selectedTab = TypeListTab.TypeListSuivi;

                    if(selectedTab == TypeListTab.TypeListSuivi && publicFollowees.size() + privateFollowees.size() > 5){
                        radioGroup.getTextViewSowAll().setVisibility(View.VISIBLE);
                    }
                    else{
                        radioGroup.getTextViewSowAll().setVisibility(View.GONE);
                    }


                    break;
                case R.id.fragment_profil_radioGroup_suiveur:
                    selectedTab = TypeListTab.TypeListSuiveur;

                    if(selectedTab == TypeListTab.TypeListSuiveur && publicFollowers.size() + privateFollowers.size() > 5){
                        radioGroup.getTextViewSowAll().setVisibility(View.VISIBLE);
                    }
                    else{
                        radioGroup.getTextViewSowAll().setVisibility(View.GONE);
                    }


                    break;
            }
            // The tab is stored before refreshDisplay because updateFollowersTitles later reads
            // currentDisplayedType to decide the show-all link.
            this.currentDisplayedType = selectedTab;
            refreshDisplay();
        }
        else{
            switch (checkedId) {
                case R.id.fragment_profil_info_radioGroup_vous:
                    selectedInfoTab = TypeListTabInfo.TypeListVOUS;
                    break;
                case R.id.fragment_profil_info_radioGroup_news:
                    selectedInfoTab = TypeListTabInfo.TypeListVosNews;
                    break;
            }

            this.currentInfoDisplayedType = selectedInfoTab;
            refreshDisplayInfo();
        }
    }


    private View view = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // All view lookups happen before the early return for a missing user, since later
        // lifecycle methods use these fields whether or not a user is saved.
        view = inflater.inflate(R.layout.fragment_profil_layout, container, false);

        nameUser =(TextView) view.findViewById(R.id.fragment_profil_name_user);
        BioUser =(TextView) view.findViewById(R.id.fragment_profil_bio);
        facebook =(TextView) view.findViewById(R.id.fragment_profil_facebook);
        twitter =(TextView) view.findViewById(R.id.fragment_profil_twitter);
        ville =(TextView) view.findViewById(R.id.fragment_profil_ville);
        site =(TextView) view.findViewById(R.id.fragment_profil_site);
        editTextView =(TextView) view.findViewById(R.id.editTextView);

        annuler =(TextView) view.findViewById(R.id.frragment_profil_annuler_btn);
        enregistrer =(TextView) view.findViewById(R.id.frragment_profil_save_btn);

        nameUserEdit =(EditText) view.findViewById(R.id.fragment_profil_name_user_edit);
        LastnameUserEdit =(EditText) view.findViewById(R.id.fragment_profil_last_name_user_edit);
        facebookEdit =(EditText) view.findViewById(R.id.fragment_profil_facebook_edit);
        twitterEdit =(EditText) view.findViewById(R.id.fragment_profil_twitter_edit);
        villeEdit =(EditText) view.findViewById(R.id.fragment_profil_ville_edit);
        siteEdit =(EditText) view.findViewById(R.id.fragment_profil_site_edit);
        BioUserEdit = (EditText) view.findViewById(R.id.fragment_profil_bio_edit);

        listVosNews = (ListView) view.findViewById(R.id.fragment_profil_vos_news);

        mRecyclerViewSuivi = (RecyclerView) view.findViewById(R.id.profilRecyclerViewSuivi);
        mRecyclerViewSuiveur = (RecyclerView) view.findViewById(R.id.profilRecyclerViewSuiveur);
        mRecyclerViewFavoris = (RecyclerView) view.findViewById(R.id.profilRecyclerViewFavoris);

        mTextViewSuivi = (TextView) view.findViewById(R.id.profilRecyclerViewSuiviMsg);
        mTextViewSuiveur = (TextView) view.findViewById(R.id.profilRecyclerViewSuiveurMsg);
        mTextViewFavoris = (TextView) view.findViewById(R.id.profilRecyclerViewFavorisMsg);
        mTextViewFavorisTitle = (TextView) view.findViewById(R.id.fragment_profil_favoris);
        mTextViewCentreTitle = (TextView) view.findViewById(R.id.fragment_profil_centre_interet);
        profilViewNoNotificationText = (TextView) view.findViewById(R.id.profil_view_no_notification_text);

        progressBarFavoris = (SpinKitView) view.findViewById(R.id.spin_kit);

        // Both user lists start hidden; updateFollowersTitles shows each one once its count is
        // known to be non-zero.
        mRecyclerViewSuivi.setVisibility(View.GONE);
        mRecyclerViewSuiveur.setVisibility(View.GONE);
        mRecyclerViewFavoris.setVisibility(View.VISIBLE);

        linearSuiviView = (RelativeLayout)view.findViewById(R.id.linearSuivi);

        linearSuiveurView = (RelativeLayout)view.findViewById(R.id.linearSuiveur);

        editProfilImgView = (RelativeLayout)view.findViewById(R.id.CircularImageProfil_edit_btn);
        editProfilCoverView =(RelativeLayout) view.findViewById(R.id.frragment_profil_cover_edit_btn);
        settingView =(RelativeLayout) view.findViewById(R.id.fragment_profil_setting);

        linear_vos_news = (LinearLayout)view.findViewById(R.id.fragment_profil_linear_vos_news);
        linear_vous =(LinearLayout) view.findViewById(R.id.fragment_profil_linear_vous);

        linearFavorisView = (RelativeLayout)view.findViewById(R.id.linearFavoris);


        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);

        aSwitch = (CustomSwitch) view.findViewById(R.id.fragment_profil_switch);
        coverParallax = (ImageView) view.findViewById(R.id.fragment_profile_cover_parallax);
        hosts_settings = (ImageButton) view.findViewById(  R.id.fragment_profil_beta_setting_btn );
        setting = (ImageButton) view.findViewById(  R.id.fragment_profil_setting_btn );
        showAllDetail = (TextView) view.findViewById(R.id.all_textview);

        flowLayout = (FlowLayout) view.findViewById(R.id.layout_no_result_for_keywor);

        radioGroup = (CustomRadioGroup) view.findViewById(R.id.fragment_profil_layout_radioGroup);
        radioGroup.invalidate();
        radioGroupVous = (CustomRadioGroup) view.findViewById(R.id.fragment_profil_layout_info_radioGroup);
        radioGroupVous.invalidate();
        radioGroupVous.setVisibility(View.VISIBLE);

        RelativeLayout r = (RelativeLayout) view.findViewById(R.id.radio_animation_relative_id);
        r.setVisibility(View.VISIBLE);

        ArrayList<UserNotification> list  = UserService.getUserNotificationsFromLocal();

        // The empty-notification message reflects only the locally stored notifications at inflate
        // time; later reloads go through UserService with this same text view.
        if(list.size() > 0) {
            profilViewNoNotificationText.setVisibility(View.GONE);
        }
        else{
            profilViewNoNotificationText.setVisibility(View.VISIBLE);
        }

        newsAdapter = new VosNewsListAdapter(getContext(), list);
        listVosNews.setAdapter(newsAdapter);

        // Sizes the list to its rows now, and again whenever the server's notifications arrive.
        getTotalHeightofListView(listVosNews);
        newsAdapter.registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                getTotalHeightofListView(listVosNews);
            }
        });

        // The fragment is both the checked-change and the show-all listener of both groups, which
        // is why onCheckedChanged has to compare the group it receives.
        radioGroup.setOnCheckedChangeListener(this);
        radioGroup.setListener(this);

        radioGroupVous.setOnCheckedChangeListener(this);
        radioGroupVous.setListener(this);


        // Zoom ratio 2 with the cover image gives the header its parallax; the scroll listener
        // registered further down handles the avatar fade and scroll restoring.
        profilScrollView = (ParallaxScrollView) view.findViewById(R.id.profilScrollView);
        profilScrollView.setZoomRatio(2);
        profilScrollView.setParallaxImageView(coverParallax);

        // Runs before user data is shown, so the site check inside applyTintColor compares against
        // the layout's initial text of the site field.
        applyTintColor();

        CircularImageProfil = (CircularImageView) view.findViewById(R.id.CircularImageProfil);

        mTextViewFavorisTitle.setText(CommonCode.getBoldString("JOURNAUX ", "FAVORIS", false));
        mTextViewCentreTitle.setText(CommonCode.getBoldString("CENTRE ", "D'INTÉRÊT", true));


        // Without a saved user the layout is returned with no click, switch or scroll listeners
        // and with the span counts left at their field defaults.
        if (this.currentUser == null) { return view; }


        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                 // Checked means private. A change is applied only when the new state differs from
                 // the stored flag: a public user turning the switch on gives !true, which is
                 // false and differs from isPublic true, so the account becomes private and
                 // saveButtonPressed uploads the profile together with whatever the edit fields
                 // contain. If a programmatic check re-enters this listener the states already
                 // match, so nothing is saved twice.
                 if ((buttonView.equals(aSwitch)) && (!isChecked) != currentUser.isPublic()) {
                    currentUser.setIsPublic(!isChecked);
                    aSwitch.setText(getPublicString(currentUser.isPublic()));
                    saveButtonPressed();
                }

                // The thumb takes the tint when checked and light grey when not, while the track
                // stays light grey. The tint comes from the config preferences with the default
                // color resource as fallback.
                int tintColorValue = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    SharedPreferences prefs = getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
                    tintColorValue = prefs.getInt("tintColorValue", getContext().getResources().getColor(R.color.ab_background_color_pelrilin));
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    aSwitch.getThumbDrawable().setColorFilter(isChecked ? tintColorValue : Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
                    aSwitch.getTrackDrawable().setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
                }


            }
        });




        // On Lollipop and later the switch borrows a stock Switch's thumb and track drawables
        // before they are tinted below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            aSwitch.setThumbDrawable(new Switch(getContext()).getThumbDrawable());
            aSwitch.setTrackDrawable(new Switch(getContext()).getTrackDrawable());
        }

        // Applies the same tint rule as the listener for the initial checked state, since the
        // listener only runs on later changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            boolean isChecked = aSwitch.isChecked();
            int tintColorValue;
            SharedPreferences prefs = getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
            tintColorValue = prefs.getInt("tintColorValue", getContext().getResources().getColor(R.color.ab_background_color_pelrilin));

            aSwitch.getThumbDrawable().setColorFilter(isChecked ? tintColorValue : Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
            aSwitch.getTrackDrawable().setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
        }



        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored on the placeholder texts "n/a" and "Votre facebook" and on
                // empty text. Facebook-type accounts with an id open the profile by that id
                // through the Facebook app scheme. Otherwise spaces in the shown name become dots,
                // so "jean dupont" becomes "jean.dupont", and CommonCode.getFacebookPageURL
                // chooses the final address from the web address and that name.
                if(!facebook.getText().toString().equals("n/a")
                        && !facebook.getText().toString().equals("Votre facebook")
                        && facebook.getText().toString().length() > 0) {
                    String userName = facebook.getText().toString().replace(" ", ".");
                    if (currentUser.getProfileType().equals(User.ProfileType.Facebook) && currentUser.getFacebookUserId() != null) {
                        String stringURLApp = "fb://profile/" + currentUser.getFacebookUserId();
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(stringURLApp));
                        startActivity(i);
                    } else if (userName.length() > 0) {
                        String stringURLApp = "http://www.facebook.com/" + userName;

                        try {
                            getContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(CommonCode.getFacebookPageURL(getContext(), stringURLApp, userName)));
                        startActivity(i);
                    }
                }
            }
        });

        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same placeholder filter as the Facebook link. For Facebook-type accounts the
                // Twitter app scheme is tried first and the browser address is used when no
                // activity handles it; other accounts go straight to the browser address.
                if(!twitter.getText().toString().equals("n/a")
                        && !twitter.getText().toString().equals("Votre twitter")
                        && twitter.getText().toString().length() > 0) {
                    String userName = twitter.getText().toString().replace(" ", ".");
                    if (currentUser.getProfileType().equals(User.ProfileType.Facebook) && currentUser.getFacebookUserId() != null) {
                        String stringURLApp = "twitter://user?screen_name=" + userName;

                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(stringURLApp));
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            String stringURL = "https://twitter.com/" + userName;
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(stringURL));
                            startActivity(i);
                        }
                    } else if (userName.length() > 0) {
                        String stringURL = "https://twitter.com/" + userName;
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(stringURL));
                        startActivity(i);
                    }
                }
            }
        });


        ville.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!ville.getText().toString().equals("n/a")
                        && !ville.getText().toString().equals("Votre ville")
                        && ville.getText().toString().length() > 0) {
                    // Spaces become plus signs so the city fits a map query, so "Saint Malo" is
                    // sent as "Saint+Malo".
                    String adress = ville.getText().toString().replace(" ", "+");
                    String stringURL = "http://maps.apple.com/?q=" + adress;
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(stringURL));
                    startActivity(i);
                }
            }
        });

        site.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!site.getText().toString().equals("n/a")
                        && !site.getText().toString().equals("Votre site web")
                        && site.getText().toString().length() > 0) {
                    String url = site.getText().toString();
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(myIntent);
                }
            }
        });


        // Edit only swaps visibility. The edit fields were filled by
        // updateDisplayUserInformation; cancel refills them from currentUser, so text typed before
        // cancelling is discarded.
        editTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayEdit();
            }
        });

        annuler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideEdit();
                nameUserEdit.setText(currentUser.getFirstName());
                LastnameUserEdit.setText(currentUser.getLastName());
                facebookEdit.setText(currentUser.getFacebookUserName());
                twitterEdit.setText(currentUser.getTwitterUserName());
                villeEdit.setText(currentUser.getCity());
                BioUserEdit.setText(currentUser.getBio());
                siteEdit.setText(currentUser.getWebsite());
            }
        });



        enregistrer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               saveButtonPressed();
            }
        });

        profilScrollView.getViewTreeObserver()
                .addOnScrollChangedListener(scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {

                    @Override
                    public void onScrollChanged() {
                        // Runs on every scroll of the profile: records the offset, re-applies a
                        // pending offset, and fades the avatar with alpha = 1 - scrollY / 300
                        // clamped to 0..1, so scrollY 150 gives 0.5 and anything past 300 gives 0.
                        int scrollX = profilScrollView.getScrollX();
                        int scrollY = profilScrollView.getScrollY();


                        Log.e("Onscroll" , "" + profilScrollView.getScrollY());
                        LastScrolleChange = profilScrollView.getScrollY();

                        // A pending offset is re-applied on each scroll event and cleared only
                        // once the fragment is visible, so layout scrolling while hidden cannot
                        // lose it.
                        if( onItemClikedY!= -1) {
                            profilScrollView.smoothScrollTo(0, onItemClikedY);

                            if(!isHidden() ) {
                                onItemClikedY = -1;
                            }
                        }

                        float alpha = 1f - (float) scrollY / scrollViewY;
                        if (alpha > 1f)
                            alpha = 1f;
                        if (alpha < 0f)
                            alpha = 0f;
                        CircularImageProfil.setAlpha(alpha);
                        editProfilImgView.setAlpha(alpha);
                    }
                });

        hosts_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hosts settings button pushes a fragment in the current tab, while the
                // settings button below starts an activity with request code 8000.
                pushFragmentInCurrentTab(new BetaSettingFragment());
            }
        });

        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ReglagesActivity.class);
                startActivityForResult(intent, 8000);

            }
        });


        showAllDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both show-all triggers open the current user's detail screen: this favourites
                // link opens it on favourites, the follow group's link (onClick below) does not.
                onDetailClick(currentUser , true);
            }
        });

        editProfilImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadGalleryIntent(REQUEST_IMAGE_GALLERY_PROFIL);
            }
        });

        editProfilCoverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadGalleryIntent(REQUEST_IMAGE_GALLERY_COVER);
            }
        });

        // Taille écran SW en DP
        int screenWidth =(int)( getContext().getResources().getDisplayMetrics().widthPixels / getContext().getResources().getDisplayMetrics().density);


        // Taille total des images (49 + 35px + 2px)
        float totalTailleImageDP = 86f;
        // Span counts come from the width in dp, with 86 dp per avatar and 120 dp per publication.
        // A 360 dp screen gives floor(360 / 86) + 1 = 5 avatars and 360 / 120 + 1 = 4
        // publications; the integer division makes the floor implicit for publications.
        newSpanCount = (int)Math.floor(screenWidth / totalTailleImageDP) + 1;
        newSpanCountPublication = (int)Math.floor(screenWidth / 120) + 1;

        return view;
    }

    @Override
    public void onClick() {
        // ShowAllListener callback from the follow group: opens the current user's detail screen
        // without preselecting favourites.
        onDetailClick(currentUser , false);
    }

    @Override
    public void shouldDisplayAllButton() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All three lists scroll horizontally. Adapters are created only when null so they survive
        // a recreated view and are simply reattached to the new RecyclerViews.
        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        mLayoutManagerSuiveur = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mLayoutManagerSuivi = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mLayoutManagerFavoris = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        mRecyclerViewSuivi.setLayoutManager(mLayoutManagerSuivi);
        mRecyclerViewSuiveur.setLayoutManager(mLayoutManagerSuiveur);
        mRecyclerViewFavoris.setLayoutManager(mLayoutManagerFavoris);


        mRecyclerViewSuivi.scrollToPosition(0);
        mRecyclerViewSuiveur.scrollToPosition(0);
        mRecyclerViewFavoris.scrollToPosition(0);

        if(mAdapterSuivi == null) {
            mAdapterSuivi = new UsersRecyclerAdapter(getActivity(), this) ;
        }
        if(mAdapterSuiveur == null) {
            mAdapterSuiveur = new UsersRecyclerAdapter(getActivity(), this);
        }
        if(mAdapterFavoris == null) {
            mAdapterFavoris = new PublicationsRecyclerAdapter(getActivity());
        }

        mRecyclerViewSuivi.setAdapter(mAdapterSuivi);
        mRecyclerViewSuiveur.setAdapter(mAdapterSuiveur);
        mRecyclerViewFavoris.setAdapter(mAdapterFavoris);

        aSwitch.setTypeface(FontHelper.zeensFont(FontHelper.ZeensTypeFont.REGULAR));
        aSwitch.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        // Starts in read-only mode, then fills texts, switch and images from currentUser.
        hideEdit();
        updateDisplayUserInformation();

    }


    // MARK: - Display refresh

    public void refreshDisplay() {
        // Shows the block for the tab stored in currentDisplayedType; the tab methods set it again
        // themselves.
        switch (this.currentDisplayedType) {
            case TypeListSuivi:
                displaySuiviTab();
                break;
            case TypeListSuiveur:
                displaySuiveurTab();
                break;
        }
    }


    public void refreshDisplayInfo() {
        switch (this.currentInfoDisplayedType) {
            case TypeListVOUS:
                displayVousTab();
                break;
            case TypeListVosNews:
                displayVosNewsTab();
                break;
        }
    }

    //La méthode au click sur un utilisateur cercle
    @Override
    public void onItemClick(User user) {
        // Opens another user's profile in the current tab and remembers the scroll offset, so the
        // scroll listener brings this profile back to the same place on return.
        ProfilOtherUserFragment profilOtherUserFragment = new ProfilOtherUserFragment();
        profilOtherUserFragment.setOtherUser(user);
        pushFragmentInTab(((MainActivity)getActivity()).getTabHost().getCurrentTabTag(), profilOtherUserFragment);
        onItemClikedY = profilScrollView.getScrollY();
    }


    /**
     * Add view for adapter
     *
     * @param titre title of the row
     * @return the inflated row
     */

    private View addViewForNoResultTag(String titre, boolean isPublic, CatalogItem catalogItem) {
        // Builds a catalogue row: the title, a tinted show-all text and spinner, and a horizontal
        // list filled at once with at most ten discovery publications through loadNouveautes.
        Context context = getContext();


        RecyclerView catalogRecyclerView;
        PublicationsRecyclerAdapter catalogAdapter;


        View rowDataAdapter = LayoutInflater.from(context).inflate(R.layout.item_adapter_catalogue_favori_family, null);


        ProgressBar progressBar = (ProgressBar) rowDataAdapter.findViewById(R.id.categorie_progressBar);
        TextView titleTexView = (TextView) rowDataAdapter.findViewById(R.id.item_title_textView);
        TextView textViewnodisponible = (TextView) rowDataAdapter.findViewById(R.id.categorie_no_disponible);


        TextView allButton = (TextView) rowDataAdapter.findViewById(R.id.all_textview);

        int tintColorValue;
        SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        tintColorValue = prefs.getInt("tintColorValue", context.getResources().getColor(R.color.ab_background_color_pelrilin));

        allButton.setTextColor( tintColorValue );
        progressBar.getIndeterminateDrawable().setColorFilter(tintColorValue, android.graphics.PorterDuff.Mode.SRC_IN);

        catalogRecyclerView = (RecyclerView) rowDataAdapter.findViewById(R.id.catalogRecyclerView);

        catalogAdapter = new PublicationsRecyclerAdapter(getContext());
        titleTexView.setText(titre);
        FontHelper.applyFont(titleTexView, FontHelper.ZeensTypeFont.REGULAR, 12f);
        FontHelper.applyFont(allButton, FontHelper.ZeensTypeFont.REGULAR, 12f);
        progressBar.setVisibility(View.GONE);


        RecyclerView.LayoutManager mLayoutManagerRecyler = null;

        mLayoutManagerRecyler = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        catalogRecyclerView.setLayoutManager(mLayoutManagerRecyler);
        catalogRecyclerView.scrollToPosition(0);
        catalogRecyclerView.setAdapter(catalogAdapter);


        loadNouveautes(catalogAdapter);

        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return rowDataAdapter;
    }


    /**
     * Add view for adapter
     *
     * @param tag
     * @return
     */
    private LinearLayout addViewForTag(String tag) {
        // Builds one tag chip: a wrapper with 15 px padding around a horizontal layout with the
        // tinted item_alert_section background, the white tag text with 5 dp by 3 dp padding, and
        // a 20 dp cancel button. Returns null while detached from a context.
        if(getContext() == null){return null;}
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        LinearLayout linearLayoutPrincipal = new LinearLayout(getContext());
        LinearLayout linearLayout = new LinearLayout(getContext());

        LinearLayout.LayoutParams layoutParamsGlobal = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        linearLayout.setLayoutParams( layoutParamsGlobal );
        linearLayoutPrincipal.setLayoutParams( layoutParamsGlobal );


        linearLayoutPrincipal.setOrientation( LinearLayout.HORIZONTAL );
        String packageName = getContext().getPackageName();

        // Drawables are looked up by name at run time through getIdentifier rather than through R
        // constants.
        int idx = getContext().getResources().getIdentifier("drawable/item_alert_section", null, packageName);
        Drawable drawable = getContext().getResources().getDrawable( idx );
        // setBackground needs API 16, so older devices get chips without a background; the tint is
        // applied inside the second version check, where the background has been set and
        // getBackground is not null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            linearLayoutPrincipal.setBackground(drawable);
        }

        LinearLayout.LayoutParams layoutParamsBlanckText = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );

        TextView t = new TextView( getContext() );

        t.setLayoutParams( layoutParamsBlanckText );
        t.setPadding( (int) (5 * metrics.density), (int) (3 * metrics.density), (int) (5 * metrics.density), (int) (3 * metrics.density) );
        t.setTextColor( (Color.parseColor( "#FFFFFF" )) );


        t.setText( tag );
        linearLayoutPrincipal.addView( t );

        Button b = new Button( getContext() );
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( (int) (20 * metrics.density),(int) (20 * metrics.density) );


        b.setLayoutParams( layoutParams );
        b.setPadding(10,0,0,0);
        idx = getContext().getResources().getIdentifier("drawable/ic_action_cancel", null, packageName);
        drawable = getContext().getResources().getDrawable( idx );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            b.setBackground(drawable);

            int tintColorValue;
            SharedPreferences prefs = getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
            tintColorValue = prefs.getInt("tintColorValue", getContext().getResources().getColor(R.color.ab_background_color_pelrilin));

            linearLayoutPrincipal.getBackground().setColorFilter(tintColorValue, PorterDuff.Mode.SRC_ATOP);
        }
        b.setGravity(Gravity.CENTER);

        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting asks first; only the confirm button removes the tag, and cancel closes
                // the dialog with no action.
                DisplayHelper.showTowChoicesAlert(getActivity(), getString(R.string.fragment_alert_delete_msg_title),
                        getString(R.string.fragment_profil_delete_msg_prefix),
                        true,
                        getString(R.string.action_confirm),
                        getString(R.string.action_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeFavoriteSearch(tag);
                            }
                        }, null);
            }
        });

        linearLayoutPrincipal.addView( b );
        linearLayout.addView( linearLayoutPrincipal );
        linearLayout.setPadding( 15, 15, 15, 15 );
        return linearLayout;
    }


    // MARK: - Load Catalog Content

    private void loadNouveautes (final PublicationsRecyclerAdapter catalogAdapter) {
        // Shows at most the first ten discovery publications; subList is a view of the service's
        // list, not a copy.
        List<Publication> pubToDisplay = new ArrayList<Publication>();

        pubToDisplay = UserPreferencesService.publicationsForDiscovery();

        if (pubToDisplay.size() > 10) {
            pubToDisplay = pubToDisplay.subList(0, 10);
        }
        catalogAdapter.reloadWithPublications(pubToDisplay);
    }

    /*
        updateDisplayUserInformation here we update Information of user
     */

    public void updateDisplayUserInformation() {
         // Fills labels, edit fields, the privacy switch and both images from currentUser. Text
         // fields are overwritten only when the value is longer than one character, so an empty or
         // one-letter value leaves the earlier text (layout placeholder or previous value) in
         // place.
         if (this.currentUser != null) {

             String name = this.currentUser.getFullName();
             // The name is bolded inside "name / subscription date"; the string starts with the
             // name, so indexOf returns 0 and an 8-character name bolds characters 0 to 8.
             String str = name + " / " + this.currentUser.subscriptionDateString();

             Spannable WordtoSpan = new SpannableString(str);
             WordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), str.indexOf(name),
                     str.indexOf(name)+ name.length(),
                     Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

             nameUser.setText(WordtoSpan);


             //First name
             if(currentUser.getFirstName() != null && currentUser.getFirstName().length() > 1 ){
                 nameUserEdit.setText(this.currentUser.getFirstName());
             }
             //Last name
             if(this.currentUser.getLastName() != null && this.currentUser.getLastName().length() > 1){
                 LastnameUserEdit.setText(this.currentUser.getLastName());
             }

             if(this.currentUser.getFacebookUserName() != null && this.currentUser.getFacebookUserName().length() > 1){
                 facebook.setText(this.currentUser.getFacebookUserName());
                 facebookEdit.setText(this.currentUser.getFacebookUserName());
             }

             if(this.currentUser.getTwitterUserName() != null && this.currentUser.getTwitterUserName().length() > 1){
                 twitter.setText(this.currentUser.getTwitterUserName());
                 twitterEdit.setText(this.currentUser.getTwitterUserName());
             }

             //VILLE
             if(this.currentUser.getCity() != null && this.currentUser.getCity().length() > 1){
                 ville.setText(this.currentUser.getCity());
                 villeEdit.setText(this.currentUser.getCity());
             }

             //BIO
             //BioUser
             if(this.currentUser.getBio() != null && this.currentUser.getBio().length() > 1){
                 BioUser.setText(this.currentUser.getBio());
                 BioUser.setTextColor(Color.BLACK);
                 BioUserEdit.setText(this.currentUser.getBio());
             }
             else{
                 // With no bio, the placeholder "Votre bio." is shown in the tint color; a real
                 // bio is shown in black.
                 int tintColor = getContext().getSharedPreferences("config", Context.MODE_PRIVATE)
                         .getInt("tintColorValue", getResources().getColor(R.color.ab_background_color_pelrilin));
                 BioUser.setTextColor( tintColor );
                 BioUser.setText("Votre bio.");
             }

             if(this.currentUser.getWebsite() != null && this.currentUser.getWebsite().length() > 1){
                 site.setText(this.currentUser.getWebsite());
                 siteEdit.setText(this.currentUser.getWebsite());

             }
             //Compte public
             //STATUS
             aSwitch.setText(getPublicString(this.currentUser.isPublic()));
             // Images load only when a URL is stored; a null URL leaves the current image in
             // place.
             if(this.currentUser.getAvatarURL() != null){
                 setImageProfile(this.currentUser.getAvatarURL() , CircularImageProfil ,  R.drawable.zeens_profile_icon);
             }
             if(this.currentUser.getCoverURL() != null){
                 setImageProfile(this.currentUser.getCoverURL() , coverParallax , R.drawable.zeens_default_profile);
             }
        }

    }

    /**
     * Shows the followees block and records a "Suivi" screen view; the followers tab sends no
     * tracking hit.
     */
    private void displaySuiviTab() {
         linearSuiviView.setVisibility(View.VISIBLE);
         linearSuiveurView.setVisibility(View.GONE);
        this.currentDisplayedType = TypeListTab.TypeListSuivi;
        List<Publication> listSuiviPublication = new ArrayList<Publication>(UserPreferencesService.publicationsForOffers());

        mTracker.setScreenName("Suivi");
        mTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, CommonCode.getUserIDForTrackerGA()).build());
    }

    private void displayVousTab() {
        linear_vous.setVisibility(View.VISIBLE);
        linear_vos_news.setVisibility(View.GONE);
    }
    private void displayVosNewsTab() {
        linear_vous.setVisibility(View.GONE);
        linear_vos_news.setVisibility(View.VISIBLE);
    }


    private void displaySuiveurTab() {

        linearSuiviView.setVisibility(View.GONE);
        linearSuiveurView.setVisibility(View.VISIBLE);
        this.currentDisplayedType = TypeListTab.TypeListSuiveur;

    }




    /**
     * Switches the profile card to edit mode: labels, settings and the edit button hide; edit
     * fields, cancel and save, and both image pickers show. hideEdit is its exact inverse, so a
     * new field has to be added to both.
     */
    private void displayEdit() {

        editTextView.setVisibility(View.GONE);
        nameUser.setVisibility(View.GONE);
        BioUser.setVisibility(View.GONE);
        facebook.setVisibility(View.GONE);
        twitter.setVisibility(View.GONE);
        ville.setVisibility(View.GONE);
        site.setVisibility(View.GONE);
        settingView.setVisibility(View.GONE);

        annuler.setVisibility(View.VISIBLE);
        enregistrer.setVisibility(View.VISIBLE);
        nameUserEdit.setVisibility(View.VISIBLE);
        BioUserEdit.setVisibility(View.VISIBLE);
        LastnameUserEdit.setVisibility(View.VISIBLE);

        facebookEdit.setVisibility(View.VISIBLE);
        twitterEdit.setVisibility(View.VISIBLE);
        villeEdit.setVisibility(View.VISIBLE);
        siteEdit.setVisibility(View.VISIBLE);
        editProfilImgView.setVisibility(View.VISIBLE);
        editProfilCoverView.setVisibility(View.VISIBLE);

    }


    private void hideEdit() {

        // Read-only mode; called in onViewCreated for the initial state and after a successful
        // upload in updateUser.
        editTextView.setVisibility(View.VISIBLE);
        nameUser.setVisibility(View.VISIBLE);
        BioUser.setVisibility(View.VISIBLE);
        facebook.setVisibility(View.VISIBLE);
        twitter.setVisibility(View.VISIBLE);
        ville.setVisibility(View.VISIBLE);
        site.setVisibility(View.VISIBLE);
        settingView.setVisibility(View.VISIBLE);

        annuler.setVisibility(View.GONE);
        enregistrer.setVisibility(View.GONE);
        nameUserEdit.setVisibility(View.GONE);
        BioUserEdit.setVisibility(View.GONE);
        LastnameUserEdit.setVisibility(View.GONE);

        facebookEdit.setVisibility(View.GONE);
        twitterEdit.setVisibility(View.GONE);
        villeEdit.setVisibility(View.GONE);
        siteEdit.setVisibility(View.GONE);

        editProfilImgView.setVisibility(View.GONE);
        editProfilCoverView.setVisibility(View.GONE);

    }

    /**
     * Returns the privacy caption with its prefix in bold and sets the switch opposite to
     * isPublic: a public account leaves it unchecked, a private one checks it.
     */
    private Spannable getPublicString(boolean isPublic){
         String str = "";
         String WordtoSpan;
         if(isPublic){
             aSwitch.setCheckedProgrammatically(false);
             WordtoSpan = "Compte public :";
             str = WordtoSpan + " " + "vous partagez vos alertes et vos favoris";
         }
          else{
             aSwitch.setCheckedProgrammatically(true);
             WordtoSpan = "Compte privé :";
             str = WordtoSpan + " " + "personne ne bénéficiera de vos alertes ni de vos favoris";
         }

        Spannable spanRange = new SpannableString(str);


        spanRange.setSpan(new StyleSpan(Typeface.BOLD), str.indexOf(WordtoSpan),
                str.indexOf(WordtoSpan)+ WordtoSpan.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spanRange;


    }



    /**
     * Loads a URL or a local path into imageView through Picasso, scaled to the screen width, with
     * the placeholder shown first and on error. An empty URL does nothing. The work is posted to
     * the view's message queue, re-checks isAdded, and loads only on API 17 and later, where
     * Activity.isDestroyed exists.
     */
    private void setImageProfile(String url , final ImageView imageView , final int placeholderResId) {

        Transformation transformation = new Transformation() {

            @Override
            public Bitmap transform(Bitmap source) {

                // Scales to the screen width while keeping the aspect ratio: a 500 by 250 source
                // on a 1080 px wide screen becomes 1080 by 540.
                int desiredWidth = getContext().getResources().getDisplayMetrics().widthPixels;

                int targetWidth = desiredWidth;
                int sourceWidth = source.getWidth();
                int sourceHeight = source.getHeight();
                double aspectRatio = (double) sourceHeight / (double) sourceWidth;
                int targetHeight = (int) (targetWidth * aspectRatio);

                Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
                // createScaledBitmap returns the same object when the size is unchanged; recycling
                // it then would break the returned bitmap, so only a distinct source is recycled.
                if (result != source) {
                    // Same bitmap is returned if sizes are the same
                    source.recycle();
                }
                return result;
            }

            @Override
            public String key() {
                return "transformation desiredWidth";
            }
        };

        if (!url.equals("")) {


            Activity activity = getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {

                            if (ProfilFragment.this.isAdded() == false) {
                                return;
                            }

                            setUnavailablePlaceholderImage(imageView, placeholderResId);


                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ) {

                                Activity activity = (Activity) (ProfilFragment.this.getContext());

                                if (activity != null && !activity.isDestroyed()) {

                                    // A string without "http" is treated as a file path, which is
                                    // how local paths stored by updateUser after a gallery pick
                                    // are displayed.
                                    if (url.indexOf("http") == -1) {
                                        Picasso.with(ProfilFragment.this.getContext())
                                                .load(new File(url))
                                                .transform(transformation)
                                                .placeholder(placeholderResId)
                                                .error(placeholderResId)
                                                .into(imageView);
                                    } else {

                                        Picasso.with(ProfilFragment.this.getContext())
                                                .load(url)
                                                .transform(transformation)
                                                    .placeholder(placeholderResId)
                                                .error(placeholderResId)
                                                .into(imageView);
                                    }
                                }
                            }
                        }
                    });
                }
            });

        }
    }

    public void setUnavailablePlaceholderImage(ImageView imageView , int placeholderResId) {
        if (imageView != null) {
            imageView.setImageDrawable(getResources().getDrawable(placeholderResId));
        }
    }



    public void resetAdapters(){
        // Replaces both user adapters with new empty ones on the UI thread, so the lists show
        // nothing until the next updateFollowers or updateFollowees.
        if( getActivity() == null ) { return; }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mAdapterSuivi = new UsersRecyclerAdapter(getActivity(), ProfilFragment.this) ;
                mRecyclerViewSuivi.setAdapter(mAdapterSuivi);
                mAdapterSuiveur = new UsersRecyclerAdapter(getActivity(), ProfilFragment.this) ;
                mRecyclerViewSuiveur.setAdapter(mAdapterSuiveur);
                mAdapterSuivi.reloadWithUsers(new ArrayList<User>(), new ArrayList<User>());
                mAdapterSuiveur.reloadWithUsers(new ArrayList<User>(), new ArrayList<User>());

            }
        });
    }

    /**
     * Fetches followers from the server, deletes the user's stored followers, stores each returned
     * follower with currentUser as parent, then redraws from storage with updateFollowers. An
     * entry that fails to parse is skipped, and a failed call leaves storage untouched.
     */
    public void updateFollowersFromServer() {

        if(currentUser == null || WebServiceTask.isInternetAvailableWithMessage(getActivity(), null) == false )
        {
            return;
        }


        ProfilWebServices.getVisitFollowers(currentUser, new GetUserArrayWSBlock() {
            @Override
            public void onSuccess(JSONArray followers) {

                // Deleting first means followers the server no longer returns also disappear from
                // storage.
                UserService.deleteFollowers(currentUser);

                User aFollower = null;
                JSONObject object = new JSONObject();

                if (followers != null && followers.length() > 0) {
                    for (int i = 0; i < followers.length(); i++) {
                        try {
                            object = followers.getJSONObject(i);
                            // The two flags mark the record as a follower; the followee fetch
                            // passes them the other way round.
                            aFollower = new User(User.ProfileType.Basic, object, true, false);
                            // Stops mid-list if currentUser was cleared meanwhile; entries already
                            // saved stay stored and the list is not redrawn.
                            if(currentUser == null){return;}
                            aFollower.setUserParentId(currentUser.getUserId());
                            UserService.saveUser(aFollower);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                updateFollowers();

            }

            @Override
            public void onFail(Exception e) {

            }
        });

    }

    public void updateFolloweesFromServer() {

        if(currentUser == null) { return; }

        // Same flow as the follower fetch, for followees, ending in updateFollowees; deleting
        // first drops followees the server no longer returns.
        ProfilWebServices.getVisitFollowees(currentUser, new GetUserArrayWSBlock() {
            @Override
            public void onSuccess(JSONArray followees) {

                UserService.deleteFollowees(currentUser);

                User aFollower = null;
                JSONObject object = new JSONObject();

                if (followees != null && followees.length() > 0) {
                    for (int i = 0; i < followees.length(); i++) {
                        try {
                            object = followees.getJSONObject(i);
                            aFollower = new User( User.ProfileType.Basic, object, false, true);
                            if(currentUser == null){return;}
                            aFollower.setUserParentId(currentUser.getUserId());
                            UserService.saveUser(aFollower);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                updateFollowees();
            }

            @Override
            public void onFail(Exception e) {

            }
        });
    }




    public void updateFollowers() {

        // Rebuilds the followers list from storage. Once public followers reach newSpanCount, only
        // that many public ones are shown and the private half is passed empty; below it both
        // halves are passed. With newSpanCount 5, seven public followers show the first five,
        // while three public and two private show all five.
        publicFollowers = new ArrayList<User>();
        privateFollowers = new ArrayList<User>();

        if(currentUser != null) {
            publicFollowers = UserService.getFollowers(currentUser, true);
            privateFollowers = UserService.getFollowers(currentUser, false);
        }


        List<User> allUsers = new ArrayList<>();
        allUsers.addAll(publicFollowers);
        allUsers.addAll(privateFollowers);


        if(publicFollowers.size() >= newSpanCount ){
            mAdapterSuiveur.reloadWithUsers(publicFollowers.subList(0, newSpanCount), new ArrayList<User>());
        }
        else{
            mAdapterSuiveur.reloadWithUsers(publicFollowers, privateFollowers);
        }
        // Titles use the full list sizes, not the trimmed list given to the adapter.
        updateFollowersTitles();
    }


    public void updateFollowees() {

        // Same trimming rule as updateFollowers, for followees and mAdapterSuivi.
        publicFollowees = new ArrayList<User>();
        privateFollowees = new ArrayList<User>();

        if(currentUser != null) {
            publicFollowees = UserService.getFollowees(currentUser , true);
            privateFollowees = UserService.getFollowees(currentUser , false);
        }


        List<User> allUsers = new ArrayList<User>();
        allUsers.addAll(publicFollowees);
        allUsers.addAll(privateFollowees);


        if(publicFollowees.size() >= newSpanCount ){
            mAdapterSuivi.reloadWithUsers(publicFollowees.subList(0, newSpanCount), new ArrayList<User>());
        }
        else{
            mAdapterSuivi.reloadWithUsers (publicFollowees, privateFollowees);
        }
        updateFollowersTitles();
    }



    private void applyTintColor(){

        // Colors links, the bio hint, the show-all link, the spinner and the edit button with the
        // tint from the config preferences, or the default color resource when none is stored.
        int tintColor = getContext().getSharedPreferences("config", Context.MODE_PRIVATE)
                .getInt("tintColorValue", getResources().getColor(R.color.ab_background_color_pelrilin));

        if(!site.getText().toString().equals("n/a")
                && !site.getText().toString().equals("Votre site web")
                && site.getText().toString().length() > 0) {
            site.setTextColor(tintColor);
        }
        BioUserEdit.setHintTextColor(tintColor);
        facebook.setTextColor( tintColor );
        twitter.setTextColor( tintColor );
        ville.setTextColor( tintColor );

        showAllDetail.setTextColor(tintColor);
        progressBarFavoris.setColor(tintColor);
        editTextView.getBackground().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);

    }

    public void updateFollowersTitles(){

        String titleFollowerTextView = "";

        // Sets each tab's radio text from the summed counts and toggles the empty message: 0 gives
        // "AUCUN SUIVEUR", 1 gives "UN SUIVEUR", 7 gives "7 SUIVEURS". The shared show-all link
        // appears only for the active tab above five users; the followee block hides it for 0 or
        // 1 followees only while the followees tab is active.
        if(this.publicFollowers.size() + this.privateFollowers.size() == 0){
            mTextViewSuiveur.setVisibility(View.VISIBLE);
            mRecyclerViewSuiveur.setVisibility(View.GONE);
            radioGroup.getTextViewSowAll().setVisibility(View.GONE);
            titleFollowerTextView = "AUCUN SUIVEUR";
        }
        else if(this.publicFollowers.size() + this.privateFollowers.size() == 1){
            mTextViewSuiveur.setVisibility(View.GONE);
            mRecyclerViewSuiveur.setVisibility(View.VISIBLE);
            radioGroup.getTextViewSowAll().setVisibility(View.GONE);
            titleFollowerTextView =  "UN SUIVEUR";
        }
        else{
            if(currentDisplayedType == TypeListTab.TypeListSuiveur
                    && publicFollowers.size() + privateFollowers.size() > 5){
                radioGroup.getTextViewSowAll().setVisibility(View.VISIBLE);
            }
            titleFollowerTextView =  this.publicFollowers.size() + this.privateFollowers.size() + " SUIVEURS";
            mTextViewSuiveur.setVisibility(View.GONE);
            mRecyclerViewSuiveur.setVisibility(View.VISIBLE);
        }

        String titleFolloweesTextView = "";
        if(this.publicFollowees.size() + this.privateFollowees.size() == 0){
            mTextViewSuivi.setVisibility(View.VISIBLE);
            mRecyclerViewSuivi.setVisibility(View.GONE);
            if(currentDisplayedType == TypeListTab.TypeListSuivi) {
                radioGroup.getTextViewSowAll().setVisibility(View.GONE);
            }
            titleFolloweesTextView = "AUCUN SUIVI";
        }
        else if(this.publicFollowees.size() + this.privateFollowees.size() == 1){
            mTextViewSuivi.setVisibility(View.GONE);
            mRecyclerViewSuivi.setVisibility(View.VISIBLE);
            if(currentDisplayedType == TypeListTab.TypeListSuivi) {
                radioGroup.getTextViewSowAll().setVisibility(View.GONE);
            }
            titleFolloweesTextView = "UN SUIVI";


        }
        else{
            if(currentDisplayedType == TypeListTab.TypeListSuivi
                    && publicFollowees.size() + privateFollowees.size() > 5){
                radioGroup.getTextViewSowAll().setVisibility(View.VISIBLE);
            }
            titleFolloweesTextView =  this.publicFollowees.size() + this.privateFollowees.size() + " SUIVIS";

            mTextViewSuivi.setVisibility(View.GONE);
            mRecyclerViewSuivi.setVisibility(View.VISIBLE);
        }

        // The radio buttons are looked up by id on each call and updated only when found.
        RadioButton radioButtonSuiveur = (RadioButton) radioGroup.findViewById(R.id.fragment_profil_radioGroup_suiveur);
        RadioButton radioButtobSuivi = (RadioButton) radioGroup.findViewById(R.id.fragment_profil_radioGroup_suivi);

        if(radioButtonSuiveur != null) {
            radioButtonSuiveur.setText(titleFollowerTextView);
        }

        if(radioButtobSuivi != null) {
            radioButtobSuivi.setText(titleFolloweesTextView);
        }
    }


    public void fetchFavoredIssues() {

        // A loading state is shown only while the favourites list is empty, so a refresh keeps
        // existing items on screen.
        if(mAdapterFavoris.getItemCount() == 0){
            mTextViewFavoris.setText("Chargement des parutions favorites\u00a0\u2026");
            mRecyclerViewFavoris.setVisibility(View.GONE);
            mTextViewFavoris.setVisibility(View.VISIBLE);
            progressBarFavoris.setVisibility(View.VISIBLE);
            showAllDetail.setVisibility(View.GONE);
        }

        // Offline or without a user, only the spinner is hidden and no request is made.
        if (WebServiceTask.isInternetAvailableWithMessage(getActivity(), null) == false
            || this.currentUser == null) {
            if(getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBarFavoris.setVisibility(View.GONE);
                    }
                });
            }
            return;
        }


        ProfilWebServices.getFavoredIssues(currentUser, new GetUserArrayWSBlock() {
            @Override
            public void onSuccess(JSONArray favoredIssues) {


                if (favoredIssues != null && favoredIssues.length() > 0) {

                    PublicationsService publicationsService = new PublicationsService();
                    // Server favourites are turned into local Publication records asynchronously;
                    // each resulting publication is then recorded as a favourite title for the
                    // user before the list is shown on the UI thread.
                    publicationsService.createOrUpdatePublicationsFromInfiniteServerItems(favoredIssues,
                            PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeMyPressForFavoriteTitles,
                            new AsyncTaskBase.AsyncResponse() {
                                @Override
                                public void processFinish(Object result) {
                                    final List<Publication> publicationsList = (List<Publication>)result;
                                    if (publicationsList.size() > 0) {

                                        // Stops when detached, before any favourite is recorded or
                                        // the UI is touched.
                                        if(getActivity() == null) {return;}

                                        for (Publication aPub: publicationsList) {
                                            CatalogFavoritesService.recordFavoriteTitleForTitleIdForUser( aPub.getTitle().getId(), aPub.getPublicationId(), currentUser  );
                                        }


                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {


                                                showAllDetail.setVisibility(View.VISIBLE);

                                                mRecyclerViewFavoris.setVisibility(View.VISIBLE);
                                                mTextViewFavoris.setVisibility(View.GONE);
                                                progressBarFavoris.setVisibility(View.GONE);

                                                // Above newSpanCountPublication items only that many
                                                // are shown, with the show-all link: six favourites
                                                // with a count of 4 show four. A new adapter is
                                                // created and attached in both branches.
                                                if(publicationsList.size()  >newSpanCountPublication){
                                                    mAdapterFavoris = new PublicationsRecyclerAdapter(getActivity());
                                                    mRecyclerViewFavoris.setAdapter(mAdapterFavoris);
                                                    mAdapterFavoris.reloadWithPublications(publicationsList.subList(0, newSpanCountPublication));
                                                    showAllDetail.setVisibility(View.VISIBLE);
                                                }
                                                else {
                                                    mAdapterFavoris = new PublicationsRecyclerAdapter(getActivity());
                                                    mRecyclerViewFavoris.setAdapter(mAdapterFavoris);
                                                    mAdapterFavoris.reloadWithPublications(new ArrayList<Publication>());
                                                    mAdapterFavoris.notifyDataSetChanged();
                                                    mAdapterFavoris.reloadWithPublications(publicationsList);
                                                    showAllDetail.setVisibility(View.GONE);
                                                }
                                            }
                                        });
                                    }
                                    else {
                                        mTextViewFavoris.setText(getContext().getResources().getString(R.string.fragment_profil_pas_de_favoris));
                                        mRecyclerViewFavoris.setVisibility(View.GONE);
                                        mTextViewFavoris.setVisibility(View.VISIBLE);
                                        progressBarFavoris.setVisibility(View.GONE);
                                        showAllDetail.setVisibility(View.GONE);
                                    }
                                }
                            });
                }
                else {
                    mTextViewFavoris.setText(getContext().getResources().getString(R.string.fragment_profil_pas_de_favoris));
                    mRecyclerViewFavoris.setVisibility(View.GONE);
                    mTextViewFavoris.setVisibility(View.VISIBLE);
                    progressBarFavoris.setVisibility(View.GONE);
                    showAllDetail.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(Exception e) {
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBarFavoris.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });

    }

    /**
     * Shows favourites already in local storage with the same trimming rule as fetchFavoredIssues;
     * onResume calls it after starting the server fetch, so stored items appear while that request
     * runs.
     */
    public void loadFavoritePublications(){
        List<Publication> publicationList = new ArrayList<Publication>();

        if(currentUser != null) {
            publicationList = UserService.findAllPublicationsFavoredForUser(currentUser);
        }

        if(publicationList.size() > 0){
            mRecyclerViewFavoris.setVisibility(View.VISIBLE);
            mTextViewFavoris.setVisibility(View.GONE);
            progressBarFavoris.setVisibility(View.GONE);
            if(publicationList.size() > newSpanCountPublication){

                // Clearing and notifying before reloading makes the adapter redraw from empty
                // rather than merge with its previous rows.
                mAdapterFavoris.reloadWithPublications(new ArrayList<Publication>());
                mAdapterFavoris.notifyDataSetChanged();
                mAdapterFavoris.reloadWithPublications(publicationList.subList(0, newSpanCountPublication));
                showAllDetail.setVisibility(View.VISIBLE);
            }
            else{
                mAdapterFavoris.reloadWithPublications(new ArrayList<Publication>());
                mAdapterFavoris.notifyDataSetChanged();
                mAdapterFavoris.reloadWithPublications(publicationList);
                showAllDetail.setVisibility(View.GONE);
            }
        }
        else{
            mTextViewFavoris.setText(getContext().getResources().getString(R.string.fragment_profil_pas_de_favoris));
            mRecyclerViewFavoris.setVisibility(View.GONE);
            progressBarFavoris.setVisibility(View.GONE);
            mTextViewFavoris.setVisibility(View.VISIBLE);
        }
    }


    // MARK: - Centre d'interet

    private List<String> updateKeywords(){

        // Loads tags from local favourite searches only while the in-memory list is empty;
        // otherwise the list last stored by updateUserTags is returned unchanged.
        if(this.alertesKeywords.size() == 0 ){
            List<FavoriteSearchItem> list = CatalogFavoritesService.getAllFavoriteSearchItemsOrderByNameForUser(currentUser);
            for (FavoriteSearchItem faveItem: list) {
                this.alertesKeywords.add(faveItem.getKeywords());
            }
        }

        return alertesKeywords;
    }


    public void setCentreInteret() {


        // Rebuilds all chips. Visibility is decided from alertesKeywords before updateKeywords is
        // consulted, so callers fill the list first.
        flowLayout.removeAllViewsInLayout();


        if (this.alertesKeywords.size() > 0){
            flowLayout.setVisibility(View.VISIBLE);

            mTextViewCentreTitle.setVisibility(View.VISIBLE);
        }
        else {
            flowLayout.setVisibility(View.GONE);
            mTextViewCentreTitle.setVisibility(View.GONE);
        }

        for (String tag : this.updateKeywords()) {
            LinearLayout linearLayout = null;

            linearLayout = addViewForTag(tag);
            flowLayout.addView(linearLayout );
        }
    }


    private void removeFavoriteSearch(String keyword) {

        // Offline or without a user nothing happens. Otherwise the trimmed keyword is removed on
        // the server and, on success, the tags are refetched so the chips are rebuilt from the
        // server's list.
        if (this.currentUser == null || WebServiceTask.isInternetAvailableWithMessage(getActivity(), getActivity()) == false) {
            return;
        }

        super.showProgressImage();


        ProfilWebServices.removeTaggedKeyword( currentUser, keyword.trim(), new GetUserWSBlock() {
            @Override
            public void onSuccess(JSONObject result) {
                if(getContext() == null) {return;}
                updateUserTags();
                hideProgressImage();
            }

            @Override
            public void onFail(Exception e) {
                hideProgressImage();

            }
        });
    }
    public void onDetailClick(User user, boolean shouldOpenfavoritesTab)
    {
        // Pushes the detail screen for user in the current tab; the flag chooses whether it opens
        // on favourites.
        ProfilDetailUserFragment profilDetailUserFragment = new ProfilDetailUserFragment();
        profilDetailUserFragment.setOtherUser(user , shouldOpenfavoritesTab);
        pushFragmentInCurrentTab(profilDetailUserFragment);

    }

    public void updateUserTags() {

        // Replaces all local favourite searches and the in-memory tag list with the server's tags,
        // then rebuilds the chips if still attached. A tag that fails to read is skipped while the
        // others are kept.
        if(this.currentUser == null || WebServiceTask.isInternetAvailableWithMessage(getActivity(), null) == false)
        {
            return;
        }

        ProfilWebServices.getTaggedKeywords(this.currentUser, new GetUserArrayWSBlock() {
            @Override
            public void onSuccess(JSONArray taggedKeywords) {
                if( taggedKeywords != null && taggedKeywords.length() >= 0 ) {

                    CatalogFavoritesService.deleteallFavoriteByUser(currentUser);

                    // A fresh list is built, so tags removed on the server also vanish from the
                    // chips.
                    alertesKeywords = new ArrayList<>();
                    for( int i = 0 ; i < taggedKeywords.length() ; i++ ) {
                        try {

                            alertesKeywords.add( taggedKeywords.getString( i ));
                            CatalogFavoritesService.addFavoriteSearchItem(currentUser,taggedKeywords.getString( i ) );

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
                if(getContext() == null) {return;}
                setCentreInteret();

            }

            @Override
            public void onFail(Exception e) {

            }
        });
    }


    // MARK: - Edit Profil

    //save pressed
    public void saveButtonPressed(){

        // Copies every edit field into currentUser, storing an empty string for an empty field, so
        // clearing a field erases that value.
        if(nameUserEdit.getText().toString() != null && nameUserEdit.getText().toString().length() > 0){
            currentUser.setFirstName(nameUserEdit.getText().toString());
        }
        else{
            currentUser.setFirstName("");
        }
        if(LastnameUserEdit.getText().toString() != null && LastnameUserEdit.getText().toString().length() > 0){
            currentUser.setLastName(LastnameUserEdit.getText().toString());
        }
        else{
            currentUser.setLastName("");
        }

        if(villeEdit.getText().toString() != null && villeEdit.getText().toString().length() > 0){
            currentUser.setCity(villeEdit.getText().toString());
        }
        else{
            currentUser.setCity("");
        }

        if(BioUserEdit.getText().toString() != null && BioUserEdit.getText().toString().length() > 0){
            currentUser.setBio(BioUserEdit.getText().toString());
        }
        else{
            currentUser.setBio("");
        }

        if(siteEdit.getText().toString() != null && siteEdit.getText().toString().length() > 0){
            currentUser.setWebsite(siteEdit.getText().toString());
        }
        else{
            currentUser.setWebsite("");
        }

        if(facebookEdit.getText().toString() != null && facebookEdit.getText().toString().length() > 0){
            currentUser.setFacebookUserName(facebookEdit.getText().toString());
        }
        else{
            currentUser.setFacebookUserName("");
        }

        if(twitterEdit.getText().toString() != null && twitterEdit.getText().toString().length() > 0){
            currentUser.setTwitterUserName(twitterEdit.getText().toString());
        }
        else{
            currentUser.setTwitterUserName("");
        }


        // Saved locally before the upload; if updateUser finds no connection the local save stands
        // without being sent.
        UserService.saveUser(currentUser);

        updateUser();

    }

    /**
     * Opens the gallery to pick an image
     * @param requestCode the request code for onactivity result
     */
    private void loadGalleryIntent(int requestCode) {

        // Gallery pick limited to local images; it starts only when some activity can handle it,
        // otherwise the tap does nothing.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("image/*");
        galleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

        //Call Intent gallery
        if (galleryIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(galleryIntent, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
                // The capture intent starts only when the first permission result is granted.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takeCoverIntent();
                }
                break;
        }
    }


    private void takeCoverIntent() {

        // Starts the camera under REQUEST_IMAGE_CAPTURE, only when some activity can handle the
        // capture.
        Intent coverTakeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (coverTakeIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(coverTakeIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode,
                                 Intent imageReturnedIntent) {
        super.onActivityResult(reqCode, resultCode, imageReturnedIntent);
        // Gallery results for avatar (9) and cover (10) resolve the file path, show a compressed
        // bitmap at once and set the matching didChange flag. Nothing is uploaded until
        // saveButtonPressed calls updateUser, which reads the bitmap back from the image view.
        if (reqCode == REQUEST_IMAGE_GALLERY_PROFIL && resultCode == Activity.RESULT_OK) {
            if (imageReturnedIntent != null) {

                Uri selectedImage = imageReturnedIntent.getData();
                if (selectedImage != null)
                {
                    filePathAvatar = getPathFromURI(selectedImage);

                    Bitmap bitmap = Utils.compressBitmapFromPath(getActivity(), filePathAvatar, selectedImage);
                    CircularImageProfil.setImageBitmap(bitmap);
                    didChangeAvatar = true;

                }

            }
        }
        else if(reqCode == REQUEST_IMAGE_GALLERY_COVER && resultCode == Activity.RESULT_OK){
            if (imageReturnedIntent != null) {

                Uri selectedImage = imageReturnedIntent.getData();
                if (selectedImage != null)
                {
                    filePathCover = getPathFromURI(selectedImage);
                    Bitmap bitmap = Utils.compressBitmapFromPath(getActivity(), filePathCover, selectedImage);
                    coverParallax.setImageBitmap(bitmap);
                    didChangeCover = true;
                }

            }
        }
    }


    /**
     * Set after a gallery pick and cleared after a successful upload; a failed upload keeps them,
     * so the image is sent again on the next save.
     */
    boolean didChangeCover = false;
    boolean didChangeAvatar = false;


    /**
     * Reads the DATA column for the content URI to get a file path; returns null when the query
     * has no rows.
     */
    public String getPathFromURI(Uri contentUri) {

        String res = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getActivity().getContentResolver().query(contentUri, proj, null, null, null);
        if( cursor.moveToFirst() ) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }

    // MARK: - API

    public void synchronizeUser() {


        if (this.currentUser == null) { return; }

        // Facebook accounts are refreshed with their Facebook id and token, basic accounts with
        // the stored user. The rebuilt user keeps the email, plus the Facebook id and token or the
        // password, is marked logged in, saved, and read back as currentUser.
        if(this.currentUser.getProfileType().equals(User.ProfileType.Facebook)) {

            ProfilWebServices.getFacebookUser(this.currentUser, this.currentUser.getFacebookUserId(), this.currentUser.getFacebookToken(), new GetUserWSBlock() {
                @Override
                public void onSuccess(JSONObject updatedUserDictionary) {
                    User newUser = new User(currentUser.getEmail(), User.ProfileType.Facebook, updatedUserDictionary);
                    newUser.setLoggedIn(true);
                    newUser.setFacebookUserId(currentUser.getFacebookUserId());
                    newUser.setFacebookToken(currentUser.getFacebookToken());

                    UserService.saveUser(newUser);
                    currentUser = UserService.getSavedUser();
                }

                @Override
                public void onFail(Exception e) {

                }
            });
        }
        else if(this.currentUser.getProfileType().equals(User.ProfileType.Basic)) {
            ProfilWebServices.getUser(this.currentUser, new GetUserWSBlock() {

                @Override
                public void onSuccess(JSONObject updatedUserDictionary) {

                    User newUser = new User(currentUser.getEmail(), User.ProfileType.Basic, updatedUserDictionary);
                    newUser.setPassword(currentUser.getPassword());
                    newUser.setLoggedIn(true);
                    UserService.saveUser(newUser);
                    currentUser = UserService.getSavedUser();
                }

                @Override
                public void onFail(Exception e) {

                    // A basic account that fails to refresh is logged out of the Facebook login
                    // manager and shown an alert; a failed Facebook account refresh is silent.
                    LoginManager.getInstance().logOut();
                    DisplayHelper.showSimpleAlert(getActivity(),
                            "Echec Connexion!", "Impossible de se connecter pour l’instant : veuillez réessayer dans un moment",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                }
            });
        }
    }


    public void updateUser(){

        Bitmap cover = null;
        Bitmap profil = null;

        // Bitmaps are read from the image views as displayed, which onActivityResult set to the
        // compressed pick; unchanged images are sent as null.
        if(didChangeCover){
            BitmapDrawable drawableCover = (BitmapDrawable)coverParallax.getDrawable();
            cover = drawableCover.getBitmap();
        }

        if(didChangeAvatar){
            BitmapDrawable drawableAvatar = (BitmapDrawable)CircularImageProfil.getDrawable();
            profil = drawableAvatar.getBitmap();
        }

        String coverBase64 = null;
        String avatarBase64 = null;

        if(cover != null){
            coverBase64 = Utils.imageBase64EncodedString(cover);
        }
        if(profil != null){
            avatarBase64 = Utils.imageBase64EncodedString(profil);
        }

        if (!WebServiceTask.isInternetAvailableWithMessage(getActivity(), getActivity())) { return; }


        super.showProgressImage();

        // Uploads the profile fields with base64 images only for images changed since the last
        // successful upload.
        ProfilWebServices.updateUser(currentUser, avatarBase64, coverBase64, new GetUserWSBlock() {
            @Override
            public void onSuccess(JSONObject result) {

                // Saving and redrawing need a context; the flags are reset and the progress image
                // hidden even when detached.
                if(getContext() != null) {

                    if(didChangeAvatar){
                        // The picked local paths become the stored URLs, so later displays load
                        // the files directly.
                        currentUser.setAvatarURL(filePathAvatar);
                    }
                    if(didChangeCover){
                        currentUser.setCoverURL(filePathCover);
                    }

                    UserService.saveUser(currentUser);
                    hideEdit();
                    updateDisplayUserInformation();
                }

                didChangeAvatar = false;
                didChangeCover = false;

                hideProgressImage();
            }

            @Override
            public void onFail(Exception e) {

                hideProgressImage();

                // A failed upload keeps edit mode and the didChange flags; only the alert is
                // shown.
                DisplayHelper.showSimpleAlert(getActivity(),
                        "Echec Connexion!", "La mise à jour de votre profil a échoué",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            }
        });

    }



    /**
     * Sets the list height to the sum of its rows so it does not scroll by itself. Each row is
     * measured unconstrained and gets 20 dp extra: at density 2, three rows of 100 px give 3 × 140
     * = 420 px, plus two divider heights.
     */
    public void getTotalHeightofListView(ListView listView) {

        ListAdapter mAdapter = listView.getAdapter();

        int totalHeight = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View mView = mAdapter.getView(i, null, listView);

            mView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            totalHeight += mView.getMeasuredHeight() +  (20 * (getContext().getResources().getDisplayMetrics().density));

            Log.e("HEIGHT" + i, String.valueOf(totalHeight));

        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight
                    + (listView.getDividerHeight() * (mAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        listView.requestLayout();
    }

}
