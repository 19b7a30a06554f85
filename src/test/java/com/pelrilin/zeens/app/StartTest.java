/*
 * Robolectric end-to-end tests that drive the app through a Device helper against the stubbed
 * server of StubbedApplication. Each test then checks the screens, the requests the server
 * recorded and the server's stored state. The first test walks a first start from the welcome
 * screen through the family picker to home. The second writes an ads file before launch and checks
 * a later start. The third changes the server's seed while the app is in the background and checks
 * what the resumed app shows. Waits go through device.until with a label, a timeout and a
 * condition; device.run is used only where a fixed pause is enough.
 */
package com.pelrilin.zeens.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrilin.zeens.Device;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.StubbedApplication;
import com.pelrilin.zeens.app.activities.UserPreferencesActivity;
import com.pelrilin.zeens.app.activities.WelcomeActivity;
import com.pelrilin.zeens.app.application.ZeensApplication;
import com.pelrilin.zeens.helpers.SharedPreferencesHelper;
import com.pelrilin.zeens.helpers.UserIdentifierHelper;
import com.pelrilin.zeens.services.UserPreferencesService;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

/**
 * Every test runs with StubbedApplication, whose static server both answers the app's calls and
 * records them as "METHOD path" strings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubbedApplication.class)
public class StartTest {

    @Test
    public void firstRunChoosesFamiliesAndReachesHome() throws Exception {
        Device device = new Device();
        device.launch();
        // The first launch gets the longest timeout; the settings button on the welcome screen is
        // what opens the family picker.
        device.until("welcome", 20000, () -> device.top() instanceof WelcomeActivity);
        device.top().findViewById(R.id.launch_setting_button).performClick();
        device.until("family picker", 10000, () -> device.top() instanceof UserPreferencesActivity);
        ListView list = (ListView) device.top().findViewById(R.id.to_see_list_view);
        // The picker's adapter fills after the screen opens, so rows are only read once it holds
        // at least one.
        device.until("families", 10000, () -> list.getAdapter().getCount() > 0);
        // one theme only (a sub-family): the toast says how many are missing, nothing is sent
        int sub = 0;
        while (list.getAdapter().getItemViewType(sub) == 0) sub++;
        ((CompoundButton) list.getAdapter().getView(sub, null, list).findViewById(R.id.row_to_see_switch)).performClick();
        // One theme is chosen and the toast says two are still missing, so validation here needs
        // three; the picker must stay on top.
        device.top().findViewById(R.id.validate_to_see_button).performClick();
        device.run(300);
        assertTrue(ShadowToast.showedToast("Encore 2 thèmes"));
        assertTrue(device.top() instanceof UserPreferencesActivity);
        // Nothing may reach the favourites endpoint while the choice is short.
        assertFalse(StubbedApplication.server.requests().contains("POST /api/v1/catalog/publications/favorites/family"));
        // Picks the first three rows of view type 0, the type the sub-family search above skipped,
        // and stops early if the list ends. The sub-family stays switched on, so the server may
        // hold more than three families.
        int chosen = 0;
        for (int i = 0; i < list.getAdapter().getCount() && chosen < 3; i++) {
            if (list.getAdapter().getItemViewType(i) != 0) continue;
            View row = list.getAdapter().getView(i, null, list);
            ((CompoundButton) row.findViewById(R.id.row_to_see_switch)).performClick();
            chosen++;
        }
        device.top().findViewById(R.id.validate_to_see_button).performClick();
        // This second validation has enough themes, so the app leaves the picker for home.
        device.untilHome();
        // Reads the server's per-device record, keyed by this install's user identifier.
        JSONObject families = StubbedApplication.server.state().data().getJSONObject("devices")
                .getJSONObject(UserIdentifierHelper.getSharedHelper().getUserIdentifier()).getJSONObject("families");
        assertTrue(families.has("F-ACTU") && families.has("F-SPORT") && families.has("F-MAISON"));
        // The local count must match the server's whole family list, not just three, because the
        // sub-family chosen earlier may be in it too.
        assertEquals(families.length(), UserPreferencesService.getAllFavoriteFamilies().size());
        // "pour vous" has a row for each family chosen, padded with the default families not chosen
        device.top().findViewById(R.id.fragment_home_layout_radioGroup_suggestions).performClick();
        View pourVous = device.top().findViewById(R.id.linearPourVousView);
        // The expected list opens with two fixed rows (nouveautés and free catalogues), so more
        // than two titles means the family rows have arrived.
        device.until("rows", 20000, () -> Device.titles(pourVous, R.id.item_title_textView).size() > 2);
        assertEquals(Arrays.asList(device.top().getString(R.string.fragment_home_tab_nouveautes), "Catalogues gratuits",
                "Actualité", "Maison & déco", "Sport", "BD & mangas", "Recettes", "Vins", "Sciences", "Animaux"),
                Device.titles(pourVous, R.id.item_title_textView));
    }

    @Test
    public void laterStartSkipsWelcomeAndShowsTheCurrentAd() throws Exception {
        // the ads file of an earlier run, saved where the app keeps it (its CDN can't be reached here)
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // One day in milliseconds: the campaign runs from yesterday to tomorrow, so it is current
        // whenever the test runs.
        long day = 24 * 3600 * 1000L;
        JSONObject ad = new JSONObject().put("campaignId", "ad-7").put("partnerId", "p-1")
                .put("startDate", format.format(new Date(System.currentTimeMillis() - day)))
                .put("endDate", format.format(new Date(System.currentTimeMillis() + day)))
                .put("url", StubbedApplication.server.url() + "/pages/1/ad-7").put("active", true)
                .put("notify_message", "").put("notify_redirect_url", "/pages/titleID"); // a key without its value
        // The file sits at the root of external storage; mkdirs makes sure its directory exists
        // before the write.
        File ads = new File(Environment.getExternalStorageDirectory(), "ads.json");
        ads.getParentFile().mkdirs();
        Files.write(ads.toPath(), new JSONObject().put("campaigns", new JSONArray().put(ad)).toString().getBytes("UTF-8"));

        Device device = new Device();
        device.launchToHome();
        // The put-forward request shows that the start-up sync ran on the way to home.
        assertTrue(StubbedApplication.server.requests().contains("POST /api/v3/catalog/publications/putforward"));
        boolean adShown = false;
        // The ad's display is detected through analytics: a hit on the default tracker whose event
        // category (&ec) is "Campaign/Press Offer" and whose label (&el) is "ad-7".
        for (Map<String, String> hit : ((ZeensApplication) RuntimeEnvironment.getApplication()).getDefaultTracker().getHits()) {
            adShown |= "Campaign/Press Offer".equals(hit.get("&ec")) && "ad-7".equals(hit.get("&el"));
        }
        assertTrue("AdsActivity shown", adShown);
    }

    @Test
    public void serverParametersAndMessagesApplyWhenBackInForeground() throws Exception {
        Device device = new Device();
        device.launchToHome();
        // The seed is changed only after the first launch, so these values can appear only through
        // the sync that runs on return to the foreground.
        JSONObject seed = StubbedApplication.server.state().seed();
        seed.getJSONObject("parameters").put("Android_Last_Version", "9.0").put("Limit_Last_Searches_Catalog", "4");
        seed.getJSONArray("messages").put(new JSONObject().put("id", "31").put("label", "Service interrompu ce soir.")
                .put("type", "WARN").put("target", "OS_Android"));
        // the user leaves the app (Home button) and comes back: the start-up sync runs again
        device.topController().pause().stop();
        // The app stays stopped for a while before it is restarted.
        device.run(2500);
        device.topController().restart().resume();
        // Both the update prompt and the warning message must be showing at the same time, so the
        // check reads every shown dialog, not just the last one.
        device.until("update dialog and warning", 10000, () -> dialogTexts().contains("Une nouvelle version de l'application est disponible.")
                && dialogTexts().contains("Service interrompu ce soir."));
        // The parameter arrives as the string "4" and must be stored as the integer 4.
        assertEquals(4, SharedPreferencesHelper.getInstance().getValueForKey(R.string.LimitLastSearchesCatalog));
    }

    /**
     * Joins, one per line, the message text of each dialog that Robolectric recorded and that is
     * still showing. Dialogs with no android.R.id.message view add nothing.
     */
    private static String dialogTexts() {
        StringBuilder shown = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = (TextView) dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && message != null) shown.append(message.getText()).append('\n');
        }
        return shown.toString();
    }
}
