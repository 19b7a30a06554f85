/*
 * Robolectric tests of a store's detail screen and of the list of merchants for an offer, against
 * the stub server. openS005 saves nothing itself; each test stores a position first with
 * StoresTest.savePosition so the stores tab lists S005 first, then opens its detail. Actions on
 * the detail are checked through the intents the activity starts (read by started), toasts, the
 * local favourites database and the server's data for this device's identifier. Favourites,
 * location reports and the offers' merchant tabs each check both the screen and what the server
 * kept.
 */
package com.pelrilin.zeens.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrilin.zeens.Device;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.StubbedApplication;
import com.pelrilin.zeens.app.activities.MainActivity;
import com.pelrilin.zeens.app.fragments.StoreInfoFragment;
import com.pelrilin.zeens.app.fragments.StoresMapFragment;
import com.pelrilin.zeens.helpers.UserIdentifierHelper;
import com.pelrilin.zeens.server.items.StoreServerItem;
import com.pelrilin.zeens.services.StoreService;
import com.pelrilin.zeens.widget.ui.CustomTabHost;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * A tall screen, h1200dp, for every test of the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubbedApplication.class, qualifiers = "h1200dp")
public class StoreDetailTest {

    /** Stores tab near the store S005 (which has holidays), then a tap on it. */
    private static StoreInfoFragment openS005(Device device, MainActivity main) {
        // Relies on the saved position so that the first row of the list is S005.
        StoresTest.openStoresTab(device, main);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.storesListView_recycler);
        list.getChildAt(0).performClick();
        // Waits until the tab shows the store detail and its view exists, then runs 500 ms so the
        // detail's content is filled in.
        device.until("detail", 10000, () -> tab(main) instanceof StoreInfoFragment && tab(main).getView() != null);
        device.run(500);
        return (StoreInfoFragment) tab(main);
    }

    /**
     * The fragment shown by the main activity's tab host.
     */
    private static Fragment tab(MainActivity main) {
        return ((CustomTabHost) main.findViewById(android.R.id.tabhost)).getCurrentFragment();
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /** The next intent started with this action (others, such as permission requests, are passed over). */
    private static Intent started(Device device, MainActivity main, String action) {
        Intent[] found = new Intent[1];
        device.until(action, 5000, () -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
            if (next != null && action.equals(next.intent.getAction())) found[0] = next.intent;
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * The server keeps favourites per device, under this install's user identifier; optJSONArray
     * gives null when the device has no stores array.
     */
    private static JSONArray serverFavourites() throws Exception {
        return StubbedApplication.server.state().data().getJSONObject("devices")
                .getJSONObject(UserIdentifierHelper.getSharedHelper().getUserIdentifier()).optJSONArray("stores");
    }

    /**
     * The latest dialog is expected to be a framework AlertDialog; its positive button confirms.
     */
    private static void confirm(Device device) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void storeDetailShowsHoursHolidaysCompassAndActions() throws Exception {
        StoresTest.savePosition(48.8846, 2.3387);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The orientation sensor is added before launch so the detail screen finds it and can
        // listen to it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        Device device = new Device();
        MainActivity main = device.launchToHome();
        StoreInfoFragment detail = openS005(device, main);
        String texts = device.texts();
        assertEquals("Librairie Presse", text(detail, R.id.storeCoordinateLabel));
        assertEquals("3 Rue Des Abbesses 75018 Paris", text(detail, R.id.storeCoordinateAdresseLabel));
        assertEquals("01 46 06 00 05", text(detail, R.id.storeTelephone));
        // The hours show as grouped day ranges with times, and the closed day on its own.
        assertTrue(texts, texts.contains("Du lundi à samedi\n07h00-19h30\ndimanche\nFermé\n"));
        java.time.format.DateTimeFormatter day = java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy");
        // The holiday period is checked against dates computed from today, 12 and 26 days on, in
        // dd/MM/yyyy form.
        assertTrue(texts, texts.contains("Fermé de " + java.time.LocalDate.now().plusDays(12).format(day)
                + " à " + java.time.LocalDate.now().plusDays(26).format(day)));

        // compass: the phone turns, the arrow turns toward the store
        shadowOf(sensors).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION)).setValues(new float[]{30f, 0f, 0f}).build());
        // An orientation event with azimuth 30 must start an animation on the compass arrow.
        assertNotNull(detail.getView().findViewById(R.id.store_compass).getAnimation());

        detail.getView().findViewById(R.id.storePhoneImageButton).performClick();
        // The phone button must start a dial intent with the store's number as a tel: URI.
        Intent call = started(device, main, Intent.ACTION_DIAL);
        assertEquals("tel:01 46 06 00 05", call.getDataString());

        detail.getView().findViewById(R.id.shareButton).performClick();
        // Sharing goes through a chooser; the wrapped intent's text must contain the store's path.
        Intent share = started(device, main, Intent.ACTION_CHOOSER);
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("/store/S005/"));

        // With activity checks on, starting an activity no app resolves fails, so the maps button
        // shows its not-found toast; checks are turned off again right after.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no maps app here
        detail.getView().findViewById(R.id.proximityImageButton).performClick();
        assertEquals(main.getString(R.string.global_error_maps_not_found), ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        detail.getView().findViewById(R.id.seeMapImageButton).performClick();
        // The map button switches the tab to the stores map.
        device.until("map", 10000, () -> tab(main) instanceof StoresMapFragment);
    }

    @Test
    public void favouriteAddedInDetailAndRemovedByLongPress() throws Exception {
        StoresTest.savePosition(48.8846, 2.3387);
        Device device = new Device();
        MainActivity main = device.launchToHome();
        openS005(device, main);
        // the detail's favourite item, as the action bar hands it to the screen
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.stores_info_fragment_menu_fav));
        // Counted in the local database; the server copy is checked next.
        device.until("added", 10000, () -> StoreService.countAllFavoriteStores() == 1);
        assertEquals("[\"S005\"]", serverFavourites().toString());
        List<StoreServerItem> saved = StoreService.findAllFavoriteStores();
        assertEquals("S005", saved.get(0).getStoreId());
        // The saved favourite keeps the store's opening-hours rows with it, six here.
        assertEquals(6, saved.get(0).getOpeningHoursCount());

        main.onBackPressed();
        // Back on the stores list, whose rows fill in once the list reloads.
        device.until("list", 10000, () -> !StoresTest.rows(main).isEmpty());
        RecyclerView list = (RecyclerView) main.findViewById(R.id.storesListView_recycler);
        list.getChildAt(0).performLongClick();
        // A long press on a favourite row asks for confirmation before removing it.
        confirm(device);
        device.until("removed", 10000, () -> StoreService.countAllFavoriteStores() == 0);
        // Removal empties the device's stores array on the server too.
        assertEquals(0, serverFavourites().length());

        // added again then removed from the detail: no timetable row is left behind
        openS005Again(device, main, list);
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.stores_info_fragment_menu_fav));
        device.until("added again", 10000, () -> StoreService.countAllFavoriteStores() == 1);
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.stores_info_fragment_menu_fav));
        device.until("removed again", 10000, () -> StoreService.countAllFavoriteStores() == 0);
        // After adding and removing from the detail, the timetable table must hold no rows, so
        // removal deletes the hours along with the store.
        assertEquals(0, com.pelrilin.zeens.helpers.DatabaseManager.getDbManager().getDbHelper().getFavoriteStoreTimetableDao().countOf());
    }

    private static void openS005Again(Device device, MainActivity main, RecyclerView list) {
        list.getChildAt(0).performClick();
        device.until("detail", 10000, () -> tab(main) instanceof StoreInfoFragment && tab(main).getView() != null);
    }

    @Test
    public void wrongLocationReportAndWithdrawal() throws Exception {
        StoresTest.savePosition(48.8846, 2.3387);
        Device device = new Device();
        MainActivity main = device.launchToHome();
        StoreInfoFragment detail = openS005(device, main);
        // The report button's label shows the report state and, once reported, the report count.
        TextView report = (TextView) detail.getView().findViewById(R.id.store_info_signaler_btn);
        device.until("report button", 10000, report::isShown);
        assertEquals("SIGNALER", report.getText().toString());
        report.performClick();
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_list);
        // Item 1 of the report choices sends the saved position with the report.
        shadowOf(choices).performItemClick(1); // "Se trouve ici": with the position
        device.until("reported", 10000, () -> report.getText().toString().equals("RETIRER MON SIGNALEMENT (1)"));
        assertTrue(StubbedApplication.server.requests().contains("POST /api/v4/stores/S005/location"));
        // The latitude the server kept is the saved 48.8846 after passing through a float,
        // 48.88460159301758 as text.
        assertEquals("48.88460159301758", StubbedApplication.server.state().data().getJSONObject("storeReports")
                .getJSONObject("S005").getJSONObject(UserIdentifierHelper.getSharedHelper().getUserIdentifier()).getString("latitude"));

        report.performClick();
        // Tapping a reported store asks before withdrawing; the positive button confirms.
        confirm(device);
        device.until("withdrawn", 10000, () -> report.getText().toString().equals("SIGNALER"));
        assertTrue(StubbedApplication.server.requests().contains("DELETE /api/v4/stores/S005/location"));
        // Withdrawal removes this device's entry, leaving the store's report object empty.
        assertEquals(0, StubbedApplication.server.state().data().getJSONObject("storeReports").getJSONObject("S005").length());
    }

    @Test
    public void offerMerchantsListHasThreeStockTabs() throws Exception {
        Device device = new Device();
        MainActivity main = device.launchToHome();
        // Home, the offers near me, the offer's issue, then its "other merchants"
        main.findViewById(R.id.publication_view_rechercher).performClick();
        View[] cover = new View[1];
        device.until("offer cover", 20000, () -> (cover[0] = cover(main.getWindow().getDecorView(), "iss-70130-1481")) != null);
        cover[0].performClick();
        // Waits for both the issue detail to be current and its other-merchants button to be
        // shown.
        device.until("other merchants", 20000, () -> main.findViewById(R.id.marchant_autre) != null && main.findViewById(R.id.marchant_autre).isShown()
                && tab(main) instanceof com.pelrilin.zeens.app.fragments.PublicationDetailsFragment);
        tab(main).getView().findViewById(R.id.marchant_autre).performClick();
        device.until("merchants", 10000, () -> tab(main) instanceof com.pelrilin.zeens.app.fragments.StoresOffresFragment && tab(main).getView() != null);
        tab(main).getView().findViewById(R.id.fragment_detail_layout_radioGroup_servi).performClick();
        // Each stock tab reloads the list; the wait compares the whole row list, so a stale row
        // from another tab fails it.
        device.until("served", 10000, () -> StoresTest.rows(main).equals(java.util.Collections.singletonList("12 rue de rivoli")));
        tab(main).getView().findViewById(R.id.fragment_detail_layout_radioGroup_habituel).performClick();
        device.until("usual", 10000, () -> StoresTest.rows(main).equals(java.util.Collections.singletonList("Place de la république")));
        tab(main).getView().findViewById(R.id.fragment_detail_layout_radioGroup_en_stock).performClick();
        // The in-stock tab must end with no rows.
        device.until("in stock", 10000, () -> StoresTest.rows(main).isEmpty());
        // The merchants come from the offer's diffusers request with query parameters.
        assertTrue(StubbedApplication.server.requests().toString(), StubbedApplication.server.requests().toString().contains("/api/v4/offers/301/diffusers?"));
    }

    /**
     * Depth-first search for the first shown cover view whose cover URL contains the guid; a
     * missing URL becomes "null" through String.valueOf, so no null is searched.
     */
    private static View cover(View v, String guid) {
        if (v instanceof com.pelrilin.zeens.widget.ui.PublicationCoverView && v.isShown()
                && String.valueOf(((com.pelrilin.zeens.widget.ui.PublicationCoverView) v).getUrlCover()).contains(guid)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = cover(((ViewGroup) v).getChildAt(i), guid);
                if (found != null) return found;
            }
        }
        return null;
    }
}
