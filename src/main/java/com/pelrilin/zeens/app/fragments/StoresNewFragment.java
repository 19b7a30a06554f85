/*
 * Shows the stores near the user for one publication, with a radio group that can narrow the list
 * to in-stock, served or usual stores. Every refresh goes through
 * onRequestSearchForCurrentGeolocation: a swipe, a local broadcast, the fallback disappearing, or
 * an empty list when the view is created. That method asks StoreService for stores at the current
 * location and stores the result in mStores on the UI thread. setStoresByType then splits mStores
 * by stock level into three lists, and onRadioChange hands the list matching currentDisplayedType
 * to the adapter. Arguments built by getInstance carry the title id, the publication id and
 * whether the filter footer is shown.
 */
package com.pelrilin.zeens.app.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.activities.MainActivity;
import com.pelrilin.zeens.app.activities.ReglagesActivity;
import com.pelrilin.zeens.app.activities.StoresActivity;
import com.pelrilin.zeens.app.application.ZeensApplication;
import com.pelrilin.zeens.app.fragments.abstr.BaseFallbackFragment;
import com.pelrilin.zeens.data.model.StoresAdapterDataSourceRow;
import com.pelrilin.zeens.data.model.abst.SectionAdapterDataSource;
import com.pelrilin.zeens.external.analytics.flurry.FlurryStores;
import com.pelrilin.zeens.helpers.BroadcastHelper;
import com.pelrilin.zeens.helpers.ContextManager;
import com.pelrilin.zeens.helpers.DisplayHelper;
import com.pelrilin.zeens.listeners.IFallbackListener;
import com.pelrilin.zeens.listeners.OnSearchStoresByLocationListener;
import com.pelrilin.zeens.server.items.StoreServerItem;
import com.pelrilin.zeens.services.GeolocationService;
import com.pelrilin.zeens.services.StoreService;
import com.pelrilin.zeens.utils.BusinessUtils;
import com.pelrilin.zeens.utils.CommonCode;
import com.pelrilin.zeens.widget.adapters.StoresNewAdapter;
import com.pelrilin.zeens.widget.ui.StickyHeaderDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own listener for item taps, fallback changes, pull-to-refresh and radio
 * selection, so all of these lead back into the same search and display methods.
 */
@SuppressWarnings("ResourceType")
public class StoresNewFragment extends BaseFallbackFragment implements StoresNewAdapter.StoresNewAdapterListener,
        IFallbackListener, SwipeRefreshLayout.OnRefreshListener, RadioGroup.OnCheckedChangeListener{

    /**
     * Full result of the last location search. The default type and the map screen show this list,
     * and it is replaced as a whole each time stores are found.
     */
    private List<StoreServerItem> mStores = new ArrayList<>();
    /**
     * The three subset lists hold the same item objects as mStores, not copies, so a favorite flag
     * set on one item shows in every list that contains it.
     */
    private List<StoreServerItem> mStoresEnStock = new ArrayList<>();
    private List<StoreServerItem> mStoresServi = new ArrayList<>();
    private List<StoreServerItem> mStoresHabituel = new ArrayList<>();

    private RecyclerView mList;
    private RadioGroup radioGroup;
    private SharedPreferences sharedpreferences;
    private LinearLayout  radioGroupContainer;
    Tracker mTracker;

    LinearLayout parentFooterView;
    TextView textViewFooter ;
    View view;
    private TextView no_connexion;
    /**
     * Set for one second after each tap so that quick repeated taps push only one detail screen.
     */
    boolean isBusy = false;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RelativeLayout layerLoadingLayout;

    ImageButton settingBtn;

    private StoresNewAdapter mStoresAdapter;
    private StickyHeaderDecoration decorDate;

    /**
     * Rebuilt with four fresh section titles by buildDatasourceSections on every radio change and
     * every location search.
     */
    private SectionAdapterDataSource<StoresAdapterDataSourceRow> dataSource = new SectionAdapterDataSource<StoresAdapterDataSourceRow>();

    /**
     * Picks the subset that onRadioChange shows. It is a field, so it survives view recreation and
     * onViewCreated uses it to re-check the matching radio button.
     */
    private TypeMarchand currentDisplayedType = TypeMarchand.Type_default;

    private RadioButton button = null;

    /**
     * True while a location search or the one-second fallback delay is pending; onViewCreated
     * reads it to restore the spinner state.
     */
    boolean isRefreshing = false;

    /**
     * Registered in onCreate and unregistered in onDestroy; every broadcast type other than the
     * one handled below is ignored.
     */
    private BroadcastReceiver storesBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int typeBroadcast = BroadcastHelper.getBroadcastTypeFromIntent(intent);

            // 7: retrieve stores for the current location
            switch (typeBroadcast) {
                case 7: {
                    onRefresh();
                    break;
                }
            }
        }

    };

    /**
     * Posted to the swipe layout so the change runs on the UI thread once the view is attached;
     * the list is disabled so taps are ignored while the spinner shows.
     */
    @Override
    protected void showProgress() {
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mList.setEnabled(false);
                mSwipeRefreshLayout.setRefreshing(true);
            }});
    }
    @Override
    protected void hideProgress() {
        // Also hides the full-screen loading layer, which therefore stays visible until the first
        // search ends or the fallback delay runs out.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mList.setEnabled(true);
                layerLoadingLayout.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
            }});
    }

    /**
     * Reads the tint from the "config" preferences, falling back to the default action bar color,
     * and applies it to the button's text and background states.
     */
    private void updateColor(RadioButton btn){
        SharedPreferences sharedPref = this.getContext().getSharedPreferences(
                "config", Context.MODE_PRIVATE);
        int tintColor = sharedPref.getInt("tintColorValue",   getResources().getColor(R.color.ab_background_color_pelrilin));


        // ColorStateList uses the first state set that matches, and the empty set matches
        // everything, so the unchecked entry must come before it: unchecked text gets the tint,
        // checked text gets white.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked }, // unchecked
                new int[] {  }  // default
        };

        int[] colors = new int[] {
                tintColor,
                0xFFFFFFFF
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);

        btn.setTextColor(colorStateList);


        // Assumes the button background is a StateListDrawable; any other background makes this
        // cast throw.
        StateListDrawable sl = (StateListDrawable) btn.getBackground();
        // drawable[] merge les 3 layers correpondants aux states
        DrawableContainer.DrawableContainerState drawableList = (DrawableContainer.DrawableContainerState) sl.getConstantState();
        // The indices below assume at least five child drawables, with the child at index 4 being
        // a GradientDrawable; another layout of states throws at the access or at the cast.
        Drawable[] drawableContainer = drawableList.getChildren();
            Drawable defaultState = drawableContainer[0];
            Drawable pressedState = drawableContainer[1];
            Drawable enabledState = drawableContainer[2];

            GradientDrawable ld1 = (GradientDrawable) drawableContainer[4];

            // Draws a 2-pixel border in the tint color around that shape.
            ld1.setStroke(2, tintColor);


            Drawable d = enabledState;
            // SRC_ATOP paints the tint only where the drawable is already opaque, so its shape is
            // kept.
            d.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            // Alpha runs from 0 to 255, so 140 leaves this state about 55% opaque.
            d.setAlpha(140); //set transparency to 140
            defaultState.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            pressedState.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_ATOP);




    }

    /**
     * The radio buttons stay disabled until onRadioChange has reloaded the adapter. If the footer
     * is off, or the id matches no case, the type is left unchanged but the display is still
     * refreshed.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // disable radio buttons
        for (int i = 0; i < this.radioGroup.getChildCount(); i++) {
            this.radioGroup.getChildAt(i).setEnabled(false);
        }

        if (footerIsACtived()) {
            switch (checkedId) {
                case R.id.fragment_detail_layout_radioGroup_habituel:
                    currentDisplayedType = TypeMarchand.TypeHabituel;
                    break;
                case R.id.fragment_detail_layout_radioGroup_en_stock:
                    currentDisplayedType = TypeMarchand.TypeStock;
                    break;
                case R.id.fragment_detail_layout_radioGroup_servi:
                    currentDisplayedType = TypeMarchand.TypeServi;
                    break;
            }
        }

        mList.smoothScrollBy(0, 0);
        refreshDisplay();
    }


    /**
     * Tap handler. The busy flag is set even for a null store, and the one-second reset runs on
     * the Handler of the calling thread.
     */
    @Override
    public void onItemClick(StoreServerItem mStore) {
        if (isBusy) return;
        isBusy = true;
        if (mStore != null ) {
            Log.e("mStore", "mStore : " );
            pushDetailsForStore(mStore, false);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isBusy = false;
            }
        }, 1000);

    }

    /**
     * Only a store flagged as favorite, on the item itself or according to StoreService, gets the
     * removal dialog. The long press is always consumed, even when no dialog opens, and the cancel
     * button has no listener so it only dismisses the dialog.
     */
    @Override
    public boolean onItemLongClick(final StoreServerItem mStore) {
        if ((mStore != null && mStore.isFavorite() == true) || StoreService.storeIsFavorite(mStore))
        {
            DisplayHelper.showTowChoicesAlert(getActivity(),
                    getString(R.string.fragment_stores_delete_msg_title),
                    getString(R.string.fragment_stores_delete_msg_prefix) + mStore.getType() + getString(R.string.fragment_stores_delete_msg_suffix),
                    true,
                    getString(R.string.action_confirm),
                    getString(R.string.action_cancel),

                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            BusinessUtils.removeStoreFromFavorite(getActivity(), mStore, new BusinessUtils.RemoveStoreFromFavoriteListener() {
                                @Override
                                public void onSuccess() {
                                    // Matches by equals and keeps the original order, clearing the
                                    // favorite flag on every matching item before the list is
                                    // swapped.
                                    List<StoreServerItem> storesTemp = new ArrayList<StoreServerItem>();
                                    for (StoreServerItem s:StoresNewFragment.this.mStores){
                                        if (s.equals(mStore)){
                                            s.setIsFavorite(false);
                                        }
                                        storesTemp.add(s);
                                    }

                                    // The local favorite record is dropped only after the remote
                                    // removal succeeds, and setStoresByType then rebuilds the
                                    // subsets from the new list.
                                    StoreService.removeStoreFromFavorite(mStore);
                                    StoresNewFragment.this.mStores = new ArrayList<StoreServerItem>();
                                    StoresNewFragment.this.mStores.addAll(storesTemp);
                                    setStoresByType();
                                }

                                @Override
                                public void onFail(Exception e) {
                                    // If removal fails, a new location search reloads the real
                                    // state instead of guessing it.
                                    onRefresh();
                                }
                            });
                        }
                    },

                    null);
        }


        return true;
    }

    public StoresNewFragment() {
        super();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BroadcastHelper.unregisterLocalBroadcast(storesBroadcastReceiver);
    }

    /**
     * The argument keys are string resources read back by getTitleId, getPublicationId and
     * footerIsACtived, so both sides must use the same resources. titleId is unboxed by putLong,
     * so it must not be null.
     */
    public static StoresNewFragment getInstance(String publicationId, Long titleId, boolean footerIsActived) {
        StoresNewFragment fragment = new StoresNewFragment();
        Bundle args = new Bundle();
        args.putLong(ContextManager.getInstance().getContext().getString(R.string.fragment_publications_titleId), titleId);
        args.putString(ContextManager.getInstance().getContext().getString(R.string.fragment_publications_publicationId), publicationId);
        args.putBoolean(ContextManager.getInstance().getContext().getString(R.string.fragment_publications_footer_Actived), footerIsActived);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitleActionBar() {

        return getString(R.string.fragment_stores_title);
    }

    @Override
    public Boolean isActionBarIconVisible() {
        return false;
    }

    /**
     * The icon is a back arrow inside StoresActivity and a settings icon everywhere else, matching
     * what onActionBarIconClick does.
     */
    @Override
    public Drawable getIconActionBar() {
        if (getActivity() instanceof StoresActivity) {
            return getResources().getDrawable(R.drawable.back);
        } else {
            return getResources().getDrawable(R.drawable.setting);
        }
    }

    @Override
    public void onActionBarIconClick() {
        if (!(getActivity() instanceof StoresActivity)) {
        /*
        * si l'activité est en support la touche back de l'action bar <
        * n'envoi pas sur les reglages mais sur l'ecran précédent
         */
            startActivityForResult(new Intent(getActivity(), ReglagesActivity.class), 8000);
        } else {
            super.onActionBarIconClick();
        }
    }

    /**
     * The cast requires the hosting application to be ZeensApplication; the tracker is used in
     * onResume for screen views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtain the shared Tracker instance.
        ZeensApplication application = (ZeensApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        BroadcastHelper.registerLocalBroadcast(storesBroadcastReceiver);
    }

    /**
     * Builds the views and the adapter. The adapter receives the footer flag once, at creation
     * time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_stores_layout, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        layerLoadingLayout = (RelativeLayout) view.findViewById(R.id.layerLoading);
        radioGroup = (RadioGroup) view.findViewById(R.id.fragment_detail_layout_radioGroup_marchand_offer);
        radioGroupContainer = (LinearLayout) view.findViewById(R.id.radioGroupContainer);

        no_connexion = (TextView) view.findViewById(R.id.no_internet_connection_message);
        settingBtn = (ImageButton) view.findViewById(R.id.frragment_stores_beta_setting_btn);
        settingBtn.setVisibility(View.GONE);
        mList = (RecyclerView) view.findViewById(R.id.storesListView_recycler);
        radioGroup.setOnCheckedChangeListener(this);
        radioGroup.setVisibility(View.VISIBLE);
        radioGroupContainer.setVisibility(View.VISIBLE);
        parentFooterView = new LinearLayout(getActivity());
        textViewFooter = new TextView(getActivity());
        setHasOptionsMenu(true);

        mList.setHasFixedSize(true);
        mList.setLayoutManager(new LinearLayoutManager(getActivity()));

        mStoresAdapter = new StoresNewAdapter(getActivity(), this , this.footerIsACtived());
        this.decorDate = new StickyHeaderDecoration(mStoresAdapter, false);
        setHasOptionsMenu(true);

        mList.setAdapter(mStoresAdapter);

        // Inserted at index 0, the sticky header decoration comes before any decoration added
        // later.
        mList.addItemDecoration(this.decorDate, 0);

        // Mode 0 is MODE_PRIVATE, and this is the same "config" file that updateColor reads.
        sharedpreferences = this.getContext().getSharedPreferences("config", 0);

        return view;
    }

    /**
     * Handles both the first creation, where the list is empty, and recreation, where mStores
     * already holds stores.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(this);
        }

        if (this.footerIsACtived()){
            radioGroup.setVisibility(View.VISIBLE);
            radioGroupContainer.setVisibility(View.VISIBLE);
        }else{
            ((FrameLayout) radioGroup.getParent()).setVisibility(View.GONE);
            radioGroup.setVisibility(View.GONE);
            radioGroupContainer.setVisibility(View.GONE);
            currentDisplayedType = TypeMarchand.Type_default;
        }

        // An empty list starts a location search. Otherwise favorites are merged in by storeId.
        // For example, mStores A,B and favorites B,C mark B as favorite and append C, giving
        // A,B,C.
        if (mStores.size() == 0) {
            onRefresh();
        } else {
            List<StoreServerItem> favs = new ArrayList<StoreServerItem>();
            favs = StoreService.findAllFavoriteStores();
            if (favs != null &&  favs.size() > 0){
                for(StoreServerItem favStore: favs){
                    boolean found = false;
                    for (StoreServerItem s:mStores){
                            if(s.getStoreId().equals(favStore.getStoreId())){
                                found = true;
                                s.setIsFavorite(true);
                            }
                    }
                    if (!found){
                        mStores.add(favStore);
                    }
                }
            }
            // The new adapter is empty: rebuild the subsets and show the current one.
            setStoresByType();


        }
        // Type_default matches no case, so button keeps whatever value it already had.
        switch(currentDisplayedType){
            case TypeStock:
                this.button = (RadioButton)radioGroup.findViewById(R.id.fragment_detail_layout_radioGroup_en_stock);
                break;
            case TypeServi:
                this.button = (RadioButton)radioGroup.findViewById(R.id.fragment_detail_layout_radioGroup_servi);
                break;
            case TypeHabituel:
                this.button = (RadioButton)radioGroup.findViewById(R.id.fragment_detail_layout_radioGroup_habituel);
                break;
        }

        // Checking is posted until after layout. setChecked triggers onCheckedChanged, which
        // refreshes the display for the restored type.
        if (this.button != null) {

            final RadioButton abutton = this.button;
            abutton.post(new Runnable() {
                @Override
                public void run() {
                    StoresNewFragment.this.button.setChecked(true);
                }
            });
        }

        // Restores the spinner if a search started before the view was rebuilt is still running.
        if ( isRefreshing == true ){
            showProgress();
        }else{
            hideProgress();
        }

        if (getActivity() instanceof MainActivity) {
            settingBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pushFragmentInCurrentTab(new BetaSettingFragment());
                }
            });
        }

    }

    /**
     * Re-splits and redisplays on both hide and show, so the lists match mStores whenever the
     * fragment becomes visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        setStoresByType();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The setting button stays hidden unless the "isHostsActive" preference is true and the
        // host is MainActivity.
        if (!sharedpreferences.getBoolean("isHostsActive", false) || !(getActivity() instanceof MainActivity)) {
            settingBtn.setVisibility(View.GONE);
        } else {
            settingBtn.setVisibility(View.VISIBLE);
        }

        mTracker.setScreenName("Stores");

        // Sends a screen view with the user id from CommonCode in custom dimension 1.
        mTracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(1, CommonCode.getUserIDForTrackerGA())
                .build());

    }



    /**
     * Every type, including the default, goes to onRadioChange, which chooses the list itself.
     */
    public void refreshDisplay() {
        switch (this.currentDisplayedType) {
            case TypeStock:
                onRadioChange();
                break;
            case TypeServi:
                onRadioChange();
                break;
            case TypeHabituel:
                onRadioChange();
                break;
            default:
                onRadioChange();
        }
    }


    /* Menu native Android */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first stops menu items from piling up each time the menu is rebuilt.
        menu.clear();
        if (mStores != null) {
            inflater.inflate(R.menu.stores_fragment_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.

        if (item.getItemId() == android.R.id.home) {
            // Only the home item is logged; every item is still passed to the base class.
            FlurryStores.logTouchInformationFromSearchResults();
        }

        return super.onOptionsItemSelected(item);

    }

    /*
     *  methodes internes + listeners
     */

    public void pushDetailsForStore(final StoreServerItem mStore, boolean isNeedToAddToFavorite) {

        if (!mSwipeRefreshLayout.isRefreshing()) {
            StoreInfoFragment storeDetailsFragment = new StoreInfoFragment();
            storeDetailsFragment.setStoreServerItem(mStore);
            storeDetailsFragment.setNeedAddToFavorite(isNeedToAddToFavorite);

            if (this.getActivity() instanceof MainActivity) {
                pushFragmentInCurrentTab(storeDetailsFragment);
            } else if (getActivity() instanceof StoresActivity) {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                ft.replace(R.id.stores_frame_fragment, storeDetailsFragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        }
    }

    private void reloadResults(List<StoreServerItem> list) {

        mStoresAdapter.reloadResults(list);
    }

    /**
     * Section order is favorites, under 5 minutes, 5 to 10 minutes, then over 10 minutes.
     */
    private void buildDatasourceSections() {
        this.dataSource = new SectionAdapterDataSource<StoresAdapterDataSourceRow>();
        this.dataSource.addSection(getString(R.string.global_proximity_favorite));
        this.dataSource.addSection(getString(R.string.global_proximity_less_5_min));
        this.dataSource.addSection(getString(R.string.global_proximity_5_to_10_min));
        this.dataSource.addSection(getString(R.string.global_proximity_more_10_min));
    }

    /**
     * The map receives the full mStores list, not the filtered subset on screen, and follows the
     * same activity rules and refresh guard as pushDetailsForStore.
     */
    public void pushStoresMap() {
        if (mStores != null && !mSwipeRefreshLayout.isRefreshing()) {

            StoresMapFragment storesMapFragment = new StoresMapFragment();
            storesMapFragment.setStores(mStores);

            if (this.getActivity() instanceof MainActivity) {
                pushFragmentInCurrentTab(storesMapFragment);
            } else if (getActivity() instanceof StoresActivity) {
                FragmentTransaction ft = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                ft.replace(R.id.stores_frame_fragment, storesMapFragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        }
    }

    /**
     * Maps the fragment's private enum to the adapter's enum of the same names. It ends by
     * re-enabling the radio buttons that onCheckedChanged disabled.
     */
    public void onRadioChange(){
        buildDatasourceSections();
        if (currentDisplayedType == TypeMarchand.TypeServi) {
            mStoresAdapter.setCurrentDisplayedType(StoresNewAdapter.TypeMarchand.TypeServi);
            reloadResults(mStoresServi);
        } else if (currentDisplayedType == TypeMarchand.TypeStock) {
            mStoresAdapter.setCurrentDisplayedType(StoresNewAdapter.TypeMarchand.TypeStock);
            reloadResults(mStoresEnStock);
        } else if (currentDisplayedType == TypeMarchand.TypeHabituel) {
            mStoresAdapter.setCurrentDisplayedType(StoresNewAdapter.TypeMarchand.TypeHabituel);
            reloadResults(mStoresHabituel);
        } else {
            mStoresAdapter.setCurrentDisplayedType(StoresNewAdapter.TypeMarchand.Type_default);
            reloadResults(mStores);
        }

        for (int i = 0; i < this.radioGroup.getChildCount(); i++) {
            this.radioGroup.getChildAt(i).setEnabled(true);
        }
    }

    /**
     * With geolocation enabled, this shows the spinner and searches by title id and publication
     * id. Each callback clears isRefreshing and hides progress, and posts its view changes with
     * runOnUiThread so they happen on the main thread whatever thread calls back.
     */
    public void onRequestSearchForCurrentGeolocation() {

        if (GeolocationService.isGeolocationEnabled(getActivity())) {
            FlurryStores.logTouchButtonLocateMe();

            showProgress();
            isRefreshing = true;
            buildDatasourceSections();

            String pubId = getPublicationId();

            StoreService.getStoresForCurrentLocation(getTitleId(), pubId, getActivity(), new OnSearchStoresByLocationListener() {
                @Override
                public void onFailedGeolocation() {

                    isRefreshing = false;
                    hideProgress();
                    // The no-connection message appears only when the adapter has nothing to show,
                    // so a failed search keeps earlier results on screen.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mStoresAdapter.getItemCount() == 0) {
                                    no_connexion.setVisibility(View.VISIBLE);

                                } else {
                                    no_connexion.setVisibility(View.GONE);
                                }

                            }
                        });
                    }
                }

                @Override
                public void onFoundStores(final List<StoreServerItem> stores) {

                    isRefreshing = false;
                    // If the fragment is detached, the found stores are dropped and mStores keeps
                    // its old contents.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // mStores takes the list object the service passed in.
                                mStores = stores;
                                no_connexion.setVisibility(View.GONE);
                                setStoresByType();
                                hideProgress();
                            }
                        });
                    }
                }

                @Override
                public void onFailedSearch() {

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mStoresAdapter.getItemCount() == 0) {
                                    no_connexion.setVisibility(View.VISIBLE);

                                } else {
                                    no_connexion.setVisibility(View.GONE);
                                }

                            }
                        });
                    }
                    isRefreshing = false;
                    hideProgress();
                }
            });
        } else {

            // With geolocation disabled, the message depends on the current adapter count, and the
            // spinner is shown for one second only.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mStoresAdapter.getItemCount() == 0) {
                            no_connexion.setVisibility(View.VISIBLE);

                        } else {
                            no_connexion.setVisibility(View.GONE);
                        }

                    }
                });
            }

            showProgress();
            isRefreshing = true;
            //Pour enlever le loader si pas de geoloc et liste vide
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    isRefreshing = false;
                    hideProgress();
                }
            }, 1000);

            // The location-disabled broadcast is sent only while this fragment is visible.
            if (!isHidden()) {
                // 14: location service disabled
                BroadcastHelper.broadcast(14);
            }
        }
    }


    private long getTitleId() {
        if (getArguments() != null) {
            // Without arguments the id is 0; getLong also returns 0 when the key is absent.
            return getArguments().getLong(getString(R.string.fragment_publications_titleId));
        }
        return 0;
    }

    private String getPublicationId() {
        if (getArguments() != null) {
            // The fixed fallback applies only when there are no arguments at all; a bundle without
            // this key yields null.
            return getArguments().getString(getString(R.string.fragment_publications_publicationId));
        }
        return "00000";
    }

    private boolean footerIsACtived() {
        if (getArguments() != null) {
            // Without arguments the footer is off, which forces the default full list in
            // onViewCreated.
            return getArguments().getBoolean(getString(R.string.fragment_publications_footer_Actived));
        }
        return false;
    }


    /* IFallbackListener methods */

    @Override
    public void onFallbackDisappear() {
        // When the fallback screen goes away, the fragment runs a new location search.
        onRequestSearchForCurrentGeolocation();
    }

    @Override
    public void onFallbackAppear() {
    }

    @Override
    public void onRefresh() {
        onRequestSearchForCurrentGeolocation();
    }



    /**
     * Does the same cleanup as the end of a search callback.
     */
    protected void onRefreshDone() {
        isRefreshing = false;
        hideProgress();
    }

    /**
     * Splits mStores by stock level: 1 goes to in-stock, -1 to served, 0 to usual. For example,
     * levels 1, null, -1, 0, 2 put the first store in stock, the third in served and the fourth in
     * usual; the second and fifth appear only in the default list.
     */
    public void setStoresByType(){
        // Réinitialisations des listes
        this.mStoresEnStock = new ArrayList<StoreServerItem>();
        this.mStoresServi = new ArrayList<StoreServerItem>();
        this.mStoresHabituel = new ArrayList<StoreServerItem>();

        // Filtrage des stores par type
        if(this.mStores != null){
            for (StoreServerItem s:this.mStores){
                if (s.getStockLevel() != null) {
                    if (s.getStockLevel().intValue() == 1) {
                        this.mStoresEnStock.add(s);
                    }
                }
                if (s.getStockLevel() != null) {
                    if (s.getStockLevel().intValue() == -1) {
                        this.mStoresServi.add(s);
                    }
                }
                if (s.getStockLevel() != null) {
                    if (s.getStockLevel().intValue() == 0) {
                        this.mStoresHabituel.add(s);
                    }
                }
            }
        }
        refreshDisplay();
    }

    /**
     * Mirrors the adapter's TypeMarchand; onRadioChange converts between the two by name.
     */
    private enum TypeMarchand {

        TypeStock,
        TypeServi,
        TypeHabituel,
        Type_default
    }

}
