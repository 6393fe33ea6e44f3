/*
 * Tests the change-password screen against the server, starting each test from a freshly signed-up
 * account whose screen is opened through My account's menu. Each check fills the three password
 * fields and presses the update view. A valid change must toast, start the login screen, clear the
 * stored user id and let the new password log in. Field checks must put the expected error on the
 * right field, and a wrong current password must leave the screen open with the old password still
 * working.
 */
package com.syvofen.symphony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {
    private String email;
    private ChangePasswordActivity screen;

    // Signs up a user of this test, then opens the screen from My account's menu as the app does.
    @Before
    public void openFromMyAccount() throws Exception {
        // System.nanoTime makes the address differ at each setup, so every test signs up an
        // account no earlier run has used.
        email = "password" + System.nanoTime() + "@test.example";
        Host.storeUser(Host.signUp(email, "old12345", "Sam", "Roy"), email);
        MyAccountActivity account = Robolectric.setupActivity(MyAccountActivity.class);
        // Waiting for the stored email to show means My account has loaded the user before its
        // menu is clicked; the intent that click starts is what the password screen is built from.
        Host.waitUntil(() -> email.equals(((TextView) account.findViewById(R.id.ed_my_account_email)).getText().toString()));
        shadowOf(account).clickMenuItem(R.id.change_pwd);
        Intent next = shadowOf(account).getNextStartedActivity();
        screen = Robolectric.buildActivity(ChangePasswordActivity.class, next).setup().get();
    }

    /**
     * Returns the field so a caller can clear its error in the same expression, as the validation
     * loop does.
     */
    private EditText fill(int id, String text) {
        EditText field = screen.findViewById(id);
        field.setText(text);
        return field;
    }

    /**
     * Each call refills all three fields, so one case's text never carries into the next.
     */
    private void submit(String oldPassword, String newPassword, String confirm) {
        fill(R.id.ed_old_pwd, oldPassword);
        fill(R.id.ed_new_pwd, newPassword);
        fill(R.id.ed_confiem_new_pwd, confirm);
        screen.findViewById(R.id.tv_my_account_update_profile).performClick();
    }

    @Test
    public void changesThePasswordAndSignsOut() throws Exception {
        submit("old12345", "new12345", "new12345");
        Host.waitUntil(() -> "Password changed. Please login again.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The user_id preference gone means the app signed out locally as well as moving to the
        // login screen.
        assertNull(screen.prefs.getString("user_id", null));
        assertEquals("true", Host.logIn(email, "new12345").getString("success"));
    }

    @Test
    public void checksTheFieldsAndTheCurrentPassword() throws Exception {
        // Each row is old, new, confirm and the expected error; for example, the third row's "new
        // 1234" fails on the new field for its space even though confirm matches it.
        String[][] cases = {
                {"", "new12345", "new12345", "Enter old password"},
                {"old12345", "", "new12345", "Enter new password"},
                {"old12345", "new 1234", "new 1234", "Password doesn't allow spaces"},
                {"old12345", "new12345", "", "Enter confirm new password"},
                {"old12345", "new12345", "other123", "Both passwords doesn't match"}};
        // erring[i] names the field that must carry row i's error, so its length has to match
        // cases.
        int[] erring = {R.id.ed_old_pwd, R.id.ed_new_pwd, R.id.ed_new_pwd, R.id.ed_confiem_new_pwd, R.id.ed_confiem_new_pwd};
        for (int i = 0; i < cases.length; i++) {
            submit(cases[i][0], cases[i][1], cases[i][2]);
            assertEquals(cases[i][3], ((EditText) screen.findViewById(erring[i])).getError().toString());
            // Clearing both text and error resets the field, so the next row's assertion reads
            // only its own error.
            fill(erring[i], "").setError(null);
        }
        submit("wrong123", "new12345", "new12345");
        Host.waitUntil(() -> "Current password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // The old password still logging in shows the rejected attempt changed nothing on the
        // server.
        assertEquals("true", Host.logIn(email, "old12345").getString("success"));
    }
}
