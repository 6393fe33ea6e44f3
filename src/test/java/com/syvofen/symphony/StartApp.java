/*
 * main sets the base URL property before JUnit runs the test, prints any failure traces, stops the
 * server and exits with 0 only on success. The test walks the app's screens, building each
 * activity from the intent that the previous one started.
 */
package com.syvofen.symphony;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import apiserver.ApiServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): runs the app in its host as the system does. It starts the API server from stubs/, launches
 * the launcher activity, lets the app route itself and saves a PNG of each screen it shows under target/screens/.
 * Not part of the test run (its name is not a test's).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        ApiServer server = ApiServer.start(0);
        System.setProperty("symphony.base_url", server.baseUrl());
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        Host.signPackage();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.syvofen.symphony", SplashActivity.class.getName());
        // Ends when an activity starts nothing within its steps. screen numbers the PNG files 1,
        // 2, and so on, in the order the screens appear.
        for (int screen = 1; intent != null; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            Intent next = null;
            // At most 30 steps, each advancing the clock by 100 ms and sleeping 50 ms of real
            // time, so about 3 s of simulated time per screen. The loop stops as soon as a next
            // intent appears.
            for (int step = 0; step < 30 && next == null; step++) {
                // Saved at step 1, after one pass of advancing; an activity that moves on during
                // step 0 gets no PNG.
                if (step == 1) {
                    save(activity, new File(dir, screen + "-" + type.getSimpleName() + ".png"));
                }
                Host.advance(100);
                Thread.sleep(50);
                next = shadowOf(activity).getNextStartedActivity();
            }
            intent = next;
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must already have a nonzero size, because createBitmap throws
        // IllegalArgumentException for a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(file.getAbsolutePath());
    }
}
