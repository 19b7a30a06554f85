/*
 * Robolectric tests of the data layer: the SQLite helper reached through DatabaseManager, its DAOs
 * and the services built on them. They also cover the authorization header and the French date and
 * number formatting in CommonCode. Tests write rows directly through the DAOs, with the
 * publication and offer helpers, then read them back through the services. Publication results are
 * compared as strings of publication IDs built by ids.
 */
package com.pelrilin.zeens.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;

import com.pelrilin.zeens.data.bean.FavoriteSearchItem;
import com.pelrilin.zeens.data.bean.HistoryCatalogSearch;
import com.pelrilin.zeens.data.bean.Offer;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.data.bean.PublicationTitle;
import com.pelrilin.zeens.data.bean.PublicationsFlow;
import com.pelrilin.zeens.data.bean.User;
import com.pelrilin.zeens.data.dao.PublicationsFlowJoinDAO;
import com.pelrilin.zeens.helpers.DatabaseHelper;
import com.pelrilin.zeens.helpers.DatabaseManager;
import com.pelrilin.zeens.helpers.UserIdentifierHelper;
import com.pelrilin.zeens.server.items.StoreServerItem;
import com.pelrilin.zeens.server.tasks.WebServiceTask;
import com.pelrilin.zeens.services.CatalogFavoritesService;
import com.pelrilin.zeens.services.CatalogHistorySearchService;
import com.pelrilin.zeens.services.StoreService;
import com.pelrilin.zeens.services.UserPreferencesService;
import com.pelrilin.zeens.services.UserService;
import com.pelrilin.zeens.StubbedApplication;
import com.pelrilin.zeens.utils.CommonCode;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static com.pelrilin.zeens.data.bean.PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeDiscovery;
import static com.pelrilin.zeens.data.bean.PublicationsFlow.PublicationsFlowType.PublicationsFlowTypePromoted;

@RunWith(RobolectricTestRunner.class)
@Config(application = StubbedApplication.class)
public class DataTest {

    /**
     * Returns the app's shared helper; every DAO used by these tests comes from it.
     */
    private static DatabaseHelper db() {
        return DatabaseManager.getDbManager().getDbHelper();
    }

    @Test
    public void freshDatabaseHasAllTables() {
        // The wrapper points getDatabasePath at a file in the cache directory, so the helper opens
        // a database of its own and builds the schema there instead of reusing the app's.
        final File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fresh.sqlite");
        Context fresh = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File getDatabasePath(String name) {
                return file;
            }
        };
        // The query leaves out android_metadata and sqlite_sequence, which Android and SQLite
        // create themselves, so the count covers only the helper's tables.
        Cursor tables = new DatabaseHelper(fresh).getReadableDatabase().rawQuery(
                "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence')", null);
        List<String> names = new ArrayList<>();
        while (tables.moveToNext()) names.add(tables.getString(0));
        // The names are the assertion message, so a failing count shows which tables exist.
        assertEquals(names.toString(), 28, names.size());
        // the tables that raw SQL and the DAOs' column queries name
        assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("offer", "catalog_items", "favorite_search",
                "favorite_stores", "publications_flow", "publications_flow_join")));
    }

    @Test
    public void publicationFlowsAndOffersReturnTheirRows() throws Exception {
        // Both titles and publications are new: titles 1001 and 1002, publication IDs 1 and 2,
        // put-forward types 0 and 1.
        Publication first = publication(1001, 1, 0), second = publication(1002, 2, 1);
        PublicationsFlow flow = new PublicationsFlow();
        // A flow row of the discovery type is stored so that findForFlowType below has something
        // to find.
        flow.setType(PublicationsFlowTypeDiscovery.ordinal());
        db().getPublicationsFlowDao().createOrUpdate(flow);
        PublicationsFlowJoinDAO joins = db().getPublicationsFlowJoinDao();
        joins.addPublicationForFlowType(first, PublicationsFlowTypeDiscovery);
        joins.addPublicationForFlowType(second, PublicationsFlowTypeDiscovery);
        // The second publication belongs to both the discovery and the promoted flows; the first
        // belongs to discovery only.
        joins.addPublicationForFlowType(second, PublicationsFlowTypePromoted);

        assertEquals("[1, 2]", ids(UserPreferencesService.publicationsForDiscovery()));
        // Only publication 2, the one stored with put-forward type 1, matches the discovery
        // put-forward filter.
        assertEquals("[2]", ids(joins.findAllPublicationsForTypeAndPutForwardType(PublicationsFlowTypeDiscovery,
                Publication.PublicationsPutForwardType.PublicationsPutForwardTypeDiscovery)));
        assertTrue(db().getPublicationsFlowDao().findForFlowType(PublicationsFlowTypeDiscovery) != null);

        // Deleting the discovery joins empties that flow but leaves publication 2's promoted join
        // in place.
        joins.deleteForFlow(PublicationsFlowTypeDiscovery);
        assertEquals("[]", ids(UserPreferencesService.publicationsForDiscovery()));
        assertEquals("[2]", ids(UserPreferencesService.publicationsForPromoted()));

        // an offer of today shows its issue, an offer that ended yesterday does not
        offer(first, -1, 1);
        offer(second, -5, -1);
        assertEquals("[1]", ids(UserPreferencesService.publicationsForOffers()));
    }

    @Test
    public void favouritesAreKeptFoundAndRemoved() throws Exception {
        // A round trip on one title: recorded, found, removed, then no longer found.
        CatalogFavoritesService.recordFavoriteTitleForTitleId(4242, 7);
        assertTrue(CatalogFavoritesService.favoriteExistsForTitleId(4242));
        CatalogFavoritesService.removeFavoriteTitleForTitleId(4242);
        assertFalse(CatalogFavoritesService.favoriteExistsForTitleId(4242));
        // the server's copy of a user's favourite title stays that user's
        User alice = new User("u-alice", "alice@example.com", User.ProfileType.Basic);
        CatalogFavoritesService.recordFavoriteTitleForTitleIdForUser(4343, 8, alice);
        // The server list carries the same title 4343, so alice still has exactly one favourite
        // after the update.
        assertTrue(db().getFavoriteTitleDao().updateFavoriteTitlesFromServerItems(new JSONArray("[{\"titleId\":4343,\"creationDate\":\"2015-03-12\"}]")));
        assertEquals(1, CatalogFavoritesService.allFavoritesTitlesByUser(alice).size());

        CatalogFavoritesService.addFavoriteSearchItem("velo");
        CatalogFavoritesService.addFavoriteSearchItem("cuisine");
        // "velo" is added twice; the ordered list below shows it only once.
        CatalogFavoritesService.addFavoriteSearchItem("velo");
        // The lookup in capitals still finds "velo", so the presence check ignores case.
        assertTrue(CatalogFavoritesService.isFavoriteSearchItemPresent("VELO"));
        List<String> keywords = new ArrayList<>();
        for (FavoriteSearchItem item : CatalogFavoritesService.getAllFavoriteSearchItemsOrderByName()) keywords.add(item.getKeywords());
        assertEquals("[cuisine, velo]", keywords.toString());
        CatalogFavoritesService.deleteFavoriteSearchItem("velo");
        assertFalse(CatalogFavoritesService.isFavoriteSearchItemPresent("velo"));

        // A store with two opening-hour entries, on weekdays 1 and 2.
        StoreServerItem store = new StoreServerItem(new JSONObject("{\"id\":\"S-1\",\"type\":\"Presse\",\"address1\":\"1 rue de Rivoli\","
                + "\"zip\":\"75001\",\"city\":\"Paris\",\"coordinates\":{\"latitude\":48.86,\"longitude\":2.34},\"openingHours\":["
                + "{\"weekDay\":1,\"opening\":\"08:00:00\",\"closing\":\"19:00:00\"},{\"weekDay\":2,\"opening\":\"08:00:00\",\"closing\":\"19:00:00\"}]}"));
        StoreService.addStoreToFavorite(store);
        // The second add must not duplicate anything: one favourite store and two timetable rows,
        // not four.
        StoreService.addStoreToFavorite(store);
        List<StoreServerItem> favourites = StoreService.findAllFavoriteStores();
        assertEquals(1, favourites.size());
        assertEquals(2, favourites.get(0).getOpeningHoursCount());
        assertEquals(2, db().getFavoriteStoreTimetableDao().countOf());
        assertTrue(StoreService.storeIsFavorite(store));
        StoreService.removeStoreFromFavorite(store);
        assertEquals(0, StoreService.countAllFavoriteStores());
        // Removing the store also removes its timetable rows.
        assertEquals(0, db().getFavoriteStoreTimetableDao().countOf());
    }

    @Test
    public void searchHistoriesKeepTheNewestUpToTheLimit() throws Exception {
        // The 2 ms sleeps give each search a later time than the one before, so the history has a
        // clear oldest-to-newest order.
        for (int i = 1; i <= 12; i++) {
            StoreService.recordSearch("adresse " + i);
            Thread.sleep(2);
        }
        StoreService.recordSearch("adresse 5");
        // LimitLastSearchesStores is 10: the two oldest went, a repeated search is kept once
        assertEquals(10, db().getHistoryStoreSearchDao().countOf());
        // Twelve distinct inputs against a limit of 10 drop "adresse 1" and "adresse 2". The
        // repeated "adresse 5" updates its row instead of adding one, so "adresse 3" survives.
        assertEquals(0, db().getHistoryStoreSearchDao().queryForEq("input", "adresse 2").size());
        assertEquals(1, db().getHistoryStoreSearchDao().queryForEq("input", "adresse 3").size());
        assertEquals(1, db().getHistoryStoreSearchDao().queryForEq("input", "adresse 5").size());

        CatalogHistorySearchService.createOrUpdateSearchHistoryString(new HistoryCatalogSearch("marie claire", 1000));
        CatalogHistorySearchService.createOrUpdateSearchHistoryString(new HistoryCatalogSearch("l'equipe", 2000));
        CatalogHistorySearchService.createOrUpdateSearchHistoryString(new HistoryCatalogSearch("auto plus", 3000));
        // Repeating "marie claire" with 4000 updates its row. The newest two, ordered by that
        // number from highest, are marie claire (4000) and auto plus (3000), and three rows
        // remain.
        CatalogHistorySearchService.createOrUpdateSearchHistoryString(new HistoryCatalogSearch("marie claire", 4000));
        List<HistoryCatalogSearch> last = CatalogHistorySearchService.getLastHistoryCatalogSearchs(2);
        assertEquals(2, last.size());
        assertEquals("marie claire", last.get(0).getInput());
        assertEquals("auto plus", last.get(1).getInput());
        assertEquals(3, db().getHistoryCatalogSearchDAO().countOf());
    }

    @Test
    public void credentialsDatesAndPrices() {
        String uuid = UserIdentifierHelper.getSharedHelper().getUserIdentifier();
        // With no logged-in user the header is "Anonymous " followed by the Base64 of the
        // install's user identifier.
        assertEquals("Anonymous " + base64(uuid), WebServiceTask.getAuthorizationFromLocal());
        User user = new User("u-alice", "alice@example.com", User.ProfileType.Basic);
        user.setPassword("alice123");
        user.setLoggedIn(true);
        UserService.saveUser(user);
        // Once a logged-in user with a password is saved, the header becomes Basic with
        // email:password in Base64.
        assertEquals("Basic " + base64("alice@example.com:alice123"), WebServiceTask.getAuthorizationFromLocal());
        assertNull(CommonCode.getBasicFrom("alice@example.com", null));

        Calendar day = Calendar.getInstance();
        // clear() zeroes every field, so the date is midnight on 12 March 2015 and can equal the
        // value parsed from "2015-03-12".
        day.clear();
        day.set(2015, Calendar.MARCH, 12);
        assertEquals("2015-03-12", CommonCode.getDateFormatter(day.getTime()));
        assertEquals(day.getTime(), CommonCode.getDateFromString("2015-03-12"));
        // An empty string parses to null rather than throwing.
        assertNull(CommonCode.getDateFromString(""));
        assertEquals("12 mars 2015", CommonCode.getDateFormatterComplet(day.getTime()));
        assertEquals("jeudi 12 mars 2015", CommonCode.getDateFormatterCompletDay(day.getTime()));

        // French price format: comma for decimals, then a non-breaking space before the euro sign.
        assertEquals("2,90\u00a0€", CommonCode.getPriceFormatted(2.9));
        // A space separates the thousands, but the decimal mark here is a dot.
        assertEquals("1 234.5", CommonCode.getNombreFormatter(1234.5));
        // Title IDs are zero-padded to seven digits: 12345 becomes 0012345.
        assertEquals("0012345", CommonCode.getNombreFormatterForTitleId(12345));
    }

    /**
     * Stores a title and then a publication pointing to it, stamped with the current time, and
     * returns the saved publication for joins and offers.
     */
    private static Publication publication(long titleId, long publicationId, long putForwardType) throws Exception {
        PublicationTitle title = new PublicationTitle();
        title.setId(titleId);
        title.setName("Titre " + titleId);
        db().getPublicationTitleDao().createOrUpdate(title);
        Publication publication = new Publication();
        publication.setTitle(title);
        publication.setPublicationId(publicationId);
        publication.setPutForwardType(putForwardType);
        publication.setTimestamp(new Date());
        db().getPublicationDao().createOrUpdate(publication);
        return publication;
    }

    /**
     * Stores an offer on the issue, starting and ending the given number of days from now;
     * negative values mean days in the past.
     */
    private static void offer(Publication issue, int startDays, int endDays) throws Exception {
        Calendar start = Calendar.getInstance(), end = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, startDays);
        end.add(Calendar.DAY_OF_MONTH, endDays);
        Offer offer = new Offer();
        offer.setIssue(issue);
        offer.setStartDate(start.getTime());
        offer.setEndDate(end.getTime());
        db().getOfferDao().createOrUpdate(offer);
    }

    /**
     * Turns the publications into a list string such as "[1, 2]", so order and content are checked
     * in one comparison.
     */
    private static String ids(List<Publication> publications) {
        List<Long> ids = new ArrayList<>();
        for (Publication p : publications) ids.add(p.getPublicationId());
        return ids.toString();
    }

    /**
     * Builds the expected Base64 with java.util.Base64 over UTF-8, independently of the app's own
     * encoding code.
     */
    private static String base64(String text) {
        return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
