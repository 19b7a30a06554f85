/*
 * Tests, under Robolectric with the stubbed application, what an issue's detail screen shows and
 * where each of its buttons leads. Most tests reach the detail through DetailScreen.open from the
 * Home cover. They then tap a view and poll Device until the next activity or tab fragment is on
 * top, checking the stub server's request log along the way. Two tests instead start MainActivity
 * with the notification extras that name an issue, so they reach its detail without a cover tap.
 */
package com.pelrilin.zeens.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrilin.zeens.Device;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.StubbedApplication;
import com.pelrilin.zeens.app.activities.BarCodeActivity;
import com.pelrilin.zeens.app.activities.MainActivity;
import com.pelrilin.zeens.app.activities.PublicationDetailsActivity;
import com.pelrilin.zeens.app.activities.PublicationDetailsLineProductsActivity;
import com.pelrilin.zeens.app.activities.PublicationDetailsZoomCoverActivity;
import com.pelrilin.zeens.app.activities.ReaderActivity;
import com.pelrilin.zeens.app.fragments.PublicationDetailsFragment;
import com.pelrilin.zeens.app.fragments.StoresNewFragment;
import com.pelrilin.zeens.services.PublicationsService;
import com.pelrilin.zeens.widget.ui.PublicationCoverView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An issue with no offer and no likers (Bulles, first cover of Home), and what its detail opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubbedApplication.class)
public class DetailTest {

    /**
     * Used both to find the Home cover by its URL and to build the exact request paths the stub
     * server logs.
     */
    private static final String GUID = "iss-70280-1456";

    /**
     * JUnit makes a new instance for each test method, so each test drives its own Device.
     */
    private final Device device = new Device();

    @Test
    public void coverTapShowsTheIssueItsListsAndPressBarcode() throws Exception {
        PublicationDetailsFragment detail = DetailScreen.open(device, GUID, false);
        // contains compares whole entries, so the logged request must match the method and path
        // exactly, with no query string.
        assertTrue(StubbedApplication.server.requests().contains("GET /api/v3/catalog/publications/latest/" + GUID));
        assertEquals("Bulles n°1456", DetailScreen.text(detail, R.id.publicationTitleTextView));
        // Any no-break space in the formatted price becomes a plain one, so the expected string
        // can use an ordinary space.
        assertEquals("4,50 €", DetailScreen.text(detail, R.id.publicationReductedPriceTextView).replace('\u00a0', ' '));
        // The archive heading and the archive list fill in after the title, so the test waits
        // until the adapter has at least one item.
        device.until("lists", 20000, () -> device.texts().contains("TITRES DANS L'ARCHIVE")
                && ((RecyclerView) DetailScreen.view(detail, R.id.PublicationArchifRecyclerView)).getAdapter().getItemCount() > 0);
        String texts = device.texts();
        // The on-screen texts are the failure message, so a miss shows what was actually
        // displayed.
        assertTrue(texts, texts.contains("Sommaire") && texts.contains("•   bd;") && texts.contains("CODIF"));
        // no likers: no "Favori de" block; no offer: no offer tab
        device.until("likers", 20000, () -> StubbedApplication.server.requests().contains("GET /api/v1/social/likers?issueId=" + GUID));
        // The likers request being logged does not mean its reply has been applied, so the test
        // lets the device run on before checking visibility.
        device.run(1000);
        assertEquals(View.GONE, DetailScreen.view(detail, R.id.likersContainer).getVisibility());
        assertEquals(View.GONE, DetailScreen.view(detail, R.id.fragment_detail_layout_radioGroup).getVisibility());

        // The barcode image is asserted visible only after this button is tapped.
        DetailScreen.view(detail, R.id.showDetailButton).performClick();
        View barcode = DetailScreen.view(detail, R.id.codeBarimageView);
        assertEquals(View.VISIBLE, barcode.getVisibility());
        barcode.performClick();
        device.until("barcode screen", 10000, () -> device.top() instanceof BarCodeActivity);
        // A non-null drawable shows the barcode screen actually set an image, not just that it
        // opened.
        assertNotNull(((ImageView) device.top().findViewById(R.id.offre_code_bar_image_viewer)).getDrawable());
    }

    @Test
    public void shareSendsTheIssueMessage() throws Exception {
        PublicationDetailsFragment detail = DetailScreen.open(device, GUID, false);
        DetailScreen.view(detail, R.id.shareButton).performClick();
        Intent[] chooser = new Intent[1];
        // outside consumes the intents it passes over, so each poll only sees intents started
        // since the last one. A chooser carries the real send intent in EXTRA_INTENT, which is
        // read next.
        device.until("share sheet", 10000, () -> (chooser[0] = DetailScreen.outside(device.top(), Intent.ACTION_CHOOSER)) != null);
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Découvrez Bulles n°1456 sur Zeens", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void coverTapZoomsTheCover() throws Exception {
        PublicationDetailsFragment detail = DetailScreen.open(device, GUID, false);
        PublicationCoverView cover = (PublicationCoverView) DetailScreen.view(detail, R.id.publicationCoverView);
        // The tap is made only once the cover reports an image.
        device.until("cover image", 10000, () -> !cover.isCoverEmpty());
        cover.performClick();
        device.until("zoomed cover", 10000, () -> device.top() instanceof PublicationDetailsZoomCoverActivity);
        // The zoom screen's title is the publication name alone, without the issue number shown on
        // the detail.
        assertEquals("Bulles", ((PublicationDetailsZoomCoverActivity) device.top()).getActionBarTitle());
    }

    @Test
    public void readOpensTheReader() throws Exception {
        PublicationDetailsFragment detail = DetailScreen.open(device, GUID, false);
        View read = DetailScreen.view(detail, R.id.btn_lire);
        // The read button becomes visible only later, so the test waits for it before tapping.
        device.until("LIRE", 10000, () -> read.getVisibility() == View.VISIBLE);
        read.performClick();
        device.until("reader", 10000, () -> device.top() instanceof ReaderActivity);
        // Confirms that opening the reader requested the issue's reader path on the stub server.
        assertTrue(StubbedApplication.server.requests().contains("GET /api/v3/catalog/publications/latest/" + GUID + "/reader"));
    }

    @Test
    public void lineProductsOpenAnotherIssueDetail() throws Exception {
        PublicationDetailsFragment detail = DetailScreen.open(device, GUID, false);
        DetailScreen.view(detail, R.id.publicationGammeButton).performClick();
        device.until("line products", 10000, () -> device.top() instanceof PublicationDetailsLineProductsActivity);
        RecyclerView list = (RecyclerView) device.top().findViewById(R.id.list_by_distance);
        // This waits for laid-out child rows, not an adapter count, because the test taps a child
        // view.
        device.until("line items", 20000, () -> list.getChildCount() > 0);
        View item = list.getChildAt(0);
        // The row's title is captured before the tap. The hosted detail's title must then start
        // with it, for example a row "Cosmos" and a title "Cosmos n°1471".
        String name = ((TextView) item.findViewById(R.id.item_adapter_proximity_title)).getText().toString();
        item.performClick();
        device.until("detail activity", 10000, () -> device.top() instanceof PublicationDetailsActivity);
        // The detail activity hosts the fragment in a frame, so the fragment is looked up by that
        // container id.
        Fragment hosted = ((PublicationDetailsActivity) device.top()).getSupportFragmentManager().findFragmentById(R.id.publications_details_frame_fragment);
        device.until("issue shown", 20000, () -> DetailScreen.text(hosted, R.id.publicationTitleTextView).length() > 0);
        assertTrue(name, DetailScreen.text(hosted, R.id.publicationTitleTextView).startsWith(name));
        // turned, the activity still shows the issue once
        Activity turned = device.topController().recreate().get();
        device.run(1000);
        // Exactly one child in the frame after recreation means the rebuilt activity did not stack
        // a second detail view on the restored one.
        assertEquals(1, ((ViewGroup) turned.findViewById(R.id.publications_details_frame_fragment)).getChildCount());
    }

    @Test
    public void notificationOpensAnIssueNotYetStored() throws Exception {
        // Home is launched first, and the notification intent is then delivered to a new
        // MainActivity.
        device.launchToHome();
        String guid = "iss-70120-1348";
        // The issue is absent from the local store, so its detail must come from the server.
        assertNull(PublicationsService.publicationByGuid(guid));
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MainActivity.class)
                .putExtra(app.getString(R.string.activity_publication_detail_base_started_from_notification), true)
                .putExtra(app.getString(R.string.activity_publication_detail_base_guid_issue_id), guid);
        Activity main = device.start(intent, -1);
        device.until("detail", 20000, () -> DetailScreen.tab(main) instanceof PublicationDetailsFragment
                && DetailScreen.text(DetailScreen.tab(main), R.id.publicationTitleTextView).length() > 0);
        // The title comes from the server's data for this guid, since nothing was stored locally.
        assertEquals("L'écho du soir n°1348", DetailScreen.text(DetailScreen.tab(main), R.id.publicationTitleTextView));
    }

    @Test
    public void anIssueOffSaleSaysSinceHowManyDays() throws Exception {
        device.launchToHome();
        Context app = RuntimeEnvironment.getApplication();
        Activity main = device.start(new Intent(app, MainActivity.class)
                .putExtra(app.getString(R.string.activity_publication_detail_base_started_from_notification), true)
                .putExtra(app.getString(R.string.activity_publication_detail_base_guid_issue_id), "iss-70150-1405"), -1);
        device.until("detail", 20000, () -> DetailScreen.tab(main) instanceof PublicationDetailsFragment
                && DetailScreen.text(DetailScreen.tab(main), R.id.publicationTitleTextView).length() > 0);
        // The details are read right after the tap, with no wait.
        DetailScreen.view(DetailScreen.tab(main), R.id.showDetailButton).performClick();
        String texts = device.texts();
        // The expected text has a no-break space between the number and "jours", matching the
        // screen text character for character.
        assertTrue(texts, texts.contains("plus distribué en magasin depuis 2\u00a0jours."));
    }

    @Test
    public void nearbySellersOpenTheStoresList() throws Exception {
        PublicationDetailsFragment detail = DetailScreen.open(device, GUID, false);
        // The proximity button's text changes once the nearest seller has loaded, which is what
        // the test waits for.
        device.until("nearest seller", 20000, () -> DetailScreen.text(detail, R.id.proximityButtonTextView).startsWith("MARCHAND"));
        // The logged entry ends in "?", so it must equal exactly this string.
        assertTrue(StubbedApplication.server.requests().contains("POST /api/v1/store/favorites/search?"));
        DetailScreen.view(detail, R.id.proximityButtonTextView).performClick();
        // The stores list opens as a tab fragment in whichever activity is now on top.
        device.until("stores list", 10000, () -> DetailScreen.tab(device.top()) instanceof StoresNewFragment);
    }
}
