package com.syvofen.symphony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.syvofen.symphony.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    private static void assertLoggedOut(Activity activity) {
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(activity.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE).contains("user_id"));
    }

    @Test
    public void logoutFromTheMenuClearsTheSession() {
        Host.storeUser("1", "test@example.com");
        final MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        final EditText firstName = (EditText) account.findViewById(R.id.ed_my_account_firstname);
        Host.waitUntil(() -> "Test".equals(firstName.getText().toString()));
        assertTrue(shadowOf(account).clickMenuItem(R.id.logout));
        assertLoggedOut(account);
    }

    @Test
    public void aUserTheServerDoesNotKnowAsActiveIsLoggedOut() {
        Host.storeUser("999", "gone@example.com");
        final MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        Host.waitUntil(account::isFinishing);
        assertLoggedOut(account);
    }
}
