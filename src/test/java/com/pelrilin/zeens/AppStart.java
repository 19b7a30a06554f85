package com.pelrilin.zeens;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README, "Run"), not a test of the suite: starts stubs/server, points the
 * app's config/host at it (StubbedApplication), starts the app from the launcher intent as a later
 * start does (three favourite families saved by an earlier run), lets the main looper run, prints
 * the texts of the screen it reaches and writes a PNG of it (-Dscreen=path, default
 * target/screen.png; -Dfirst=true: a first run, which stops on the Welcome pages).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubbedApplication.class, qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("stubs/server: " + StubbedApplication.server.url());
        Device device = new Device();
        if (Boolean.getBoolean("first")) {
            device.launch();
        } else {
            device.launchToHome();
        }
        device.run(Long.getLong("runMs", 8000));
        Activity top = device.top();
        System.out.println("screen: " + top.getClass().getSimpleName());
        System.out.println(device.texts());

        View decor = top.getWindow().getDecorView();
        DisplayMetrics metrics = top.getResources().getDisplayMetrics();
        decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("screen", "target/screen.png"));
        file.getAbsoluteFile().getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("picture: " + file.getAbsolutePath());
    }
}
