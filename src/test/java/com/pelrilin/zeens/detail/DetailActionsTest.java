/*
 * Robolectric tests of what a user does on an issue's detail screen; each test opens the screen
 * with DetailScreen.open and an issue GUID. Results are checked in three places: the fragment's
 * views, the requests recorded by the stubbed server, and the server's per-device record returned
 * by device(). like is the shared step for the tests that need the issue's title as a favourite
 * first. dialogText reads the latest dialog, for the bid confirmation.
 */
package com.pelrilin.zeens.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrilin.zeens.Device;
import com.pelrilin.zeens.Gallery;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.StubbedApplication;
import com.pelrilin.zeens.app.activities.BarCodeActivity;
import com.pelrilin.zeens.app.fragments.AllUsersFragment;
import com.pelrilin.zeens.app.fragments.ProfilOtherUserFragment;
import com.pelrilin.zeens.app.fragments.PublicationDetailsFragment;
import com.pelrilin.zeens.app.fragments.StoresOffresFragment;
import com.pelrilin.zeens.helpers.UserIdentifierHelper;
import com.pelrilin.zeens.services.CatalogFavoritesService;
import com.pelrilin.zeens.services.PublicationsService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


/** What a user does on an issue's detail: like, bid, propose a cover; an offer's block; the likers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubbedApplication.class)
public class DetailActionsTest {

    /** Sciences Curieuses, on Home, open to bids. */
    private static final String BID_ISSUE = "iss-70260-1229";

    /**
     * JUnit creates a new test instance for each test method, so each test drives its own Device.
     */
    private final Device device = new Device();

    @Test
    public void likeMakesTheTitleAFavourite() throws Exception {
        // Bulles, not open to bids: liked, it shows no bid button
        PublicationDetailsFragment detail = DetailScreen.open(device, "iss-70280-1456", false);
        // Liking title 70280 must add key "70280" to the device's titles on the server.
        like(detail, 70280L);
        assertTrue(device().getJSONObject("titles").has("70280"));
        device.until("bid info", 10000, () -> StubbedApplication.server.requests().contains("POST /api/v3/issues/bids"));
        // After the bids request, a short extra run lets the response reach the screen before the
        // button's visibility is read.
        device.run(500);
        assertEquals(View.INVISIBLE, DetailScreen.view(detail, R.id.publicationBidTextView).getVisibility());
    }

    @Test
    public void bidOnAFavouriteIssue() throws Exception {
        PublicationDetailsFragment detail = DetailScreen.open(device, BID_ISSUE, false);
        like(detail, 70260L);
        TextView bid = (TextView) DetailScreen.view(detail, R.id.publicationBidTextView);
        // The bid button appears only once the liked issue's bid information has loaded.
        device.until("bid button", 10000, () -> bid.getVisibility() == View.VISIBLE);
        assertEquals("JE PRENDS À 50 %", bid.getText().toString());
        bid.performClick();
        device.until("bid sent", 10000, () -> StubbedApplication.server.requests().contains("POST /api/v3/issues/" + BID_ISSUE + "/bid"));
        device.until("dialog", 10000, () -> dialogText().contains("à faire cette proposition."));
        // The dialog repeats the count shown in the bid number view, so both must agree.
        assertTrue(dialogText().contains("Vous êtes maintenant " + DetailScreen.text(detail, R.id.publicationBidNumberTextView) + " à"));
        // After sending, the same button offers to withdraw the bid.
        assertEquals("JE NE PRENDS PLUS À 50 %", bid.getText().toString());
        assertTrue(device().getJSONArray("bids").toString().contains(BID_ISSUE));
    }

    @Test
    public void coverProposalIsUploadedAndRegistered() throws Exception {
        String guid = "iss-70280-1456";
        PublicationDetailsFragment detail = DetailScreen.open(device, guid, false);
        Gallery.install(RuntimeEnvironment.getApplication());
        DetailScreen.view(detail, R.id.editCoverButton).performClick();
        assertEquals(View.VISIBLE, DetailScreen.view(detail, R.id.view_publication_upload_cover_parent).getVisibility());
        DetailScreen.view(detail, R.id.view_publication_cover_button_join).performClick();
        Intent[] pick = new Intent[1];
        // The one-element array lets the lambda store the pick intent it found, since a lambda
        // cannot assign a local variable.
        device.until("gallery", 10000, () -> (pick[0] = DetailScreen.outside(device.top(), Intent.ACTION_PICK)) != null);
        // Sends the activity a successful pick result with an image URI, as if the user had chosen
        // a photo; the preview must then hold a drawable.
        shadowOf(device.top()).receiveResult(pick[0], Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertNotNull(((ImageView) DetailScreen.view(detail, R.id.view_publication_cover_preview_image)).getDrawable());
        DetailScreen.view(detail, R.id.view_publication_cover_button_send).performClick();
        // The wait ends when the publication's cover has a local URL. The server's first cover
        // proposal must then name this issue and the same URL.
        device.until("cover registered", 20000, () -> PublicationsService.publicationByGuid(guid).getCover().hasLocalUrlCover());
        assertTrue(StubbedApplication.server.requests().contains("POST /api/v1/images"));
        JSONObject proposal = StubbedApplication.server.state().data().getJSONArray("coverProposals").getJSONObject(0);
        assertEquals(guid, proposal.getString("issueId"));
        assertEquals(proposal.getString("url"), PublicationsService.publicationByGuid(guid).getCover().getCoverLocalUrl());
    }

    @Test
    public void offerBlockShowsBarcodeValidityAndStores() throws Exception {
        PublicationDetailsFragment detail = DetailScreen.open(device, "iss-70130-1481", true);
        assertEquals(View.VISIBLE, DetailScreen.view(detail, R.id.publication_segment_detail_offre).getVisibility());
        assertEquals("Offre valable une fois par personne.", DetailScreen.text(detail, R.id.validite_offre_exclussive));
        // The nearest-store text is filled only after the diffusers request for offer 301 returns,
        // so this needs a long wait.
        device.until("nearest store", 20000, () -> DetailScreen.text(detail, R.id.marchant_plus_proch).startsWith("Scanner ce code à la caisse de "));
        assertTrue(StubbedApplication.server.requests().toString().contains("GET /api/v4/offers/301/diffusers"));

        DetailScreen.view(detail, R.id.offre_code_bar_image).performClick();
        device.until("barcode screen", 10000, () -> device.top() instanceof BarCodeActivity);
        assertNotNull(((ImageView) device.top().findViewById(R.id.offre_code_bar_image_viewer)).getDrawable());
        device.top().findViewById(R.id.offre_code_bar_fermer).performClick();
        // Closing the barcode screen must remove it from the top, back to the detail.
        device.until("back to the detail", 10000, () -> !(device.top() instanceof BarCodeActivity));

        DetailScreen.view(detail, R.id.marchant_autre).performClick();
        device.until("other merchants", 10000, () -> DetailScreen.tab(device.top()) instanceof StoresOffresFragment);
    }

    @Test
    public void likersShowWithAllUsersAndProfiles() throws Exception {
        // Saveurs: one liker, public, none private
        PublicationDetailsFragment detail = DetailScreen.open(device, "iss-70220-1470", true);
        DetailScreen.view(detail, R.id.fragment_detail_layout_radioGroup_content).performClick();
        RecyclerView likers = (RecyclerView) DetailScreen.view(detail, R.id.likersRecyclerView);
        // The likers list must be shown and hold exactly one row.
        device.until("likers", 20000, () -> likers.isShown() && likers.getChildCount() == 1);
        assertTrue(device.texts().contains("FAVORI DE"));
        assertTrue(DetailScreen.view(detail, R.id.likesCountTextView).isShown());
        assertEquals("1", DetailScreen.text(detail, R.id.likesCountTextView));
        DetailScreen.view(detail, R.id.showAllUsersButton).performClick();
        device.until("all likers", 10000, () -> DetailScreen.tab(device.top()) instanceof AllUsersFragment);
        device.top().onBackPressed();
        // Back must bring the same fragment instance to the top with its view rebuilt. The list is
        // looked up again because likers belongs to the old view.
        device.until("detail again", 10000, () -> DetailScreen.tab(device.top()) == detail && detail.getView() != null);
        RecyclerView again = (RecyclerView) DetailScreen.view(detail, R.id.likersRecyclerView);
        device.until("likers again", 20000, () -> again.getChildCount() == 1);
        // Tapping the liker's picture opens that user's profile.
        again.getChildAt(0).findViewById(R.id.adapter_recycler_profil_image).performClick();
        device.until("profile", 10000, () -> DetailScreen.tab(device.top()) instanceof ProfilOtherUserFragment);
    }

    /**
     * Waits until the heart is shown, taps it, then waits for both the server request and the
     * local favourite for the title.
     */
    private void like(PublicationDetailsFragment detail, long titleId) {
        View heart = DetailScreen.view(detail, R.id.favoriteButtonImage);
        device.until("like button", 10000, heart::isShown);
        heart.performClick();
        device.until("liked", 10000, () -> StubbedApplication.server.requests().contains("POST /api/v1/me/issues"));
        device.until("favourite saved", 10000, () -> CatalogFavoritesService.favoriteExistsForTitleId(titleId));
    }

    /**
     * Returns this install's record in the server data; getJSONObject throws if the devices map
     * has no such record.
     */
    private static JSONObject device() throws Exception {
        return StubbedApplication.server.state().data().getJSONObject("devices")
                .getJSONObject(UserIdentifierHelper.getSharedHelper().getUserIdentifier());
    }

    /**
     * Only the latest dialog is read, and only while it is showing. All its text views are
     * collected, so text in a custom layout counts too.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder sb = new StringBuilder();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /**
     * Walks the view tree depth first, adding each TextView's text on its own line, including
     * subclasses such as buttons.
     */
    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }
}
