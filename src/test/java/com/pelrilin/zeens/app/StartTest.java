package com.pelrilin.zeens.app;

import com.pelrilin.zeens.Device;
import com.pelrilin.zeens.StubbedApplication;
import com.pelrilin.zeens.app.activities.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = StubbedApplication.class)
public class StartTest {

    @Test
    public void firstRun() {
        Device device = new Device();
        device.launch();
        device.until("welcome", 20000, () -> device.top() instanceof WelcomeActivity);
    }
}
