/*
 * Checks two ways MyAccountActivity logs a user out: from its menu, and on its own when the server
 * does not know the stored user as active. Both end in Host.assertLoggedOut.
 */
package com.syvofen.symphony;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void logoutFromTheMenuClearsTheSession() {
        Host.storeUser("1", "test@example.com");
        final MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        final EditText firstName = (EditText) account.findViewById(R.id.ed_my_account_firstname);
        // Waiting for the first name from the server means the account request has answered before
        // the menu is used.
        Host.waitUntil(() -> "Test".equals(firstName.getText().toString()));
        assertTrue(shadowOf(account).clickMenuItem(R.id.logout));
        Host.assertLoggedOut(account);
    }

    @Test
    public void aUserTheServerDoesNotKnowAsActiveIsLoggedOut() {
        // User 999 is not active on the server; the screen finishes with no tap.
        Host.storeUser("999", "gone@example.com");
        final MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        Host.waitUntil(account::isFinishing);
        Host.assertLoggedOut(account);
    }
}
