/*
 * Keeps one fragment back stack per tab on top of a FragmentTabHost and shows the chosen fragment
 * of the selected tab in the tabFrameLayout container. buildTabs registers tabs that carry only
 * GhostFragment placeholders. When a tab is selected, onTabChanged either creates and pushes that
 * tab's root fragment if its stack is empty or shows the stack top again. For the favorites and
 * alerts tabs it also clears their badge counters in the "notifpreferences" store. pushFragments,
 * popFragments, onBackPressed and popToRootForTab keep the stacks in step with the container, and
 * refreshTitle copies the top fragment's title to the action bar. setup(Activity, FragmentManager,
 * int) stores the fragment manager, activity and preferences store that later tab changes read.
 */
package com.pelrilin.zeens.widget.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.fragments.AlertNewFragment;
import com.pelrilin.zeens.app.fragments.FavoritePublicationsNewFragment;
import com.pelrilin.zeens.app.fragments.HomeNewFragment;
import com.pelrilin.zeens.app.fragments.SSOFragment;
import com.pelrilin.zeens.app.fragments.StoresNewFragment;
import com.pelrilin.zeens.app.fragments.abstr.BaseFallbackFragment;
import com.pelrilin.zeens.app.fragments.abstr.BaseFragment;
import com.pelrilin.zeens.app.fragments.abstr.GhostFragment;
import com.pelrilin.zeens.helpers.BroadcastHelper;
import com.pelrilin.zeens.helpers.FontHelper;
import com.pelrilin.zeens.listeners.OnBackPressedListener;

import java.util.HashMap;
import java.util.Stack;

import me.leolin.shortcutbadger.ShortcutBadger;

public class CustomTabHostOld extends FragmentTabHost implements OnBackPressedListener {

    /**
     * Each tab name serves both as the TabHost tag and as the key of the tab's stack in
     * mTabsStacks.
     */
    public final static String TAB_NAME_HOME      = "tagHome";
    public final static String TAB_NAME_FAVORITES = "tagFavorites";
    public final static String TAB_NAME_EXPLORE   = "tagExplore";
    public final static String TAB_NAME_ALERTS    = "tagAlerts";
    public final static String TAB_NAME_STORES    = "tagStores";
    public final static String TAB_NAME_SSO       = "tagSSO";

    public final static int    TAB_INDEX_HOME      = 0;
    public final static int    TAB_INDEX_FAVORITES = 1;
    public final static int    TAB_INDEX_ALERTS    = 2;
    public final static int    TAB_INDEX_STORES    = 3;
    public final static int    TAB_INDEX_SSO       = 4;

    /**
     * Maps a tab tag to its navigation stack, where the bottom is the tab's root fragment and the
     * top is the fragment to show for that tab.
     */
    private HashMap<String, Stack<Fragment>> mTabsStacks = new HashMap<String, Stack<Fragment>>();

    private FragmentManager mFragmentManager;
    private Context         context;
    private Activity        activity;
    SharedPreferences sharedpreferences;
    private ActionBar actionBar;
    public int idNotif = 0;

    public boolean isOffersMarchands = false;

    public CustomTabHostOld(Context context) {
        super(context);
        commonInitialize(context);
    }

    public CustomTabHostOld(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInitialize(context);
    }

    /**
     * Creates an empty stack for five tags before any tab exists, because onTabChanged and
     * onBackPressed call size() on the current tag's stack without a null check.
     */
    private void commonInitialize(Context context) {
        this.context  = context;
        mTabsStacks.put(TAB_NAME_HOME, new Stack<Fragment>());
        mTabsStacks.put(TAB_NAME_FAVORITES, new Stack<Fragment>());
        mTabsStacks.put(TAB_NAME_ALERTS, new Stack<Fragment>());
        mTabsStacks.put(TAB_NAME_STORES, new Stack<Fragment>());
        mTabsStacks.put(TAB_NAME_SSO, new Stack<Fragment>());
    }

    public void setup(Activity activity, FragmentManager fragmentManager, int containerId) {
        mFragmentManager = fragmentManager;
        this.activity     = activity;
        // This store holds the "badge" and "badgeAlert" counters that the badge refresh methods
        // read and onTabChanged clears.
        sharedpreferences = this.activity.getSharedPreferences("notifpreferences", Context.MODE_PRIVATE);
        super.setup(activity.getBaseContext(), fragmentManager, containerId);
    }

    @Override
    public void setup(final Context context, final FragmentManager fragmentManager) {
        // Records the manager here too, so the push and pop methods have one after this overload;
        // the activity and the preferences store stay unset on this path.
        mFragmentManager = fragmentManager;
        super.setup(context, fragmentManager);
    }

    @Override
    public void onTabChanged(String tabName) {
        // The parent's tab switch runs first, and only then does this method put the tab's own
        // fragment into tabFrameLayout.
        super.onTabChanged(tabName);

        // On indique à la fenêtre que l'on a changé de fragment
        clearFallback();

        // Si le nombre de fragments dans la pile est égal à 0
        // on doit afficher un fragment différent en fonction de l'onglet
        if (mTabsStacks.get(this.getCurrentTabTag()).size() == 0) {
            // Stays null for a tag matching none of the names below, in which case nothing is
            // pushed.
            BaseFallbackFragment fragment = null;
            if (tabName.equals(TAB_NAME_HOME)) {
                fragment = new HomeNewFragment();
            } else if (tabName.equals(TAB_NAME_FAVORITES)) {
                fragment = new FavoritePublicationsNewFragment();

                // Editor.commit applies removals before puts whatever the call order, so a later
                // getInt("badge", 0) reads 0 either way, and refresheBadge does nothing until a
                // new count is stored.
                SharedPreferences.Editor edit = sharedpreferences.edit();
                edit.putInt("badge", 0);
                edit.remove("badge");
                edit.commit();

                // Clears the launcher icon badge as a whole, including any part that came from
                // alerts.
                ShortcutBadger.with(context).remove();
            } else if (tabName.equals(TAB_NAME_ALERTS)) {
                fragment = new AlertNewFragment();

                SharedPreferences.Editor edit = sharedpreferences.edit();
                edit.remove("badgeAlert");
                edit.commit();
                ShortcutBadger.with(context).remove();

            } else if (tabName.equals(TAB_NAME_STORES)) {
                fragment = new StoresNewFragment();
            } else if (tabName.equals(TAB_NAME_SSO)) {
                fragment = new SSOFragment();
            }

            if (fragment != null) {
                // A new root is pushed onto the stack (shouldAdd true) and shown without
                // animation.
                pushFragments(tabName, fragment, false, true);
            }
        } /// On peut simplement afficher le fragment qui est au sommet de la pile
        else {
            if (tabName.equals(TAB_NAME_FAVORITES)) {
                SharedPreferences.Editor edit = sharedpreferences.edit();
                edit.remove("badge");
                edit.commit();
                ShortcutBadger.with(context).remove();
            } else if (tabName.equals(TAB_NAME_ALERTS)) {
                SharedPreferences.Editor edit = sharedpreferences.edit();
                edit.remove("badgeAlert");
                edit.commit();
                ShortcutBadger.with(context).remove();
            }

            // shouldAdd is false so the top is not pushed a second time, and pushFragments returns
            // at once if that fragment is still attached.
            pushFragments(tabName, mTabsStacks.get(tabName).lastElement(), false, false);
        }

        // On demande à la fenêtre de se rafraîchir
        refreshTitle();
    }


    /**
     * Sends BroadcastHelper code 9 only after setup(Activity, ...) has stored an activity; with
     * the other setup it sends nothing.
     */
    private void clearFallback() {
        // On indique à la fenêtre que l'on change d'onglet
        if (activity != null) {
            BroadcastHelper.broadcast(9);
        }
    }

    /**
     * After the tabs are added, on API 11 and above it hides dividers, and it paints the strip
     * white only if the widget already has a background.
     */
    public void buildTabs(boolean useTitles) {
        if (useTitles) {
            buildTabsWithTitles();
        } else {
            buildTabsWithoutTitles();
        }

        TabWidget tabWidget = getTabWidget();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            tabWidget.setShowDividers(TabWidget.SHOW_DIVIDER_NONE);

            if (tabWidget.getBackground() != null) {
                tabWidget.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
    }

    public void buildTabsWithTitles() {
        // Every tag gets the same shared container view as its content, since the visible content
        // is managed through fragment transactions instead.
        TabHost.TabContentFactory mEmptyTabContent = new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return findViewById(R.id.tabFrameLayout);
            }
        };

        // Each pair gives the selected image first and the unselected image second.
        StateListDrawable drawableForTabs = stateListDrawableForTabl(R.drawable.adeuxpas_new,R.drawable.adeuxpas_red);

        StateListDrawable drawableForTabs11 = stateListDrawableForTabl(R.drawable.coeurplein, R.drawable.coeurplein_red);
        StateListDrawable drawableForTabs4 = stateListDrawableForTabl(R.drawable.store, R.drawable.store_red);

        // Only home, favorites and stores are added here, each with a GhostFragment placeholder;
        // their real content arrives in onTabChanged.
        addTab(this.newTabSpec(TAB_NAME_HOME)
                        .setContent(mEmptyTabContent)
                        .setIndicator(buildTabView(drawableForTabs, context.getString(R.string.tab_home_title)
                        )),
                GhostFragment.class, null);

        addTab(this.newTabSpec(TAB_NAME_FAVORITES)
                        .setContent(mEmptyTabContent)
                        .setIndicator(buildTabView(drawableForTabs11, context.getString(R.string.tab_favorite_title))),
                GhostFragment.class, null);

            addTab(this.newTabSpec(TAB_NAME_STORES)
                            .setContent(mEmptyTabContent)
                            .setIndicator(buildTabView(drawableForTabs4, context.getString(R.string.tab_stores_title))),
                    GhostFragment.class, null);
    }

    /**
     * Tints the first drawable with the configured "tintColorValue" from the "config" store
     * (default ab_background_color_pelrilin) and uses it in the selected state. Tints the second
     * drawable light gray and uses it otherwise. The two state specs exclude each other, so their
     * order does not change which image appears.
     */
    private StateListDrawable stateListDrawableForTabl(int tabDrawable1, int tabDrawable2) {
        int tintColor = context.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("tintColorValue", (context.getResources().getColor(R.color.ab_background_color_pelrilin)));
        Drawable defaultPic = context.getResources().getDrawable(tabDrawable1);
        defaultPic.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        Drawable secondPic = context.getResources().getDrawable(tabDrawable2);
        secondPic.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[]{-android.R.attr.state_selected}, secondPic);
        stateDrawable.addState(new int[]{android.R.attr.state_selected}, defaultPic);
        return stateDrawable;
    }


    /**
     * Inflates tab_icon_with_title, sets the icon and the title, and colors the title through a
     * ColorStateList. If the title equals the favorites or alerts title string, it also refreshes
     * the launcher badge.
     */
    private View buildTabView(StateListDrawable tabDrawable, String tabTitle) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.tab_icon_with_title, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.tab_icon);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.tab_relative);

        imageView.setImageDrawable(tabDrawable);

        // Titre de l'onglet
        TextView tabTitleTextView = (TextView) view.findViewById(R.id.tab_title);
        tabTitleTextView.setText(tabTitle);

        int tintColor = context.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("tintColorValue", (context.getResources().getColor(R.color.ab_background_color_pelrilin)));
        // ColorStateList takes the first row that matches, and the empty row matches any state, so
        // it must stay last. For example, a selected tab that is not pressed or focused falls
        // through to the third row and gets the tint color, while an idle tab gets medium gray.
        int[][] states = {
                {android.R.attr.state_pressed},
                {android.R.attr.state_focused},
                {android.R.attr.state_selected},
                {} // Default
        };

        int[] colors = new int[]{
                tintColor,
                tintColor,
                tintColor,
                getResources().getColor(R.color.medium_gray),
        };

        ColorStateList csl = new ColorStateList(states, colors);
        tabTitleTextView.setTextColor(csl);

        // On applique une police personnalisée
        FontHelper.applyFont(tabTitleTextView, FontHelper.ZeensTypeFont.REGULAR);

        if (tabTitle.equals(this.context.getString(R.string.tab_favorite_title))) {
            this.refresheBadge();
        }
        if (tabTitle.equals(this.context.getString(R.string.tab_alert_title))) {
            this.refresheBadgeAlert();
        }
        return view;
    }

    /**
     * Adds four icon-only tabs, in the order home, favorites, alerts and stores. Each icon comes
     * from a selector drawable and each tab carries a GhostFragment placeholder.
     */
    public void buildTabsWithoutTitles() {
        TabHost.TabContentFactory mEmptyTabContent = new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return findViewById(R.id.tabFrameLayout);
            }
        };

        // On construit l'icône de l'onglet accueil
        ImageView homeTabView = new ImageView(context);
        homeTabView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        homeTabView.setImageDrawable(getResources().getDrawable(R.drawable.tab_home_selector));


        // On ajoute l'onglet accueil
        addTab(this.newTabSpec(TAB_NAME_HOME)
                        .setContent(mEmptyTabContent)
                        .setIndicator(homeTabView),
                GhostFragment.class, null);

        // On construit l'icône de l'onglet Explore
        ImageView exploreTabView = new ImageView(context);
        exploreTabView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        exploreTabView.setImageDrawable(getResources().getDrawable(R.drawable.tab_explore_selector));

        // On construit l'icône de l'onglet favoris
        ImageView favoritesTabView = new ImageView(context);
        favoritesTabView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        favoritesTabView.setImageDrawable(getResources().getDrawable(R.drawable.tab_favorites_selector));

        // On ajoute l'onglet favoris
        addTab(this.newTabSpec(TAB_NAME_FAVORITES)
                        .setContent(mEmptyTabContent)
                        .setIndicator(favoritesTabView),
                GhostFragment.class, null);

        // On construit l'icône de l'onglet alertes
        ImageView alertsTabView = new ImageView(context);
        alertsTabView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        alertsTabView.setImageDrawable(getResources().getDrawable(R.drawable.tab_alerts_selector));

        // On ajoute l'onglet alertes
        addTab(this.newTabSpec(TAB_NAME_ALERTS)
                        .setContent(mEmptyTabContent)
                        .setIndicator(alertsTabView),
                GhostFragment.class, null);

        // On construit l'icône de l'onglet magasins
        ImageView storesTabView = new ImageView(context);
        storesTabView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        storesTabView.setImageDrawable(getResources().getDrawable(R.drawable.tab_stores_selector));

        // On ajoute l'onglet magasins
        addTab(this.newTabSpec(TAB_NAME_STORES)
                        .setContent(mEmptyTabContent)
                        .setIndicator(storesTabView),
                GhostFragment.class, null);
    }

    /**
     * Returns without touching the stack or the container if the fragment is already attached.
     * Otherwise it optionally pushes the fragment onto the stack for tag, even when tag is not the
     * current tab, and replaces the container content. The commit is asynchronous, so the fragment
     * becomes attached only when the transaction runs.
     */
    public void pushFragments(String tag, Fragment fragment, boolean shouldAnimate, boolean shouldAdd) {
        if (fragment.isAdded() == true) {
            return;
        }
        FragmentTransaction ft = mFragmentManager.beginTransaction();

        if (shouldAdd) {
            mTabsStacks.get(tag).push(fragment);
        }

        if (shouldAnimate) {
            ft.setCustomAnimations(R.anim.slide_in_right,
                    R.anim.slide_out_left);
        }
        ft.replace(R.id.tabFrameLayout, fragment);
        ft.commit();

    }

    /**
     * Forward navigation inside a tab: the fragment is retained across configuration changes,
     * pushed, and slid in from the right.
     */
    public void pushFragments(String tag, Fragment fragment) {
        fragment.setRetainInstance(true);
        pushFragments(tag, fragment, true, true);
    }

    /**
     * Shows the element below the top of the current tab's stack and drops the top. For example,
     * with stack [A, B, C] elementAt(1) is B, C is popped, and B slides in from the left. A stack
     * with fewer than two elements is left as is.
     */
    public void popFragments() {
        // On récupère la pile de fragments correspondant à l'onglet courant
        Stack<Fragment> fragmentStack = mTabsStacks
                .get(getCurrentTabTag());

        Fragment fragmentToShow;

        // On récupère le fragment situé sous le sommet de la pile
        try {
            // For size 0 or 1 the index is -2 or -1, so elementAt throws and the method returns
            // before anything is popped.
            fragmentToShow = fragmentStack.elementAt(fragmentStack.size() - 2);
        } catch (Exception e) {
            return;
        }

        fragmentStack.pop();

        // On instancie une transaction sur le fragment manager
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,
                R.anim.slide_out_right);
        // On affiche le fragment découvert sur la stack
        fragmentTransaction
                .replace(R.id.tabFrameLayout, fragmentToShow);

        // On valide la transaction
        fragmentTransaction.commit();
    }

    /**
     * Returns false at a tab root so the caller handles back itself. Otherwise it pops and returns
     * true. An empty stack also returns true, even though popFragments then changes nothing.
     */
    @Override
    public Boolean onBackPressed() {

        // Si le nombre de fragments dans la pile est égal à 1, on peut directement retourner false car
        // cela signifie que l'on est à la racine de l'onglet donc qu'il n'y a pas de changement de fragment
        // à effectuer.
        if (mTabsStacks.get(getCurrentTabTag()).size() == 1) {
            return false;
        }

        popFragments();

        return true;
    }

    /**
     * Does nothing until setActionBar is called. Every fragment on a stack must extend
     * BaseFragment, because the top is cast to it.
     */
    public void refreshTitle() {

        if (actionBar != null) {
            // The stack of the current tab is looked up by its tag.
            Stack<Fragment> currentFragmentStack = mTabsStacks.get(getCurrentTabTag());
            if (currentFragmentStack != null && currentFragmentStack.size() > 0) {
                BaseFragment currentFragment = (BaseFragment) currentFragmentStack.get(currentFragmentStack.size() - 1);
                // A fragment just pushed is attached only when its transaction runs; it sets its own title then.
                if (currentFragment.isAdded())
                    actionBar.setTitle(currentFragment.getTitleActionBar());
            }
        }
    }

    public ActionBar getActionBar() {
        return actionBar;
    }

    public void setActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /**
     * Returns the top of the current tab's stack, or null when that stack is empty or the tag has
     * no stack.
     */
    public Fragment getCurrentFragment() {
        Stack<Fragment> currentFragmentStack = mTabsStacks.get(getCurrentTabTag());
        if (currentFragmentStack != null && currentFragmentStack.size() - 1 >= 0) {
            return currentFragmentStack.get(currentFragmentStack.size() - 1);
        }
        return null;
    }

    /**
     * Returns the live map itself, so a caller's changes to it alter the navigation state.
     */
    public HashMap<String, Stack<Fragment>> getTabsStacks() {
        return mTabsStacks;
    }

    /**
     * Pops the stack for tag down to one element; for example, size 4 runs the loop with index 3,
     * 2 and 1, which gives three pops. An empty stack is left empty. The fragment then shown is
     * the top of the currently selected tab's stack, which is that root when tag is the current
     * tab.
     */
    public void popToRootForTab(String tag, boolean shouldAnimate, final Activity activity) {
        Stack<Fragment> fragmentStack = mTabsStacks.get(tag);
        for (int index = fragmentStack.size() - 1; index > 0; index--) {
            fragmentStack.pop();
        }
        Fragment rootFragment = mTabsStacks.get(getCurrentTabTag())
                .lastElement();
        // For the stores tab, a fresh StoresNewFragment is displayed in place of the root, while
        // the stack keeps the old instance.
        if (tag.equals(TAB_NAME_STORES) && rootFragment instanceof StoresNewFragment) {
            rootFragment = new StoresNewFragment();
        }
        final Fragment fragmentToShow = rootFragment;
        if (shouldAnimate) {
            // Posts the transaction to the UI thread through the given activity.
            // commitAllowingStateLoss lets it proceed even after the activity state has been
            // saved.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    FragmentTransaction ft = mFragmentManager.beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_in_left,
                            R.anim.slide_out_right);
                    ft.replace(R.id.tabFrameLayout, fragmentToShow);
                    ft.commitAllowingStateLoss();

                }
            });
        } else {
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            ft.replace(R.id.tabFrameLayout, fragmentToShow);
            ft.commitAllowingStateLoss();
        }

    }

    /**
     * Updates the launcher badge only when "badge" is non-zero, to the sum of both counters. For
     * example, badge 2 and badgeAlert 3 show 5, while badge 0 leaves the badge untouched whatever
     * badgeAlert holds.
     */
    public void refresheBadge() {
        int v = sharedpreferences.getInt("badge", 0);
        if (v != 0) {
            int vB = sharedpreferences.getInt("badgeAlert", 0);
            int badgeCount;
            badgeCount = v + vB;
            ShortcutBadger.with(context).count(badgeCount);

        }
    }

    /**
     * Mirror of refresheBadge keyed on "badgeAlert": for example, badgeAlert 1 and badge 4 show 5,
     * and badgeAlert 0 changes nothing.
     */
    public void refresheBadgeAlert() {
        int vbBa = sharedpreferences.getInt("badgeAlert", 0);
        if (vbBa != 0) {
            int vb = sharedpreferences.getInt("badge", 0);
            int badgeCount;
            badgeCount = vbBa + vb;
            ShortcutBadger.with(context).count(badgeCount);
        }
    }
}
