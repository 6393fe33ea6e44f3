/*
 * Exercises the registration form against the API server. A full valid form registers and routes
 * to the login screen, and each missing or bad field gets its own error. An email the server
 * already holds is refused with a toast and no navigation.
 */
package com.syvofen.symphony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private RegisterActivity register;

    @Before
    public void openRegister() {
        register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    private EditText field(int id) {
        return (EditText) register.findViewById(id);
    }

    /** Fills the form with the given values (first, last, email, password, confirm) and taps "register now". */
    private void submit(String... values) {
        // values[i] goes into ids[i], so callers pass first, last, email, password, confirm in
        // that order; fewer than five values throws ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.ed_register_name, R.id.ed_register_last_name, R.id.ed_register_email,
                R.id.ed_register_password, R.id.ed_register_cpassword};
        for (int i = 0; i < ids.length; i++) {
            field(ids[i]).setText(values[i]);
        }
        register.findViewById(R.id.tv_register_now).performClick();
    }

    private String errorOf(int id) {
        // getError() is null for a field without an error, so this throws NullPointerException
        // when that field was not flagged.
        return field(id).getError().toString();
    }

    @Test
    public void signsUpAndGoesBackToLogin() {
        // Mobile is not one of submit's fields, so it is set on its own. The nanoTime suffix makes
        // the email different on each call, which keeps clear of the already-registered refusal
        // tested below.
        field(R.id.ed_register_mobile).setText("9000000001");
        // a real address may have a subdomain, capitals, digits and a hyphen
        submit("Reg", "User", "reg" + System.nanoTime() + "@Mail.my-site2.example.com", "pw123", "pw123");
        Host.waitUntil(() -> "Registration successful. Please login.".equals(ShadowToast.getTextOfLatestToast()));
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void eachFieldIsCheckedInTurn() {
        // Each submit fills one more field correctly, so each assertion looks at the first field
        // still wrong: first, last, email, password, confirm.
        submit("", "", "", "", "");
        assertEquals("Enter first name", errorOf(R.id.ed_register_name));
        submit("Reg", "", "", "", "");
        assertEquals("Enter last name", errorOf(R.id.ed_register_last_name));
        submit("Reg", "User", "", "", "");
        assertEquals("Enter email", errorOf(R.id.ed_register_email));
        submit("Reg", "User", "reg@example", "", "");
        assertEquals("Invalid email address", errorOf(R.id.ed_register_email));
        submit("Reg", "User", "reg@example.com", "", "");
        assertEquals("Enter password", errorOf(R.id.ed_register_password));
        submit("Reg", "User", "reg@example.com", "pw123", "");
        assertEquals("Enter confirm password", errorOf(R.id.ed_register_cpassword));
        submit("Reg", "User", "reg@example.com", "pw123", "pw124");
        assertEquals("Both passwords doesn't match", errorOf(R.id.ed_register_cpassword));
        // None of the failed submits started another screen.
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void anEmailAlreadyRegisteredIsRefused() {
        submit("Test", "User", "test@example.com", "pw123", "pw123");
        Host.waitUntil(() -> "Email already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(register).getNextStartedActivity());
    }
}
