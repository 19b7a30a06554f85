/*
 * Drives the app on a Robolectric device through its background notification services and its push
 * path, then checks the posted notifications, the launcher badge broadcast and the requests the
 * test server recorded. Each test adds seed data on the server (newIssue appends an issue to a
 * title), launches to the home screen, then backgrounds the app so that it starts its services.
 * runInBackground and start take the intents the app started from the shadow application and build
 * service controllers from those intents. Waiting goes through Device.until with timeouts, so each
 * assert runs only once the awaited state has appeared.
 */
package com.pelrilin.zeens.notif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pelrilin.zeens.Device;
import com.pelrilin.zeens.StubbedApplication;
import com.pelrilin.zeens.app.activities.MainActivity;
import com.pelrilin.zeens.app.activities.SplashActivity;
import com.pelrilin.zeens.app.fragments.HomeNewFragment;
import com.pelrilin.zeens.helpers.UserIdentifierHelper;
import com.pelrilin.zeens.pushnotifications.PushNotificationsIntentService;
import com.pelrilin.zeens.services.CatalogFavoritesService;
import com.pelrilin.zeens.services.PublicationsService;
import com.pelrilin.zeens.services.service.ServiceAlertNotification;
import com.pelrilin.zeens.services.service.ServiceFavoriteNotification;
import com.pelrilin.zeens.utils.CommonCode;
import com.pelrilin.zeens.widget.ui.CustomTabHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Notifications when the app goes to the background, and push on the GCM stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubbedApplication.class)
public class NotificationsTest {

    /**
     * Ids of two seeded titles; newIssue looks them up in the server seed and throws if a title is
     * not there.
     */
    private static final long COSMOS = 70250;
    private static final long BULLES = 70280;

    private final Device device = new Device();
    /**
     * Intents already taken from the shadow application's started-service queue.
     * getNextStartedService removes each intent it returns, so they are kept here for later
     * lookups of other classes.
     */
    private final List<Intent> started = new ArrayList<>();
    private Application app;
    /**
     * Shadow of the system NotificationManager, used to read posted notifications by id and to
     * count them.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // A device has a home screen: the launcher badge goes to it.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.android.launcher3";
        launcher.activityInfo.name = "com.android.launcher3.Launcher";
        // Registers the launcher as the activity that resolves MAIN with the HOME category, so a
        // query for the home app finds com.android.launcher3.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        // Sets the static mShortcutBadger field to null by reflection, so no value from an earlier
        // test carries over.
        setStatic(Class.forName("me.leolin.shortcutbadger.ShortcutBadger"), "mShortcutBadger", null);
    }

    @Test
    public void favouriteTitleNewIssueIsNotifiedAndItsTapOpensTheApp() throws Exception {
        device.launchToHome();
        // Cosmos becomes a favourite title before its new issue appears, so the favourites service
        // has a title to match.
        CatalogFavoritesService.recordFavoriteTitleForTitleId(COSMOS, 0);
        String guid = newIssue(COSMOS);
        // The app goes to the background and the favourites service runs its first command.
        runInBackground(ServiceFavoriteNotification.class);

        Notification n = notification(CommonCode.NOTIFICATION_FAVORITE_ID);
        assertEquals("Sortie du nouveau num\u00e9ro de Cosmos, ", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // One new issue of one favourite title gives a badge count of 1.
        assertEquals(1, badge());
        // The service fetched the latest publications from the server and stored the new issue
        // locally under its guid.
        assertTrue(StubbedApplication.server.requests().contains("POST /api/v3/catalog/publications/lastest"));
        assertNotNull(PublicationsService.publicationByGuid(guid));

        // The tap brings back MainActivity (singleTop, on top of its task) with the notification's intent.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Replays the tap: restarts the top controller, delivers the intent through onNewIntent
        // and resumes, then runs 300 ms so the activity can settle on its tab.
        device.topController().restart().newIntent(tap).resume();
        device.run(300);
        assertTrue(device.top() instanceof MainActivity && !device.top().isFinishing());
        assertTrue(((CustomTabHost) device.top().findViewById(android.R.id.tabhost)).getCurrentFragment() instanceof HomeNewFragment);
    }

    @Test
    public void alertKeywordNewPublicationIsNotified() throws Exception {
        device.launchToHome();
        // Typed with a capital, as the user saved it.
        CatalogFavoritesService.addFavoriteSearchItem("Cosmos");
        // The saved keyword keeps its capital, and the expected text below keeps it as well.
        newIssue(COSMOS);
        runInBackground(ServiceAlertNotification.class);

        Notification n = notification(CommonCode.NOTIFICATION_ALERT_ID);
        assertEquals("Mes alertes\u00a0: Cosmos ", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The badge is compared with the app's own alert count, not with a fixed number.
        assertEquals(CommonCode.getNombreNotificationsAlert(), badge());
        // The tap intent must carry NotificationAlertReceive set to 2; the default of 0 would mean
        // the extra is missing.
        assertEquals(2, shadowOf(n.contentIntent).getSavedIntent().getIntExtra("NotificationAlertReceive", 0));
    }

    @Test
    public void runWithNothingNewPostsNothing() throws Exception {
        device.launchToHome();
        CatalogFavoritesService.recordFavoriteTitleForTitleId(COSMOS, 0);
        CatalogFavoritesService.addFavoriteSearchItem("Bulles");
        newIssue(COSMOS);
        newIssue(BULLES);
        ServiceController<ServiceFavoriteNotification> favourites = runInBackground(ServiceFavoriteNotification.class);
        // start rather than runInBackground: the app is already in the background and both intents
        // were captured by the first call.
        ServiceController<ServiceAlertNotification> alerts = start(ServiceAlertNotification.class);
        // Waiting for both notifications makes sure the first runs have finished before cancelAll
        // empties the shade.
        notification(CommonCode.NOTIFICATION_FAVORITE_ID);
        notification(CommonCode.NOTIFICATION_ALERT_ID);
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        // The app goes to the background again: the running services are started again.
        favourites.startCommand(0, 2);
        // Each controller gets a second command with start id 2.
        alerts.startCommand(0, 2);
        // Waits until each endpoint has been called twice, once by the first run and once by the
        // second.
        device.until("second runs", 20000, () -> count("POST /api/v3/catalog/publications/lastest") == 2
                && count("POST /api/v4/catalog/publications/search") == 2);
        // Gives the second runs 1.5 s more to post anything; the issues were already notified, so
        // nothing may be posted.
        device.run(1500);
        assertEquals(0, notifications.size());
    }

    @Test
    public void playServicesPresentRegistersTheDevice() throws Exception {
        // Play services must be installed before the launch so the app finds them when it starts.
        installPlayServices();
        device.launchToHome();
        // Polls the MainActivity preferences until registration_id has been written.
        device.until("registration saved", 20000,
                () -> app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).contains("registration_id"));
        String id = app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).getString("registration_id", null);
        // The server keeps devices under the user identifier, and that device's pushToken must
        // equal the saved registration id.
        JSONObject saved = StubbedApplication.server.state().data().getJSONObject("devices")
                .getJSONObject(UserIdentifierHelper.getSharedHelper().getUserIdentifier());
        assertEquals(id, saved.getString("pushToken"));
        // The appVersion stored next to the registration id must be 30.
        assertEquals(30, app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).getInt("appVersion", 0));
    }

    @Test
    public void pushIsShownAndItsTapOpensTheApp() throws Exception {
        // Only the GCM service holds this permission; the receiver accepts pushes from it only.
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
        Bundle push = new Bundle();
        push.putString("message", "Votre kiosque a du nouveau");
        // The badge travels as the string "3" in the push bundle.
        push.putString("badge", "3");
        GoogleCloudMessaging.deliver(app, push);
        // Delivering only starts the push service; the test waits for its intent, then builds and
        // runs the service itself.
        device.until("push service started", 5000, () -> startedService(PushNotificationsIntentService.class) != null);
        // The service is built from the intent the app started, so the push extras reach it, and
        // it runs one command.
        Robolectric.buildService(PushNotificationsIntentService.class, startedService(PushNotificationsIntentService.class))
                .create().startCommand(0, 1);

        Notification n = notification(PushNotificationsIntentService.NOTIFICATION_ID);
        assertEquals("Votre kiosque a du nouveau", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The string badge "3" ends up as the notification's number 3.
        assertEquals(3, n.number);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(1, tap.getIntExtra("NotificationReceive", 0));
        device.start(tap, -1);
        // Opening the tapped intent leads to SplashActivity within 10 s.
        device.until("splash", 10000, () -> device.top() instanceof SplashActivity);
    }

    // ---------------------------------------------------------------------------------------------

    /** The user leaves with the Home button; 2 s later the app starts its services, run as Android runs them. */
    private <T extends Service> ServiceController<T> runInBackground(Class<T> type) throws Exception {
        // Pausing and stopping the top activity sends the app to the background. The wait covers
        // both services whatever type was asked for, because tests later start the other one too.
        device.topController().pause().stop();
        device.until("services started", 10000, () -> startedService(ServiceFavoriteNotification.class) != null
                && startedService(ServiceAlertNotification.class) != null);
        return start(type);
    }

    /** Creates and starts the service from the intent the app started; its first run is not put off by 30-45 s. */
    private <T extends Service> ServiceController<T> start(Class<T> type) throws Exception {
        // The controller is built from the intent the app started, so the service sees the same
        // extras.
        ServiceController<T> controller = Robolectric.buildService(type, startedService(type)).create();
        // firstStart is set to 0 by reflection on the service class after create and before the
        // first command.
        setStatic(type, "firstStart", 0L);
        return controller.startCommand(0, 1);
    }

    private Intent startedService(Class<?> type) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) started.add(next);
        for (Intent i : started) {
            if (i.getComponent().getClassName().equals(type.getName())) return i;
        }
        return null;
    }

    private Notification notification(int id) {
        // Polls up to 20 s for a notification with this id, then reads it.
        device.until("notification " + id, 20000, () -> notifications.getNotification(id) != null);
        return notifications.getNotification(id);
    }

    /** The count last sent to the launcher. */
    private int badge() {
        // Copies and reverses the broadcasts so the newest comes first; returns -1 if no badge
        // update was sent.
        List<Intent> broadcasts = new ArrayList<>(shadowOf(app).getBroadcastIntents());
        Collections.reverse(broadcasts);
        for (Intent i : broadcasts) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) return i.getIntExtra("badge_count", -1);
        }
        return -1;
    }

    private int count(String request) {
        // Counts exact matches of "METHOD path" strings among the requests the server recorded.
        return Collections.frequency(StubbedApplication.server.requests(), request);
    }

    /** A new issue of the title comes out on the server; returns its guid. */
    private static String newIssue(long titleId) throws Exception {
        // Works on the server's seed titles and changes them in place.
        for (JSONObject title : list(StubbedApplication.server.state().seed().getJSONArray("titles"))) {
            if (title.getLong("id") != titleId) continue;
            // Copies the first issue through its JSON text, so editing the copy leaves the first
            // issue unchanged.
            JSONObject issue = new JSONObject(title.getJSONArray("issues").getJSONObject(0).toString());
            // If the first issue of Cosmos (70250) has number 12, the new one gets number 13, guid
            // iss-70250-13 and id 990000 + 250 = 990250.
            int number = issue.getInt("number") + 1;
            issue.put("guid", "iss-" + titleId + "-" + number).put("id", 990000 + titleId % 1000)
                    .put("number", String.valueOf(number)).put("release", 0).put("return", 30);
            // Appends the copy to the title's issues array, after the issue it was copied from.
            title.getJSONArray("issues").put(issue);
            return issue.getString("guid");
        }
        // Reached only when no seed title has the id.
        throw new IllegalArgumentException("no title " + titleId);
    }

    private static List<JSONObject> list(org.json.JSONArray array) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    /**
     * Play services and the Play Store as a device has them: signed with Google's certificate (the
     * one the library checks against) and at the version the app's manifest asks for.
     */
    private void installPlayServices() throws Exception {
        // Reads the first entry of a static certificate array inside the Play services library by
        // reflection, then takes its bytes as the signature both packages get.
        Field certificates = Class.forName("com.google.android.gms.common.zzh").getDeclaredField("zzx");
        certificates.setAccessible(true);
        Method bytes = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes");
        bytes.setAccessible(true);
        Signature google = new Signature((byte[]) bytes.invoke(((Object[]) certificates.get(null))[0]));
        // Both packages get that signature, the library's GOOGLE_PLAY_SERVICES_VERSION_CODE as
        // versionCode, and an enabled ApplicationInfo.
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[]{google};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    private static void setStatic(Class<?> type, String field, Object value) throws Exception {
        // The field must exist on that exact class, or getDeclaredField throws
        // NoSuchFieldException; null is passed as the receiver because only static fields are set.
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
