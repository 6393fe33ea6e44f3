/*
 * Checks the prayer request screen against the API server. A user stored before launch fills the
 * name and email labels, and a sent request clears the box. Blank or space-only text is refused
 * with a toast, and an unknown user id makes the activity finish and log out.
 */
package com.syvofen.symphony;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.syvofen.symphony.utils.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrayerRequestActivityTest {
    private PrayerRequestActivity activity;
    private EditText box;

    @Before
    public void open() {
        // The user is stored before the activity is built, so the label assertions that follow see
        // this user.
        Host.storeUser("1", "test@example.com");
        activity = Robolectric.setupActivity(PrayerRequestActivity.class);
        box = activity.findViewById(R.id.ed_pr);
    }

    private void send(String text, String expectedToast) {
        box.setText(text);
        activity.findViewById(R.id.btn_add_pr).performClick();
        // Polls the latest toast instead of asserting at once, because the send is answered
        // asynchronously; a toast with other text keeps it waiting.
        Host.waitUntil(() -> expectedToast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sendsTheRequestWithTheStoredProfile() {
        assertEquals("Test", ((TextView) activity.findViewById(R.id.tv_pr_first_name)).getText().toString());
        assertEquals("test@example.com", ((TextView) activity.findViewById(R.id.tv_pr_email)).getText().toString());
        // no mobile stored: the field is empty (its label is a hint), so the request's phone is empty
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_pr_mobile)).getText().toString());
        send("Please pray for my family", "Your prayer request has been received");
        assertEquals("", box.getText().toString());
    }

    @Test
    public void checksTheTextAndTheAccount() {
        send("", "Please add your prayer request");
        // Spaces count as no request.
        ShadowToast.reset();
        // The toasts were reset first, so this wait cannot pass on the toast left by the empty
        // send, which has the same text.
        send("   ", "Please add your prayer request");
        // An account the server does not know as active is logged out.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString("user_id", "999").commit();
        box.setText("Amen");
        activity.findViewById(R.id.btn_add_pr).performClick();
        Host.waitUntil(() -> activity.isFinishing());
        Host.assertLoggedOut(activity);
    }
}
