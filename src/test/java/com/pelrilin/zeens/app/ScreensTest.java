/*
 * Checks screens against the stub server. eachActivityShowsItsLayout first stores one publication
 * from the server through PublicationsService. It then builds each activity directly with
 * Robolectric, gives it the extras it reads under keys taken from string resources, and checks
 * that the activity stays open and holds a chosen view. eachTabShowsItsRootFragment switches
 * through MainActivity's tabs and checks that each one shows its fragment.
 */
package com.pelrilin.zeens.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.pelrilin.zeens.Device;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.StubbedApplication;
import com.pelrilin.zeens.app.activities.AdsActivity;
import com.pelrilin.zeens.app.activities.BarCodeActivity;
import com.pelrilin.zeens.app.activities.BrowserActivity;
import com.pelrilin.zeens.app.activities.MainActivity;
import com.pelrilin.zeens.app.activities.PublicationDetailsActivity;
import com.pelrilin.zeens.app.activities.PublicationDetailsLineProductsActivity;
import com.pelrilin.zeens.app.activities.PublicationDetailsMoreInfoActivity;
import com.pelrilin.zeens.app.activities.PublicationDetailsZoomCoverActivity;
import com.pelrilin.zeens.app.activities.ReaderActivity;
import com.pelrilin.zeens.app.activities.ReglagesActivity;
import com.pelrilin.zeens.app.activities.SplashActivity;
import com.pelrilin.zeens.app.activities.StoresActivity;
import com.pelrilin.zeens.app.activities.StoresOfferActivity;
import com.pelrilin.zeens.app.activities.UserPreferencesActivity;
import com.pelrilin.zeens.app.activities.WelcomeActivity;
import com.pelrilin.zeens.app.fragments.HomeNewFragment;
import com.pelrilin.zeens.app.fragments.SearchCatalogFragment;
import com.pelrilin.zeens.app.fragments.SettingsFragment;
import com.pelrilin.zeens.app.fragments.StoresNewFragment;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.data.bean.PublicationsFlow;
import com.pelrilin.zeens.services.PublicationsService;
import com.pelrilin.zeens.utils.AsyncTaskBase;
import com.pelrilin.zeens.widget.ui.CustomTabHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** Each activity of the manifest and each tab's root fragment inflates its layout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubbedApplication.class)
public class ScreensTest {

    /**
     * Used only for its looper helpers; the activities here are built by Robolectric and are not
     * pushed on its stack.
     */
    private final Device device = new Device();

    @Test
    public void eachActivityShowsItsLayout() throws Exception {
        Publication publication = storedPublication();
        // A page URL on the stub server, built from the stored issue's guid, for the two web view
        // activities.
        String url = StubbedApplication.server.url() + "/pages/info/" + publication.getGuidIssueId();

        shows(MainActivity.class, new Intent(), android.R.id.tabhost);
        shows(SplashActivity.class, new Intent(), R.id.version_textView);
        shows(WelcomeActivity.class, new Intent(), R.id.launch_setting_button);
        shows(UserPreferencesActivity.class, new Intent(), R.id.to_see_list_view);
        shows(AdsActivity.class, extra(new Intent(), R.string.activity_ads_url_webview, url), R.id.webView);
        shows(BrowserActivity.class, extra(new Intent(), R.string.activity_browser_url_webview, url), R.id.webView);
        shows(BarCodeActivity.class, ids(new Intent(), R.string.fragment_publications_titleId, R.string.fragment_publications_publicationId, publication)
                .putExtra(string(R.string.activity_bar_code_type_Offer), false), R.id.offre_code_bar_image_viewer);
        // One intent carrying the title and publication ids serves all four detail screens.
        Intent details = ids(new Intent(), R.string.activity_publication_detail_base_title_id, R.string.activity_publication_detail_base_publication_id, publication);
        hosts(PublicationDetailsActivity.class, details, R.id.publications_details_frame_fragment);
        hosts(PublicationDetailsLineProductsActivity.class, details, R.id.publications_details_frame_fragment);
        shows(PublicationDetailsZoomCoverActivity.class, details, R.id.zoom_cover_image_view);
        shows(PublicationDetailsMoreInfoActivity.class, details, R.id.webView);
        // The stores screen gets the publication id as a String, whereas ids puts the value of
        // getPublicationId unchanged.
        hosts(StoresActivity.class, extra(new Intent(), R.string.activity_publication_detail_base_publication_id, String.valueOf(publication.getPublicationId()))
                .putExtra(string(R.string.activity_publication_detail_base_title_id), publication.getTitle().getId()), R.id.stores_frame_fragment);
        hosts(StoresOfferActivity.class, new Intent(), R.id.stores_frame_fragment);
        hosts(ReglagesActivity.class, new Intent(), R.id.reglages_frame_fragment);

        // the reader opens on the stored reader data of the issue
        JSONObject reader = get("/api/v3/catalog/publications/latest/" + publication.getGuidIssueId() + "/reader").getJSONObject("results");
        // The reader JSON is stored for the publication, and the activity is given the id of the
        // first reader record returned.
        long readerId = new PublicationsService().createOrUpdatePublicationsReader(reader, publication).get(0).getId();
        shows(ReaderActivity.class, new Intent().putExtra(string(R.string.activity_publication_detail_publication_reader), readerId), R.id.reader_pager);
    }

    @Test
    public void eachTabShowsItsRootFragment() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CustomTabHost tabs = (CustomTabHost) main.findViewById(android.R.id.tabhost);
        Class<?>[] roots = {HomeNewFragment.class, SearchCatalogFragment.class, StoresNewFragment.class, SettingsFragment.class};
        for (int i = 0; i < roots.length; i++) {
            // Tabs are switched by index in the order of roots; running the looper briefly lets
            // the tab's fragment transaction complete before the fragment is read.
            tabs.setCurrentTab(i);
            device.run(100);
            Fragment fragment = tabs.getCurrentFragment();
            assertSame(roots[i], fragment.getClass());
            assertNotNull(roots[i].getSimpleName(), fragment.getView());
            assertTrue(roots[i].getSimpleName(), fragment.getView().isShown());
        }
    }

    private Activity shows(Class<? extends Activity> type, Intent intent, int viewId) {
        // setup takes the activity through create, start, resume and visible, so its views are
        // attached; an activity that finishes itself during these fails the first assertion.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        assertFalse(type.getSimpleName() + " closed", activity.isFinishing());
        assertNotNull(type.getSimpleName(), activity.findViewById(viewId));
        return activity;
    }

    /** The activity's frame holds its fragment's view. */
    private void hosts(Class<? extends Activity> type, Intent intent, int frameId) {
        // A frame with no children means the activity's fragment was never added.
        assertTrue(type.getSimpleName(), ((ViewGroup) shows(type, intent, frameId).findViewById(frameId)).getChildCount() > 0);
    }

    private Publication storedPublication() throws Exception {
        JSONArray items = get("/api/v1/catalog/publications/search?titleId=70130").getJSONObject("results").getJSONArray("itemsByLabel");
        final Object[] stored = new Object[1];
        // Storing runs asynchronously and reports through processFinish, so the result is polled
        // with the looper running until it arrives or 20 seconds pass.
        new PublicationsService().createOrUpdatePublicationsFromServerItems(items, PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeNone,
                new AsyncTaskBase.AsyncResponse() {
                    @Override public void processFinish(Object output) { stored[0] = output; }
                });
        device.until("publication stored", 20000, () -> stored[0] != null);
        // The output is taken to be a list of publications and its first item is used, so an empty
        // result would throw here.
        return ((List<Publication>) stored[0]).get(0);
    }

    private static JSONObject get(String path) throws Exception {
        java.net.HttpURLConnection get = (java.net.HttpURLConnection) new java.net.URL(StubbedApplication.server.url() + path).openConnection();
        // The \A delimiter matches only the start of input, so next returns the whole response
        // body as one token.
        return new JSONObject(new java.util.Scanner(get.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static Intent extra(Intent intent, int key, String value) {
        return intent.putExtra(string(key), value);
    }

    private static Intent ids(Intent intent, int titleKey, int publicationKey, Publication publication) {
        return intent.putExtra(string(titleKey), publication.getTitle().getId()).putExtra(string(publicationKey), publication.getPublicationId());
    }
}
