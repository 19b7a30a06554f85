/*
 * Shows another user's profile: their identity, social links, followers and followees, favourite
 * publications and interest tags, and lets the signed-in user follow, unfollow or copy a tag. The
 * user shown is set through setOtherUser before the fragment is pushed, and the signed-in user is
 * read again from UserService at several lifecycle points. onCreateView binds the widgets and
 * click handlers, onViewCreated fills the static profile fields, and onResume refreshes the lists
 * from the local store and starts the server requests. Each web-service callback writes its
 * results into the local store and then redraws from it, so the screen always renders from stored
 * data rather than from raw responses.
 */
package com.pelrilin.zeens.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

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
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.data.bean.PublicationsFlow;
import com.pelrilin.zeens.data.bean.User;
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
import com.pelrilin.zeens.widget.adapters.PublicationsRecyclerAdapter;
import com.pelrilin.zeens.widget.adapters.UsersRecyclerAdapter;
import com.pelrilin.zeens.widget.ui.CircularImageView;
import com.pelrilin.zeens.widget.ui.CustomRadioGroup;
import com.pelrilin.zeens.widget.ui.CustomSwitch;
import com.pelrilin.zeens.widget.ui.ParallaxScrollView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile screen for a user other than the one signed in, hosted in a tab and navigated with
 * pushFragmentInCurrentTab. It listens to the followers/followees radio group, to the group's
 * show-all link, to taps on users in the two user strips, and to swipe-to-refresh. Its state is
 * the two users, the cached follower and followee lists, the tag keywords and the active tab, all
 * reloaded in onResume, while view fields are bound again whenever the view is recreated.
 */
public class ProfilOtherUserFragment extends BaseFallbackFragment implements RadioGroup.OnCheckedChangeListener, CustomRadioGroup.ShowAllListener, UsersRecyclerAdapter.UserListener, SwipeRefreshLayout.OnRefreshListener {

    private TextView nameUser,BioUser,facebook,twitter,ville,site,editTextView,annuler,enregistrer,showAllDetail;
    private EditText nameUserEdit,LastnameUserEdit,BioUserEdit,facebookEdit,twitterEdit,villeEdit,siteEdit;
    RelativeLayout editProfilImgView,editProfilCoverView,linearSuiviView,linearSuiveurView,linearFavorisView;

    protected RecyclerView.LayoutManager mLayoutManager,mLayoutManagerSuiveur,mLayoutManagerSuivi,mLayoutManagerFavoris;

    private CustomRadioGroup radioGroup;

    protected RecyclerView mRecyclerViewSuiveur;
    protected RecyclerView mRecyclerViewFavoris;
    protected RecyclerView mRecyclerViewSuivi;
    private TextView mTextViewSuiveur,mTextViewFavoris,mTextViewSuivi, mTextViewFavorisTitle, mTextViewCentreTitle;
    FlowLayout flowLayout;
    protected ImageButton hosts_settings;
    protected ImageButton setting;

    private UsersRecyclerAdapter mAdapterSuiveur;
    private PublicationsRecyclerAdapter mAdapterFavoris;
    private UsersRecyclerAdapter mAdapterSuivi;

    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected SpinKitView progressBarFavoris;

    ImageView coverParallax;
    CircularImageView CircularImageProfil;
    Transformation transformation;

    Tracker mTracker;

    boolean firstDisplay = true;
    /**
     * Maximum number of users shown in each follower or followee strip; onCreateView replaces this
     * default of 5 with a value derived from the screen width.
     */
    int newSpanCount = 5;
    /**
     * Maximum number of favourite publications shown in the strip before the show-all link
     * appears; onCreateView replaces this default of 4 with a value based on the screen width.
     */
    int newSpanCountPublication = 4;
    private boolean is_selected_changed = false;
    private View view;

    CustomSwitch aSwitch;

    private UsersRecyclerAdapter usersAdapter;


    private ImageView backButton;



    /**
     * Active tab of the radio group. It starts on followees, and updateFollowersTitles and
     * onCheckedChanged use it to decide whether the shared show-all link may be shown.
     */
    private TypeListTab currentDisplayedType = TypeListTab.TypeListSuivi;
    /**
     * Scroll distance in pixels over which the avatar fades from fully opaque to invisible.
     */
    float scrollViewY = 300;
    ParallaxScrollView profilScrollView;
    /**
     * Kept so onDestroyView can detach the same listener instance from the scroll view's tree
     * observer.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;


    /**
     * The profile being shown. It exists only in this field, not in the fragment arguments, so it
     * must be set before the fragment is added; while it is null, most loaders skip their work.
     */
    User otherUser = null;
    User currentUser = null;


    /**
     * Stores the user to show and snapshots the signed-in user, so code that runs before onCreate
     * already sees both.
     */
    public void setOtherUser(User otherUser) {
        this.otherUser = otherUser;
        currentUser = UserService.getSavedUser();
    }


    /**
     * Creates the fragment without a user to show; with otherUser left null, onCreate and onResume
     * open the user preferences screen.
     */
    public static ProfilOtherUserFragment newInstance() {
        ProfilOtherUserFragment fragment = new ProfilOtherUserFragment();

        return fragment;
    }

    /**
     * Followers and followees of otherUser, each split into public and private lists.
     * updateFollowers and updateFollowees replace them wholesale, and updateFollowersTitles reads
     * their sizes to build the tab labels.
     */
    private List<User> publicFollowers = new ArrayList<>();

    private List<User> privateFollowers = new ArrayList<>();

    private List<User> publicFollowees = new ArrayList<>();

    private List<User> privateFollowees = new ArrayList<>();

    /**
     * Interest keywords of otherUser as last received from the server; setCentreInteret draws one
     * tag view per entry.
     */
    List<String> alertesKeywords = new ArrayList<>();

    /**
     * Relation of the signed-in user to the shown profile, worked out in setupEditButton: the same
     * user, a user they follow, or neither.
     */
    public enum UserType {
        none("none"),
        Main("Main"),
        Followee("Followee"),
        Follower("Follower");

        String value = "none";

        UserType(String value) {
            this.value = value;
        }

        public String UserTypeValue() {
            return this.value;
        }

        /**
         * Maps the stored value back to a name: the three known values map to themselves and
         * anything else gives "none". The initial "Main" is always replaced by the switch.
         */
        public String UserTypeName() {

            String name = "Main";
            switch (this.value) {
                case "Main":
                    name = "Main";
                    break;
                case "Followee":
                    name = "Followee";
                    break;
                case "Follower":
                    name = "Follower";
                    break;
                default:
                    name = "none";
                    break;
            }

            return name;
        }
    }


    /**
     * The host shows the action-bar icon for this screen but not the action bar itself.
     */
    @Override
    public Boolean isActionBarIconVisible() {
        return true;
    }

    @Override
    public Boolean isActionBarVisible() {
        return false;
    }


    /**
     * Gets the analytics tracker from the application. It stops early when neither user is known,
     * and opens the user preferences screen when no profile to show was set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the shared Tracker instance.
        ZeensApplication application = (ZeensApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        currentUser = UserService.getSavedUser();
        if (currentUser == null && otherUser == null) {
            return;
        }
        if(otherUser==null) {
            onActionBarIconClick();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The scroll listener captures this fragment's view fields, so it is detached here, before the
     * view hierarchy goes away.
     */
    @Override
    public void onDestroyView() {
        if (profilScrollView != null && scrollChangedListener != null) {
            ViewTreeObserver observer = profilScrollView.getViewTreeObserver();
            // A tree observer that is no longer alive throws on removal, so the listener is only
            // removed from a live observer; the field is cleared in either case.
            if (observer.isAlive()) {
                observer.removeOnScrollChangedListener(scrollChangedListener);
            }
            scrollChangedListener = null;
        }
        super.onDestroyView();
    }


    /**
     * Refreshes everything each time the screen becomes visible. The signed-in user is read again
     * because it may have changed while the screen was hidden. An early return leaves the lists
     * untouched when neither user is known.
     */
    @Override
    public void onResume() {
        super.onResume();

        mTracker.setScreenName("Profil");
        currentUser = UserService.getSavedUser();
        if (currentUser == null && otherUser == null) {
            return;
        }
        // The screen-view hit carries the tracker user ID as custom dimension 1.
        mTracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(1, CommonCode.getUserIDForTrackerGA())
                .build());
        if(otherUser==null){
            onActionBarIconClick();
        }
        // Titles are first drawn from the lists already in memory. The two server calls are
        // asynchronous and redraw on success, so the following updateFollowers/updateFollowees
        // calls fill the strips from the local cache straight away.
        updateFollowersTitles();

        updateFollowersFromServer();
        updateFolloweesFromServer();
        updateFollowers();
        updateFollowees();
        fetchFavoredIssues();
        updateUserTags();

        setupEditButton();
        // Runs after fetchFavoredIssues has started its request, so favourites already in the
        // local store replace the loading message at once, and the server result redraws the strip
        // later.
        loadFavoritePublications();

        // The host-settings button appears only when the "isHostsActive" flag is set in the
        // "config" preferences and the host is MainActivity; onHiddenChanged repeats this check.
        SharedPreferences prefs = getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        boolean isHostActive         = prefs.getBoolean("isHostsActive", false);


        if (isHostActive && getActivity() instanceof MainActivity) {
            hosts_settings.setVisibility(View.VISIBLE);
        } else {
            hosts_settings.setVisibility(View.GONE);
        }


    }


    /**
     * Tapping the signed-in user opens their own profile screen; tapping anyone else pushes a new
     * instance of this fragment for that user onto the current tab.
     */
    @Override
    public void onItemClick(User user) {
        if (user.equals(currentUser)) {
            pushFragmentInCurrentTab(ProfilFragment.newInstance());
        } else {
            ProfilOtherUserFragment otherUserFragment = new ProfilOtherUserFragment();
            otherUserFragment.setOtherUser(user);
            pushFragmentInCurrentTab(otherUserFragment);
        }

    }


    @Override
    public void shouldDisplayAllButton() {

    }


    @Override
    public Drawable getIconActionBar() {
        return (getResources().getDrawable(R.drawable.favorisettings));
    }

    /**
     * Opens the user preferences activity, marked as cancellable through the string-resource extra
     * key.
     */
    @Override
    public void onActionBarIconClick() {
        // Opens preferences for user settings.



        Intent intent = new Intent(getActivity(), UserPreferencesActivity.class);
        intent.putExtra(getString(R.string.activity_user_pref_cancellable), true);
        // Request code 8000 is shared with the settings button; onActivityResult only forwards to
        // the superclass.
        startActivityForResult(intent, 8000);


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Switches between the followers and followees blocks. The shared show-all link is shown only
     * when the newly selected list holds more than five users in total. Any other button id keeps
     * the current tab.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkId) {
        TypeListTab newTypeList = currentDisplayedType;

        this.is_selected_changed = true;

        switch (checkId) {
            case R.id.fragment_profil_radioGroup_suiveur:
                newTypeList = TypeListTab.TypeListSuiveur;

                if (newTypeList == TypeListTab.TypeListSuiveur) {
                    // For example, 4 public plus 3 private followers make 7, which is above 5, so
                    // the link is shown; 3 plus 2 make 5, which hides it.
                    if (publicFollowers.size() + privateFollowers.size() > 5) {
                        radioGroup.getTextViewSowAll().setVisibility(View.VISIBLE);
                    } else {
                        radioGroup.getTextViewSowAll().setVisibility(View.GONE);
                    }
                } else {
                    radioGroup.getTextViewSowAll().setVisibility(View.GONE);
                }

                break;
            case R.id.fragment_profil_radioGroup_suivi:
                newTypeList = TypeListTab.TypeListSuivi;

                if (newTypeList == TypeListTab.TypeListSuivi) {
                    if (publicFollowees.size() + privateFollowees.size() > 5) {
                        radioGroup.getTextViewSowAll().setVisibility(View.VISIBLE);
                    } else {
                        radioGroup.getTextViewSowAll().setVisibility(View.GONE);
                    }
                } else {
                    radioGroup.getTextViewSowAll().setVisibility(View.GONE);
                }

                break;
        }

        // The tab is stored before refreshDisplay so the display methods and later title updates
        // see the new selection.
        currentDisplayedType = newTypeList;
        refreshDisplay();

    }


    /**
     * Runs when the fragment is shown or hidden inside its tab, so the host-settings button
     * follows changes to the preference or the host activity.
     */
    @Override
    public void onHiddenChanged(boolean isCurrentFragShowed) {
        super.onHiddenChanged(isCurrentFragShowed);

        SharedPreferences prefs = getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        boolean isHostActive         = prefs.getBoolean("isHostsActive", false);


        if (isHostActive && getActivity() instanceof MainActivity) {
            hosts_settings.setVisibility(View.VISIBLE);
        } else {
            hosts_settings.setVisibility(View.GONE);
        }

    }


    /**
     * Inflates the shared profile layout and binds every widget. It then sets the parts that do
     * not depend on the user: the tint colours, the switch drawables, the click handlers, the
     * parallax scroll and the strip sizes. User data is filled later in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_profil_layout, container, false);

        // Picasso transformation that scales each loaded image to the full screen width while
        // keeping its aspect ratio.
        transformation = new Transformation() {

            @Override
            public Bitmap transform(Bitmap source) {

                int targetWidth = getContext().getResources().getDisplayMetrics().widthPixels;

                double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
                // For example, a 500×250 source on a 1080-pixel-wide screen has a ratio of 0.5 and
                // becomes 1080×540.
                int targetHeight = (int) (targetWidth * aspectRatio);
                Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
                // Picasso expects the transformation to recycle the input when it returns a new
                // bitmap; when the size is unchanged the same bitmap comes back and must stay
                // alive.
                if (result != source) {
                    // Same bitmap is returned if sizes are the same
                    source.recycle();
                }
                return result;
            }

            @Override
            public String key() {
                // Picasso uses this key in its cache entries, so the key changes only if the
                // transformation output changes.
                return "transformation" + " desiredWidth";
            }
        };


        // The back arrow is always shown here and delegates to the activity's back handling.
        backButton = (ImageView) view.findViewById(R.id.backButton);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        nameUser = (TextView) view.findViewById(R.id.fragment_profil_name_user);

        BioUser = (TextView) view.findViewById(R.id.fragment_profil_bio);
        BioUser.setTextColor(Color.BLACK);

        facebook = (TextView) view.findViewById(R.id.fragment_profil_facebook);
        twitter = (TextView) view.findViewById(R.id.fragment_profil_twitter);
        ville = (TextView) view.findViewById(R.id.fragment_profil_ville);
        site = (TextView) view.findViewById(R.id.fragment_profil_site);


        editTextView = (TextView) view.findViewById(R.id.editTextView);
        annuler = (TextView) view.findViewById(R.id.frragment_profil_annuler_btn);
        enregistrer = (TextView) view.findViewById(R.id.frragment_profil_save_btn);
        showAllDetail = (TextView) view.findViewById(R.id.all_textview);

        nameUserEdit = (EditText) view.findViewById(R.id.fragment_profil_name_user_edit);
        LastnameUserEdit = (EditText) view.findViewById(R.id.fragment_profil_last_name_user_edit);
        facebookEdit = (EditText) view.findViewById(R.id.fragment_profil_facebook_edit);
        twitterEdit = (EditText) view.findViewById(R.id.fragment_profil_twitter_edit);
        villeEdit = (EditText) view.findViewById(R.id.fragment_profil_ville_edit);
        siteEdit = (EditText) view.findViewById(R.id.fragment_profil_site_edit);
        BioUserEdit = (EditText) view.findViewById(R.id.fragment_profil_bio_edit);

        mRecyclerViewSuivi = (RecyclerView) view.findViewById(R.id.profilRecyclerViewSuivi);
        mRecyclerViewSuiveur = (RecyclerView) view.findViewById(R.id.profilRecyclerViewSuiveur);
        mRecyclerViewFavoris = (RecyclerView) view.findViewById(R.id.profilRecyclerViewFavoris);

        mTextViewSuivi = (TextView) view.findViewById(R.id.profilRecyclerViewSuiviMsg);
        mTextViewSuiveur = (TextView) view.findViewById(R.id.profilRecyclerViewSuiveurMsg);
        mTextViewFavoris = (TextView) view.findViewById(R.id.profilRecyclerViewFavorisMsg);

        mTextViewFavorisTitle = (TextView) view.findViewById(R.id.fragment_profil_favoris);
        mTextViewCentreTitle = (TextView) view.findViewById(R.id.fragment_profil_centre_interet);

        progressBarFavoris = (SpinKitView) view.findViewById(R.id.spin_kit);

        // Both user strips start hidden; updateFollowersTitles shows the one whose list is not
        // empty.
        mRecyclerViewSuivi.setVisibility(View.GONE);
        mRecyclerViewSuiveur.setVisibility(View.GONE);
        mRecyclerViewFavoris.setVisibility(View.VISIBLE);

        linearSuiviView = (RelativeLayout) view.findViewById(R.id.linearSuivi);
        linearSuiveurView = (RelativeLayout) view.findViewById(R.id.linearSuiveur);
        linearFavorisView = (RelativeLayout) view.findViewById(R.id.linearFavoris);



        editProfilImgView = (RelativeLayout) view.findViewById(R.id.CircularImageProfil_edit_btn);
        editProfilCoverView = (RelativeLayout) view.findViewById(R.id.frragment_profil_cover_edit_btn);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);

        aSwitch = (CustomSwitch) view.findViewById(R.id.fragment_profil_switch);
        coverParallax = (ImageView) view.findViewById(R.id.fragment_profile_cover_parallax);

        hosts_settings = (ImageButton) view.findViewById(R.id.fragment_profil_beta_setting_btn);
        setting = (ImageButton) view.findViewById(R.id.fragment_profil_setting_btn);

        flowLayout = (FlowLayout) view.findViewById(R.id.layout_no_result_for_keywor);

        // The radio group is looked up from each new view, so the listeners below are attached to
        // the buttons on screen.
        radioGroup = (CustomRadioGroup) view.findViewById(R.id.fragment_profil_layout_radioGroup);


        // The fragment is both the checked-change listener and the show-all listener; the latter
        // calls onClick() below.
        radioGroup.setOnCheckedChangeListener(this);
        radioGroup.setListener(this);

        profilScrollView = (ParallaxScrollView) view.findViewById(R.id.profilScrollView);

        CircularImageProfil = (CircularImageView) view.findViewById(R.id.CircularImageProfil);

        // Runs before onViewCreated fills in the profile fields, so the site text it tests is
        // still the layout's default text.
        applyTintColor();

        mTextViewFavorisTitle.setText(CommonCode.getBoldString("JOURNAUX " , "FAVORIS", false));

        mTextViewCentreTitle.setText(CommonCode.getBoldString("CENTRE " , "D'INT\u00c9R\u00caT", true));

        // On Lollipop and later the custom switch takes the thumb and track drawables of a stock
        // Switch, so the colour filters below act on platform drawables.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            aSwitch.setThumbDrawable(new Switch(getContext()).getThumbDrawable());
            aSwitch.setTrackDrawable(new Switch(getContext()).getTrackDrawable());
        }



        // The thumb is tinted with the saved theme colour when checked and light grey otherwise;
        // the track is always light grey.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            boolean isChecked = aSwitch.isChecked();
            SharedPreferences prefs = getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
            int tintColor   = prefs.getInt("tintColorValue", getContext().getResources().getColor(R.color.ab_background_color_pelrilin));
            aSwitch.getThumbDrawable().setColorFilter(isChecked ? tintColor : Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
            aSwitch.getTrackDrawable().setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
        }

        editTextView.setTypeface(FontHelper.zeensFont(FontHelper.ZeensTypeFont.REGULAR));

        editTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editButtonPressed();
            }
        });

        // The follow/unfollow glyph is set at 28 sp; setupEditButton sets the same size when it
        // changes the glyph.
        editTextView.setTextSize(28);


        annuler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideEdit();
            }
        });

        // The scroll view is looked up again before its parallax settings: a zoom ratio of 2, with
        // the cover image as the parallax target.
        profilScrollView = (ParallaxScrollView) view.findViewById(R.id.profilScrollView);
        profilScrollView.setZoomRatio(2);
        profilScrollView.setParallaxImageView(coverParallax);
        // The listener is assigned to the field inside the call, so the instance attached here is
        // the one onDestroyView removes.
        profilScrollView.getViewTreeObserver().addOnScrollChangedListener(
                scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {

                        int x = profilScrollView.getScrollX();
                        int y = profilScrollView.getScrollY();

                        // Opacity falls linearly with the vertical scroll and is clamped to 0..1:
                        // at y = 150 it is 1 - 150/300 = 0.5, and at y = 450 it would be -0.5 and
                        // is clamped to 0.
                        float alphaValue = 1 - (float) y / scrollViewY;
                        if (alphaValue > 1) {
                            alphaValue = 1;
                        } else if (alphaValue < 0) {
                            alphaValue = 0;
                        }
                        CircularImageProfil.setAlpha(alphaValue);
                    }
                });

        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Links open only for real values: the "n/a" placeholder and empty text do
                // nothing.
                if(!facebook.getText().toString().equals("n/a")&& facebook.getText().toString().length()>0){
                    // Spaces in the shown name become dots to form the profile path, so "a b"
                    // becomes "a.b".
                    String facebookStr = facebook.getText().toString().replace(" ", ".");
                    if (facebookStr.length() > 0) {

                        String facebookUrl = "http://www.facebook.com/" + facebookStr;
                        try {
                            int versionCode = getContext().getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        // The final address comes from CommonCode.getFacebookPageURL, which
                        // receives both the web URL and the bare name.
                        Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(CommonCode.getFacebookPageURL(getContext(), facebookUrl, facebookStr)));

                        startActivity(facebookIntent);
                    }}

            }
        });

        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same placeholder rule as the Facebook link; the name with spaces turned into
                // dots is appended to the Twitter base URL and opened with ACTION_VIEW.
                if(!twitter.getText().toString().equals("n/a")&& twitter.getText().toString().length()>0){
                String twitterStr = twitter.getText().toString().replace(" ", ".");
                if (twitterStr.length() > 0) {

                    String twitterUrl = "https://twitter.com/" + twitterStr;

                    Intent twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterUrl));

                    startActivity(twitterIntent);
                }}
            }
        });
        ville.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The city becomes a map query with spaces replaced by plus signs, so "Le Mans"
                // becomes q=Le+Mans.
                if(!ville.getText().toString().equals("n/a")&& ville.getText().toString().length()>0){
                String villeUrl = "http://maps.apple.com/?q=" + ville.getText().toString().replace(" ", "+");
                Intent villeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(villeUrl));
                startActivity(villeIntent);
            }}
        });
        site.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!site.getText().toString().equals("n/a")&& site.getText().toString().length()>0){
                    String savedUrl = site.getText().toString();
                    if(!savedUrl.startsWith("http://") && !savedUrl.startsWith("https://")){
                        savedUrl = "http://"+savedUrl;
                    }
                    Intent siteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(savedUrl));
                    startActivity(siteIntent);
                }
            }
        });

        hosts_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the beta host settings inside the current tab instead of as a new
                // activity.
                pushFragmentInCurrentTab(new BetaSettingFragment());
            }
        });
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the settings activity with the same request code 8000 as the preferences
                // screen.
                Intent intent = new Intent(getActivity(), ReglagesActivity.class);
                startActivityForResult(intent, 8000);
            }
        });

        showAllDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The favourites show-all link opens the detail screen with alerts included; the
                // radio group's show-all link opens it without them.
                onDetailClick(otherUser, true);
            }
        });

        // Width in dp divided by an 86 dp cell, rounded down, plus one: for 1080 px at density
        // 2.75, widthDp = 392, 392/86 = 4.56, so 4 + 1 = 5 users.
        int widthDp = (int)(getContext().getResources().getDisplayMetrics().widthPixels/getContext().getResources().getDisplayMetrics().density);
        int rowdpWidth = 86;
        newSpanCount = (int)Math.floor(widthDp/(float)rowdpWidth)+1;

        int mColumnPublication = 120;
        // This is integer division before Math.floor, so with 392 dp: 392/120 = 3, and 3 + 1 = 4
        // publications.
        newSpanCountPublication = (int)Math.floor(widthDp / mColumnPublication) + 1;

        return view;
    }

    /**
     * Called by the radio group's show-all link; opens the detail screen for the shown user
     * without alerts.
     */
    @Override
    public void onClick() {
        onDetailClick(otherUser, false);
    }

    /**
     * Sets up the three horizontal strips and fills the read-only profile fields from otherUser.
     * Adapters survive view recreation because they are created only when still null.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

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


        // The adapters are fields of the fragment, so a recreated view is attached to the same
        // adapters and their current contents.
        if (mAdapterSuivi == null) {
            mAdapterSuivi = new UsersRecyclerAdapter(getActivity(), this);
        }

        if (mAdapterSuiveur == null) {
            mAdapterSuiveur = new UsersRecyclerAdapter(getActivity(), this);
        }

        if (mAdapterFavoris == null) {
            mAdapterFavoris = new PublicationsRecyclerAdapter(getActivity());
        }
        mRecyclerViewSuivi.setAdapter(mAdapterSuivi);
        mRecyclerViewSuiveur.setAdapter(mAdapterSuiveur);
        mRecyclerViewFavoris.setAdapter(mAdapterFavoris);
        aSwitch.setTypeface(FontHelper.zeensFont(FontHelper.ZeensTypeFont.REGULAR));
        aSwitch.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        aSwitch.setText("text");
        // Every profile is shown read-only here: the edit widgets and the public/private switch
        // are hidden before the fields are filled.
        hideEdit();

        if (otherUser != null) {

            // Without a signed-in user there is no one to follow with, so the follow button is
            // hidden.
            if (currentUser == null) {
                editTextView.setVisibility(View.GONE);
            }

            String otherUserFullName = otherUser.getFullName();

            // Builds "Full Name / subscription date" and makes only the name part bold; for a name
            // "A B" the span covers characters 0 to 3.
            String userName = otherUserFullName + " / " + otherUser.subscriptionDateString();

            Spannable spannableString = new SpannableString(userName);
            StyleSpan normalStyle = new StyleSpan(Typeface.BOLD);
            spannableString.setSpan(normalStyle, userName.indexOf(otherUserFullName), userName.indexOf(otherUserFullName) + otherUserFullName.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            nameUser.setText(spannableString);




            // A value needs at least two characters to be shown; null, empty or one-character
            // values display "n/a", which the click handlers ignore.
            if (otherUser.getFacebookUserName() != null && otherUser.getFacebookUserName().length() > 1) {

                facebook.setText(otherUser.getFacebookUserName());
            } else {
                facebook.setText("n/a");
            }
            if (otherUser.getTwitterUserName() != null && otherUser.getTwitterUserName().length() > 1) {

                twitter.setText(otherUser.getTwitterUserName());
            } else {
                twitter.setText("n/a");
            }

            if (otherUser.getCity() != null && otherUser.getCity().length() > 1) {

                ville.setText(otherUser.getCity());
            } else {
                ville.setText("n/a");
            }
            // A missing bio leaves the layout's default bio text in place, with no "n/a".
            if (otherUser.getBio() != null && otherUser.getBio().length() > 1) {
                BioUser.setText(otherUser.getBio());
                BioUser.setTextColor(Color.BLACK);
            }
            if (otherUser.getWebsite() != null && otherUser.getWebsite().length() > 1) {
                site.setText(otherUser.getWebsite());
            } else {
                site.setText("n/a");
            }

            // getPublicString also sets the switch state as a side effect while building the
            // label.
            aSwitch.setText(getPublicString(otherUser.isPublic()));

            // Images load only for non-null URLs; setImageProfile additionally skips empty ones.
            if (otherUser.getAvatarURL() != null) {
                setImageProfile(otherUser.getAvatarURL(), CircularImageProfil, R.drawable.zeens_profile_icon);
            }
            if (otherUser.getCoverURL() != null) {

                setImageProfile(otherUser.getCoverURL(), coverParallax, R.drawable.zeens_default_profile);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // All the refresh management

    protected void onRefreshDone() {
        hideProgress();
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Both progress methods post to the refresh layout so the change runs on the UI thread after
     * any pending layout pass.
     */
    @Override
    protected void showProgress() {
        mSwipeRefreshLayout.post(new Runnable() {
                                     @Override
                                     public void run() {
                                         mSwipeRefreshLayout.setRefreshing(true);
                                     }
                                 }
        );
    }

    @Override
    protected void hideProgress() {
        mSwipeRefreshLayout.post(new Runnable() {
                                     @Override
                                     public void run() {
                                         mSwipeRefreshLayout.setRefreshing(false);
                                     }
                                 }
        );
    }


    // Displays

    public void refreshDisplay() {
        // Shows the block that matches currentDisplayedType.
        switch (currentDisplayedType) {
            case TypeListSuivi:
                displaySuiviTab();
                break;
            case TypeListSuiveur:
                displaySuiveurTab();
                break;
        }
    }

    /**
     * Applies the saved theme colour ("tintColorValue", falling back to the brand colour resource)
     * to the links, the spinner, the favourites show-all link and the follow button background.
     */
    private void applyTintColor() {
        SharedPreferences prefs = getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        int tintColor = prefs.getInt("tintColorValue", getResources().getColor(R.color.ab_background_color_pelrilin));

        // The site text is tinted only when it is neither "n/a", the "Votre site web" placeholder,
        // nor empty.
        if (!site.getText().toString().equals("n/a") &&
                !site.getText().toString().equals("Votre site web") &&
                site.getText().toString().length() > 0) {
            site.setTextColor(tintColor);
        }

        facebook.setTextColor(tintColor);
        twitter.setTextColor(tintColor);
        ville.setTextColor(tintColor);
        progressBarFavoris.setColor(tintColor);
        showAllDetail.setTextColor(tintColor);
        // SRC_ATOP recolours the button background while keeping its shape and alpha.
        editTextView.getBackground().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
    }


    /**
     * Builds a titled horizontal publication row for a family, tinted with the theme colour. Its
     * loading bar is hidden at once because the row is filled synchronously from discovery
     * publications.
     */
    private View addViewForNoResultTag( String familyName,boolean theme, CatalogItem favoriteCatalogItem) {

        Context context = getContext();
        View theView = LayoutInflater.from(context).inflate(R.layout.item_adapter_catalogue_favori_family, null);
        ProgressBar progressBar = (ProgressBar) theView.findViewById(R.id.categorie_progressBar);
        TextView textLabel = (TextView) theView.findViewById(R.id.item_title_textView);
        TextView showAll = (TextView) theView.findViewById(R.id.all_textview);

        SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        int tintColor = prefs.getInt("tintColorValue", context.getResources().getColor(R.color.ab_background_color_pelrilin));

        showAll.setTextColor(tintColor);
        // The indeterminate drawable is tinted with SRC_IN, so only its opaque pixels take the
        // theme colour.
        progressBar.getIndeterminateDrawable().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);



        RecyclerView mainRecyclerView = (RecyclerView) theView.findViewById(R.id.catalogRecyclerView);
        PublicationsRecyclerAdapter adapterFavoris = new PublicationsRecyclerAdapter(getContext());
        textLabel.setText(familyName);
        FontHelper.applyFont(textLabel, FontHelper.ZeensTypeFont.REGULAR, 12F);

        FontHelper.applyFont(showAll, FontHelper.ZeensTypeFont.REGULAR, 12F);



        progressBar.setVisibility(View.GONE);

        mainRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mainRecyclerView.scrollToPosition(0);
        mainRecyclerView.setAdapter(adapterFavoris);

        TextView vNoResultCategorieForError = (TextView) theView.findViewById(R.id.categorie_no_disponible);
        // Fills the row's own adapter; each call to this method creates a separate adapter.
        loadNouveautes(adapterFavoris);

        showAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }

        });


    return theView ;

    }
    /**
     * Fills the adapter with discovery publications from UserPreferencesService, capped at
     * maxItems.
     */
    private void loadNouveautes(final PublicationsRecyclerAdapter adapter) {

        List<Publication> forFavorisPublications = UserPreferencesService.publicationsForDiscovery();


        int maxItems = 10;
        List<Publication> nouveautesPublications;

        // With 15 publications the adapter receives the first 10, as a subList view of the service
        // list; with 7 it receives all 7.
        if (forFavorisPublications.size() > maxItems) {
            nouveautesPublications = forFavorisPublications.subList(0, maxItems);
        } else
            nouveautesPublications = forFavorisPublications;


        adapter.reloadWithPublications(nouveautesPublications);


    }


    /**
     * Shows the followees block, hides the followers block and records a "Suivi" screen view with
     * the user ID dimension.
     */
    private void displaySuiviTab() {
        linearSuiviView.setVisibility(View.VISIBLE);
        linearSuiveurView.setVisibility(View.GONE);
        currentDisplayedType = TypeListTab.TypeListSuivi;
        UserPreferencesService.publicationsForOffers();

        mTracker.setScreenName("Suivi");
        mTracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(1, CommonCode.getUserIDForTrackerGA())
                .build());


    }

    /**
     * Shows the followers block and hides the followees block.
     */
    private void displaySuiveurTab() {
        linearSuiviView.setVisibility(View.GONE);
        linearSuiveurView.setVisibility(View.VISIBLE);
        currentDisplayedType = TypeListTab.TypeListSuiveur;
    }

    /**
     * Swaps the read-only profile widgets for their edit counterparts, shows cancel/save and the
     * image and cover edit buttons.
     */
    private void displayEdit() {

        nameUser.setVisibility(View.GONE);
        BioUser.setVisibility(View.GONE);
        facebook.setVisibility(View.GONE);
        twitter.setVisibility(View.GONE);
        ville.setVisibility(View.GONE);
        site.setVisibility(View.GONE);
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

    /**
     * Inverse of displayEdit; it also hides the public/private switch, which displayEdit does not
     * show again.
     */
    private void hideEdit() {
        nameUser.setVisibility(View.VISIBLE);
        BioUser.setVisibility(View.VISIBLE);
        facebook.setVisibility(View.VISIBLE);
        twitter.setVisibility(View.VISIBLE);
        ville.setVisibility(View.VISIBLE);
        site.setVisibility(View.VISIBLE);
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
        aSwitch.setVisibility(View.GONE);

    }


    /**
     * Builds the public or private account label with the leading "Compte ... :" part in bold.
     */
    private Spannable getPublicString(boolean isPublic) {

        String publicString = "Compte public :";

        String descriptionPublicString = " vous partagez vos alertes et vos favoris";

        // For a public account the switch is set unchecked through setCheckedProgrammatically; a
        // private account leaves the switch state as it is.
        if (isPublic) {
            aSwitch.setCheckedProgrammatically(false);
        } else {
            publicString = "Compte priv\u00e9 :";
            descriptionPublicString = " personne ne b\u00e9n\u00e9ficiera de vos alertes ni de vos favoris";
        }

        String userName = publicString + descriptionPublicString;

        Spannable spannableString = new SpannableString(userName);
        StyleSpan normalStyle = new StyleSpan(Typeface.BOLD);
        // The bold span starts at index 0, because the label always begins with publicString, and
        // covers its length.
        spannableString.setSpan(normalStyle, userName.indexOf(publicString), userName.indexOf(publicString) + publicString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * Loads a remote image into the given view through Picasso, with the default drawable as
     * placeholder and on error. The full-width transformation is always applied.
     */
    private void setImageProfile(final String url, final ImageView mImageViewCover, final int defaultImage) {
        // An empty URL does nothing, so the view keeps its current image.
        if (!url.equals("")) {
            // Posting defers the load until the view is attached and laid out.
            mImageViewCover.post(new Runnable() {
                @Override
                public void run() {


                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        // The load runs only on API 17 and later, where isDestroyed exists, and
                        // only while the hosting activity is still alive.
                        if ((Activity) getContext() != null && !((Activity) getContext()).isDestroyed()) {
                            Picasso.with(getContext())
                                    .load(url)
                                    .placeholder(defaultImage)
                                    .error(defaultImage)
                                    .transform(transformation)
                                    .into(mImageViewCover);
                        }
                    }

                }
            });
        }
    }

    /**
     * Fetches otherUser's followers from the server, replaces the cached followers with them in
     * UserService, and redraws the followers strip from the cache.
     */
    public void updateFollowersFromServer() {

        if (otherUser != null) {
            ProfilWebServices.getVisitFollowers(otherUser, new GetUserArrayWSBlock() {

                @Override
                public void onSuccess(JSONArray jsonUsers) {
                    // The cache is cleared before the length check, so a successful empty response
                    // leaves the user with no cached followers.
                    UserService.deleteFollowers(otherUser);
                    JSONObject jsonObject = new JSONObject();
                    if (jsonUsers != null && jsonUsers.length() > 0) {

                        for (int i = 0; i < jsonUsers.length(); i++) {

                            try {
                                jsonObject = jsonUsers.getJSONObject(i);
                                // Follower and followee records differ only in the two boolean
                                // flags passed here; each record is linked to otherUser through
                                // its parent ID.
                                User user = new User(User.ProfileType.Basic, jsonObject, true, false);
                                user.setUserParentId(otherUser.getUserId());
                                UserService.saveUser(user);

                            } catch (JSONException e) {
                                // A malformed entry is skipped and the rest of the array is still
                                // saved.
                                e.printStackTrace();
                            }

                        }
                    }
                    // Redraws from the local store, which now holds only this response's users.
                    updateFollowers();
                }

                // On failure the cached followers and the current display stay as they were.
                @Override
                public void onFail(Exception e) {

                }
            });


        }


    }

    /**
     * Same flow as updateFollowersFromServer, for the users otherUser follows; it clears the
     * cached followees first.
     */
    public void updateFolloweesFromServer() {
        if (otherUser != null) {
            ProfilWebServices.getVisitFollowees(otherUser, new GetUserArrayWSBlock() {
                @Override
                public void onSuccess(JSONArray jsonUsers) {
                    // As with followers, any successful response, even an empty one, first removes
                    // the cached followees.
                    UserService.deleteFollowees(otherUser);
                    JSONObject jsonObject = new JSONObject();
                    if (jsonUsers != null && jsonUsers.length() > 0) {

                        for (int i = 0; i < jsonUsers.length(); i++) {
                            try {

                                jsonObject = jsonUsers.getJSONObject(i);

                                User user = new User(User.ProfileType.Basic, jsonObject, false, true);
                                user.setUserParentId(otherUser.getUserId());
                                UserService.saveUser(user);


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

    }

    /**
     * Reloads followers from the local cache and fills the strip with at most newSpanCount users.
     * The lists are reset first, so a null otherUser gives an empty strip.
     */
    public void updateFollowers() {
        publicFollowers = new ArrayList<>();
        privateFollowers = new ArrayList<>();

        if (otherUser != null) {
            publicFollowers = UserService.getFollowers(otherUser, true);
            privateFollowers = UserService.getFollowers(otherUser, false);

        }

        List<User> userFollowers = new ArrayList<>();
        userFollowers.addAll(publicFollowers);
        userFollowers.addAll(privateFollowers);


        int displayedCount = newSpanCount;

        // With newSpanCount 5: 7 public followers show the first 5 and no private ones; 3 public
        // and 4 private followers show all 7.
        if (publicFollowers.size() >= displayedCount) {
            List<User> subPublicFollowers = publicFollowers.subList(0, displayedCount);
            mAdapterSuiveur.reloadWithUsers(subPublicFollowers, new ArrayList<User>());


        } else {
            mAdapterSuiveur.reloadWithUsers(publicFollowers, privateFollowers);
        }
        updateFollowersTitles();
    }

    /**
     * Same as updateFollowers, for the users otherUser follows, shown in the followees strip.
     */
    public void updateFollowees() {
        publicFollowees = new ArrayList<>();
        privateFollowees = new ArrayList<>();

        if (otherUser != null) {
            publicFollowees = UserService.getFollowees(otherUser, true);
            privateFollowees = UserService.getFollowees(otherUser, false);

        }

        List<User> userFollowees = new ArrayList<>();
        userFollowees.addAll(publicFollowees);
        userFollowees.addAll(privateFollowees);


        int displayedCount = newSpanCount;

        // The cap applies only when the public list alone reaches newSpanCount; private followees
        // are then left out of the strip.
        if (publicFollowees.size() >= displayedCount) {
            List<User> subPublicFollowees = publicFollowees.subList(0, displayedCount);
            mAdapterSuivi.reloadWithUsers(subPublicFollowees, new ArrayList<User>());

        } else {
            mAdapterSuivi.reloadWithUsers(publicFollowees, privateFollowees);
        }

        updateFollowersTitles();
    }

    /**
     * Sets the two radio-button labels from the list sizes, switches each strip between its empty
     * message and its list, and sets the shared show-all link for the active tab.
     */
    public void updateFollowersTitles() {

        String suiveurText;
        String suivisText;

        // Totals map to labels: 0 gives "AUCUN SUIVEUR" with the message shown, 1 gives "UN
        // SUIVEUR", and 8 gives "8 SUIVEURS", with the link shown if the followers tab is active.
        if (publicFollowers.size() + privateFollowers.size() == 0) {
            mTextViewSuiveur.setVisibility(View.VISIBLE);
            mRecyclerViewSuiveur.setVisibility(View.GONE);
            radioGroup.getTextViewSowAll().setVisibility(View.GONE);

            suiveurText = "AUCUN SUIVEUR";
        } else if (publicFollowers.size() + privateFollowers.size() == 1) {
            mTextViewSuiveur.setVisibility(View.GONE);
            mRecyclerViewSuiveur.setVisibility(View.VISIBLE);
            radioGroup.getTextViewSowAll().setVisibility(View.GONE);

            suiveurText = "UN SUIVEUR";
        } else {

            // Only the active tab may turn the shared link on, and only when its list holds more
            // than five users.
            if (currentDisplayedType == TypeListTab.TypeListSuiveur) {
                if (publicFollowers.size() + privateFollowers.size() > 5) {
                    radioGroup.getTextViewSowAll().setVisibility(View.VISIBLE);
                }

            }

            suiveurText  = (publicFollowers.size() + privateFollowers.size()) + " SUIVEURS";
            mTextViewSuiveur.setVisibility(View.GONE);
            mRecyclerViewSuiveur.setVisibility(View.VISIBLE);
        }

        // Followee labels follow the same rules: 0 gives "AUCUN SUIVI", 1 gives "UN SUIVI", and n
        // gives "n SUIVIS".
        if (publicFollowees.size() + privateFollowees.size() == 0) {
            mTextViewSuivi.setVisibility(View.VISIBLE);
            mRecyclerViewSuivi.setVisibility(View.GONE);
            // The two blocks share one "all" link. An empty or single followee list hides the link
            // only while the followees tab is active.
            if (currentDisplayedType == TypeListTab.TypeListSuivi) {
                radioGroup.getTextViewSowAll().setVisibility(View.GONE);
            }

            suivisText = "AUCUN SUIVI";
        } else if (publicFollowees.size() + privateFollowees.size() == 1) {
            mTextViewSuivi.setVisibility(View.GONE);
            mRecyclerViewSuivi.setVisibility(View.VISIBLE);
            if (currentDisplayedType == TypeListTab.TypeListSuivi) {
                radioGroup.getTextViewSowAll().setVisibility(View.GONE);
            }
            suivisText = "UN SUIVI";
        } else {

            if (currentDisplayedType == TypeListTab.TypeListSuivi) {
                if (publicFollowees.size() + privateFollowees.size() > 5) {
                    radioGroup.getTextViewSowAll().setVisibility(View.VISIBLE);
                }

            }

            suivisText  = (publicFollowees.size() + privateFollowees.size()) + " SUIVIS";
            mTextViewSuivi.setVisibility(View.GONE);
            mRecyclerViewSuivi.setVisibility(View.VISIBLE);
        }

        // The buttons are looked up inside the radio group and only labelled if present.
        RadioButton radioButtonSuiveur = (RadioButton) radioGroup.findViewById(R.id.fragment_profil_radioGroup_suiveur);

        RadioButton radioButtonSuivi = (RadioButton) radioGroup.findViewById(R.id.fragment_profil_radioGroup_suivi);

        if (radioButtonSuiveur != null) {
            radioButtonSuiveur.setText(suiveurText);
        }

        if (radioButtonSuivi != null) {
            radioButtonSuivi.setText(suivisText);
        }

    }

    /**
     * Requests otherUser's favoured issues, stores them as publications and favourite titles, and
     * then fills the favourites strip. While the adapter is empty, a loading message and spinner
     * are shown until the response arrives.
     */
    public void fetchFavoredIssues() {

        // The loading state appears only when nothing is displayed yet, so a refresh does not
        // blank an existing strip.
        if (mAdapterFavoris.getItemCount() == 0) {
            mTextViewFavoris.setText("Chargement des parutions favorites\u00a0\u2026");
            mRecyclerViewFavoris.setVisibility(View.GONE);
            mTextViewFavoris.setVisibility(View.VISIBLE);
            progressBarFavoris.setVisibility(View.VISIBLE);
            showAllDetail.setVisibility(View.GONE);
        }

        // Both users must be known; otherwise no request is made and any loading state stays until
        // loadFavoritePublications replaces it.
        if (otherUser != null && currentUser != null) {
            ProfilWebServices.getFavoredIssues(otherUser, new GetUserArrayWSBlock() {
                @Override
                public void onSuccess(JSONArray jsonIssues) {

                    // An empty or null response changes nothing, so the strip keeps whatever
                    // loadFavoritePublications showed.
                    if (jsonIssues != null && jsonIssues.length() > 0) {

                        // Save publications
                        final PublicationsService publicationsService = new PublicationsService();
                        publicationsService.createOrUpdatePublicationsFromInfiniteServerItems(jsonIssues,
                                PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeMyPressForFavoriteTitles,
                                new AsyncTaskBase.AsyncResponse() {
                                    @Override
                                    public void processFinish(Object output) {

                                        // The publications service hands back the saved
                                        // publications as a List through processFinish.
                                        final List<Publication> publications = (List<Publication>) output;
                                        if (publications.size() > 0) {

                                            for (Publication publication : publications) {

                                                // The branch is chosen by reference identity of the
                                                // two User objects: different objects record each
                                                // favourite by title SSO ID, the same object records
                                                // it by title ID.
                                                if (otherUser != currentUser) {
                                                    CatalogFavoritesService.recordFavoriteTitleForTitleSSOIdForUser(publication.getTitle().getId(), publication.getPublicationId(), otherUser);
                                                } else
                                                    CatalogFavoritesService.recordFavoriteTitleForTitleIdForUser(publication.getTitle().getId(), publication.getPublicationId(), otherUser);

                                            }
                                            // The callback may arrive after the fragment has been
                                            // detached, so UI work is posted only while an
                                            // activity is attached.
                                            if (getActivity() != null) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {


                                                        showAllDetail.setVisibility(View.VISIBLE);
                                                        mRecyclerViewFavoris.setVisibility(View.VISIBLE);
                                                        mTextViewFavoris.setVisibility(View.GONE);
                                                        progressBarFavoris.setVisibility(View.GONE);
                                                        // With 4 slots, 6 publications show the first 4 with
                                                        // the show-all link; 3 publications show all 3
                                                        // without it.
                                                        int displayedCount = newSpanCountPublication;

                                                        if (publications.size() > displayedCount) {
                                                            List<Publication> subList = publications.subList(0, displayedCount);
                                                            mAdapterFavoris.reloadWithPublications(subList);
                                                            showAllDetail.setVisibility(View.VISIBLE);

                                                        } else {
                                                            mAdapterFavoris.reloadWithPublications(publications);
                                                            showAllDetail.setVisibility(View.GONE);
                                                        }

                                                    }
                                                });
                                            }


                                        }


                                    }
                                });


                    }


                }

                // A failed request only stops the spinner; the loading message stays visible.
                @Override
                public void onFail(Exception e) {

                    if (getActivity() != null) {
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

    }

    /**
     * Fills the favourites strip from publications already stored for otherUser, or shows the
     * no-favourites message when there are none.
     */
    public void loadFavoritePublications() {

        List<Publication> favoritePublications = new ArrayList<>();
        if (otherUser != null) {
            favoritePublications = UserService.findAllPublicationsFavoredForUser(otherUser);
        }
        if (favoritePublications.size() > 0) {
            mRecyclerViewFavoris.setVisibility(View.VISIBLE);
            mTextViewFavoris.setVisibility(View.GONE);
            progressBarFavoris.setVisibility(View.GONE);
            // The full list is loaded first and then replaced below by the capped or full list,
            // depending on newSpanCountPublication.
            mAdapterFavoris.reloadWithPublications(favoritePublications);
            int displayedCount = newSpanCountPublication;

            if (favoritePublications.size() > displayedCount) {
                List<Publication> subList = favoritePublications.subList(0, displayedCount);
                mAdapterFavoris.reloadWithPublications(subList);
                showAllDetail.setVisibility(View.VISIBLE);

            } else {
                mAdapterFavoris.reloadWithPublications(favoritePublications);
                showAllDetail.setVisibility(View.GONE);
            }
        } else {

            // The empty message replaces the loading text that fetchFavoredIssues may have set.
            mTextViewFavoris.setText(getContext().getResources().getString(R.string.fragment_profil_pas_de_favoris));

            mRecyclerViewFavoris.setVisibility(View.GONE);
            progressBarFavoris.setVisibility(View.GONE);
            mTextViewFavoris.setVisibility(View.VISIBLE);
        }


    }


    // Interest tags

    public void updateUserTags() {

        // Fetches otherUser's tag keywords, stores them as favourite search items, and redraws the
        // interests section.
        if (otherUser == null) {
            return;
        }
        ProfilWebServices.getTaggedKeywords(otherUser, new GetUserArrayWSBlock() {
            @Override
            public void onSuccess(JSONArray jsonKeywords) {

                // Only a non-empty response replaces the stored favourites and keywords; an empty
                // one keeps the previous keywords, which are still redrawn.
                if (jsonKeywords != null && jsonKeywords.length() > 0) {
                    CatalogFavoritesService.deleteallFavoriteByUser(otherUser);
                    alertesKeywords = new ArrayList<>();

                    for (int i = 0; i < jsonKeywords.length(); i++) {
                        String keyword;
                        try {
                            keyword = jsonKeywords.getString(i);
                            alertesKeywords.add(keyword);
                            CatalogFavoritesService.addFavoriteSearchItem(otherUser, jsonKeywords.getString(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Drawing needs a context, so the section is redrawn only while the fragment is
                // attached.
                if (getContext() != null) setCentreInteret();
            }

            @Override
            public void onFail(Exception error) {

            }
        });

    }


    /**
     * Rebuilds the interests flow layout from alertesKeywords and hides the section and its title
     * when there are no keywords.
     */
    public void setCentreInteret() {

        // removeAllViewsInLayout skips the layout request; the addView calls that follow request
        // one.
        flowLayout.removeAllViewsInLayout();


        if (alertesKeywords.size() > 0) {
            flowLayout.setVisibility(View.VISIBLE);
            mTextViewCentreTitle.setVisibility(View.VISIBLE);
        } else {
            flowLayout.setVisibility(View.GONE);
            mTextViewCentreTitle.setVisibility(View.GONE);
        }
        for (String keyword : alertesKeywords) {

            flowLayout.addView(addViewForTag(keyword));
        }


    }

    /**
     * Builds one tag chip: a tinted rounded background holding the keyword and a "+" button,
     * wrapped in an outer layout that provides spacing.
     */
    private LinearLayout addViewForTag(final String keyword) {

        // Returns null when detached; setCentreInteret is only reached with a context, so this
        // path is normally not taken there.
        if (getContext() == null) {
            return null;
        }

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();


        LinearLayout linearLayout = new LinearLayout(getContext());
        LinearLayout oLinearLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        oLinearLayout.setLayoutParams(linearParams);
        linearLayout.setLayoutParams(linearParams);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        // The chip background is looked up by resource name at run time and applied only on API 16
        // and later.
        int chatSectionDrawableId = getContext().getResources().getIdentifier("drawable/item_alert_section", null, getContext().getPackageName());
        Drawable chatSectionDrawable = getContext().getResources().getDrawable(chatSectionDrawableId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            linearLayout.setBackground(chatSectionDrawable);
        }


        LinearLayout.LayoutParams textparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);


        TextView textViewTag = new TextView(getContext());

        textViewTag.setLayoutParams(textparams);
        // Padding is 5 dp horizontally and 3 dp vertically; at density 2 that is 10 and 6 pixels.
        textViewTag.setPadding((int) (5 * metrics.density), (int) (3 * metrics.density), (int) (5 * metrics.density), (int) (3 * metrics.density));
        textViewTag.setTextColor(Color.parseColor("#FFFFFF"));
        textViewTag.setTextSize(15);
        textViewTag.setText(keyword);

        linearLayout.addView(textViewTag);


        Button addBtn = new Button(getContext());
        // The button is 20 dp wide (40 px at density 2) and as tall as the chip.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams((int) (20 * metrics.density), LinearLayout.LayoutParams.MATCH_PARENT);
        addBtn.setLayoutParams(buttonParams);
        addBtn.setPadding(10,0,0,0);

        addBtn.setText("+");
        addBtn.setTextSize(18);
        addBtn.setTextColor(Color.WHITE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            addBtn.setBackground(null);
            SharedPreferences prefs = getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
            int tintColor = prefs.getInt("tintColorValue", getContext().getResources().getColor(R.color.ab_background_color_pelrilin));
            // The chip background takes the theme colour only where it was set, on API 16 and
            // later.
            linearLayout.getBackground().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        }

        addBtn.setGravity(Gravity.CENTER);
        // Asks for confirmation before adding the keyword to the signed-in user's own interests.
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String aTitle = "Ajouter un tag";
                String aMessage = "Voulez-vous ajouter \"" + keyword + "\" \u00e0 vos centres d\u2019int\u00e9r\u00eats ?";
                DisplayHelper.showTowChoicesAlert(getActivity(), aTitle, aMessage, true, getString(R.string.action_confirm), getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addFavoriteSearch(keyword);
                    }
                }, null);
            }
        });

        linearLayout.addView(addBtn);


        oLinearLayout.addView(linearLayout);
        // The 15-pixel padding is raw pixels, not dp, and spaces the chips inside the flow layout.
        oLinearLayout.setPadding(15, 15, 15, 15);
        return oLinearLayout;
    }

    /**
     * Opens the detail screen for the given user in the current tab; withAlerts is forwarded to
     * the detail fragment.
     */
    public void onDetailClick(User user, boolean withAlerts) {
        ProfilDetailUserFragment detailUserFragment = new ProfilDetailUserFragment();
        detailUserFragment.setOtherUser(user, withAlerts);
        pushFragmentInCurrentTab(detailUserFragment);
    }

    /**
     * Sets the follow button glyph from the relation between the signed-in user and the shown one.
     * Nothing changes when either user is missing.
     */
    public void setupEditButton() {
        currentUser = UserService.getSavedUser();

        if (currentUser != null && otherUser != null) {

            UserType currentUSerRelation = UserType.none;

            if (otherUser.equals(currentUser)) {
                currentUSerRelation = UserType.Main;
            } else {
                // Public and private followees of the signed-in user are merged and searched with
                // equals for the shown profile.
                List<User> currentUserFollowees = UserService.getFollowees(currentUser, true);
                List<User> privateFollowees = UserService.getFollowees(currentUser, false);
                currentUserFollowees.addAll(privateFollowees);
                for (User followee : currentUserFollowees) {
                    if (followee.equals(otherUser)) {
                        currentUSerRelation = UserType.Followee;
                        break;
                    }
                }
            }

            // For the user's own profile the button keeps its layout text; a followed user gets
            // the minus-style glyph and anyone else the plus-style glyph.
            if (currentUSerRelation == UserType.Main) {
                return;
            } else if (currentUSerRelation == UserType.Followee) {
                editTextView.setText("\uff0d");
                editTextView.setTextSize(28);
            } else {
                editTextView.setText("\uff0b");
                editTextView.setTextSize(28);
            }
        }


    }

    /**
     * Follows or unfollows otherUser, chosen by the glyph currently shown, and flips the glyph
     * when the server returns a result.
     */
    public void editButtonPressed() {

        // The check compares the displayed text with each glyph string; any other text, such as
        // the layout default on one's own profile, does nothing.
        if (editTextView.getText().equals("\uff0d")) {
            showProgressImage();
            ProfilWebServices.unFollow(otherUser, new GetUserWSBlock() {
                @Override
                public void onSuccess(JSONObject results) {
                    hideProgressImage();
                    if (results != null) {
                        editTextView.setText("\uff0b");
                    }

                    // Broadcast 18 is sent on every success, even when results is null and the
                    // glyph stays unchanged.
                    BroadcastHelper.broadcast(18);
                }

                @Override
                public void onFail(Exception error) {
                    hideProgressImage();
                }
            });
        } else if (editTextView.getText().equals("\uff0b")) {
            showProgressImage();
            ProfilWebServices.follow(otherUser, new GetUserWSBlock() {
                @Override
                public void onSuccess(JSONObject results) {
                    hideProgressImage();
                    if (results != null) {
                        editTextView.setText("\uff0d");
                    }

                    BroadcastHelper.broadcast(18);

                }

                @Override
                public void onFail(Exception error) {
                    hideProgressImage();
                }
            });

        }

    }

    /**
     * Adds a keyword to the signed-in user's tags on the server, shows a confirmation dialog, and
     * broadcasts code 19.
     */
    private void addFavoriteSearch(final String alertKeyword) {

        if (UserService.getSavedUser() == null) {
            return;
        }

        // Stops quietly when no user is signed in; when offline, the helper shows its own message
        // before returning.
        if (!WebServiceTask.isInternetAvailableWithMessage(getActivity(), getActivity())) {
            return;
        }

        super.showProgressImage();
        // The keyword is trimmed for the server, but the confirmation message shows it untrimmed.
        ProfilWebServices.addTaggedKeyword(UserService.getSavedUser(), alertKeyword.trim(), new GetUserWSBlock() {
            @Override
            public void onSuccess(JSONObject profilSave) {
                String aMessage = "\"" + alertKeyword + "\" fait d\u00e9sormais parti de vos tags. ";
                showCustomDialog("", aMessage);
                ProfilOtherUserFragment.super.hideProgressImage();
                // Broadcast 19 is sent after the dialog is shown and the progress indicator is
                // hidden.
                BroadcastHelper.broadcast(19);
            }

            @Override
            public void onFail(Exception error) {
                ProfilOtherUserFragment.super.hideProgressImage();
            }
        });

    }

    /**
     * The two tabs of the radio group: users followed and followers.
     */
    private enum TypeListTab {
        TypeListSuivi,
        TypeListSuiveur,

    }


}
