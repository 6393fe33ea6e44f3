package com.syvofen.symphony;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.syvofen.symphony.utils.AppConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The host's part for the tests: waiting on the network and the player, starting the services that the app starts. */
public final class Host {
    private static ServiceController<PlayerService> player;

    private Host() {
    }

    /** Runs the main looper until the condition holds (Volley, AsyncTask and ExoPlayer answer on other threads). */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("condition not met in 15 s");
                }
                runStartedServices();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Moves the clock on, as time passes on a device. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        runStartedServices();
    }

    /** Delivers the intents that the app started to PlayerService, one instance as the system keeps it. */
    public static void runStartedServices() {
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (PlayerService.class.getName().equals(intent.getComponent().getClassName())) {
                if (player == null || player.get().getApplication() != app) {
                    player = Robolectric.buildService(PlayerService.class).create();
                }
                player.withIntent(intent).startCommand(0, 0);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** Gives the installed package its signing certificate, as every installed app has on a device. */
    public static void signPackage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3, 4})};
    }

    /** Stores a logged-in user, as LoginActivity does. */
    public static void storeUser(String userId, String email) {
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("user_id", userId).putString("user_name", "Test User").putString("email", email)
                .putString("first_name", "Test").putString("last_name", "User").commit();
    }
}
