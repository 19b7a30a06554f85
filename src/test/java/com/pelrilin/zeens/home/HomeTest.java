/*
 * Tests the Home tab and the search tab of MainActivity under Robolectric with the stubbed
 * application. It covers push zones, offers, the "pour vous" rows and catalog tiles, user
 * preferences, and search with its favourites and history. Each test first calls start, which
 * loads the navigation catalog from the stub server into the local store and only then launches
 * Home. start also sets the device, main and tabs fields that the rest of the test uses. Steps
 * click through the UI, poll Device until the expected fragment, activity or text is shown, then
 * check the stub server's logged requests, its per-device state or the local services. The static
 * helpers walk view trees to find texts, rows and clickable targets.
 */
package com.pelrilin.zeens.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrilin.zeens.Device;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.StubbedApplication;
import com.pelrilin.zeens.app.activities.MainActivity;
import com.pelrilin.zeens.app.activities.UserPreferencesActivity;
import com.pelrilin.zeens.app.fragments.CatalogFragment;
import com.pelrilin.zeens.app.fragments.FamilyPublicationsFragment;
import com.pelrilin.zeens.app.fragments.PublicationDetailsFragment;
import com.pelrilin.zeens.app.fragments.SearchCatalogFragment;
import com.pelrilin.zeens.app.fragments.SearchResultsCatalogFragment;
import com.pelrilin.zeens.data.bean.Offer;
import com.pelrilin.zeens.data.dao.OfferDAO;
import com.pelrilin.zeens.helpers.BroadcastHelper;
import com.pelrilin.zeens.helpers.DatabaseManager;
import com.pelrilin.zeens.helpers.UserIdentifierHelper;
import com.pelrilin.zeens.services.CatalogFavoritesService;
import com.pelrilin.zeens.services.CatalogHistorySearchService;
import com.pelrilin.zeens.services.CatalogService;
import com.pelrilin.zeens.services.PushZoneService;
import com.pelrilin.zeens.widget.adapters.PublicationPagerAdapter;
import com.pelrilin.zeens.widget.ui.CustomTabHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = StubbedApplication.class)
public class HomeTest {

    /**
     * Set only by start, so every test must call start before touching device, main or tabs.
     */
    private Device device;
    private MainActivity main;
    private CustomTabHost tabs;

    /** A later start: the first run also stored the catalog that the family picker loaded. */
    private void start() throws Exception {
        // The "\\A" delimiter matches only at the start of input, so next() returns the whole
        // response body as one string, which is then parsed and stored from results.items.
        java.io.InputStream in = new java.net.URL(StubbedApplication.server.url()
                + "/api/v1/catalog/publications/navigation?includeTitles=true&take=7").openStream();
        CatalogService.createOrUpdateCatalogFromServerItems(new JSONObject(new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next())
                .getJSONObject("results").getJSONArray("items"));
        // The Device is created after the catalog is stored, so the launched Home already sees it.
        device = new Device();
        main = device.launchToHome();
        tabs = (CustomTabHost) main.findViewById(android.R.id.tabhost);
    }

    @Test
    public void homeShowsPushZonesOffersAndRowsForYou() throws Exception {
        start();
        // push zones: from the server, kept in the DB; a tap opens the issue its link names
        ViewPager push = (ViewPager) main.findViewById(R.id.publication_view_pager);
        device.until("push zones", 20000, () -> push.getAdapter().getCount() == 3);
        // The three pages shown are also the three rows kept in the local database.
        assertEquals(3, PushZoneService.getAllPushZone().size());
        // offers: none yet, the search link asks the server for those near the location
        TextView search = (TextView) main.findViewById(R.id.publication_view_rechercher);
        // The test waits for both the visible search link and the no-offers message before
        // tapping.
        device.until("no offers", 10000, () -> search.getVisibility() == View.VISIBLE && device.texts().contains(main.getString(R.string.fragment_home_no_offers)));
        search.performClick();
        ViewPager offers = (ViewPager) main.findViewById(R.id.publication_view_pager_offers);
        device.until("offers", 20000, () -> offers.getAdapter().getCount() > 0);
        // The query carries the location values, so only the request's prefix is matched.
        assertTrue(StubbedApplication.server.requests().stream().anyMatch(r -> r.startsWith("GET /api/v4/offers?latitude=")));
        // The search link hides once offers exist.
        assertEquals(View.GONE, search.getVisibility());
        // offers updated later: the broadcast that says so draws the stored ones again
        PublicationPagerAdapter pages = (PublicationPagerAdapter) offers.getAdapter();
        long first = pages.getItemAtPosition(0).getPublicationId();
        OfferDAO stored = DatabaseManager.getDbManager().getDbHelper().getOfferDao();
        // Every stored offer for the first page's publication is deleted straight from the
        // database, without telling the adapter.
        for (Offer offer : stored.queryForAll()) if (offer.getIssue().getPublicationId() == first) stored.delete(offer);
        BroadcastHelper.broadcast(17);
        // The wait passes once position 0 holds a different publication, which shows the adapter
        // was refilled from the trimmed table after the broadcast.
        device.until("offers redrawn", 5000, () -> pages.getItemAtPosition(0).getPublicationId() != first);
        // "pour vous": new issues, free catalogs, favourite families padded with the defaults, family tiles
        ((CompoundButton) main.findViewById(R.id.fragment_home_layout_radioGroup_suggestions)).performClick();
        View pourVous = main.findViewById(R.id.linearPourVousView);
        // The test waits for a late row's text before reading all the titles, so the lists
        // compared below are complete.
        device.until("rows", 20000, () -> device.texts().contains("Catalogue Jardin"));
        // Row order: new issues, free catalogs, then the families. The titles are read from the
        // item title views in the "pour vous" area.
        assertEquals(java.util.Arrays.asList(main.getString(R.string.fragment_home_tab_nouveautes), "Catalogues gratuits",
                "Actualité", "Maison & déco", "Sport", "Quotidiens", "Hebdos d'actualité", "Football", "Jardin", "Décoration", "BD & mangas"),
                Device.titles(pourVous, R.id.item_title_textView));
        assertEquals(java.util.Arrays.asList("Actualité", "Sport", "Maison & déco", "Cuisine & vins", "Sciences & nature", "Jeunesse", "Catalogues gratuits"),
                Device.titles(pourVous, R.id.categorie_title_textView));
        // the preferences link: a fourth family saved on the server, the rows drawn again with it
        click(pourVous, main.getString(R.string.fragment_home_adaptation));
        device.until("preferences", 10000, () -> device.top() instanceof UserPreferencesActivity);
        ListView list = (ListView) device.top().findViewById(R.id.to_see_list_view);
        device.until("families", 10000, () -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built with getView rather than read from the screen, so rows scrolled out
            // of view are reached too. Rows without a switch, such as headers, are skipped.
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.row_to_see_switch) != null && texts(row).contains("SCIENCES & NATURE")) {
                ((CompoundButton) row.findViewById(R.id.row_to_see_switch)).performClick();
            }
        }
        device.top().findViewById(R.id.validate_to_see_button).performClick();
        // The wait needs both Home back on top and the new family's row present, because the rows
        // are redrawn after returning.
        device.until("home again", 20000, () -> device.top() == main && Device.titles(pourVous, R.id.item_title_textView).contains("Sciences & nature"));
        // The server's record for this install now lists the added family id.
        assertTrue(families().has("F-SCI"));
        // the search icon opens the search in the Home tab, and its results stay there
        main.findViewById(R.id.home_action_search).performClick();
        device.until("search", 10000, () -> tabs.getCurrentFragment() instanceof SearchCatalogFragment);
        submit("sciences");
        device.until("results", 20000, () -> tabs.getCurrentFragment() instanceof SearchResultsCatalogFragment);
        // The results stayed in the Home tab's own stack rather than switching to the search tab.
        assertEquals("tagHome", tabs.getCurrentTabTag());
        // a push zone tap opens the issue of its link
        device.top().onBackPressed();
        device.top().onBackPressed();
        // The two backs pop the results and the search, leaving only Home on the tab's stack.
        device.until("home", 10000, () -> tabs.currentTabStackCount() == 1);
        // Jumps to page 0 without smooth scrolling and lets the pager lay it out, so the tagged
        // cover view exists to be found.
        push.setCurrentItem(0, false);
        device.run(300);
        push.findViewWithTag("mypushZoneCoverView0").performClick();
        device.until("detail", 20000, () -> tabs.getCurrentFragment() instanceof PublicationDetailsFragment && device.texts().contains("Le Matin de Paris"));
    }

    @Test
    public void catalogLevelsLeadToAFamilyIssuesAndNewIssues() throws Exception {
        start();
        ((CompoundButton) main.findViewById(R.id.fragment_home_layout_radioGroup_suggestions)).performClick();
        device.until("tiles", 20000, () -> device.texts().contains("Actualité"));
        View pourVous = main.findViewById(R.id.linearPourVousView);
        // a root tile opens its catalog level, a leaf its family's issues
        click(pourVous, "Actualité");
        // texts gives each visible non-empty TextView followed by a newline, so this exact string
        // means the level shows only those two entries.
        device.until("catalog level", 10000, () -> tabs.getCurrentFragment() instanceof CatalogFragment && tabs.getCurrentFragment().getView() != null
                && texts(tabs.getCurrentFragment().getView()).equals("QUOTIDIENS\nHEBDOS D'ACTUALITÉ\n"));
        AbsListView grid = (AbsListView) tabs.getCurrentFragment().getView().findViewById(R.id.catalogGridView);
        int leaf = position(grid, "QUOTIDIENS");
        // The row view is built from the adapter, and its position is passed as both position and
        // id.
        grid.performItemClick(grid.getAdapter().getView(leaf, null, grid), leaf, leaf);
        device.until("family issues", 20000, () -> tabs.getCurrentFragment() instanceof FamilyPublicationsFragment && tabs.getCurrentFragment().getView() != null
                && texts(tabs.getCurrentFragment().getView()).contains("Le Matin de Paris") && texts(tabs.getCurrentFragment().getView()).contains("L'Écho du Soir"));
        assertTrue(StubbedApplication.server.requests().contains("GET /api/v3/catalog/publications/family?familyId=0101"));
        // The family issues fragment keeps the root tile's family as its parent id.
        assertEquals("F-ACTU", ((FamilyPublicationsFragment) tabs.getCurrentFragment()).getParentFamilyId());
        // a cover opens the publication detail
        AbsListView issues = (AbsListView) tabs.getCurrentFragment().getView().findViewById(R.id.publications_grid_view);
        int first = position(issues, "Le Matin de Paris");
        issues.performItemClick(issues.getAdapter().getView(first, null, issues), first, first);
        device.until("detail", 20000, () -> tabs.getCurrentFragment() instanceof PublicationDetailsFragment);
        // the "all" link of the new issues lists them
        while (tabs.currentTabStackCount() > 1) {
            main.onBackPressed();
            device.run(200);
        }
        // The "all" link of the new-issues row lists them in a family issues fragment.
        click(pourVous, main.getString(R.string.fragment_home_all));
        device.until("new issues", 10000, () -> tabs.getCurrentFragment() instanceof FamilyPublicationsFragment
                && tabs.getCurrentFragment().getView() != null && texts(tabs.getCurrentFragment().getView()).contains("Bulles"));
    }

    @Test
    public void searchTabFindsTitlesAndThemesStarsAndClearsHistory() throws Exception {
        start();
        // Switches directly to the search tab instead of using the Home search icon.
        tabs.setCurrentTab(CustomTabHost.TAB_INDEX_SEARCH);
        device.until("search tab", 10000, () -> tabs.getCurrentFragment() instanceof SearchCatalogFragment);
        submit("sciences");
        device.until("results", 20000, () -> tabs.getCurrentFragment() instanceof SearchResultsCatalogFragment
                && device.texts().contains("Sciences Curieuses") && device.texts().contains("Cosmos"));
        assertTrue(StubbedApplication.server.requests().contains("GET /api/v4/catalog/publications/search?keyword=sciences"));
        String shown = device.texts();
        // Sciences Curieuses must appear above Cosmos in the on-screen texts.
        assertTrue(shown, shown.indexOf("Sciences Curieuses") < shown.indexOf("Cosmos"));
        // the alert star adds the search on the server and in the DB, a second tap removes it
        device.until("star", 10000, () -> main.findViewById(R.id.action_fav) != null && main.findViewById(R.id.action_fav).isShown());
        main.findViewById(R.id.action_fav).performClick();
        device.until("favourite", 10000, () -> CatalogFavoritesService.isFavoriteSearchItemPresent("sciences"));
        // The stub server's state for this install gains the search under "searches"; the local
        // store is checked by the wait just above.
        assertTrue(device().optJSONObject("searches").has("sciences"));
        // The star is looked up again by id before the second tap instead of reusing the first
        // view.
        device.until("star again", 10000, () -> main.findViewById(R.id.action_fav) != null && main.findViewById(R.id.action_fav).isShown());
        main.findViewById(R.id.action_fav).performClick();
        device.until("not favourite", 10000, () -> !CatalogFavoritesService.isFavoriteSearchItemPresent("sciences"));
        assertFalse(device().optJSONObject("searches").has("sciences"));
        // back on the search screen: the history, then cleared
        main.onBackPressed();
        device.until("history", 10000, () -> tabs.getCurrentFragment() instanceof SearchCatalogFragment && history().contains("sciences"));
        // Fires the delete-searches menu item through Robolectric's shadow, as a tap on it would.
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.action_delete_searchs);
        device.until("cleared", 10000, () -> !history().contains("sciences"));
        // Asking for up to 10 entries returns none, so the stored history is empty, not just the
        // visible list.
        assertEquals(0, CatalogHistorySearchService.getLastHistoryCatalogSearchs(10).size());
    }

    @Test
    public void searchRules() throws Exception {
        start();
        tabs.setCurrentTab(CustomTabHost.TAB_INDEX_SEARCH);
        device.until("search tab", 10000, () -> tabs.getCurrentFragment() instanceof SearchCatalogFragment);
        // under three letters: refused
        submit("c o");
        device.run(300);
        assertEquals(main.getString(R.string.fragment_alert_serch_error_min_number_characters), ShadowToast.getTextOfLatestToast());
        assertTrue(tabs.getCurrentFragment() instanceof SearchCatalogFragment);
        submit("sciences");
        device.until("results", 20000, () -> tabs.getCurrentFragment() instanceof SearchResultsCatalogFragment);
        main.onBackPressed();
        device.until("search", 10000, () -> tabs.getCurrentFragment() instanceof SearchCatalogFragment);
        // no hit: an empty list
        device.run(2500);
        submit("xyzzy");
        device.until("no result", 20000, () -> tabs.getCurrentFragment() instanceof SearchResultsCatalogFragment
                && StubbedApplication.server.requests().contains("GET /api/v4/catalog/publications/search?keyword=xyzzy"));
        device.run(500);
        // No result from the earlier sciences search is still shown.
        assertFalse(device.texts().contains("Cosmos"));
        main.onBackPressed();
        device.until("search", 10000, () -> tabs.getCurrentFragment() instanceof SearchCatalogFragment);
        // exactly one hit opens its detail
        device.run(2500); // a search a second later: the history orders by its time in seconds
        submit("football");
        // football has two hits, so a results list opens rather than a detail.
        device.until("two hits", 20000, () -> tabs.getCurrentFragment() instanceof SearchResultsCatalogFragment && device.texts().contains("Planète Foot"));
        main.onBackPressed();
        device.until("search", 10000, () -> tabs.getCurrentFragment() instanceof SearchCatalogFragment);
        device.run(2500);
        submit("cosmos");
        // cosmos has a single hit and goes straight to its detail.
        device.until("detail", 20000, () -> tabs.getCurrentFragment() instanceof PublicationDetailsFragment);
        // Cosmos runs a contest: the issue shows with its participate button, and the contest page below
        WebView contest = (WebView) tabs.getCurrentFragment().getView().findViewById(R.id.concours_webview);
        // The contest page is loaded from the stub server, so its URL starts with the server's
        // address.
        device.until("contest page", 20000, () -> contest.getVisibility() == View.VISIBLE && shadowOf(contest).getLastLoadedUrl() != null
                && shadowOf(contest).getLastLoadedUrl().startsWith(StubbedApplication.server.url() + "/pages/contest/iss-70250-1471"));
        assertEquals("Cosmos n°1471", text(R.id.publicationTitleTextView));
        assertEquals("5,50 €", text(R.id.publicationReductedPriceTextView).replace('\u00a0', ' '));
        assertTrue(tabs.getCurrentFragment().getView().findViewById(R.id.btn_participer).isShown());
        assertEquals("JE PARTICIPE", text(R.id.btn_participer));
        // the history keeps the server's limit (3): the latest searches first
        main.onBackPressed();
        // Two backs return from the detail to the search screen.
        main.onBackPressed();
        device.until("history", 10000, () -> tabs.getCurrentFragment() instanceof SearchCatalogFragment && history().contains("cosmos"));
        // Four queries were accepted, in the order sciences, xyzzy, football, cosmos. With a limit
        // of 3, the oldest, sciences, is gone, and the rest show newest first under the header.
        assertEquals(main.getString(R.string.adapter_search_last_search) + "\ncosmos\nfootball\nxyzzy\n", history());
        // Asking for up to 10 still gives 3, so the limit also holds in the local store.
        assertEquals(3, CatalogHistorySearchService.getLastHistoryCatalogSearchs(10).size());
    }

    /**
     * Reads from the current tab fragment's view and fails if that view or id is missing.
     */
    private String text(int id) {
        return ((TextView) tabs.getCurrentFragment().getView().findViewById(id)).getText().toString();
    }

    private void submit(String query) {
        // The search fragment's view may not exist right after a tab or back change.
        device.until("search box", 10000, () -> tabs.getCurrentFragment().getView() != null);
        EditText box = (EditText) tabs.getCurrentFragment().getView().findViewById(R.id.custom_search_widget).findViewById(R.id.custom_searchwidget_text);
        box.setText(query);
        // Fires the search action as the keyboard's search key would, without a key event.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The texts of the search history list. */
    private String history() {
        return texts(tabs.getCurrentFragment().getView().findViewById(R.id.alertes_gridview));
    }

    /**
     * A method, not the device field (Java keeps the two apart). It returns the stub server's
     * record for this install, keyed by its user identifier.
     */
    private JSONObject device() throws Exception {
        return StubbedApplication.server.state().data().getJSONObject("devices").getJSONObject(UserIdentifierHelper.getSharedHelper().getUserIdentifier());
    }

    private JSONObject families() throws Exception {
        return device().getJSONObject("families");
    }

    /**
     * Builds each row from the adapter and returns the first position whose texts contain the
     * given text, failing the test if none does.
     */
    private static int position(AbsListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) return i;
        }
        throw new AssertionError(text + " not in the list");
    }

    /** Taps the first shown view with this text that is clickable or has a clickable parent. */
    private static void click(View root, String text) {
        if (!tap(root, root, text)) throw new AssertionError(text + " not shown");
    }

    /**
     * Skips any subtree that is not VISIBLE. On an exact text match, it walks up from the view
     * toward root, but not onto root, and returns the result of the first clickable one's
     * performClick. With no clickable ancestor, the search goes on into the view's own children,
     * if any.
     */
    private static boolean tap(View root, View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            for (View v = view; v != root; v = (View) v.getParent()) {
                if (v.isClickable()) return v.performClick();
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(root, ((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The texts of the views with this id, in layout order. */
    private static String texts(View view) {
        // Depth-first, each visible non-empty TextView adds its text and a newline, and a hidden
        // view adds nothing for its whole subtree. For example, a group holding "A" and "B" gives
        // "A\nB\n".
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView && ((TextView) view).length() > 0) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }
}
