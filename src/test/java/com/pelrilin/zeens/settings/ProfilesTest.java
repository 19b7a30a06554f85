package com.pelrilin.zeens.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrilin.zeens.Device;
import com.pelrilin.zeens.Gallery;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.StubbedApplication;
import com.pelrilin.zeens.app.activities.MainActivity;
import com.pelrilin.zeens.app.fragments.AllUsersFragment;
import com.pelrilin.zeens.app.fragments.BetaSettingFragment;
import com.pelrilin.zeens.app.fragments.ProfilDetailUserFragment;
import com.pelrilin.zeens.app.fragments.ProfilFragment;
import com.pelrilin.zeens.app.fragments.ProfilOtherUserFragment;
import com.pelrilin.zeens.app.fragments.PublicationDetailsFragment;
import com.pelrilin.zeens.widget.ui.CustomTabHost;
import com.pelrilin.zeens.widget.ui.PublicationCoverView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;



@RunWith(RobolectricTestRunner.class)
@Config(application = StubbedApplication.class)
public class ProfilesTest {

    /** Saveurs, an offer on Home, liked by Alice in the seed. */
    private static final String LIKED = "iss-70220-1470";

    private Device device;
    private MainActivity main;
    private CustomTabHost host;

    private void start(String email, String password) throws Exception {
        device = new Device();
        main = device.launchToHome();
        host = (CustomTabHost) main.findViewById(android.R.id.tabhost);
        if (email != null) SignIn.as(device, email, password);
    }

    /** Home's offers, a tap on the cover, then its likers. */
    private RecyclerView openLikers(String guid) {
        main.findViewById(R.id.publication_view_rechercher).performClick();
        View[] cover = new View[1];
        device.until("cover of " + guid, 20000, () -> (cover[0] = cover(main.getWindow().getDecorView(), guid)) != null);
        cover[0].performClick();
        device.until("detail", 20000, () -> host.getCurrentFragment() instanceof PublicationDetailsFragment
                && host.getCurrentFragment().getView() != null);
        View details = host.getCurrentFragment().getView().findViewById(R.id.fragment_detail_layout_radioGroup_content);
        device.until("offer block", 20000, details::isShown);
        details.performClick();
        RecyclerView likers = (RecyclerView) host.getCurrentFragment().getView().findViewById(R.id.likersRecyclerView);
        device.until("likers", 20000, () -> likers.isShown() && likers.getChildCount() > 0);
        return likers;
    }

    private static View cover(View v, String guid) {
        if (v instanceof PublicationCoverView && v.isShown() && String.valueOf(((PublicationCoverView) v).getUrlCover()).contains(guid)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = cover(((ViewGroup) v).getChildAt(i), guid);
            if (found != null) return found;
        }
        return null;
    }

    private <T extends Fragment> T until(Class<T> type) {
        device.until(type.getSimpleName(), 10000, () -> type.isInstance(host.getCurrentFragment()));
        device.run(2500);
        return type.cast(host.getCurrentFragment());
    }

    private static void tapUser(View cell) {
        cell.findViewById(R.id.adapter_recycler_profil_image).performClick();
    }

    private static JSONObject seedUser(String id) throws Exception {
        JSONArray users = StubbedApplication.server.state().seed().getJSONArray("users");
        for (int i = 0; i < users.length(); i++) if (users.getJSONObject(i).getString("id").equals(id)) return users.getJSONObject(i);
        return null;
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) ((android.app.AlertDialog) dialog).getButton(-1).performClick();
        else ((android.support.v7.app.AlertDialog) dialog).getButton(-1).performClick();
    }

    private static boolean asked(String request) {
        return StubbedApplication.server.requests().contains(request);
    }

    @Test
    public void likerProfileShowsCardListsAndTagsAndFollowsAndCopiesATag() throws Exception {
        start("bob@example.com", "bob123");
        tapUser(openLikers(LIKED).getChildAt(0));
        ProfilOtherUserFragment profile = until(ProfilOtherUserFragment.class);
        String texts = device.texts();
        assertTrue(texts, texts.contains("Alice Martin") && texts.contains("Paris") && texts.contains("alice_lit"));
        assertTrue(texts, texts.contains("élections") && texts.contains("astronomie"));
        assertTrue(asked("GET /api/v1/social/followers?userId=u-alice"));
        assertTrue(asked("GET /api/v1/social/followings?userId=u-alice"));
        assertTrue(asked("GET /api/v1/social/u-alice/titles"));
        device.until("followings", 5000, () -> device.texts().contains("Bob"));

        TextView follow = (TextView) profile.getView().findViewById(R.id.editTextView);
        String glyph = follow.getText().toString();
        follow.performClick();
        device.until("follow toggled", 10000, () -> !follow.getText().toString().equals(glyph));
        boolean follows = Json.has(seedUser("u-bob").getJSONArray("follows"), "u-alice");
        assertEquals(follow.getText().toString().equals("\uff0d"), follows);
        follow.performClick();
        device.until("follow toggled back", 10000, () -> follow.getText().toString().equals(glyph));
        assertEquals(!follows, Json.has(seedUser("u-bob").getJSONArray("follows"), "u-alice"));

        View chip = findText(profile.getView(), "astronomie");
        ((ViewGroup) chip.getParent()).getChildAt(1).performClick();
        confirm();
        device.until("tag copied", 10000, () -> Json.has(seedUser("u-bob").getJSONArray("tags"), "astronomie"));
        device.run(500);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("\"astronomie\" fait désormais parti de vos tags"));
    }

    /** A narrow screen: Alice's three favourite issues don't fit in her profile's row, so "all" shows. */
    @Test
    @Config(qualifiers = "w200dp")
    public void allLikersThenAProfileAndItsFavouritesGrid() throws Exception {
        start("bob@example.com", "bob123");
        openLikers(LIKED);
        host.getCurrentFragment().getView().findViewById(R.id.showAllUsersButton).performClick();
        AllUsersFragment all = until(AllUsersFragment.class);
        assertTrue(device.texts(), device.texts().contains("Alice"));
        tapUser(((RecyclerView) findRecycler(all.getView())).getChildAt(0));
        ProfilOtherUserFragment profile = until(ProfilOtherUserFragment.class);
        assertTrue(device.texts(), device.texts().contains("Alice Martin"));

        View allFavourites = profile.getView().findViewById(R.id.all_textview);
        device.until("favourites", 10000, allFavourites::isShown);
        allFavourites.performClick();
        ProfilDetailUserFragment grid = until(ProfilDetailUserFragment.class);
        assertEquals(3, ((RecyclerView) findRecycler(grid.getView())).getAdapter().getItemCount());
    }

    @Test
    public void ownProfileEditsFieldsPrivacyTagsAndShowsNotifications() throws Exception {
        start("alice@example.com", "alice123");
        tapUser(openLikers(LIKED).getChildAt(0));
        ProfilFragment profile = until(ProfilFragment.class);
        View view = profile.getView();
        view.findViewById(R.id.fragment_profil_info_radioGroup_news).performClick();
        ListView news = (ListView) view.findViewById(R.id.fragment_profil_vos_news);
        device.until("notifications", 5000, () -> shownNews(news).contains("Bob aime aussi Cosmos")
                && shownNews(news).contains("Nouveau numéro du Matin de Paris"));
        view.findViewById(R.id.fragment_profil_info_radioGroup_vous).performClick();

        view.findViewById(R.id.editTextView).performClick();
        ((TextView) view.findViewById(R.id.fragment_profil_ville_edit)).setText("Marseille");
        Gallery.install(main);
        pick(view.findViewById(R.id.CircularImageProfil_edit_btn));
        pick(view.findViewById(R.id.frragment_profil_cover_edit_btn));
        view.findViewById(R.id.frragment_profil_save_btn).performClick();
        // the server writes the fields, then the pictures: wait for the last of them
        device.until("profile saved", 10000, () -> seedUser("u-alice").getString("city").equals("Marseille")
                && seedUser("u-alice").optString("cover").startsWith("/files/uploads/"));
        assertEquals("Martin", seedUser("u-alice").getString("lastName"));
        assertTrue(seedUser("u-alice").getString("avatar").startsWith("/files/uploads/"));
        assertTrue(seedUser("u-alice").getString("cover").startsWith("/files/uploads/"));

        // an edit given up is not sent with the next change
        view.findViewById(R.id.editTextView).performClick();
        ((TextView) view.findViewById(R.id.fragment_profil_ville_edit)).setText("Lyon");
        view.findViewById(R.id.frragment_profil_annuler_btn).performClick();
        view.findViewById(R.id.fragment_profil_switch).performClick();
        device.until("private", 10000, () -> !seedUser("u-alice").getBoolean("isPublic"));
        assertEquals("Marseille", seedUser("u-alice").getString("city"));

        View chip = findText(view, "astronomie");
        ((ViewGroup) chip.getParent()).getChildAt(1).performClick();
        confirm();
        device.until("tag removed", 10000, () -> !Json.has(seedUser("u-alice").getJSONArray("tags"), "astronomie"));
        device.run(1000);
        assertFalse(device.texts().contains("astronomie"));
    }

    @Test
    public void serverChooserFromAProfileListsHostsAndWritesTheChosenOne() throws Exception {
        start(null, null);
        SharedPreferences config = main.getSharedPreferences("config", 0);
        config.edit().putBoolean("isHostsActive", true).commit();
        tapUser(openLikers(LIKED).getChildAt(0));
        ProfilOtherUserFragment profile = until(ProfilOtherUserFragment.class);
        profile.getView().findViewById(R.id.fragment_profil_beta_setting_btn).performClick();
        BetaSettingFragment chooser = until(BetaSettingFragment.class);
        ListView hosts = (ListView) chooser.getView().findViewById(R.id.hosts_list_view);
        assertEquals(3, hosts.getAdapter().getCount());
        String texts = device.texts();
        assertTrue(texts, texts.contains("Automatique") && texts.contains("Prod") && texts.contains("Preprod"));
        hosts.getAdapter().getView(1, null, hosts).performClick();
        assertEquals("http://prod.service.example", config.getString("host", null));
        assertEquals(1, config.getInt("hostActive", 0));
        host.getTabWidget().getChildTabViewAt(CustomTabHost.TAB_INDEX_SETTINGS).performClick();
        device.run(500);
        assertTrue(device.texts(), device.texts().contains("v3.7 (30) ∞ p"));
        host.getTabWidget().getChildTabViewAt(CustomTabHost.TAB_INDEX_STORES).performClick();
        device.run(500);
        assertEquals(View.VISIBLE, main.findViewById(R.id.frragment_stores_beta_setting_btn).getVisibility());
    }

    /** The notifications the list shows (each in a web view). */
    private static String shownNews(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.getBottom() > list.getHeight()) continue;
            ShadowWebView.LoadDataWithBaseURL data =
                    shadowOf((WebView) row.findViewById(R.id.item_adapter_dialog)).getLastLoadDataWithBaseURL();
            if (data != null) sb.append(data.data).append('\n');
        }
        return sb.toString();
    }

    /** Taps an edit button, then picks the photo in the device's gallery. */
    private void pick(View button) {
        button.performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
    }

    private static View findRecycler(View v) {
        if (v instanceof RecyclerView && v.isShown()) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findRecycler(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    private static final class Json {
        static boolean has(JSONArray array, String value) {
            for (int i = 0; i < array.length(); i++) if (value.equals(array.optString(i))) return true;
            return false;
        }
    }
}
