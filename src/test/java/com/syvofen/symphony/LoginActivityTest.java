/*
 * Drives LoginActivity under Robolectric against the API server that Host posts to. Each test gets
 * a fresh login screen, built after the package is given its signing certificate. It then fills in
 * or taps views and waits through Host.waitUntil for a toast, a dialog or the screen finishing.
 * Results are read from the next started activity and from the screen's prefs. The Google and
 * Facebook cases set the SDKs' current account, token and profile before tapping, then answer the
 * sign-in screen with a result code. The after-step clears all three.
 */
package com.syvofen.symphony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Rebuilt before each test; the Facebook test replaces it partway through to log in again on a
     * new screen.
     */
    private LoginActivity login;

    @Before
    public void openLogin() {
        // Runs before setup so the package already has a certificate when the screen's creation
        // steps run.
        Host.signPackage();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void signOutStandIns() {
        // Clearing the account, token and profile keeps one test's sign-in from reaching the next,
        // which starts with none.
        GoogleSignIn.setAccountForTest(null);
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private EditText field(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    /**
     * Submits through the same click the user makes; the server's answer comes later, so callers
     * wait rather than asserting at once.
     */
    private void logIn(String email, String password) {
        field(login, R.id.ed_login_email).setText(email);
        field(login, R.id.ed_login_password).setText(password);
        login.findViewById(R.id.tv_login_now).performClick();
    }

    /**
     * Compares with the latest toast only; calling equals on the expected text also copes with the
     * null returned before any toast has shown.
     */
    private void waitForToast(final String text) {
        Host.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Drains the started-activity queue until an explicit intent turns up and returns its class
     * name, or null once the queue is empty.
     */
    private String nextScreen() {
        Intent next;
        do {
            next = shadowOf(login).getNextStartedActivity();
        } while (next != null && next.getComponent() == null); // the sign-in screens' own intents
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Answers the sign-in screen the app started for a result, as the system does. */
    private void answerSignIn(int resultCode) {
        // Fails with a NullPointerException if nothing was started for a result; reusing the
        // started intent hands back the request the screen made.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(started.intent, resultCode, new Intent());
    }

    @Test
    public void emailLoginStoresTheUserAndOpensMain() {
        // The test expects this account to come back as user 1 with phone 9876543210, both copied
        // into the screen's prefs.
        logIn("test@example.com", "secret123");
        waitForToast("Login successful");
        assertEquals(MainActivity.class.getName(), nextScreen());
        assertEquals("1", login.prefs.getString("user_id", null));
        assertEquals("9876543210", login.prefs.getString("phone", null));
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() {
        // Checks run in order: an empty email is refused before the password is looked at, and
        // only the third attempt, with both filled, reaches the server.
        logIn("", "");
        assertEquals("Enter email", field(login, R.id.ed_login_email).getError().toString());
        logIn("test@example.com", "");
        assertEquals("Enter password", field(login, R.id.ed_login_password).getError().toString());
        logIn("test@example.com", "wrong");
        // The expected text ends with a space; a wrong password starts no screen and stores no
        // user.
        waitForToast("Wrong Email / Password ");
        assertNull(nextScreen());
        assertFalse(login.prefs.contains("user_id"));
    }

    @Test
    public void anotherDeviceGetsTheDeviceLimitDialog() {
        // A different ANDROID_ID makes this a second device for the account, so the same good
        // credentials bring the device-limit dialog instead of the main screen.
        Settings.Secure.putString(login.getContentResolver(), Settings.Secure.ANDROID_ID, "another-device");
        logIn("test@example.com", "secret123");
        Host.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_imei_close).performClick();
        assertFalse(dialog.isShowing());
        assertNull(nextScreen());
    }

    /**
     * Two taps check both directions: the first shows the text, the second hides it again.
     */
    private void assertToggles(Activity activity, int eyeId, int fieldId) {
        activity.findViewById(eyeId).performClick();
        assertTrue(field(activity, fieldId).getTransformationMethod() instanceof HideReturnsTransformationMethod);
        activity.findViewById(eyeId).performClick();
        assertTrue(field(activity, fieldId).getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void eyeIconsShowAndHidePasswords() {
        assertToggles(login, R.id.img_login_show_pwd, R.id.ed_login_password);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertToggles(register, R.id.img_register_show_pwd, R.id.ed_register_password);
        assertToggles(register, R.id.img_register_show_cpwd, R.id.ed_register_cpassword);
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        assertToggles(change, R.id.img_change_pwd_old, R.id.ed_old_pwd);
        assertToggles(change, R.id.img_change_pwd_new, R.id.ed_new_pwd);
        assertToggles(change, R.id.img_change_pwd_cnew, R.id.ed_confiem_new_pwd);
    }

    @Test
    public void forgotPasswordChecksTheEmailAndClosesOnSuccess() throws Exception {
        // A nanoTime address makes each run's signup meet no existing account.
        String email = "forgot" + System.nanoTime() + "@example.com";
        Host.post("signup", "{\"email\":\"" + email + "\",\"password\":\"pw\"}");
        login.findViewById(R.id.tv_login_forgot_pwd).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = (EditText) dialog.findViewById(R.id.ed_forgot_pwd);
        // An empty field is refused on the spot; an unknown address is refused by the server with
        // the dialog left open; only the registered address closes it.
        dialog.findViewById(R.id.btn_forgot_pwd).performClick();
        assertEquals("Please enter registered email id", input.getError().toString());
        input.setText("nobody@example.com");
        dialog.findViewById(R.id.btn_forgot_pwd).performClick();
        waitForToast("Email not registered");
        assertTrue(dialog.isShowing());
        input.setText(email);
        dialog.findViewById(R.id.btn_forgot_pwd).performClick();
        Host.waitUntil(() -> !dialog.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your new password is "));
    }

    @Test
    public void googleSignInLogsInThroughSocialLogin() {
        // With no Google account set, the cancelled result starts nothing.
        login.findViewById(R.id.btn_google).performClick();
        answerSignIn(Activity.RESULT_CANCELED);
        assertNull(nextScreen());
        String email = "google" + System.nanoTime() + "@example.com";
        // The display name Gina Green is expected to give first name Gina in prefs; the fresh
        // address makes each run a new social user.
        GoogleSignIn.setAccountForTest(new GoogleSignInAccount("g1", "token", email, "Gina Green"));
        login.findViewById(R.id.btn_google).performClick();
        answerSignIn(Activity.RESULT_OK);
        Host.waitUntil(() -> login.isFinishing());
        assertEquals(MainActivity.class.getName(), nextScreen());
        assertEquals(email, login.prefs.getString("email", null));
        assertEquals("Gina", login.prefs.getString("first_name", null));
    }

    @Test
    public void facebookSignInSendsTheProfileToSocialLogin() {
        login.findViewById(R.id.btn_facebook).performClick();
        answerSignIn(Activity.RESULT_CANCELED);
        // A cancelled Facebook result shows no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());
        AccessToken.setCurrentAccessToken(new AccessToken("token", "f1"));
        Profile.setCurrentProfile(new Profile("f1", "Fay", "", "Field", "Fay Field", null));
        login.findViewById(R.id.btn_facebook).performClick();
        answerSignIn(Activity.RESULT_OK);
        waitForToast("Wrong Email / Password "); // an account without an email: the server refuses it
        assertNull(nextScreen());
        String email = "fb" + System.nanoTime() + "@example.com";
        Profile.setCurrentProfile(new Profile("f1", "Fay", "", "Field", "Fay Field", email));
        login.findViewById(R.id.btn_facebook).performClick();
        answerSignIn(Activity.RESULT_OK);
        waitForToast("Login successful");
        assertEquals(MainActivity.class.getName(), nextScreen());
        assertEquals(email, login.prefs.getString("email", null));
        assertEquals("Fay", login.prefs.getString("first_name", null));
        // Keeps the id, removes the stored user and builds a new login screen; the same profile
        // must then bring back the same id, so social login finds the existing account rather than
        // making another.
        String userId = login.prefs.getString("user_id", null);
        login.prefs.edit().remove("user_id").commit();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_facebook).performClick();
        answerSignIn(Activity.RESULT_OK);
        Host.waitUntil(() -> login.isFinishing());
        assertEquals(userId, login.prefs.getString("user_id", null));
    }
}
