/*
 * Robolectric tests that drive the Stores tab of MainActivity and the StoresActivity screen, then
 * check the rows shown and the requests that StubbedApplication.server reports. The static helpers
 * are shared by the tests: savePosition writes a manual position to the "config" preferences
 * before launch, openStoresTab and waitForRows poll the Device until rows appear, rows reads the
 * visible address lines, and count counts the recorded requests that start with a prefix. The
 * tests cover the row order for a saved position, the message shown when the search fails, how
 * many searches broadcasts and resumes start, and the stock filters of StoresActivity.
 */
package com.pelrilin.zeens.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelrilin.zeens.Device;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.StubbedApplication;
import com.pelrilin.zeens.app.activities.MainActivity;
import com.pelrilin.zeens.app.activities.ReglagesActivity;
import com.pelrilin.zeens.app.activities.StoresActivity;
import com.pelrilin.zeens.helpers.BroadcastHelper;
import com.pelrilin.zeens.widget.ui.CustomTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = StubbedApplication.class, qualifiers = "h1200dp")
public class StoresTest {

    /** The manual position saved in the settings (Vincennes). */
    static void savePosition(double lat, double lng) {
        // The coordinates are stored as floats, so 48.8476 keeps only about seven significant
        // digits. commit() writes synchronously, so the values are in place before the activity is
        // launched.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putFloat("GPS_Latitude", (float) lat).putFloat("GPS_Longitude", (float) lng).commit();
    }

    /** Taps the Stores tab and waits for its list. */
    static RecyclerView openStoresTab(Device device, MainActivity main) {
        ((CustomTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
        // Child tab 2 is the tab this helper treats as Stores. The list is returned only once it
        // shows at least one row.
        return waitForRows(device, main);
    }

    /**
     * The list is looked up again after the wait, so the caller gets the view that holds the rows.
     */
    static RecyclerView waitForRows(Device device, android.app.Activity activity) {
        device.until("stores", 20000, () -> !rows(activity).isEmpty());
        return (RecyclerView) activity.findViewById(R.id.storesListView_recycler);
    }

    /** The addresses of the rows shown, top to bottom. */
    static List<String> rows(android.app.Activity activity) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.storesListView_recycler);
        // A missing or hidden list gives an empty result instead of failing, so a poll can call
        // this before the tab is on screen.
        if (list == null || !list.isShown()) return rows;
        // Only the children the RecyclerView has laid out are read, so rows scrolled out of view
        // are not listed.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView address = (TextView) list.getChildAt(i).findViewById(R.id.storeAdresseTextView);
            // Only the first line of the address is kept; for example "21 avenue de paris\n…"
            // gives "21 avenue de paris". Rows whose address view is hidden are skipped.
            if (address.isShown()) rows.add(address.getText().toString().split("\n")[0]);
        }
        return rows;
    }

    /**
     * The prefix includes the method and path, so "GET …/search?" and "POST …/search" are counted
     * apart.
     */
    static int count(String request) {
        int n = 0;
        for (String r : StubbedApplication.server.requests()) if (r.startsWith(request)) n++;
        return n;
    }

    @Test
    public void storesTabListsStoresNearSavedPositionNearestFirst() throws Exception {
        // The position is saved before launch, so the first search already uses it.
        savePosition(48.8476, 2.439);
        Device device = new Device();
        MainActivity main = device.launchToHome();
        openStoresTab(device, main);
        List<String> rows = rows(main);
        assertEquals(rows.toString(), "21 avenue de paris", rows.get(0));
        assertEquals(rows.toString(), "Gare de lyon, hall 1", rows.get(1));
        assertTrue(device.texts(), device.texts().contains("Maison de la presse"));
        // The prefix stops at 48.847 and so matches whatever digits the float conversion adds
        // after them. The count must be exactly one.
        assertEquals(1, count("GET /api/v1/store/favorites/search?coordinates.latitude=48.847"));
    }

    @Test
    public void failedSearchShowsNoInternetText() throws Exception {
        Device device = new Device();
        MainActivity main = device.launchToHome();
        // The host is changed after launch but before the tab is tapped, so the tab's search goes
        // to port 1 on the loopback address.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("host", "http://127.0.0.1:1").commit();
        ((CustomTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
        TextView message = (TextView) main.findViewById(R.id.no_internet_connection_message);
        // The view is looked up on each poll because it may exist only after the tab is shown.
        device.until("no internet text", 20000, () -> main.findViewById(R.id.no_internet_connection_message) != null
                && main.findViewById(R.id.no_internet_connection_message).isShown());
        assertTrue(device.texts(), device.texts().contains(
                ((TextView) main.findViewById(R.id.no_internet_connection_message)).getText()));
        assertTrue(rows(main).isEmpty());
    }

    @Test
    public void afterResumesOneBroadcastStartsOneSearchAndRebuiltViewKeepsList() throws Exception {
        Device device = new Device();
        MainActivity main = device.launchToHome();
        openStoresTab(device, main);
        // Each round trip to the settings screen pauses and resumes the Stores tab once, so the
        // tab resumes twice.
        for (int i = 0; i < 2; i++) {
            // to the settings screen and back: the Stores tab resumes each time
            main.startActivityForResult(new Intent(main, ReglagesActivity.class), 8000);
            device.until("settings", 10000, () -> device.top() instanceof ReglagesActivity);
            device.top().finish();
            device.until("back", 10000, () -> device.top() == main);
        }
        // The baseline is taken after the resumes, so any searches they started are not counted
        // against the broadcast.
        int before = count("GET /api/v1/store/favorites/search?");
        BroadcastHelper.broadcast(7); // the location changed in the settings
        device.run(3000);
        // After the two resumes, broadcast 7 must add exactly one search. If it added more, this
        // assertion fails.
        assertEquals(before + 1, count("GET /api/v1/store/favorites/search?"));

        // A tint change rebuilds the fragment's view when the tab shows again.
        BroadcastHelper.broadcast(15);
        CustomTabHost host = (CustomTabHost) main.findViewById(android.R.id.tabhost);
        // Switching to tab 0 hides the Stores tab, so showing it again rebuilds its view after the
        // tint broadcast.
        host.getTabWidget().getChildTabViewAt(0).performClick();
        device.run(500);
        // The old list is kept so the wait below can tell that a new view has replaced it.
        View oldList = main.findViewById(R.id.storesListView_recycler);
        host.getTabWidget().getChildTabViewAt(2).performClick();
        device.until("rebuilt view", 10000, () -> main.findViewById(R.id.storesListView_recycler) != oldList
                && main.findViewById(R.id.storesListView_recycler) != null);
        waitForRows(device, main);
        // The rebuilt view shows rows with no new search, because the count is still the one taken
        // after broadcast 7.
        assertEquals(before + 1, count("GET /api/v1/store/favorites/search?"));
    }

    @Test
    public void storesActivityFiltersAPublicationsStoresByStock() throws Exception {
        savePosition(48.8476, 2.439);
        Device device = new Device();
        device.launchToHome();
        // as the callers do: the ids of the issue 900000 of title 70110, both as longs
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoresActivity.class);
        intent.putExtra(RuntimeEnvironment.getApplication().getString(R.string.activity_publication_detail_base_title_id), 70110L);
        intent.putExtra(RuntimeEnvironment.getApplication().getString(R.string.activity_publication_detail_base_publication_id), 900000L);
        // A POST search is expected here, unlike the GET search the tab sends.
        StoresActivity stores = (StoresActivity) device.start(intent, -1);
        waitForRows(device, stores);
        // If the assertion fails, its message lists every recorded request.
        assertEquals(StubbedApplication.server.requests().toString(), 1, count("POST /api/v1/store/favorites/search"));
        stores.findViewById(R.id.fragment_detail_layout_radioGroup_en_stock).performClick();
        // The "in stock" filter leaves four rows, and both addresses checked below are among them.
        device.until("in stock", 10000, () -> rows(stores).size() == 4);
        assertTrue(rows(stores).toString(), rows(stores).contains("21 avenue de paris") && rows(stores).contains("88 boulevard saint-michel"));
        stores.findViewById(R.id.fragment_detail_layout_radioGroup_servi).performClick();
        // The "served" filter narrows the list to two rows.
        device.until("served", 10000, () -> rows(stores).size() == 2);
        assertTrue(rows(stores).toString(), rows(stores).contains("12 rue de rivoli"));
        stores.findViewById(R.id.fragment_detail_layout_radioGroup_habituel).performClick();
        // The "usual" filter leaves a single row.
        device.until("usual", 10000, () -> rows(stores).size() == 1);
        assertEquals("Place de la république", rows(stores).get(0));
    }
}
