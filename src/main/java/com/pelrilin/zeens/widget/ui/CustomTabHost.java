/*
 * Runs a four-tab bar in which each tab keeps its own stack of fragments, all living in one shared
 * frame layout and switched by hiding and showing rather than replacing. onTabChanged creates a
 * tab's root fragment on the first visit and re-shows the stack top on later visits, pushFragments
 * adds deeper screens, and popFragments, onBackPressed and the pop-to-root helpers unwind them.
 * The map of stacks, keyed by tab tag and read through the current tab tag, is the state every
 * navigation method shares. Tab indicators are inflated views tinted from the "tintColorValue"
 * preference, and updateTab re-applies that tint by finding the views through tags. setup must run
 * before buildTabs and any tab change, since the fragment manager and the badge preferences come
 * from it.
 */
package com.pelrilin.zeens.widget.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.fragments.HomeNewFragment;
import com.pelrilin.zeens.app.fragments.SearchCatalogFragment;
import com.pelrilin.zeens.app.fragments.SettingsFragment;
import com.pelrilin.zeens.app.fragments.StoresNewFragment;
import com.pelrilin.zeens.app.fragments.abstr.BaseFragment;
import com.pelrilin.zeens.app.fragments.abstr.GhostFragment;
import com.pelrilin.zeens.helpers.BroadcastHelper;
import com.pelrilin.zeens.helpers.FontHelper;
import com.pelrilin.zeens.listeners.OnBackPressedListener;

import java.util.HashMap;
import java.util.Stack;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * TabHost that keeps a separate fragment stack for each tab
 **/

public class CustomTabHost extends FragmentTabHost implements OnBackPressedListener {

    /**
     * These indices follow the order in which buildTabsWithTitles adds the tabs, so
     * unsetLisnerTouch can turn a tag into a child view position.
     */
    public final static int TAB_INDEX_HOME = 0;
    public final static int TAB_INDEX_SEARCH = 1;
    public final static int TAB_INDEX_STORES = 2;
    public final static int TAB_INDEX_SETTINGS = 3;
    public static final String TAB_NAME_HOME = "tagHome";
    public static final String TAB_NAME_Results = "tagSearchResults";
    public static final String TAB_NAME_Search = "tagSearch";
    public static final String TAB_NAME_STORES = "tagStores";
    public static final String TAB_NAME_Settings = "tagSettings";
    /**
     * Holds one stack per tab tag. The top of each stack is the fragment that tab shows, and the
     * bottom is the root created on the tab's first visit.
     */
    private HashMap<String, Stack<Fragment>> mTabsStacks;
    /**
     * Set by either setup overload. Every push, pop and hide opens a transaction on it, so it must
     * be set before the first tab change.
     */
    private FragmentManager mFragmentManager;
    private Activity activity;
    private ActionBar actionBar;
    private Context context;
    PressedEffectStateListDrawable homeTab;
    PressedEffectStateListDrawable settingsTab;
    PressedEffectStateListDrawable storeTab;
    PressedEffectStateListDrawable searchTab;
    /**
     * Source of the launcher badge counts. Only setup(Activity, ...) assigns it, so refresheBadge
     * and refresheBadgeAlert depend on that overload having run.
     */
    SharedPreferences sharedpreferences;
    public int idNotif = 0;
    View storeView;
    View homeView;
    View settingsView;
    View searchView;
    /**
     * ColorStateList uses the first row that matches the view's state, so the empty row placed
     * last acts as the fallback. Pressed, focused or selected take colors 0 to 2, and every other
     * state takes color 3.
     */
    int[][] states = new int[][] {
            new int[] { android.R.attr.state_pressed}, // pressed
            new int[] { android.R.attr.state_focused}, // focused
            new int[] { android.R.attr.state_selected },
            new int[] {},  // default
    };

    /**
     * Runs parallel to states, one color per row. buildTabView and updateTab overwrite this field
     * with the preference tint in the first three slots before building their lists.
     */
    int[] colors = new int[] {
            getResources().getColor(R.color.gray_70), //when tabs is pressed
            getResources().getColor(R.color.gray_70), // when tabs is focused
            getResources().getColor(R.color.gray_70), // when tabs is selected
            getResources().getColor(R.color.medium_gray),    //Default
    };

    public boolean isOffersMarchands = false;

    public CustomTabHost(Context context) {
        super(context);
        commonInitialize(context);
    }

    public CustomTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInitialize(context);
    }

    private void commonInitialize(Context context) {
        // Init the HashMap of stack
        this.context = context;
        // All four tab tags get an empty stack up front, so a lookup for any of them finds a
        // stack. onTabChanged treats an empty stack as a tab that has not been visited yet.
        mTabsStacks = new HashMap<String, Stack<Fragment>>();
        // Put Stack into the HashMap
        mTabsStacks.put(TAB_NAME_HOME, new Stack<Fragment>());
        mTabsStacks.put(TAB_NAME_Search, new Stack<Fragment>());
        mTabsStacks.put(TAB_NAME_STORES, new Stack<Fragment>());
        mTabsStacks.put(TAB_NAME_Settings, new Stack<Fragment>());
    }

    /**
     * Setup the TabHost with all Data
     */
    public void setup(Activity activity, FragmentManager manager, int containerId) {
        // FragmentTabHost receives the base context. The Activity itself is kept so clearFallback
        // can tell that this overload was used.
        super.setup(activity.getBaseContext(), manager, containerId);
        this.mFragmentManager = manager;
        this.activity = activity;
        sharedpreferences = activity.getSharedPreferences("notifpreferences", Context.MODE_PRIVATE);
    }

    @Override
    public void setup(Context context, FragmentManager manager) {
        // This overload leaves activity and sharedpreferences unset. clearFallback then sends
        // nothing, and the badge methods have no preferences to read.
        super.setup(context, manager);
        mFragmentManager = manager;
    }

    @Override
    public void onTabChanged(String tabId) {
        // The super call first switches FragmentTabHost's own GhostFragment for the tab. The real
        // screens live in tabFrameLayout and are shown from the stacks below.
        super.onTabChanged(tabId);

        // clear Fallback Menu
        clearFallback();

        // get Stacks, and verify their sizes
        Stack stack = mTabsStacks.get(getCurrentTabTag());
        BaseFragment baseFragment;
        // First visit: the root for the tag is created and pushed with shouldAdd true, so it
        // enters the stack and is added under "tagHome_1" for the home tab. A tag matching none of
        // the four leaves baseFragment null, and nothing is pushed.
        if (stack.size() == 0) {
            baseFragment = null;
            if (tabId.equals(TAB_NAME_HOME)) {
                baseFragment = new HomeNewFragment();
            }
            else if (tabId.equals(TAB_NAME_Search)) {
                baseFragment = new SearchCatalogFragment();
            }
            else if (tabId.equals(TAB_NAME_STORES)) {
                baseFragment = new StoresNewFragment();
            }
            else if (tabId.equals(TAB_NAME_Settings)) {
                baseFragment = new SettingsFragment();
            }

            if (baseFragment != null) {
                pushFragments(tabId, baseFragment, false, true);
            }

        }
        else {
            // Return visit: shouldAdd false re-shows the existing top without pushing it again,
            // after hiding every other fragment, so the tab comes back at the depth where it was
            // left.
            pushFragments(tabId, mTabsStacks.get(tabId).lastElement(), false, false);
        }


        // a touch on the current tab pops it back to its root
        unsetLisnerTouch(tabId);
        // set activity' _Action Bar Title
        refreshTitle();
    }

    /**
     * Clear Fall back Menu
     */
    private void clearFallback() {
        // The broadcast is sent only when setup(Activity, ...) has stored an activity.
        if (activity != null) {
            BroadcastHelper.broadcast(9);
        }
    }

    public void buildTabs(boolean isDeviceTablet) {
        // setup tabHost manually, with icons and titles
        buildTabsWithTitles();
        TabWidget tabWidget = this.getTabWidget();
        // TabWidget divider control exists from Honeycomb on. The background is recolored only
        // when the widget already has one.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            tabWidget.setShowDividers(TabWidget.SHOW_DIVIDER_NONE);

            if (tabWidget.getBackground() != null)
                tabWidget.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Setup the TabHost manually (title are needed)
     */
    public void buildTabsWithTitles() {
        // Every tab's content is the same tabFrameLayout, so a tab switch never swaps containers.
        // Which fragment is visible inside it is decided by pushFragments.
        TabContentFactory factory = new TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return findViewById(R.id.tabFrameLayout);
            }
        };
        // Must run before the addTab calls, because it creates the homeView, searchView, storeView
        // and settingsView used as indicators.
        updateColor();

        // Each tab is bound to GhostFragment for FragmentTabHost's own switching. The order of
        // these calls fixes the TAB_INDEX constants.
        addTab(newTabSpec(TAB_NAME_HOME).setContent(factory).setIndicator(homeView), GhostFragment.class, null);
        addTab(newTabSpec(TAB_NAME_Search).setContent(factory).setIndicator(searchView), GhostFragment.class, null);
        addTab(newTabSpec(TAB_NAME_STORES).setContent(factory).setIndicator(storeView), GhostFragment.class, null);
        addTab(newTabSpec(TAB_NAME_Settings).setContent(factory).setIndicator(settingsView), GhostFragment.class, null);
    }

    public void updateTab(){
        // updateColor makes new icon drawables, and each reads the tint preference when it is
        // constructed, so the current tint is picked up. Only those drawables are used below, and
        // they are put into the indicator views already attached.
        updateColor();
        SharedPreferences pref = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        // Uses the same key and default as buildTabView, so a missing preference falls back to the
        // action bar background color.
        int newColor = pref.getInt("tintColorValue", context.getResources().getColor(R.color.ab_background_color_pelrilin));
        colors = new int[] {
                newColor, //when tabs is pressed
                newColor, // when tabs is focused
                newColor,
                getResources().getColor(R.color.medium_gray)};
        ColorStateList colorWithNewColor = new ColorStateList(states, colors);
        // The attached indicator views are found by the "ImageView_" and "TextView_" tags that
        // buildTabView sets from each tab title. The titles must therefore resolve to the same
        // strings as when the tabs were built.
        ImageView imageViewTemp = (ImageView) getTabWidget().findViewWithTag("ImageView_" + context.getString(R.string.tab_home_title));
        imageViewTemp.setImageDrawable(homeTab);
        imageViewTemp = (ImageView) getTabWidget().findViewWithTag("ImageView_" + context.getString(R.string.tab_settings_title));
        imageViewTemp.setImageDrawable(settingsTab);
        imageViewTemp = (ImageView) getTabWidget().findViewWithTag("ImageView_" + context.getString(R.string.tab_stores_title));
        imageViewTemp.setImageDrawable(storeTab);
        imageViewTemp = (ImageView) getTabWidget().findViewWithTag("ImageView_" + context.getString(R.string.tab_search_title));
        imageViewTemp.setImageDrawable(searchTab);
        TextView textViewTemp = (TextView) getTabWidget().findViewWithTag("TextView_" + context.getString(R.string.tab_home_title));
        textViewTemp.setTextColor(colorWithNewColor);
        textViewTemp = (TextView) getTabWidget().findViewWithTag("TextView_" + context.getString(R.string.tab_stores_title));
        textViewTemp.setTextColor(colorWithNewColor);
        textViewTemp = (TextView) getTabWidget().findViewWithTag("TextView_" + context.getString(R.string.tab_settings_title));
        textViewTemp.setTextColor(colorWithNewColor);
        textViewTemp = (TextView) getTabWidget().findViewWithTag("TextView_" + context.getString(R.string.tab_search_title));
        textViewTemp.setTextColor(colorWithNewColor);
    }

    public void updateColor() {

        // Each call creates fresh drawables, so each one captures the tint preference as it stands
        // now.
        homeTab = new PressedEffectStateListDrawable(this.context.getResources().getDrawable(R.drawable.adeuxpas_new));
        settingsTab = new PressedEffectStateListDrawable(this.context.getResources().getDrawable(R.drawable.setting));
        storeTab = new PressedEffectStateListDrawable(this.context.getResources().getDrawable(R.drawable.store));
        searchTab = new PressedEffectStateListDrawable(this.context.getResources().getDrawable(R.drawable.search));

        homeView = buildTabView(homeTab, this.context.getString(R.string.tab_home_title));
        searchView = buildTabView(searchTab, this.context.getString(R.string.tab_search_title));
        storeView = buildTabView(storeTab, this.context.getString(R.string.tab_stores_title));
        settingsView = buildTabView(settingsTab, this.context.getString(R.string.tab_settings_title));
    }

    /**
     * A single drawable serves both the selected and the default states. The visible difference
     * comes from a color filter applied on each state change, not from separate images.
     */
    class PressedEffectStateListDrawable extends StateListDrawable {
        /**
         * Read once, when the drawable is made. A later change to the preference needs new
         * instances, which updateColor supplies.
         */
        private int selectionColor = context.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("tintColorValue", context.getResources().getColor(R.color.ab_background_color_pelrilin));

        public PressedEffectStateListDrawable(Drawable drawable) {
            addState(new int[] { android.R.attr.state_selected }, drawable);
            addState(new int[] {}, drawable);
        }

        @Override
        protected boolean onStateChange(int[] states) {
            // The flag tracks state_selected. A selected tab is tinted with selectionColor and any
            // other state with light gray. Both use SRC_ATOP, so only the icon's opaque pixels
            // change color.
            boolean isStatePressedInArray = false;
            for (int state : states) {
                if (state == android.R.attr.state_selected)
                    isStatePressedInArray = true;

            }

            if (isStatePressedInArray) {
                super.setColorFilter(selectionColor, PorterDuff.Mode.SRC_ATOP);//Color apres clique
            } else {
                super.setColorFilter(Color.LTGRAY, android.graphics.PorterDuff.Mode.SRC_ATOP);//Color non selected
            }
            // super picks the matching entry, but both entries hold the same drawable, so only the
            // filter set above differs between states.
            return super.onStateChange(states);
        }

        @Override
        public boolean isStateful() {
            // Returning true makes the view pass its state changes in; without it, onStateChange
            // would not run.
            return true;
        }
    }

    public class StateDrawable extends LayerDrawable {
        public StateDrawable(Drawable[] dr) {
            super(dr);
        }
        @Override
        protected boolean onStateChange(int[] states) {
            for (int state : states) {
                if (state == android.R.attr.state_selected)
                    super.setColorFilter(new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.SRC_ATOP));
                else
                    super.setColorFilter(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP));
            }

            return super.onStateChange(states);
        }
        @Override
        public boolean isStateful() {
            return true;
        }
    }

    private StateListDrawable stateListDrawableForTabl(int resIdSel, int resIdNoSel){

        SharedPreferences pref = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        int colorDefaultPelriLin = context.getResources().getColor(R.color.ab_background_color_pelrilin);
        int newColor = pref.getInt("tintColorValue", colorDefaultPelriLin);
        StateListDrawable states = new StateListDrawable();
        Drawable tabIconSelected=context.getResources().getDrawable(resIdSel).getConstantState().newDrawable();
        tabIconSelected.mutate();
        tabIconSelected.setColorFilter(new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.SRC_ATOP));
        Drawable tabIconNotSelected= context.getResources().getDrawable(resIdNoSel).getConstantState().newDrawable();
        tabIconNotSelected.mutate();
        tabIconNotSelected.setColorFilter(new PorterDuffColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP));
        states.addState(new int[]{-android.R.attr.state_selected}, tabIconNotSelected);
        states.addState(new int[]{android.R.attr.state_selected}, tabIconSelected);



        return states;


    }

    /**
     * Inflates one indicator. The icon and the title are tagged with the tab title so that
     * updateTab can find them later.
     */
    private View buildTabView(StateListDrawable stateListDrawable, String tabTitle) {

        SharedPreferences pref = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        int newColor = pref.getInt("tintColorValue", context.getResources().getColor(R.color.ab_background_color_pelrilin));

        View tabView = LayoutInflater.from(getContext()).inflate(R.layout.tab_icon_with_title, null);
        ImageView tabIcon = (ImageView) tabView.findViewById(R.id.tab_icon);
        tabIcon.setTag("ImageView_" + tabTitle);
        RelativeLayout tabLayout = (RelativeLayout) tabView.findViewById(R.id.tab_relative);
        tabIcon.setImageDrawable(stateListDrawable);

        TextView tabTextView = (TextView) tabView.findViewById(R.id.tab_title);
        tabTextView.setText(tabTitle);
        tabTextView.setTag("TextView_" + tabTitle);

        // Overwrites the shared colors field. The title's list then uses the tint for pressed,
        // focused and selected, and medium gray otherwise.
        colors = new int[] {
                newColor, //when tabs is pressed
                newColor, // when tabs is focused
                newColor, // when tabs is selected
                getResources().getColor(R.color.medium_gray),    //Default
        };
        ColorStateList colorWithNewColor = new ColorStateList(states, colors);

        tabTextView.setTextColor(colorWithNewColor);

        // Apply the regular font to the tab title
        FontHelper.applyFont(tabTextView, FontHelper.ZeensTypeFont.REGULAR);

        // Refresh the launcher badge for the favorite and alert tabs

        if (tabTitle.equals(context.getString(R.string.tab_favorite_title))) {
            refresheBadge();
        }
        // The launcher badge is refreshed only when the title matches the favorite or alert tab
        // title.
        if (tabTitle.equals(this.context.getString(R.string.tab_alert_title))) {
            refresheBadgeAlert();
        }

        return tabView;
    }

    /**
     * Push new Fragments into stack
     *
     * @param tag tab tag
     * @param fragment fragment to show
     * @param shouldAnimate whether to animate the transition
     * @param shouldAdd whether to push the fragment onto the tab stack and add it
     */
    public void pushFragments(String tag, Fragment fragment, boolean shouldAnimate,
                              boolean shouldAdd) {

        // The fragment is pushed before its tag is built, so the tag carries the new stack size.
        // The home tab's root becomes "tagHome_1" and the next screen "tagHome_2".
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // force add to stack
        if (shouldAdd) mTabsStacks.get(tag).push(fragment);

        // The transition is animated only on request. pushFragments(String, Fragment) asks for it,
        // while tab switches do not.
        if (shouldAnimate) {
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        }

        // Every other fragment the manager holds, across all tabs, is hidden in its own committed
        // transaction. That leaves only the target visible in the shared container.
        if (mFragmentManager.getFragments() != null)
            for (Fragment frag : mFragmentManager.getFragments()) {
                if (frag != null && frag != fragment) {
                    hideFragment(frag);
                }
            }

        if (shouldAdd) {
            // Because the push has already happened, the size is at least 1. When the first test
            // fails, the second one holds. Either branch adds the fragment to tabFrameLayout under
            // the same tag and records a manager back stack entry with that name.
            if (mFragmentManager.findFragmentByTag(tag + "_" + mTabsStacks.get(tag).size()) == null && !fragment.isAdded()) {
                Log.e("add", "" + fragment.isAdded());
                transaction.add(R.id.tabFrameLayout, fragment, tag + "_" + mTabsStacks.get(tag).size()).addToBackStack(tag + "_" + mTabsStacks.get(tag).size());
            }
            else if (mTabsStacks.get(tag).size() > 0) {
                Log.e("replace", mTabsStacks.get(tag).size() + "");
                transaction.add(R.id.tabFrameLayout, fragment, tag + "_" + mTabsStacks.get(tag).size()).addToBackStack(tag + "_" + mTabsStacks.get(tag).size());
            }

        }

        // show runs in both modes. A call with shouldAdd false therefore only reveals a fragment
        // that is already in the container.
        transaction.show(fragment);
        // commitAllowingStateLoss lets this run even after the activity has saved its state. A
        // change made then is not kept in that saved state.
        transaction.commitAllowingStateLoss();
    }

    private void hideFragment(Fragment fragment) {
        // Each hide is a separate transaction, so the hides are committed independently of the
        // push that follows.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.hide(fragment);
        transaction.commitAllowingStateLoss();

    }

    /**
     * Entry point for screens opened inside a tab. The fragment is retained across configuration
     * changes, the transition is animated, and it is pushed onto the stack named by title.
     */
    public void pushFragments(String title, Fragment fragment) {
        fragment.setRetainInstance(true);
        pushFragments(title, fragment, true, true);
    }

    public void popFragments() {
        Stack<Fragment> stack = mTabsStacks.get(getCurrentTabTag());
        // The second entry from the top is the target. With 3 entries, index 1 is shown and index
        // 2 is removed. With fewer than 2, elementAt throws and the catch returns before the stack
        // changes, so a root is never popped.
        int index = stack.size() - 2;
        Fragment nToFragment;
        Fragment nFromFragment;
        try {
            nToFragment = stack.elementAt(index);
            nFromFragment = stack.elementAt(index + 1);
        } catch (Exception e) {
            return;
        }
        // The stack is popped only after both lookups have succeeded.
        stack.pop();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();

        // These slide the screens the opposite way to a push.
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);

        if (nFromFragment != null) {
            // The top fragment leaves the manager as well as the stack, so the next push on this
            // tab can reuse its tag number.
            transaction.hide(nFromFragment);
            transaction.remove(nFromFragment);
        }

        transaction.show(nToFragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public Boolean onBackPressed() {
        // if current stack size == 1, then system should handle this event
        if (mTabsStacks.get(getCurrentTabTag()).size() == 1) {
            return false;
        }
        else {
            popFragments();
            return true;
        }
    }

    public int currentTabStackCount() {
        return mTabsStacks.get(getCurrentTabTag()).size();
    }

    public void refreshTitle() {
        // update title, depending to current fragment
        if (actionBar != null) {
            Stack<Fragment> stack = mTabsStacks.get(getCurrentTabTag());
            if (stack != null && stack.size() > 0) {
                // The cast requires every stacked fragment to be a BaseFragment.
                BaseFragment fragment = (BaseFragment) stack.get(stack.size() - 1);
                // A fragment just pushed is attached only when its transaction runs; it sets its
                // own title then.
                if (fragment.isAdded())
                    actionBar.setTitle(fragment.getTitleActionBar());
            }
        }
    }

    // Getters, and Setters
    public ActionBar getActionBar() {
        return actionBar;
    }

    public void setActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public Fragment getCurrentFragment() {
        Fragment fragment = null;
        // Returns null when the current tag has no stack or its stack is empty.
        Stack<Fragment> stack = mTabsStacks.get(getCurrentTabTag());
        if (stack != null) {
            int lastIndex = stack.size() - 1;
            if (lastIndex >= 0) {
                fragment = stack.get(lastIndex);
            }
        }
        return fragment;
    }

    public HashMap<String, Stack<Fragment>> getTabsStacks() {
        // The live map is returned, so a caller that changes it changes what this host shows and
        // pops.
        return mTabsStacks;
    }

    /**
     * Runs size - 1 pops, leaving only the root: a stack of 4 gets 3 pops. The pops act on the
     * stack of tabTag.
     */
    public void popToRootForTab(String tabTag, boolean shouldPushToRoot, Activity activity) {
        int currentTabStackCount = mTabsStacks.get(tabTag).size();
        // For the current tab, each popFragments call animates and shows the new top. A hidden tab
        // instead has everything above its root removed in one transaction with nothing shown, and
        // its root stays hidden until the tab is selected again.
        if (tabTag.equals(getCurrentTabTag())) {
            for (int i = currentTabStackCount - 1; i > 0; i--) {
                popFragments();
            }
        } else {
            Stack<Fragment> stack = mTabsStacks.get(tabTag);
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            while (stack.size() > 1) {
                transaction.remove(stack.pop());
            }
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Removes every fragment of the tab from the manager in one transaction, top first and root
     * included. The stack itself keeps all its entries.
     */
    public void removeAllfRagmentBuTab(String tag) {
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        Stack<Fragment> stack = mTabsStacks.get(tag);
        int currentTabStackCount = stack.size();
        for (int i = currentTabStackCount - 1; i >= 0; i--) {
            fragmentTransaction.remove(stack.get(i));
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void refresheBadge() {
        // The launcher count is written only when "badge" is nonzero, and it is the sum of both
        // counters. For example, badge 2 and badgeAlert 3 give a count of 5. With badge 0, the
        // count is left as it was even if alerts exist.
        int badge = sharedpreferences.getInt("badge", 0);
        if (badge != 0) {
            int badgeAlert = sharedpreferences.getInt("badgeAlert", 0);
            ShortcutBadger.with(context).count(badge + badgeAlert);
        }
    }

    public void refresheBadgeAlert() {
        // Mirrors refresheBadge with the roles swapped. It writes the same sum, but only when
        // "badgeAlert" is nonzero.
        int badgeAlert = sharedpreferences.getInt("badgeAlert", 0);
        if (badgeAlert != 0) {
            int badge = sharedpreferences.getInt("badge", 0);
            ShortcutBadger.with(context).count(badge + badgeAlert);
        }
    }

    /**
     * Removes the touch listeners of the other tabs and sets one on the current tab
     * that pops its stack back to the root on touch down.
     */
    public void unsetLisnerTouch(String currentTabTag) {
        int i = 0;
        int currentTab = 0;
        // Maps the tag to its child position. Any tag other than the four falls back to the home
        // position.
        switch (currentTabTag) {
            case TAB_NAME_HOME:
                currentTab = TAB_INDEX_HOME;
                break;
            case TAB_NAME_Search:
                currentTab = TAB_INDEX_SEARCH;
                break;
            case TAB_NAME_STORES:
                currentTab = TAB_INDEX_STORES;
                break;
            case TAB_NAME_Settings:
                currentTab = TAB_INDEX_SETTINGS;
                break;
            default:
                currentTab = TAB_INDEX_HOME;
        }
        // Clears the listeners of all other tabs, so a listener left from a previously current tab
        // can no longer pop that tab's stack.
        for (; i < getTabWidget().getTabCount(); i++) {
            if (i != currentTab && getTabWidget().getChildTabViewAt(i) != null) {
                getTabWidget().getChildTabViewAt(i).setOnTouchListener(null);
            }
        }
        // Expects the current tab's child view to exist. Touching the tab that is already selected
        // resets its stack.
        getTabWidget().getChildTabViewAt(currentTab).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On touch down, the stack of the captured tag is popped size - 1 times, leaving
                // only its root.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // clear stack
                    int currentTabStackCount = mTabsStacks.get(currentTabTag).size();
                    for (int i = currentTabStackCount - 1; i > 0; i--) {
                        popFragments();
                    }
                }
                // Returning false leaves the touch unconsumed, so the tab's normal click handling
                // still runs.
                return false;
            }
        });

    }
}
