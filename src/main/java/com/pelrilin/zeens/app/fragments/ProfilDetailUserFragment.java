/*
 * Shows another user's profile: a header with their name, subscription date, avatar and cover, a
 * follow/unfollow button, and either a grid of their favorite publications or two tabbed grids of
 * the users they follow and the users following them. Follow lists are fetched through
 * ProfilWebServices, written into UserService's store, then read back into the two
 * UsersRecyclerAdapters and into the counts on the radio button labels. setOtherUser must be
 * called before the fragment is created, because onCreate, onViewCreated and onResume all read
 * otherUser and is_favored_display. A local broadcast receiver clears and refetches both follow
 * lists while the fragment is running, and screen views are sent to the analytics tracker.
 */
package com.pelrilin.zeens.app.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.flaviofaria.kenburnsview.Transition;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.activities.UserPreferencesActivity;
import com.pelrilin.zeens.app.application.ZeensApplication;
import com.pelrilin.zeens.app.fragments.abstr.BaseFallbackFragment;
import com.pelrilin.zeens.data.bean.CatalogItem;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.data.bean.User;
import com.pelrilin.zeens.helpers.BroadcastHelper;
import com.pelrilin.zeens.helpers.FontHelper;
import com.pelrilin.zeens.listeners.blocks.webservices.GetUserArrayWSBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetUserWSBlock;
import com.pelrilin.zeens.server.webservices.ProfilWebServices;
import com.pelrilin.zeens.services.UserPreferencesService;
import com.pelrilin.zeens.services.UserService;
import com.pelrilin.zeens.utils.CommonCode;
import com.pelrilin.zeens.widget.adapters.PublicationsRecyclerAdapter;
import com.pelrilin.zeens.widget.adapters.UsersRecyclerAdapter;
import com.pelrilin.zeens.widget.ui.CircularImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own radio group (tab switching) and for taps on user cells in both
 * follow grids; onRefresh is implemented with an empty body.
 */
public class ProfilDetailUserFragment extends BaseFallbackFragment implements RadioGroup.OnCheckedChangeListener, UsersRecyclerAdapter.UserListener, SwipeRefreshLayout.OnRefreshListener {

    boolean firstDisplay = true;
    // Reloads the follow lists when broadcast type 18 is received
    private BroadcastReceiver offersBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (BroadcastHelper.getBroadcastTypeFromIntent(intent) == 18) {
                // Adapters are cleared before the two server calls, so the grids show nothing
                // until each response is stored and read back by updateFollowers or
                // updateFollowees.
                ProfilDetailUserFragment.this.resetAdapters();
                ProfilDetailUserFragment.this.updateFollowersFromServer();
                ProfilDetailUserFragment.this.updateFolloweesFromServer();
            }
        }
    };
    CircularImageView CircularImageProfil;
    KenBurnsView cover;
    RelativeLayout linearSuiviView;
    RelativeLayout linearSuiveurView;
    RelativeLayout linearFavorisView;
    Transformation transformation;
    private View view;
    private RadioGroup radioGroup;
    /**
     * Selected follow tab, defaulting to the followee grid; refreshDisplay reads it to choose
     * which container is shown.
     */
    private TypeListTab currentDisplayedType = TypeListTab.TypeListSuivi;
    protected RecyclerView mRecyclerViewSuivi;
    protected RecyclerView mRecyclerViewSuiveur;
    protected RecyclerView mRecyclerViewFavoris;
    private UsersRecyclerAdapter mAdapterSuiveur;
    private UsersRecyclerAdapter usersAdapter;

    /**
     * Profile being displayed; when it stays null, onCreate and onResume open the preferences
     * activity instead, and the follow and favorites loaders produce empty lists.
     */
    User otherUser = null;
    /**
     * When true, the favorites grid replaces the radio group and both follow grids, both at view
     * creation and at each resume.
     */
    private boolean is_favored_display = false;
    private TextView mTextViewSuiveur;
    private TextView mTextViewSuivi;
    private TextView mTextViewFavoris;
    private TextView editTextView;
    private ImageView backButton;
    private TextView nameUser;

    private UsersRecyclerAdapter mAdapterSuivi;

    protected SwipeRefreshLayout mSwipeRefreshLayout;

    protected RecyclerView.LayoutManager mLayoutManager;
    protected RecyclerView.LayoutManager mLayoutManagerSuiveur;
    protected RecyclerView.LayoutManager mLayoutManagerSuivi;
    protected RecyclerView.LayoutManager mLayoutManagerFavoris;
    Tracker mTracker;

    private PublicationsRecyclerAdapter mAdapterFavoris;
    protected SpinKitView progressBarFavoris;

    public ProfilDetailUserFragment() {
        // Required empty public constructor
    }

    public static ProfilDetailUserFragment newInstance() {
        ProfilDetailUserFragment fragment = new ProfilDetailUserFragment();
        return fragment;
    }

    /**
     * Must run before the fragment is added, since both fields are only read during creation and
     * resume, not observed afterwards.
     */
    public void setOtherUser(User user, boolean is_favored_display) {
        otherUser = user;
        this.is_favored_display = is_favored_display;
    }


    //region IShowActionBar
    @Override
    public Boolean isActionBarIconVisible() {
        return true;
    }

    @Override
    public Boolean isActionBarVisible() {
        return false;
    }
    //endregion

    //region fragment lifeCycle

    @Override
    public void onDestroy() {
        super.onDestroy();
        BroadcastHelper.unregisterLocalBroadcast(this.offersBroadcastReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered here and again in onResume, and unregistered in onPause,
        // onStop and onDestroy, so it only receives while the fragment is between resume and
        // pause.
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
        BroadcastHelper.unregisterLocalBroadcast(this.offersBroadcastReceiver);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no profile to show, the preferences activity is launched straight away.
        if (otherUser == null) {
            this.onActionBarIconClick();
        }
        // getActivity() is non-null here because onCreate runs after the fragment is attached; the
        // tracker is kept for onResume and displaySuiviTab.
        mTracker = ((ZeensApplication) getActivity().getApplication()).getDefaultTracker();
    }

    /**
     * Called when Fragment becomes active
     */
    @Override
    public void onResume() {
        super.onResume();

        mTracker.setScreenName("Profil");
        // Custom dimension 1 carries the value from CommonCode.getUserIDForTrackerGA() on every
        // screen hit.
        mTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, CommonCode.getUserIDForTrackerGA()).build());

        // Without a profile and without a saved user, the method returns before loading lists,
        // setting up the edit button, registering the receiver or resuming the cover animation.
        if (otherUser == null) {
            if (UserService.getSavedUser() == null) {
                return;
            }
            onActionBarIconClick();
        }

        // Only one mode is loaded: favorites come from the local store only, while follow lists
        // are shown from the store first and then refreshed from the server.
        if (is_favored_display) {
            loadFavoritePublications();
        } else {
            // Titles are computed first from whatever lists the fields hold, which on the first
            // resume are the empty initial lists, so both counts start at zero.
            updateFollowersTitles();
            updateFollowersFromServer();
            updateFolloweesFromServer();
            updateFollowers();
            updateFollowees();
        }

        // Viewing one's own profile hides the follow button entirely; setupEditButton then returns
        // early for the same case.
        if (UserService.getSavedUser() != null) {
            if (UserService.getSavedUser().equals(otherUser)) {
                editTextView.setVisibility(View.GONE);
            }
        }

        setupEditButton();

        BroadcastHelper.registerLocalBroadcast(this.offersBroadcastReceiver);
        cover.resume();
    }
    //endregion

    @Override
    public void onItemClick(User clickedUser) {
        // Equality with the saved user decides between the signed-in user's own profile screen and
        // another user's profile screen.
        if (clickedUser.equals(UserService.getSavedUser())) {
            //Aller sur sa page de profil
            pushFragmentInCurrentTab(ProfilFragment.newInstance());
        } else {

            //aller sur la page de profil de la personne
            ProfilOtherUserFragment p = new ProfilOtherUserFragment();
            p.setOtherUser(clickedUser);
            pushFragmentInCurrentTab(p);
        }
    }

    protected void onRefreshDone() {
        this.hideProgress();
    }

    //region BaseFallbackFragment Implementation
    @Override
    public Drawable getIconActionBar() {
        Drawable d;
        Resources res = getResources();

        d = res.getDrawable(R.drawable.favorisettings);
        return d;
    }

    @Override
    public void onActionBarIconClick() {
        // Request code 8000 is passed, but onActivityResult only forwards to super, so no result
        // from this activity is handled here.
        Intent intent = new Intent(getActivity(), UserPreferencesActivity.class);
        intent.putExtra(getString(R.string.activity_user_pref_cancellable), true);
        startActivityForResult(intent, 8000);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // An unknown checked id keeps the current tab, so refreshDisplay just redisplays it.
        TypeListTab type = currentDisplayedType;
        switch (i) {
            case R.id.fragment_profil_radioGroup_suiveur:
                type = TypeListTab.TypeListSuiveur;
                break;

            case R.id.fragment_profil_radioGroup_suivi:
                type = TypeListTab.TypeListSuivi;
                break;
            default:
                break;
        }
        currentDisplayedType = type;
        this.refreshDisplay();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_detail_profil_layout, container, false);

        // Scales each loaded image to the userCellWidth dimension while keeping its aspect ratio;
        // it is applied to both the avatar and the cover.
        transformation = new Transformation() {

            @Override
            public Bitmap transform(Bitmap source) {
                int desiredWidth = getContext().getResources().getDimensionPixelSize(R.dimen.userCellWidth);

                // Example: a 400×300 source with a 200 px target width gives ratio 0.75 and a
                // 200×150 result.
                double ratio = (double) source.getHeight() / (double) source.getWidth();
                int newDesiredHeight = (int) ((double) desiredWidth * ratio);
                Bitmap result = Bitmap.createScaledBitmap(source, desiredWidth, newDesiredHeight, false);
                // createScaledBitmap returns the source itself when the size is unchanged, so the
                // source is recycled only when a new bitmap was made; recycling the returned
                // bitmap would break the image.
                if (result != source) {
                    // Same bitmap is returned if sizes are the same
                    source.recycle();
                }
                return result;
            }

            @Override
            public String key() {
                // Picasso uses this key in its cache key; it does not include the target width.
                return "transformation desiredWidth";
            }
        };

        nameUser = (TextView) view.findViewById(R.id.fragment_profil_name_user);

        mRecyclerViewSuivi = (RecyclerView) view.findViewById(R.id.profilRecyclerViewSuivi);
        mRecyclerViewSuiveur = (RecyclerView) view.findViewById(R.id.profilRecyclerViewSuiveur);
        mRecyclerViewFavoris = (RecyclerView) view.findViewById(R.id.profilRecyclerViewFavoris);
        mTextViewSuivi = (TextView) view.findViewById(R.id.profilRecyclerViewSuiviMsg);
        mTextViewSuiveur = (TextView) view.findViewById(R.id.profilRecyclerViewSuiveurMsg);
        mTextViewFavoris = (TextView) view.findViewById(R.id.profilRecyclerViewFavorisMsg);

        backButton = (ImageView) view.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        // editTextView must be found before applyTintColor runs below, since that method tints
        // this view's background.
        editTextView = (TextView) view.findViewById(R.id.editTextView);

        progressBarFavoris = (SpinKitView) view.findViewById(R.id.spin_kit);

        // Both follow grids start hidden; updateFollowersTitles later shows each one only when its
        // count is above zero.
        mRecyclerViewSuivi.setVisibility(View.GONE);
        mRecyclerViewSuiveur.setVisibility(View.GONE);

        mRecyclerViewFavoris.setVisibility(View.VISIBLE);

        linearSuiviView = (RelativeLayout) view.findViewById(R.id.linearSuivi);

        linearSuiveurView = (RelativeLayout) view.findViewById(R.id.linearSuiveur);

        linearFavorisView = (RelativeLayout) view.findViewById(R.id.linearFavoris);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        cover = (KenBurnsView) view.findViewById(R.id.fragment_profile_cover);
        radioGroup = (RadioGroup) view.findViewById(R.id.fragment_profil_layout_radioGroup);
        // Checked-change events go to onCheckedChanged, which switches the visible follow tab.
        radioGroup.setOnCheckedChangeListener(this);

        CircularImageProfil = (CircularImageView) view.findViewById(R.id.CircularImageProfil);

        this.applyTintColor();
        cover.setTransitionListener(new KenBurnsView.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {

            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        int itemWidth;
        int nbItems;

        //layout avec 1 colonne
        int screenWidth = (int) (getContext().getResources().getDisplayMetrics().widthPixels / getContext().getResources().getDisplayMetrics().density);

        // Example: a 1080 px wide screen at density 3.0 is 360 dp, giving floor(360/86) = 4
        // columns for the follow grids and floor(360/120) = 3 for favorites.
        itemWidth = 86;
        nbItems = (int) (Math.floor((double) screenWidth / itemWidth));
        int nbItems1 = (int) (Math.floor((double) screenWidth / 120));
        // GridLayoutManager rejects a span count below 1, so a screen narrower than 86 dp (120 dp
        // for favorites) would fail here.
        mLayoutManagerSuiveur = new GridLayoutManager(getActivity(), nbItems);
        mLayoutManagerSuivi = new GridLayoutManager(getActivity(), nbItems);
        mLayoutManagerFavoris = new GridLayoutManager(getActivity(), nbItems1);


        mRecyclerViewSuivi.setLayoutManager(mLayoutManagerSuivi);
        mRecyclerViewSuiveur.setLayoutManager(mLayoutManagerSuiveur);
        mRecyclerViewFavoris.setLayoutManager(mLayoutManagerFavoris);


        mRecyclerViewSuivi.scrollToPosition(0);
        mRecyclerViewSuiveur.scrollToPosition(0);
        mRecyclerViewFavoris.scrollToPosition(0);


        // Adapters are created only once per fragment instance, so when the view is recreated the
        // new RecyclerViews reuse the adapters and their loaded data.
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


        // The header text is the name, a line break, then the subscription date; only the name is
        // bold.
        if (otherUser != null) {
            String name = otherUser.getFullName();

            String chaine = name + " \n " + otherUser.subscriptionDateString();
            Spannable spanRange = new SpannableString(chaine);
            // Since the string starts with the name, indexOf(name) is 0; for an 8-character name
            // the bold span covers indices 0 to 8 and the date stays regular.
            spanRange.setSpan(new StyleSpan(Typeface.BOLD), chaine.indexOf(name),
                    chaine.indexOf(name) + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            nameUser.setText(spanRange);
            // These null checks are needed because setImageProfile calls equals on the URL.
            if (otherUser.getAvatarURL() != null) {
                setImageProfile(otherUser.getAvatarURL(), CircularImageProfil, R.drawable.zeens_profile_icon);
            }
            if (otherUser.getCoverURL() != null) {
                setImageProfile(otherUser.getCoverURL(), cover, R.drawable.zeens_default_profile);
            }
        }
        // Picks which half of the layout is visible; onResume separately picks which data to load
        // using the same flag.
        if (is_favored_display) {
            showFavordIssue();
        } else {
            hideFavordIssue();
        }

        editTextView.setTypeface(FontHelper.zeensFont(FontHelper.ZeensTypeFont.REGULAR));
        editTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editButtonPressed();
            }
        });
        // The float overload of setTextSize uses scaled pixels; setupEditButton sets the same size
        // again with each label change.
        editTextView.setTextSize(28);

    }

    /**
     * Get results from preferences activity
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void showProgress() {
        // Refresh state changes are posted to the view's queue, so they run on the UI thread after
        // any pending layout, whichever thread calls these methods.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    @Override
    protected void hideProgress() {
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    //endregion

    public void refreshDisplay() {
        // Maps the selected tab to the matching container; each tab method also stores the type it
        // shows.
        switch (this.currentDisplayedType) {
            case TypeListSuivi:
                this.displaySuiviTab();
                break;
            case TypeListSuiveur:
                this.displaySuiveurTab();
            default:
                break;
        }
    }

    /**
     * Apply tint color on the edit button background
     */
    private void applyTintColor() {
        // The tint is read from the "config" preferences under "tintColorValue", falling back to
        // the app's action bar color resource.
        SharedPreferences prefs = getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        int tcv = prefs.getInt("tintColorValue", getResources().getColor(R.color.ab_background_color_pelrilin));
        // SRC_ATOP colors only the non-transparent pixels of the existing background, keeping its
        // shape.
        this.editTextView.getBackground().setColorFilter(tcv, PorterDuff.Mode.SRC_ATOP);
    }


    /**
     * Builds a standalone catalog row with the given title, tinted "all" label and progress bar,
     * and a horizontal list filled with discovery publications.
     */
    private View addViewForNoResultTag(String tag, boolean isFirst, CatalogItem catalog) {
        Context ctx = this.getContext();
        LayoutInflater inflater = LayoutInflater.from(ctx);
        // Inflated with a null parent, so the row is not attached anywhere and its root layout
        // params are not applied until a caller adds it to a container.
        View view = inflater.inflate(R.layout.item_adapter_catalogue_favori_family, null);

        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.categorie_progressBar);
        TextView categoryTitle = (TextView) view.findViewById(R.id.item_title_textView);
        TextView allTextView_item_adapter = (TextView) view.findViewById(R.id.all_textview);

        SharedPreferences prefs = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
        int tintColor = prefs.getInt("tintColorValue", ctx.getResources().getColor(R.color.ab_background_color_pelrilin));
        allTextView_item_adapter.setTextColor(tintColor);
        progressBar.getIndeterminateDrawable().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);


        RecyclerView categoryRecyclerView = (RecyclerView) view.findViewById(R.id.catalogRecyclerView);
        PublicationsRecyclerAdapter adapter = new PublicationsRecyclerAdapter(this.getContext());
        categoryTitle.setText(tag);

        FontHelper.applyFont(categoryTitle, FontHelper.ZeensTypeFont.REGULAR, 12.0f);
        FontHelper.applyFont(allTextView_item_adapter, FontHelper.ZeensTypeFont.REGULAR, 12.0f);
        // The spinner is hidden at once because loadNouveautes fills the list synchronously from
        // the local store.
        progressBar.setVisibility(View.GONE);

        // Horizontal so the publications scroll sideways within the single row.
        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false));

        categoryRecyclerView.scrollToPosition(0);
        categoryRecyclerView.setAdapter(adapter);

        TextView noResultTextView = (TextView) view.findViewById(R.id.categorie_no_disponible);
        this.loadNouveautes(adapter);

        allTextView_item_adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        return view;
    }

    private void loadNouveautes(PublicationsRecyclerAdapter adapter) {
        List<Publication> pubs = new ArrayList<Publication>();
        List<List<Publication>> chunksPubs = new ArrayList<>();

        List<Publication> tempPublicationsList;

        // Discovery publications come from UserPreferencesService; at most the first 10 are shown.
        tempPublicationsList = UserPreferencesService.publicationsForDiscovery();

        // Example: 15 publications become a view over indices 0 to 9; subList is backed by the
        // returned list rather than copying it.
        if (tempPublicationsList.size() > 10) {
            tempPublicationsList = tempPublicationsList.subList(0, 10);
        }

        adapter.reloadWithPublications(tempPublicationsList);
    }

    /**
     * Shows the followee container, hides the follower one, records the tab, and sends a "Suivi"
     * screen hit, which displaySuiveurTab does not do for its tab.
     */
    private void displaySuiviTab() {
        linearSuiviView.setVisibility(View.VISIBLE);
        linearSuiveurView.setVisibility(View.GONE);
        this.currentDisplayedType = TypeListTab.TypeListSuivi;

        List<Publication> publicationsForOffersList = new ArrayList<Publication>(UserPreferencesService.publicationsForOffers());

        mTracker.setScreenName("Suivi");
        mTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, CommonCode.getUserIDForTrackerGA()).build());
    }

    private void displaySuiveurTab() {
        linearSuiviView.setVisibility(View.GONE);
        linearSuiveurView.setVisibility(View.VISIBLE);
        this.currentDisplayedType = TypeListTab.TypeListSuiveur;
    }

    /**
     * Loads a URL into an avatar or cover view through Picasso, using the same drawable as
     * placeholder and as error image, and the shared width-scaling transformation.
     */
    private void setImageProfile(final String mImageViewUrl, final ImageView mImageViewCover, final int drawableId) {
        // An empty URL loads nothing and leaves whatever image the view already has.
        if (!mImageViewUrl.equals("")) {
            // The load is posted to the view so it runs on the UI thread once the view is in its
            // queue; by then the activity may be gone, which the check below covers.
            mImageViewCover.post(new Runnable() {
                @Override
                public void run() {
                    //handling error that can cause view leak because of Activity destroyed
                    if (Build.VERSION.SDK_INT >= 17 && (Activity) getContext() != null && !((Activity) getContext()).isDestroyed()) {
                        // Activity.isDestroyed only exists from API 17, so on older devices the
                        // image is never loaded.
                        Picasso.with(getContext())
                                .load(mImageViewUrl).placeholder(drawableId)
                                .error(drawableId)
                                .transform(transformation)
                                .into(mImageViewCover);
                    }
                }
            });
        }
    }


    /**
     * Refreshes the stored followers of the displayed user from the server, then redisplays them;
     * without a profile nothing is fetched.
     */
    public void updateFollowersFromServer() {
        if (otherUser != null) {
            ProfilWebServices.getVisitFollowers(otherUser, new GetUserArrayWSBlock() {
                @Override
                public void onSuccess(JSONArray jsonArray) {
                    // The stored followers are deleted before parsing, so a null or empty response
                    // leaves the user with no stored followers, and updateFollowers then shows
                    // zero.
                    UserService.deleteFollowers(otherUser);
                    JSONObject json = new JSONObject();
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                json = jsonArray.getJSONObject(i);
                                // The two boolean flags are (true, false) here and (false, true)
                                // in updateFolloweesFromServer, which is what lets UserService
                                // tell the two lists apart on reading.
                                User user = new User(User.ProfileType.Basic, json, true, false);
                                // Each saved user is linked to the displayed profile by parent id,
                                // which the getFollowers lookup uses.
                                user.setUserParentId(otherUser.getUserId());
                                UserService.saveUser(user);
                            } catch (JSONException e) {
                                // A malformed element is skipped and the loop continues with the
                                // rest.
                                e.printStackTrace();
                            }
                        }
                    }
                    updateFollowers();
                }

                // On failure the stored list is left as it was and the display is not refreshed.
                @Override
                public void onFail(Exception e) {

                }
            });
        }
    }

    /**
     * Same flow as updateFollowersFromServer, but for the users the displayed profile follows,
     * ending in updateFollowees.
     */
    public void updateFolloweesFromServer() {
        if (otherUser != null) {
            ProfilWebServices.getVisitFollowees(otherUser, new GetUserArrayWSBlock() {
                @Override
                public void onSuccess(JSONArray jsonArray) {
                    UserService.deleteFollowees(otherUser);
                    JSONObject json = new JSONObject();
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                json = jsonArray.getJSONObject(i);
                                User user = new User(User.ProfileType.Basic, json, false, true);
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


    private List<User> publicFollowers = new ArrayList<>();
    private List<User> privateFollowers = new ArrayList<>();


    private List<User> publicFollowees = new ArrayList<>();
    private List<User> privateFollowees = new ArrayList<>();


    /*
    USER FOLLOWERS
     */
    public void updateFollowers() {
        // Fresh empty lists are kept when no profile is set, so the adapter is reloaded empty and
        // the count reads zero.
        publicFollowers = new ArrayList<>();
        privateFollowers = new ArrayList<>();
        if (otherUser != null) {
            // Public and private followers are read separately and passed as two lists to the
            // adapter.
            publicFollowers = UserService.getFollowers(otherUser, true);
            privateFollowers = UserService.getFollowers(otherUser, false);
        }
        mAdapterSuiveur.reloadWithUsers(publicFollowers, privateFollowers);
        // The title update needs the follower and followee fields together, so it is redone after
        // either list changes.
        updateFollowersTitles();
    }

    /*
    USER FOLLOWEES
    */
    public void updateFollowees() {
        publicFollowees = new ArrayList<>();
        privateFollowees = new ArrayList<>();
        if (otherUser != null) {
            publicFollowees = UserService.getFollowees(otherUser, true);
            privateFollowees = UserService.getFollowees(otherUser, false);
        }
        mAdapterSuivi.reloadWithUsers(publicFollowees, privateFollowees);
        updateFollowersTitles();
    }

    /**
     * Derives both radio labels and the message-versus-grid visibility from the sums of the public
     * and private lists last loaded into the fields.
     */
    public void updateFollowersTitles() {
        // Update Infos - Nombre de suiveurs
        String strNbSuivis = "";
        // Zero shows the empty message and hides the grid; one and more show the grid and hide the
        // message.
        if ((publicFollowers.size() + privateFollowers.size()) == 0) {
            strNbSuivis = "AUCUN SUIVEUR";
            mTextViewSuiveur.setVisibility(View.VISIBLE);
            mRecyclerViewSuiveur.setVisibility(View.GONE);

        } else if ((publicFollowers.size() + privateFollowers.size()) == 1) {
            strNbSuivis = "UN SUIVEUR";
            mTextViewSuiveur.setVisibility(View.GONE);
            mRecyclerViewSuiveur.setVisibility(View.VISIBLE);

        } else {
            // Example: 2 public and 3 private followers give the label "5 SUIVEURS".
            strNbSuivis = (publicFollowers.size() + privateFollowers.size()) + " SUIVEURS";
            mTextViewSuiveur.setVisibility(View.GONE);
            mRecyclerViewSuiveur.setVisibility(View.VISIBLE);
        }

        // Update Infos - Nombre de suivis
        String strNbProfQuiLeSuivent = "";
        if ((publicFollowees.size() + privateFollowees.size()) == 0) {
            strNbProfQuiLeSuivent = "AUCUN SUIVI";
            mTextViewSuivi.setVisibility(View.VISIBLE);
            mRecyclerViewSuivi.setVisibility(View.GONE);

        } else if ((publicFollowees.size() + privateFollowees.size()) == 1) {
            strNbProfQuiLeSuivent = "UN SUIVI";
            mTextViewSuivi.setVisibility(View.GONE);
            mRecyclerViewSuivi.setVisibility(View.VISIBLE);

        } else {
            strNbProfQuiLeSuivent = (publicFollowees.size() + privateFollowees.size()) + " SUIVIS";
            mTextViewSuivi.setVisibility(View.GONE);
            mRecyclerViewSuivi.setVisibility(View.VISIBLE);

        }

        // The follower count goes on the suiveur button and the followee count on the suivi
        // button; either label is skipped when its button is not found.
        RadioButton mButon1 = (RadioButton) radioGroup.findViewById(R.id.fragment_profil_radioGroup_suiveur);
        RadioButton mButon2 = (RadioButton) radioGroup.findViewById(R.id.fragment_profil_radioGroup_suivi);

        if (mButon1 != null) {
            mButon1.setText(strNbSuivis);
        }

        if (mButon2 != null) {
            mButon2.setText(strNbProfQuiLeSuivent);
        }

    }

    /**
     * Shows the loading text and spinner only while the favorites adapter is empty, so an already
     * filled grid is not replaced by the loading state.
     */
    public void fetchFavoredIssues() {
        if (mAdapterFavoris.getItemCount() == 0) {
            mTextViewFavoris.setText("Chargement des parutions favorites\u00a0\u2026");
            mRecyclerViewFavoris.setVisibility(View.GONE);
            mTextViewFavoris.setVisibility(View.VISIBLE);
            progressBarFavoris.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void shouldDisplayAllButton() {

    }

    /**
     * Reads the displayed user's favored publications from the local store and shows either the
     * grid or the no-favorites message, always hiding the spinner.
     */
    public void loadFavoritePublications() {
        List<Publication> loadingPubs;
        loadingPubs = new ArrayList<>();
        // Without a profile the empty list is kept and the no-favorites message is shown.
        if (otherUser != null) {
            loadingPubs = UserService.findAllPublicationsFavoredForUser(otherUser);
        }
        if (loadingPubs.size() > 0) {
            mRecyclerViewFavoris.setVisibility(View.VISIBLE);
            mTextViewFavoris.setVisibility(View.GONE);
            progressBarFavoris.setVisibility(View.GONE);
            mAdapterFavoris.reloadWithPublications(loadingPubs);
        } else {
            this.mTextViewFavoris.setText(getContext().getResources().getString(R.string.fragment_profil_pas_de_favoris));
            mRecyclerViewFavoris.setVisibility(View.GONE);
            progressBarFavoris.setVisibility(View.GONE);
            mTextViewFavoris.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Favorites mode shows only the favorites container, hiding the tab selector and both follow
     * containers.
     */
    public void showFavordIssue() {
        linearFavorisView.setVisibility(View.VISIBLE);
        radioGroup.setVisibility(View.GONE);
        linearSuiviView.setVisibility(View.GONE);
        linearSuiveurView.setVisibility(View.GONE);
    }

    /**
     * Leaves both follow containers visible at once; refreshDisplay narrows this to one container
     * when a tab is selected.
     */
    public void hideFavordIssue() {
        linearFavorisView.setVisibility(View.GONE);
        radioGroup.setVisibility(View.VISIBLE);
        linearSuiviView.setVisibility(View.VISIBLE);
        linearSuiveurView.setVisibility(View.VISIBLE);
    }

    /*
    EDIT BUTTON ITEM
     */
    public void setupEditButton() {
        // Sets the button label from the signed-in user's relation to the displayed profile: one
        // label for a followee, the other for anyone else.
        User mainUser = UserService.getSavedUser();
        UserType type = UserType.none;
        // With no signed-in user the label is left unchanged.
        if (mainUser == null || otherUser == null) { //Si on n'est pas connecté,on ne fait rien
            return;
        }

        // With no otherUser set, the method has already returned above and the text stays as
        // laid out.
        if (!otherUser.equals(mainUser)) { //Si on est sur son profile, le prof est main user
            // The signed-in user's public and private followees are combined, and the displayed
            // profile counts as a followee if equal to any of them.
            List<User> list = UserService.getFollowees(mainUser, true);
            list.addAll(UserService.getFollowees(mainUser, false));
            for (User user : list) {
                if (user.equals(otherUser)) {
                    type = UserType.Followee; //L'autre user est un followee
                    break;
                }
            }
        } else type = UserType.Main;

        // On one's own profile the label is not set; onResume has already hidden the button in
        // that case.
        if (type == UserType.Main) {
            return;
        } else if (type == UserType.Followee) {
            // This followee label is the one editButtonPressed treats as an unfollow request.
            this.editTextView.setText("\uFF0D");
            this.editTextView.setTextSize(28);
        } else {
            this.editTextView.setText("\uFF0B");
            this.editTextView.setTextSize(28);
        }
    }

    /**
     * The current label selects the action: the followee label calls unFollow, the other label
     * calls follow, and any other text does nothing.
     */
    public void editButtonPressed() {
        if (this.editTextView.getText().equals("\uFF0D")) {
            ProfilWebServices.unFollow(otherUser, new GetUserWSBlock() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // The label switches only on a non-null success response; a failure or a null
                    // body leaves it, so the button still offers the same action.
                    if (jsonObject != null) {
                        editTextView.setText("\uFF0B");
                    }
                }

                @Override
                public void onFail(Exception e) {

                }
            });

        } else if (editTextView.getText().equals("\uFF0B")) {
            // Following mirrors the branch above: on success the label becomes the followee label,
            // so the next press unfollows.
            ProfilWebServices.follow(otherUser, new GetUserWSBlock() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if (jsonObject != null) {
                        editTextView.setText("\uFF0D");
                    }
                }

                @Override
                public void onFail(Exception e) {

                }
            });
        }
    }

    /**
     * Replaces both follow adapters with new, empty ones; the broadcast receiver calls this before
     * refetching both lists.
     */
    public void resetAdapters() {
        // A detached fragment has no activity to run on, so nothing is reset.
        if (this.getActivity() == null) return;
        // The adapters are swapped on the UI thread because they are attached to live
        // RecyclerViews.
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The new adapters are stored in the fields, so later updateFollowers and
                // updateFollowees calls reload these instead of the old ones.
                mAdapterSuivi = new UsersRecyclerAdapter(getActivity(), ProfilDetailUserFragment.this);
                mRecyclerViewSuivi.setAdapter(mAdapterSuivi);

                mAdapterSuiveur = new UsersRecyclerAdapter(getActivity(), ProfilDetailUserFragment.this);
                mRecyclerViewSuiveur.setAdapter(mAdapterSuiveur);


                mAdapterSuivi.reloadWithUsers(new ArrayList<User>(), new ArrayList<User>());
                mAdapterSuiveur.reloadWithUsers(new ArrayList<User>(), new ArrayList<User>());
            }
        });
    }

    /**
     * The two follow tabs selectable through the radio group.
     */
    private enum TypeListTab {
        TypeListSuivi, TypeListSuiveur
    }

    /**
     * Relation of the displayed profile to the signed-in user; setupEditButton uses none, Main and
     * Followee.
     */
    public enum UserType {
        none("none"), Main("Main"), Followee("Followee"), Follower("Follower");

        /**
         * Each constant's value equals its own name, set through the constructor.
         */
        String value = "none";

        UserType(String value) {
            this.value = value;
        }

        public String UserTypeValue() {
            return value;
        }

        /**
         * Maps the stored value back to the same string, falling back to "none" for any other
         * value.
         */
        public String UserTypeName() {
            switch (this.value) {
                case "Main":
                    return "Main";
                case "Followee":
                    return "Followee";
                case "Follower":
                    return "Follower";
                default:
                    return "none";
            }
        }
    }

}
