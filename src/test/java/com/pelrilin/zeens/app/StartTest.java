package com.pelrilin.zeens.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.pelrilin.zeens.Device;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.StubbedApplication;
import com.pelrilin.zeens.app.activities.UserPreferencesActivity;
import com.pelrilin.zeens.app.activities.WelcomeActivity;
import com.pelrilin.zeens.helpers.UserIdentifierHelper;
import com.pelrilin.zeens.services.UserPreferencesService;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = StubbedApplication.class)
public class StartTest {

    @Test
    public void firstRunChoosesFamiliesAndReachesHome() throws Exception {
        Device device = new Device();
        device.launch();
        device.until("welcome", 20000, () -> device.top() instanceof WelcomeActivity);
        device.top().findViewById(R.id.launch_setting_button).performClick();
        device.until("family picker", 10000, () -> device.top() instanceof UserPreferencesActivity);
        ListView list = (ListView) device.top().findViewById(R.id.to_see_list_view);
        device.until("families", 10000, () -> list.getAdapter().getCount() > 0);
        int chosen = 0;
        for (int i = 0; i < list.getAdapter().getCount() && chosen < 3; i++) {
            if (list.getAdapter().getItemViewType(i) != 0) continue;
            View row = list.getAdapter().getView(i, null, list);
            ((CompoundButton) row.findViewById(R.id.row_to_see_switch)).performClick();
            chosen++;
        }
        device.top().findViewById(R.id.validate_to_see_button).performClick();
        device.untilHome();
        JSONObject families = StubbedApplication.server.state().data().getJSONObject("devices")
                .getJSONObject(UserIdentifierHelper.getSharedHelper().getUserIdentifier()).getJSONObject("families");
        assertTrue(families.has("F-ACTU") && families.has("F-SPORT") && families.has("F-MAISON"));
        assertEquals(families.length(), UserPreferencesService.getAllFavoriteFamilies().size());
    }

    @Test
    public void laterStartSkipsWelcome() throws Exception {
        Device device = new Device();
        device.launchToHome();
        assertTrue(StubbedApplication.server.requests().contains("POST /api/v3/catalog/publications/putforward"));
    }
}
