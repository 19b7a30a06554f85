package com.pelrilin.zeens;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrilin.zeens.app.activities.MainActivity;
import com.pelrilin.zeens.app.application.TransverseApplication;
import com.pelrilin.zeens.app.fragments.HomeNewFragment;
import com.pelrilin.zeens.data.bean.FavoriteFamily;
import com.pelrilin.zeens.helpers.UserIdentifierHelper;
import com.pelrilin.zeens.services.UserPreferencesService;
import com.pelrilin.zeens.widget.ui.CustomTabHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the app's activities the way Android does in Robolectric: the launcher intent first, then
 * each activity that the top one starts, and each result handed back to the one below when the
 * top one finishes. The main looper runs in real time so that the app's server calls come back.
 */
public class Device {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();

    /** Starts the launcher activity, as the home screen does. */
    public Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent, -1);
    }

    /**
     * A later start: an earlier run saved three favourite families (on the server and in the
     * database), so the launcher goes through the splash straight to the Home tab.
     */
    public MainActivity launchToHome() throws Exception {
        untilTasksDone(); // the start-up sync of the favourites comes back first, not over these
        List<FavoriteFamily> families = new ArrayList<>();
        for (String id : new String[]{"F-ACTU", "F-SPORT", "F-MAISON"}) {
            FavoriteFamily family = new FavoriteFamily();
            family.setFamilyId(id);
            family.setCreationDate(new java.util.Date());
            families.add(family);
        }
        UserPreferencesService.setFavoriteFamilies(families);
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(
                StubbedApplication.server.url() + "/api/v1/catalog/publications/favorites/family").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        post.getOutputStream().write(("{\"uniqueIdentifier\":\"" + UserIdentifierHelper.getSharedHelper().getUserIdentifier()
                + "\",\"families\":[\"F-ACTU\",\"F-SPORT\",\"F-MAISON\"]}").getBytes("UTF-8"));
        post.getResponseCode();
        launch();
        untilHome();
        return (MainActivity) top();
    }

    /** Runs until the splash has closed and MainActivity shows the Home tab. */
    public void untilHome() {
        until("home tab", 30000, () -> top() instanceof MainActivity
                && TransverseApplication.getInstance().getApplicationState() == TransverseApplication.ApplicationState.ApplicationStateReady
                && ((CustomTabHost) top().findViewById(android.R.id.tabhost)).getCurrentFragment() instanceof HomeNewFragment);
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            stack.add(controller);
            requestCodes.add(requestCode);
            controller.setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The top activity's controller, for the lifecycle steps the system causes (Home button, new intent). */
    public ActivityController<? extends Activity> topController() {
        return stack.get(stack.size() - 1);
    }

    /** Runs until the server calls started so far (AsyncTasks, run one after another) have come back. */
    public void untilTasksDone() {
        final boolean[] done = {false};
        new android.os.AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }

            @Override
            protected void onPostExecute(Void none) {
                done[0] = true;
            }
        }.execute();
        until("earlier server calls", 30000, () -> done[0]);
    }

    /** Runs the main looper for about ms milliseconds of real time. */
    public void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs until the condition holds; fails after timeoutMs. */
    public void until(String what, long timeoutMs, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + "; screen: " + texts());
                step();
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void step() {
        // The looper's clock follows real time, so that delayed posts and animations run.
        shadowOf(Looper.getMainLooper()).idleFor(10, java.util.concurrent.TimeUnit.MILLISECONDS);
        Activity top = top();
        if (top != null) {
            ShadowActivity shadow = shadowOf(top);
            ShadowActivity.IntentForResult next = shadow.peekNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null
                    && next.intent.getComponent().getPackageName().equals(top.getPackageName())) {
                shadow.getNextStartedActivityForResult();
                start(next.intent, next.requestCode);
                return;
            }
            if (top.isFinishing() && stack.size() > 0) {
                ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
                int resultCode = shadow.getResultCode();
                Intent data = shadow.getResultIntent();
                int requestCode = requestCodes.remove(requestCodes.size() - 1);
                done.pause().stop().destroy();
                if (!stack.isEmpty()) {
                    ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                    if (requestCode >= 0) shadowOf(below.get()).callOnActivityResult(requestCode, resultCode, data);
                    below.restart().resume();
                }
                return;
            }
        }
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The texts that the top activity shows, in layout order. */
    public String texts() {
        Activity top = top();
        if (top == null) return "";
        StringBuilder sb = new StringBuilder();
        collect(top.getWindow().getDecorView(), sb);
        return sb.toString().trim();
    }

    /** The texts of the views with this id under view, in layout order. */
    public static List<String> titles(View view, int id) {
        List<String> found = new ArrayList<>();
        if (view.getId() == id) found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(titles(((ViewGroup) view).getChildAt(i), id));
        }
        return found;
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), sb);
        }
    }
}
