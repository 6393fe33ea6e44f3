/*
 * Checks splash routing. With no user_id in the app's shared preferences it opens the login
 * screen, and with one stored it opens the main screen.
 */
package com.syvofen.symphony;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.syvofen.symphony.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private String nextScreen() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Idles the main looper for one second so a delayed start posted by the splash runs;
        // without it getNextStartedActivity is null and getComponent throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensLoginWithNothingStored() {
        assertEquals(LoginActivity.class.getName(), nextScreen());
    }

    @Test
    public void opensMainWithAStoredUser() {
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString("user_id", "1").commit();
        assertEquals(MainActivity.class.getName(), nextScreen());
    }
}
