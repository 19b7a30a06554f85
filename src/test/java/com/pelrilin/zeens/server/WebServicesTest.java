/*
 * Calls the app's web service classes against the test server and checks the parsed results and
 * the state the server kept per device. Each callback block writes its result into the shared
 * answer array; await and awaitAll poll until it is set, take it, reset it to null and turn a
 * stored Exception into an AssertionError. Because there is only one slot, each test makes one
 * call at a time and awaits it before the next. Small helpers build the callback blocks and the
 * Location values the tests share.
 */
package com.pelrilin.zeens.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.pelrilin.zeens.Device;
import com.pelrilin.zeens.StubbedApplication;
import com.pelrilin.zeens.data.bean.CatalogItem;
import com.pelrilin.zeens.data.bean.FavoriteFamily;
import com.pelrilin.zeens.data.bean.User;
import com.pelrilin.zeens.helpers.UserIdentifierHelper;
import com.pelrilin.zeens.listeners.blocks.webservices.CommonPostWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetCatalogNavigationWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetCatalogPreferencesWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetDiscoveryPublicationsWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetOffersWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetPublicationsForCriteriaWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetServiceMessagesWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetStoresWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetUserArrayWSBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetUserWSBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.PublicationCoverWebServiceBlock;
import com.pelrilin.zeens.server.webservices.CatalogFavoritesWebServices;
import com.pelrilin.zeens.server.webservices.CatalogNavigationWebServices;
import com.pelrilin.zeens.server.webservices.OffersWebServices;
import com.pelrilin.zeens.server.webservices.ProfilWebServices;
import com.pelrilin.zeens.server.webservices.PublicationsWebServices;
import com.pelrilin.zeens.server.webservices.SearchWebServices;
import com.pelrilin.zeens.server.webservices.StoreWebServices;
import com.pelrilin.zeens.server.webservices.TransverseWebServices;
import com.pelrilin.zeens.services.UserPreferencesService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The app's web service classes against stubs/server, one test per API area the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubbedApplication.class)
public class WebServicesTest {

    private final Device device = new Device();
    /**
     * The single result slot: the callback's values, or an Exception as the only element; null
     * while waiting.
     */
    private Object[] answer;

    @Test
    public void catalogNavigationAndPutForwardFeeds() throws Exception {
        // Both onSuccess overloads fill answer, but the test reads the first element as a list of
        // CatalogItem.
        CatalogNavigationWebServices.getCatalogNavigation(new GetCatalogNavigationWebServiceBlock(true) {
            @Override public void onFail(Exception exception) { answer = new Object[]{exception}; }
            @Override public void onSuccess(List<CatalogItem> items) { answer = new Object[]{items}; }
            @Override public void onSuccess(JSONArray items) { answer = new Object[]{items}; }
        });
        List<String> families = new ArrayList<>();
        for (CatalogItem item : this.<List<CatalogItem>>await("navigation")) families.add(item.getFamilyId());
        // The navigation must include at least these four family ids; other families may appear
        // too.
        assertTrue(families.toString(), families.containsAll(java.util.Arrays.asList("F-ACTU", "F-SPORT", "F-MAISON", "F-CUIS")));

        FavoriteFamily sport = new FavoriteFamily();
        sport.setFamilyId("F-SPORT");
        sport.setCreationDate(new Date());
        // F-SPORT becomes the only favourite family before the put-forward publications are
        // requested.
        UserPreferencesService.setFavoriteFamilies(Collections.singletonList(sport));
        PublicationsWebServices.getDiscoveryPublications(new GetDiscoveryPublicationsWebServiceBlock() {
            @Override public void onFail(Exception exception) { answer = new Object[]{exception}; }
            @Override public void onSuccess(JSONArray items) { answer = new Object[]{items}; }
        });
        JSONArray items = await("put forward");
        // the favourite family's issues come first, as suggestions; the others as discovery
        JSONObject first = items.getJSONObject(0), last = items.getJSONObject(items.length() - 1);
        // The first item is a suggestion (putForwardType 1) from a title between 70150 and 70180,
        // and the last is discovery (0).
        assertEquals(1, first.getInt("putForwardType"));
        assertTrue(first.getLong("titleId") >= 70150 && first.getLong("titleId") <= 70180);
        assertEquals(0, last.getInt("putForwardType"));
    }

    @Test
    public void favouriteSearchesAndStoresAreKeptPerDevice() throws Exception {
        // done() blocks store true on success, so await only confirms that the call succeeded.
        CatalogFavoritesWebServices.addFavoriteSearch("football", done());
        await("search added");
        StoreWebServices.addFavoriteStore("S002", done());
        await("store added");
        TransverseWebServices.getCatalogPreferences(new GetCatalogPreferencesWebServiceBlock() {
            @Override public void onFail(Exception exception) { answer = new Object[]{exception}; }
            // Only the searches array is kept; titles and families are dropped.
            @Override public void onSuccess(JSONArray titles, JSONArray searches, JSONArray families) { answer = new Object[]{searches}; }
        });
        assertTrue(this.<JSONArray>await("preferences").toString().contains("football"));
        StoreWebServices.getFavoriteStoresFromCoordinates(location(48.8566, 2.3522), 0, "", stores());
        JSONArray stores = await("favourite stores");
        // After adding S002, the favourite stores near Paris are just that one store.
        assertEquals(1, stores.length());
        assertEquals("S002", stores.getJSONObject(0).getString("id"));

        CatalogFavoritesWebServices.removeFavoriteSearch("football", done());
        await("search removed");
        // The server keeps each device's data under the user identifier: the search is gone from
        // the searches object, while the stores array still holds S002.
        JSONObject kept = StubbedApplication.server.state().data().getJSONObject("devices")
                .getJSONObject(UserIdentifierHelper.getSharedHelper().getUserIdentifier());
        assertFalse(kept.getJSONObject("searches").has("football"));
        assertEquals("[\"S002\"]", kept.getJSONArray("stores").toString());
    }

    @Test
    public void searchFindsTitlesByLabelAndThemesByTopic() throws Exception {
        // "décoration" matches no title label but does match the topic of two titles.
        SearchWebServices.getPublicationsForCriteria("décoration", new GetPublicationsForCriteriaWebServiceBlock() {
            @Override public void onFail(Exception exception) { answer = new Object[]{exception}; }
            @Override public void onSuccess(JSONArray byLabel, JSONArray byTopic) { answer = new Object[]{byLabel, byTopic}; }
        });
        // found[0] holds the matches by label, found[1] those by topic.
        Object[] found = awaitAll("search by topic");
        assertEquals(0, ((JSONArray) found[0]).length());
        assertTrue(labels((JSONArray) found[1]).containsAll(java.util.Arrays.asList("Maison Claire", "Déco Mini")));

        SearchWebServices.getPublicationsForCriteria("moteurs", new GetPublicationsForCriteriaWebServiceBlock() {
            @Override public void onFail(Exception exception) { answer = new Object[]{exception}; }
            @Override public void onSuccess(JSONArray byLabel, JSONArray byTopic) { answer = new Object[]{byLabel, byTopic}; }
        });
        // "moteurs" matches exactly two labels, in this order.
        assertEquals("[Moteurs, Moteurs Classic]", labels((JSONArray) awaitAll("search by label")[0]).toString());
    }

    @Test
    public void storesNearAPositionAreSortedByDistance() throws Exception {
        StoreWebServices.searchStoresFromCoordinatesPost(location(48.8566, 2.3522), 70130L, "900020", stores());
        JSONArray stores = await("stores");
        assertTrue(stores.length() > 2);
        // S001 is the nearest store, and the loop checks that distances never decrease; equal
        // distances pass.
        assertEquals("S001", stores.getJSONObject(0).getString("id"));
        for (int i = 1; i < stores.length(); i++) {
            assertTrue(stores.toString(), stores.getJSONObject(i - 1).getDouble("distance") <= stores.getJSONObject(i).getDouble("distance"));
        }
    }

    @Test
    public void offersPushZonesAndTransverseServices() throws Exception {
        OffersWebServices.getOffers(location(48.8566, 2.3522), new GetOffersWebServiceBlock() {
            @Override public void onFail(Exception exception) { answer = new Object[]{exception}; }
            @Override public void onSuccess(JSONArray offers) { answer = new Object[]{offers}; }
        });
        assertTrue(this.<JSONArray>await("offers near Paris").toString().contains("\"offerId\":301"));
        OffersWebServices.getOffers(location(43.2965, 5.3698), new GetOffersWebServiceBlock() {
            @Override public void onFail(Exception exception) { answer = new Object[]{exception}; }
            @Override public void onSuccess(JSONArray offers) { answer = new Object[]{offers}; }
        });
        // none near Marseille: the server says so with status false, which the app takes as a failure
        device.until("offers near Marseille", 20000, () -> answer != null);
        assertTrue(answer[0] instanceof Exception);
        // Reset by hand, because the next await waits for answer to become non-null again.
        answer = null;

        // users() is reused for push zones, since its block takes a JSONArray.
        OffersWebServices.getPushZonesFromServer(0, users());
        assertTrue(this.<JSONArray>await("push zones").toString().contains("Spécial élections"));

        TransverseWebServices.getServiceMessages(new GetServiceMessagesWebServiceBlock() {
            @Override public void onFail(Exception exception) { answer = new Object[]{exception}; }
            @Override public void onSuccess(JSONArray parameters, JSONArray messages, JSONArray campaigns) { answer = new Object[]{parameters, messages, campaigns}; }
        });
        Object[] services = awaitAll("transverse services");
        // The parameters hold Limit_Last_Searches_Catalog, and there is at least one service
        // message.
        assertTrue(services[0].toString().contains("Limit_Last_Searches_Catalog"));
        assertTrue(((JSONArray) services[1]).length() > 0);
    }

    @Test
    public void usersSignUpAndLoginWithTheirCodes() throws Exception {
        ProfilWebServices.subscribeUser("zoe@example.com", "zoe123", user());
        assertEquals("zoe@example.com", this.<JSONObject>await("sign-up").getString("email"));
        // A second sign-up with the same email returns the code 409 through onSuccess as JSON;
        // await would throw if it came as a failure.
        ProfilWebServices.subscribeUser("zoe@example.com", "zoe123", user());
        assertEquals(409, this.<JSONObject>await("second sign-up").getInt("code"));

        assertEquals("zoe@example.com", login("zoe@example.com", "zoe123").getString("email"));
        // A wrong password gives 401 and an unknown email 404; the seeded account in the last line
        // gives 406.
        assertEquals(401, login("zoe@example.com", "wrong").getInt("code"));
        assertEquals(404, login("nobody@example.com", "x").getInt("code"));
        assertEquals(406, login("dan@example.com", "dan123").getInt("code"));
    }

    @Test
    public void contentUploadThenCoverRegistration() throws Exception {
        // Sends a few bytes as base64; the callback returns the URL the server gives the upload.
        PublicationsWebServices.sendItemCover(java.util.Base64.getEncoder().encodeToString(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3}), cover());
        String url = await("upload");
        // Fetches that URL directly; it must answer 200 with type image/jpeg.
        java.net.HttpURLConnection get = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertEquals(200, get.getResponseCode());
        assertEquals("image/jpeg", get.getContentType());

        // Registers the uploaded URL as a cover; the server records it as the first coverProposals
        // entry, with the issue id and the user id.
        PublicationsWebServices.sendPublicationCover("iss-70130-1481", 70130, url, cover());
        assertEquals(url, await("cover"));
        JSONObject proposal = StubbedApplication.server.state().data().getJSONArray("coverProposals").getJSONObject(0);
        assertEquals("iss-70130-1481", proposal.getString("issueId"));
        assertEquals(UserIdentifierHelper.getSharedHelper().getUserIdentifier(), proposal.getString("userId"));
    }

    private JSONObject login(String email, String password) {
        // getUser with an email, a Basic profile and a password acts as a login; the server's
        // answer or error code comes back as JSON.
        User user = new User(email, User.ProfileType.Basic);
        user.setPassword(password);
        ProfilWebServices.getUser(user, user());
        return await("login " + email);
    }

    @SuppressWarnings("unchecked")
    private <T> T await(String what) {
        // The cast is unchecked, so a wrong type shows up as a ClassCastException at the caller.
        return (T) awaitAll(what)[0];
    }

    private Object[] awaitAll(String what) {
        // Waits up to 20 s; the lambda reads the field on each check, so an answer from another
        // thread is seen.
        device.until(what, 20000, () -> answer != null);
        Object[] result = answer;
        // Clearing answer before returning makes the next await wait for a new result, not this
        // one.
        answer = null;
        // A stored Exception becomes an AssertionError with the call's name as message and the
        // exception as cause.
        if (result[0] instanceof Exception) throw new AssertionError(what, (Exception) result[0]);
        return result;
    }

    private CommonPostWebServiceBlock done() {
        return new CommonPostWebServiceBlock() {
            @Override public void onFail(Exception exception) { answer = new Object[]{exception}; }
            @Override public void onSuccess() { answer = new Object[]{true}; }
        };
    }

    private GetStoresWebServiceBlock stores() {
        return new GetStoresWebServiceBlock() {
            @Override public void onFail(Exception exception) { answer = new Object[]{exception}; }
            @Override public void onSuccess(JSONArray stores) { answer = new Object[]{stores}; }
        };
    }

    private GetUserArrayWSBlock users() {
        return new GetUserArrayWSBlock() {
            @Override public void onFail(Exception exception) { answer = new Object[]{exception}; }
            @Override public void onSuccess(JSONArray array) { answer = new Object[]{array}; }
        };
    }

    private GetUserWSBlock user() {
        return new GetUserWSBlock() {
            @Override public void onFail(Exception exception) { answer = new Object[]{exception}; }
            @Override public void onSuccess(JSONObject user) { answer = new Object[]{user}; }
        };
    }

    private PublicationCoverWebServiceBlock cover() {
        return new PublicationCoverWebServiceBlock() {
            @Override public void onFail(Exception exception) { answer = new Object[]{exception}; }
            @Override public void onSuccess(String url) { answer = new Object[]{url}; }
        };
    }

    private static Location location(double latitude, double longitude) {
        // The provider name is "test", and only latitude and longitude are set.
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private static List<String> labels(JSONArray publications) throws Exception {
        List<String> labels = new ArrayList<>();
        // The label of each publication, in array order.
        for (int i = 0; i < publications.length(); i++) labels.add(publications.getJSONObject(i).getString("label"));
        return labels;
    }
}
