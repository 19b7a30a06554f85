/*
 * Shows the stores that carry offers in a swipe-to-refresh RecyclerView, split by each store's
 * stock level into three lists (1 in stock, -1 served, 0 usual) that a radio group switches
 * between. The full list comes from the session object. setStoresByType splits it, and
 * onRadioChange hands the list for currentDisplayedType to the adapter. A swipe, a radio change or
 * the fallback disappearing each run onRequestSearchForCurrentGeolocation, which resyncs favorite
 * flags, re-splits, reloads the adapter, sets the footer text and hides the loading layer. Taps
 * open a store's details, long taps offer to remove a favorite, and the map receives the full
 * list.
 */
package com.pelrilin.zeens.app.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.activities.MainActivity;
import com.pelrilin.zeens.app.activities.StoresOfferActivity;
import com.pelrilin.zeens.app.application.ZeensApplication;
import com.pelrilin.zeens.app.fragments.abstr.BaseFallbackFragment;
import com.pelrilin.zeens.data.model.StoresAdapterDataSourceRow;
import com.pelrilin.zeens.data.model.abst.SectionAdapterDataSource;
import com.pelrilin.zeens.external.analytics.flurry.FlurryStores;
import com.pelrilin.zeens.helpers.DisplayHelper;
import com.pelrilin.zeens.listeners.IFallbackListener;
import com.pelrilin.zeens.server.items.StoreServerItem;
import com.pelrilin.zeens.services.StoreService;
import com.pelrilin.zeens.utils.BusinessUtils;
import com.pelrilin.zeens.utils.CommonCode;
import com.pelrilin.zeens.utils.SessionObject;
import com.pelrilin.zeens.widget.adapters.StoresNewAdapter;
import com.pelrilin.zeens.widget.ui.CustomRadioButton;
import com.pelrilin.zeens.widget.ui.CustomRadioGroup;
import com.pelrilin.zeens.widget.ui.StickyHeaderDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own adapter, fallback, refresh and radio listener, so every user-driven reload comes
 * back through methods of this class.
 */
public class StoresOffresFragment extends BaseFallbackFragment implements StoresNewAdapter.StoresNewAdapterListener, IFallbackListener, SwipeRefreshLayout.OnRefreshListener, RadioGroup.OnCheckedChangeListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Full store list, taken from the session. The three lists below are subsets rebuilt from it
     * by setStoresByType, so changes to it show only after that runs.
     */
    private List<StoreServerItem> mStores;
    private List<StoreServerItem> mStoresEnStock;
    private List<StoreServerItem> mStoresServi;
    /**
     * Starts empty so it is non-null before the first split. The in-stock and served lists stay
     * null until setStoresByType or the set...Stores methods run.
     */
    private List<StoreServerItem> mStoresHabituel = new ArrayList<>();
    /**
     * Replaced by a fresh four-section instance on every buildDatasourceSections call, then
     * trimmed by cleanDatasrouceUselessSections.
     */
    private SectionAdapterDataSource<StoresAdapterDataSourceRow> dataSource = new SectionAdapterDataSource<>();
    private RecyclerView mList;
    private StoresNewAdapter mStoresAdapter;
    private RelativeLayout layerLoadingLayout;
    private CustomRadioGroup radioGroup;
    private View separMarchand;
    /**
     * Selects which subset the adapter shows. It starts on the served list and is changed by the
     * radio group or by setEnstockStores.
     */
    private TypeMarchand currentDisplayedType = TypeMarchand.TypeServi;

    /**
     * Sticky header decoration built on the same adapter; it is added at index 0 in onCreateView.
     */
    private StickyHeaderDecoration decorDate;
    Tracker mTracker;

    @Override
    public void onItemClick(StoreServerItem store) {
        // Null stores are ignored. Others open their details without asking to add them to
        // favorites.
        if (store != null) {
            pushDetailsForStore(store, false);
        }
    }

    @Override
    public boolean onItemLongClick(final StoreServerItem mStore) {
        // Because && binds tighter than ||, the dialog shows when the item carries the favorite
        // flag or when StoreService reports it as a favorite.
        if (mStore != null && mStore.isFavorite() || StoreService.storeIsFavorite(mStore)) {
            DisplayHelper.showTowChoicesAlert(getActivity(),
                    getString(R.string.fragment_stores_delete_msg_title),
                    getString(R.string.fragment_stores_delete_msg_prefix) + mStore.getType() + getString(R.string.fragment_stores_delete_msg_suffix), true,
                    getString(R.string.action_confirm),
                    getString(R.string.action_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            BusinessUtils.removeStoreFromFavorite(getActivity(), mStore, new BusinessUtils.RemoveStoreFromFavoriteListener() {
                                @Override
                                public void onSuccess() {
                                    // Rebuilds mStores as a new list holding the same items, with
                                    // the removed store's flag cleared (matched by equals). It
                                    // then drops the store from StoreService and re-splits, so the
                                    // adapter reloads.
                                    List<StoreServerItem> items = new ArrayList<>();
                                    for (StoreServerItem item : mStores) {
                                        if (item.equals(mStore)) {
                                            item.setIsFavorite(false);
                                        }
                                        items.add(item);
                                    }

                                    StoreService.removeStoreFromFavorite(mStore);
                                    mStores = new ArrayList<>();
                                    mStores.addAll(items);
                                    setStoresByType();

                                }

                                @Override
                                public void onFail(Exception exception) {
                                    // On failure the whole list is reloaded, so the flags match
                                    // StoreService again.
                                    onRefresh();
                                }
                            });
                        }
                    }, null);

        }
        // Returns true in every case, so the long press counts as handled even when no dialog
        // shows.
        return true;
    }

    /**
     * Seeds mStores directly from the session. The arguments are an empty bundle, so nothing is
     * restored from them.
     */
    public static StoresOffresFragment getInstance() {
        StoresOffresFragment fragment = new StoresOffresFragment();
        fragment.mStores = SessionObject.getInstance().getmStores();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public String getTitleActionBar() {
        // With no publication the second line is empty, giving the offers title followed by a bare
        // newline.
        String pubSubTitle = "";
        if (SessionObject.getInstance().getmPublication() != null) {
            pubSubTitle = SessionObject.getInstance().getmPublication().getTitle().getName();
        }

        return getString(R.string.fragment_stores_title_offers) + "\n" + pubSubTitle;

    }

    @Override
    public Boolean isActionBarIconVisible() {
        return true;
    }

    /**
     * Mirrors StoresNewAdapter.TypeMarchand by name. onRadioChange maps each value to the
     * adapter's value of the same name, and Type_default shows the unsplit list.
     */
    private enum TypeMarchand {
        TypeStock,
        TypeServi,
        TypeHabituel,
        Type_default,
    }

    /**
     * Recolors only the in-stock and served buttons with the saved tint.
     */
    private void updateTintColorViews() {
        RadioButton radioEnStock = (RadioButton) radioGroup.findViewById(R.id.fragment_detail_layout_radioGroup_en_stock);
        RadioButton radioServi = (RadioButton) radioGroup.findViewById(R.id.fragment_detail_layout_radioGroup_servi);

        updateColor(radioEnStock);
        updateColor(radioServi);
    }


    private void updateColor(RadioButton radioButton) {
        // The tint comes from the private "config" preferences and falls back to the pelrilin
        // action bar color when no tint was saved.
        SharedPreferences sharedPref = this.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        int defaultColor = getResources().getColor(R.color.ab_background_color_pelrilin);
        int tintColor = sharedPref.getInt("tintColorValue", defaultColor);
        // A ColorStateList uses the first spec that matches, so the unchecked spec comes first and
        // the empty spec, which matches any state, comes last. Unchecked text takes the tint, and
        // checked text is opaque white.
        int[][] status = new int[][]{{-android.R.attr.state_checked}, {}};
        int[] textColor = new int[]{tintColor, 0xffffffff};
        radioButton.setTextColor(new ColorStateList(status, textColor));

        // Assumes the background is a StateListDrawable with at least five children, and that
        // child 4 is a GradientDrawable; otherwise the casts or the indexing throw. Child 3 is
        // left as is.
        StateListDrawable sListDrawable = ((StateListDrawable) radioButton.getBackground());
        DrawableContainer.DrawableContainerState mContainerState = (DrawableContainer.DrawableContainerState) sListDrawable.getConstantState();

        Drawable[] children = mContainerState.getChildren();

        Drawable enabledPushed = children[0];
        Drawable enabledNotPushed = children[1];
        Drawable disabled = children[2];
        Drawable unchecked = children[4];

        ((GradientDrawable) unchecked).setStroke(2, tintColor);
        // Besides the 2-pixel tinted outline on the unchecked drawable, the disabled state is
        // tinted and set to alpha 140 of 255 (about 55% opaque). The pressed state is tinted, and
        // the enabled, unpressed state is forced white.
        disabled.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        disabled.setAlpha(140);
        enabledPushed.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        enabledNotPushed.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

    }

    /**
     * Root of the inflated layout, kept after onCreateView returns.
     */
    View view = null;

    /**
     * Must run before any reload, because it creates the adapter, radio group and footer text view
     * that the reload and footer methods use without null checks.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_stores_layout, container, false);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        layerLoadingLayout = (RelativeLayout) view.findViewById(R.id.layerLoading);
        radioGroup = (CustomRadioGroup) view.findViewById(R.id.fragment_detail_layout_radioGroup_marchand_offer);

        mList = (RecyclerView) view.findViewById(R.id.storesListView_recycler);

        // The fragment hears radio changes itself and maps them to currentDisplayedType in
        // onCheckedChanged.
        radioGroup.setOnCheckedChangeListener(this);

        radioGroup.setVisibility(View.VISIBLE);

        //footer
        parentFooterView = new LinearLayout(getActivity());
        // footerChangeText writes to this view from here on.
        textViewFooter = new TextView(getActivity());

        setHasOptionsMenu(true);

        mList.setHasFixedSize(true);
        mList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is created once per view. Later loads only swap its list through
        // reloadResults.
        mStoresAdapter = new StoresNewAdapter(getActivity(), this, true);
        decorDate = new StickyHeaderDecoration(mStoresAdapter, false);

        setHasOptionsMenu(true);

        mList.setAdapter(mStoresAdapter);
        // Index 0 places the sticky header decoration first among the list's decorations.
        mList.addItemDecoration(decorDate, 0);


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The refresh listener is set once the view exists; a swipe then calls onRefresh.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(this);
        }
        // Each of the three list types triggers refreshDisplay, which loads the list and checks
        // the matching radio button. Type_default loads nothing here.
        switch (currentDisplayedType) {
            case TypeStock:
                CustomRadioButton selectedRadioEnstock = (CustomRadioButton) radioGroup.findViewById(R.id.fragment_detail_layout_radioGroup_en_stock);
                refreshDisplay();
                break;
            case TypeServi:
                CustomRadioButton selectedRadioServi = (CustomRadioButton) radioGroup.findViewById(R.id.fragment_detail_layout_radioGroup_servi);
                refreshDisplay();
                break;
            case TypeHabituel:
                CustomRadioButton selectedRadioHabts = (CustomRadioButton) radioGroup.findViewById(R.id.fragment_detail_layout_radioGroup_habituel);
                refreshDisplay();

                break;
            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The analytics tracker comes from the application object, so onResume can send a screen
        // view.
        ZeensApplication application = ((ZeensApplication) getActivity().getApplication());
        mTracker = application.getDefaultTracker();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume the current mStores is re-split, so changes made to it, such as favorite
        // removals, reach the adapter.
        radioGroup.invalidate();
        setStoresByType();
        mTracker.setScreenName("Stores");
        // Custom dimension 1 carries the user id from CommonCode with the "Stores" screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, CommonCode.getUserIDForTrackerGA()).build());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears existing entries, then adds the stores menu only when mStores is non-null.
        menu.clear();
        if (mStores != null) {
            inflater.inflate(R.menu.stores_fragment_menu, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The home button logs a Flurry touch event, then normal handling continues in the parent.
        if (itemId == android.R.id.home) {
            FlurryStores.logTouchInformationFromSearchResults();
        }

        return super.onOptionsItemSelected(item);
    }

    public void pushDetailsForStore(StoreServerItem storeItem, boolean needAddToFavorite) {
        // Taps during a refresh are ignored. Because hideProgress posts its work, refreshing stays
        // true until the posted runnable runs.
        if (!mSwipeRefreshLayout.isRefreshing()) {
            StoreInfoFragment fragment = new StoreInfoFragment();
            fragment.setStoreServerItem(storeItem);
            fragment.setNeedAddToFavorite(needAddToFavorite);
            // Inside MainActivity the detail screen goes into the current tab. Inside
            // StoresOfferActivity it replaces the stores frame with a back-stack entry, so Back
            // returns here. Under any other activity nothing opens.
            if (getActivity() instanceof MainActivity) {
                pushFragmentInCurrentTab(fragment);
            } else if (getActivity() instanceof StoresOfferActivity) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                transaction.replace(R.id.stores_frame_fragment, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }

        }
    }

    /**
     * The only path by which a list reaches the adapter; the list is passed on as given.
     */
    private void reloadResults(List<StoreServerItem> Results) {

        mStoresAdapter.reloadResults(Results);

    }

    /**
     * Removes sections with no rows from the highest index down, so each removal leaves the lower
     * indices still to be checked unchanged. For example, with sections 1 and 3 empty, removing 3
     * first keeps section 1 at index 1.
     */
    private void cleanDatasrouceUselessSections() {
        // Remove useless sections of the datasource
        if (dataSource.getSectionAtIndex(3) != null && dataSource.getSectionAtIndex(3).numberOfRows() == 0) {
            dataSource.removeSectionAtIndex(3);
        }
        if (dataSource.getSectionAtIndex(2) != null && dataSource.getSectionAtIndex(2).numberOfRows() == 0) {
            dataSource.removeSectionAtIndex(2);
        }
        if (dataSource.getSectionAtIndex(1) != null && dataSource.getSectionAtIndex(1).numberOfRows() == 0) {
            dataSource.removeSectionAtIndex(1);
        }
        if (dataSource.getSectionAtIndex(0) != null && dataSource.getSectionAtIndex(0).numberOfRows() == 0) {
            dataSource.removeSectionAtIndex(0);
        }
    }

    /**
     * Starts a new data source with four sections titled from the proximity string resources, at
     * indices 0 to 3. cleanDatasrouceUselessSections relies on these indices.
     */
    private void buildDatasourceSections() {

        dataSource = new SectionAdapterDataSource<>();
        dataSource.addSection(getString(R.string.global_proximity_favorite));
        dataSource.addSection(getString(R.string.global_proximity_less_5_min));
        dataSource.addSection(getString(R.string.global_proximity_5_to_10_min));
        dataSource.addSection(getString(R.string.global_proximity_more_10_min));
    }

    /**
     * Refreshes each session store's favorite flag from StoreService. The items are updated in
     * place, so the session list itself holds the new flags.
     */
    private void refresheFavoritesStores() {

        List<StoreServerItem> items = SessionObject.getInstance().getmStores();
        if (items != null && items.size() > 0) {

            for (StoreServerItem item : items) {
                if (StoreService.storeIsFavorite(item)) {
                    item.setIsFavorite(true);
                } else {
                    item.setIsFavorite(false);
                }
            }
        }

        // The session list is written back even when null or empty, and mStores takes this list
        // before setStoresByType splits it.
        SessionObject.getInstance().setmStores(items);
        mStores = items;
        setStoresByType();

    }

    /**
     * Opens the map with the full, unsplit list, and only when a list exists and no refresh is
     * running. The activity cases match pushDetailsForStore.
     */
    public void pushStoresMap() {
        if (mStores != null && !mSwipeRefreshLayout.isRefreshing()) {

            StoresMapFragment fragment = new StoresMapFragment();
            fragment.setStores(mStores);
            if (getActivity() instanceof MainActivity) {
                pushFragmentInCurrentTab(fragment);
            } else if (getActivity() instanceof StoresOfferActivity) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                transaction.replace(R.id.stores_frame_fragment, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }

        }
    }

    /**
     * Full reload. refresheFavoritesStores runs first because it calls setStoresByType, which
     * recreates the three lists, so the lists whose sizes are read below are non-null.
     */
    public void onRequestSearchForCurrentGeolocation() {
        refresheFavoritesStores();

        // setStoresByType has already loaded the adapter. This rebuilds the sections and loads the
        // same list again before choosing the footer text.
        buildDatasourceSections();

        if (currentDisplayedType == TypeMarchand.TypeServi) {
            reloadResults(mStoresServi);
            // Footer text depends on whether the chosen list is empty; for example, an empty
            // served list shows the served-null legend.
            if (mStoresServi.size() == 0) {
                footerChangeText(getString(R.string.fragment_stores_list_footer_legende_marchand_offers_servi_null));
            } else {
                footerChangeText(getString(R.string.fragment_stores_list_footer_legende_marchand_servi));
            }
        } else if (currentDisplayedType == TypeMarchand.TypeStock) {
            reloadResults(mStoresEnStock);
            if (mStoresEnStock.size() == 0) {
                footerChangeText(getString(R.string.fragment_stores_list_footer_legende_marchand_offers_stock_null));
            } else {
                footerChangeText(getString(R.string.fragment_stores_list_footer_legende_marchand_offers));
            }
        } else if (currentDisplayedType == TypeMarchand.TypeHabituel) {
            reloadResults(mStoresHabituel);
            // The usual list uses the same legend whether or not it is empty.
            if (mStoresHabituel.size() == 0) {
                footerChangeText(getString(R.string.fragment_stores_list_footer_legende_marchand_habituel));
            } else {
                footerChangeText(getString(R.string.fragment_stores_list_footer_legende_marchand_habituel));
            }
        } else {
            reloadResults(mStores);
            if (mStores.size() == 0) {
                footerChangeText(getString(R.string.fragment_stores_list_footer_legende_marchand_offers_stock_null));
            } else {
                footerChangeText(getString(R.string.fragment_stores_list_footer_legende_marchand_offers));
            }
        }

        // Empty sections are trimmed, then the loading layer is hidden, even though no
        // showProgress call precedes it here.
        cleanDatasrouceUselessSections();

        hideProgress();

    }

    @Override
    public void onFallbackAppear() {

    }

    @Override
    public void onFallbackDisappear() {
        onRequestSearchForCurrentGeolocation();
    }

    @Override
    public void onRefresh() {
        onRequestSearchForCurrentGeolocation();
    }

    /**
     * Only hides the loading state.
     */
    protected void onRefreshDone() {
        hideProgress();
    }

    @Override
    protected void showProgress() {

        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mList.setEnabled(false);
                layerLoadingLayout.setVisibility(View.VISIBLE);
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    @Override
    protected void hideProgress() {
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mList.setEnabled(true);
                layerLoadingLayout.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Ids not matched below keep the current type. The served case falls into default, which
        // only breaks.
        TypeMarchand localtype = currentDisplayedType;
        switch (i) {
            case R.id.fragment_detail_layout_radioGroup_en_stock:
                localtype = TypeMarchand.TypeStock;
                break;
            case R.id.fragment_detail_layout_radioGroup_habituel:
                localtype = TypeMarchand.TypeHabituel;
                break;
            case R.id.fragment_detail_layout_radioGroup_servi:
                localtype = TypeMarchand.TypeServi;
            default:
                break;
        }

        currentDisplayedType = localtype;
        mList.smoothScrollBy(0, 0);

        // Every radio change triggers a full reload for the new type, not just a list swap.
        refreshDisplay();
    }

    /**
     * For the three list types, runs a full reload and then checks the matching radio button.
     * Type_default does neither.
     */
    public void refreshDisplay() {

        CustomRadioButton currentSelectedRadio = null;
        switch (currentDisplayedType) {
            case TypeStock:
                currentSelectedRadio = (CustomRadioButton) radioGroup.findViewById(R.id.fragment_detail_layout_radioGroup_en_stock);
                onRefresh();
                break;
            case TypeServi:
                currentSelectedRadio = (CustomRadioButton) radioGroup.findViewById(R.id.fragment_detail_layout_radioGroup_servi);
                onRefresh();
                break;
            case TypeHabituel:
                currentSelectedRadio = (CustomRadioButton) radioGroup.findViewById(R.id.fragment_detail_layout_radioGroup_habituel);
                onRefresh();
                break;
            default:
                break;
        }

        // The radio is null for Type_default, in which case no button is checked.
        if (currentSelectedRadio != null) {
            currentSelectedRadio.setChecked(true);
        }

    }


    /**
     * Reloads mStores from the session and keeps the stores with stock level 1. If any exist, the
     * current type switches to the in-stock list, but nothing is redisplayed until a later reload.
     */
    public void setEnstockStores() {
        mStores = SessionObject.getInstance().getmStores();
        mStoresEnStock = new ArrayList<>();
        if (mStores != null) {
            for (StoreServerItem item : mStores) {
                if (item.getStockLevel() != null && item.getStockLevel() == 1) {
                    mStoresEnStock.add(item);
                }

            }
        }
        if (mStoresEnStock.size() > 0) {
            currentDisplayedType = TypeMarchand.TypeStock;
        }
    }

    /**
     * Here served means any stock level other than 1, null included, which is wider than in
     * setStoresByType. For levels 1, -1, 0 and null this keeps three stores where setStoresByType
     * keeps one. It does not reload the adapter.
     */
    public void setServiStores() {
        mStores = SessionObject.getInstance().getmStores();
        mStoresServi = new ArrayList<>();
        if (mStores != null) {
            for (StoreServerItem item : mStores) {
                if (item.getStockLevel() == null || item.getStockLevel() != 1) {
                    mStoresServi.add(item);
                }
            }
        }
    }

    /**
     * Splits mStores by stock level into fresh lists: 1 goes to in stock, -1 to served, 0 to
     * usual, and null or any other level to none. For levels 1, 0, -1, 2 and null, each list gets
     * one store and two are dropped. It then shows the list for the current type.
     */
    public void setStoresByType() {
        mStoresEnStock = new ArrayList<>();
        mStoresServi = new ArrayList<>();
        mStoresHabituel = new ArrayList<>();
        if (mStores != null) {
            for (StoreServerItem item : mStores) {
                if (item.getStockLevel() != null && item.getStockLevel() == 1) {
                    mStoresEnStock.add(item);
                }
                if (item.getStockLevel() != null && item.getStockLevel() == -1) {
                    mStoresServi.add(item);
                }
                if (item.getStockLevel() != null && item.getStockLevel() == 0) {
                    mStoresHabituel.add(item);
                }
            }
        }

        onRadioChange();
    }


    /**
     * Rebuilds the sections, tells the adapter which type it shows, then hands it the matching
     * list. Type_default passes the full mStores.
     */
    public void onRadioChange() {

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
        // Re-enables every child of the radio group after each load.
        int count = radioGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = radioGroup.getChildAt(i);
            view.setEnabled(true);
        }

    }

    // footer
    LinearLayout parentFooterView;
    /**
     * Created in onCreateView; footerChangeText writes into it.
     */
    TextView textViewFooter;

    /**
     * Needs onCreateView to have run, since textViewFooter is set there.
     */
    public void footerChangeText(String value) {

        textViewFooter.setText(value);
    }

}
