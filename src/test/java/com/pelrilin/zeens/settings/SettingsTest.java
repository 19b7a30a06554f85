/*
 * Robolectric tests of the settings tab, the location settings screen and logout, run against the
 * stub application and its server. A shadow geocoder answers for exactly one address, so the tests
 * can drive both the invalid and the valid address path. The config shared preferences are read
 * back to check what the screens wrote, and the stub server's request log, counted before each
 * action, shows that offers were asked again after a location change. Sign-in for the logout test
 * goes through SignIn before the settings tab is opened.
 */
package com.pelrilin.zeens.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.pelrilin.zeens.Device;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.StubbedApplication;
import com.pelrilin.zeens.app.activities.BrowserActivity;
import com.pelrilin.zeens.app.activities.MainActivity;
import com.pelrilin.zeens.app.activities.ReglagesActivity;
import com.pelrilin.zeens.app.fragments.SettingsFragment;
import com.pelrilin.zeens.services.UserService;
import com.pelrilin.zeens.widget.ui.CustomTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Registering the shadow in the class's Config makes every Geocoder the app creates in these tests
 * use it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubbedApplication.class, shadows = SettingsTest.ShadowDeviceGeocoder.class)
public class SettingsTest {

    /** The device's geocoder: it knows one address, as a real geocoding service would answer. */
    @Implements(Geocoder.class)
    public static class ShadowDeviceGeocoder {
        /**
         * Reports a geocoder as present, so the app goes on to geocode instead of treating the
         * service as missing.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<>();
            if (name.trim().equalsIgnoreCase("12 rue de Rivoli Paris")) {
                Address address = new Address(Locale.FRANCE);
                address.setAddressLine(0, "12 Rue de Rivoli, 75004 Paris, France");
                address.setLatitude(48.855);
                address.setLongitude(2.357);
                found.add(address);
            }
            return found;
        }
    }

    /**
     * The same "config" preferences file the app reads, so a value written by a screen is visible
     * here.
     */
    private static SharedPreferences config() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * Taps the tab at the index, then runs 500 ms so the tab's fragment is created and shown
     * before the host is returned.
     */
    private static CustomTabHost openTab(Device device, MainActivity main, int index) {
        CustomTabHost host = (CustomTabHost) main.findViewById(android.R.id.tabhost);
        host.getTabWidget().getChildTabViewAt(index).performClick();
        device.run(500);
        return host;
    }

    @Test
    public void settingsTabShowsVersionOpensLinksAndSwitchesLocationMode() throws Exception {
        Device device = new Device();
        MainActivity main = device.launchToHome();
        CustomTabHost host = openTab(device, main, CustomTabHost.TAB_INDEX_SETTINGS);
        // Signed out: the tab shows the version but no logout entry.
        assertTrue(host.getCurrentFragment() instanceof SettingsFragment);
        String texts = device.texts();
        assertTrue(texts, texts.contains("v3.7 (30)"));
        assertFalse(texts, texts.contains("Se déconnecter"));

        main.findViewById(R.id.reglages_conditions_generales).performClick();
        // Each link opens the browser activity; the loaded URL is read from its web view's shadow.
        device.until("browser", 5000, () -> device.top() instanceof BrowserActivity);
        assertEquals("https://www.kiosk.example/conditions-generales",
                shadowOf((android.webkit.WebView) device.top().findViewById(R.id.webView)).getLastLoadedUrl());
        device.top().onBackPressed();
        // Back must return to main before the next link is tapped, or the next click would land on
        // the browser.
        device.until("back to settings", 5000, () -> device.top() == main);
        main.findViewById(R.id.reglages_add_commentaire).performClick();
        device.until("browser", 5000, () -> device.top() instanceof BrowserActivity);
        assertEquals("https://www.kiosk.example/commentaires",
                shadowOf((android.webkit.WebView) device.top().findViewById(R.id.webView)).getLastLoadedUrl());
        device.top().onBackPressed();
        device.until("back to settings", 5000, () -> device.top() == main);

        // The location modes list; item 0 is the automatic mode.
        ListView modes = (ListView) main.findViewById(R.id.localiser_list_view);
        assertEquals("Automatiquement", modes.getAdapter().getItem(0));
        // The request count before the change, so offersAsked checks only requests made after it.
        int before = StubbedApplication.server.requests().size();
        modes.getAdapter().getView(1, null, modes).performClick();
        // The default here is true, so reading false proves the second mode wrote the flag.
        assertFalse(config().getBoolean("localisationIsAutomatique", true));
        device.until("offers reloaded", 10000, () -> offersAsked(before));
    }

    /**
     * Scans the request log from the index on for any GET of the offers API; a later reload
     * counts, earlier requests do not.
     */
    private static boolean offersAsked(int from) {
        List<String> requests = StubbedApplication.server.requests();
        for (String r : requests.subList(from, requests.size())) if (r.startsWith("GET /api/v4/offers")) return true;
        return false;
    }

    /** The location-refused dialog leads to ReglagesActivity, where an address is geocoded and saved. */
    @Test
    public void refusedLocationLeadsToSettingsWhereAnAddressIsSavedOrRefused() throws Exception {
        Device device = new Device();
        MainActivity main = device.launchToHome();
        // Request code 1 with both location permissions at -1, the platform's denied value, which
        // opens the refused-location dialog.
        main.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{-1, -1});
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_list);
        // The first choice of that dialog's list opens ReglagesActivity.
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        device.until("settings", 5000, () -> device.top() instanceof ReglagesActivity);
        Activity reglages = device.top();
        device.run(300);

        EditText address = (EditText) reglages.findViewById(R.id.edit_loceliser_adresse);
        // The shadow geocoder finds nothing for this text, so the screen reports an invalid
        // address and saves none.
        address.setText("nulle part 99999");
        address.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(device.texts().contains("Adresse non valide"));
        assertFalse(config().contains("GPS_Adresse"));

        int before = StubbedApplication.server.requests().size();
        address.setText("12 rue de Rivoli Paris");
        // The search action triggers geocoding; the known address gives one result.
        address.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        device.run(500);
        assertTrue(device.texts().contains("Adresse valide"));
        assertEquals("12 Rue de Rivoli, 75004 Paris, France", config().getString("GPS_Adresse", null));
        // Coordinates are stored as floats, so they are compared with a small tolerance.
        assertEquals(48.855f, config().getFloat("GPS_Latitude", 0), 0.0001f);
        assertEquals(2.357f, config().getFloat("GPS_Longitude", 0), 0.0001f);
        device.until("offers reloaded", 10000, () -> offersAsked(before));
        // The reload after saving carries the new position; 48.855 shows in the request as a
        // latitude starting with 48.85.
        assertTrue(StubbedApplication.server.requests().toString(),
                StubbedApplication.server.requests().toString().contains("latitude=48.85"));
        reglages.onBackPressed();
        // Leaving the settings screen must land back on the tabs without finishing main.
        device.until("back to the tabs", 5000, () -> device.top() == main && !main.isFinishing());
    }

    @Test
    public void logoutForgetsTheSavedUser() throws Exception {
        Device device = new Device();
        MainActivity main = device.launchToHome();
        // SignIn saves the user as logged in before the tab is opened, so the logout entry shows.
        SignIn.as(device, "bob@example.com", "bob123");
        openTab(device, main, CustomTabHost.TAB_INDEX_SETTINGS);
        assertTrue(device.texts().contains("Se déconnecter"));
        main.findViewById(R.id.reglages_deconnexion).performClick();
        device.run(300);
        // Logout must clear the stored user, and main must stay on top without the entry.
        assertNull(UserService.getSavedUser());
        assertTrue(device.top() == main && !device.texts().contains("Se déconnecter"));
    }
}
