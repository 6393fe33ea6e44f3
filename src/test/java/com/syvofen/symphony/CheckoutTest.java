/*
 * Tests the PayU checkout activity, reached from the donation form and from an album purchase, for
 * a new user signed up and stored before each test. The payment page is never loaded. The tests
 * read the HTML form the activity put into its WebView, then act as PayU by calling the page's
 * "PayUMoney" JavaScript interface directly. The server's payment list for the user then shows
 * whether anything was recorded.
 */
package com.syvofen.symphony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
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

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    private String userId;
    private String email;

    @Before
    public void signUp() throws Exception {
        email = "buyer" + System.nanoTime() + "@test.example";
        userId = Host.signUp(email, "pass1234", "Eve", "Kay");
        Host.storeUser(userId, email);
    }

    /**
     * Returns the user's payments as raw JSON text, so tests check it by substring, for example
     * "No payments found" before anything is paid.
     */
    private String payments() throws Exception {
        return Host.post("user_payments", "{\"user_id\":\"" + userId + "\"}").toString();
    }

    private static WebView page(PayUPaymentGatway payU) {
        return payU.findViewById(R.id.webview_pay_u);
    }

    // The PayU page reports its result through the "PayUMoney" JavaScript interface; WebView calls it reflectively.
    private static void bridge(PayUPaymentGatway payU, String method, Class<?>[] types, Object... args) throws Exception {
        Object bridge = shadowOf(page(payU)).getJavascriptInterface("PayUMoney");
        // getMethod matches exact parameter types, which is why callers pass them apart from the
        // arguments: failure(String) and failure(String, String) are distinct methods.
        Method m = bridge.getClass().getMethod(method, types);
        m.setAccessible(true);
        m.invoke(bridge, args);
    }

    /**
     * An album checkout of cost "99" for album id "1"; from 0 marks it as an album, while the
     * donation form sends from 1.
     */
    private static Intent albumCheckout() {
        return new Intent(RuntimeEnvironment.getApplication(), PayUPaymentGatway.class)
                .putExtra("cost", "99").putExtra("id", "1").putExtra("album_name", "Morning Light").putExtra("from", 0);
    }

    @Test
    public void donationFormGoesToCheckoutAndRecordsThePaidDonation() throws Exception {
        SettingActivity form = Robolectric.setupActivity(SettingActivity.class);
        assertEquals(email, ((TextView) form.findViewById(R.id.tv_sm_email)).getText().toString());
        EditText amount = form.findViewById(R.id.ed_sm_amount);
        // With no amount the checkout press must only set the field error and start no activity.
        form.findViewById(R.id.btn_checkout_sm).performClick();
        assertEquals("Enter amount", amount.getError().toString());
        assertNull(shadowOf(form).getNextStartedActivity());

        amount.setText("500");
        ((EditText) form.findViewById(R.id.ed_sm_city)).setText("Pune");
        form.findViewById(R.id.btn_checkout_sm).performClick();
        Intent checkout = shadowOf(form).getNextStartedActivity();
        // from 1 is what tells the checkout this is a donation; the amount text passes through as
        // the string cost.
        assertEquals(1, checkout.getIntExtra("from", 0));
        assertEquals("500", checkout.getStringExtra("cost"));

        PayUPaymentGatway payU = Robolectric.buildActivity(PayUPaymentGatway.class, checkout).setup().get();
        // A success with a transaction id is what makes the activity record the donation and
        // finish.
        bridge(payU, "success", new Class<?>[]{long.class, String.class}, 1L, "pay_donation_1");
        Host.waitUntil(() -> "Thank you for supporting the ministry".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(payU.isFinishing());
    }

    @Test
    public void paidAlbumIsRecordedWithTheServer() throws Exception {
        PayUPaymentGatway payU = Robolectric.buildActivity(PayUPaymentGatway.class, albumCheckout()).setup().get();
        // The form posts to PayU's page, which is not loaded here: nothing is paid until the page reports it.
        String form = shadowOf(page(payU)).getLastLoadData().data;
        assertTrue(form.contains("action='https://secure.payu.in/_payment'"));
        // The cost extra becomes the form's hidden amount field, so "99" in the intent shows up as
        // value='99'.
        assertTrue(form.contains("name='amount' type='hidden' value='99'"));
        assertTrue(payments().contains("No payments found"));

        // Only this reported success records the album payment; the payment list below then holds
        // its transaction id.
        bridge(payU, "success", new Class<?>[]{long.class, String.class}, 1L, "pay_album_1");
        Host.waitUntil(() -> "Payment saved. Morning Light is now yours.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MainActivity.class.getName(), shadowOf(payU).getNextStartedActivity().getComponent().getClassName());
        assertTrue(payments().contains("\"transaction_id\":\"pay_album_1\""));
    }

    @Test
    public void failedOrCancelledPaymentRecordsNothing() throws Exception {
        // Without an email the mandatory-field check leaves the form with no PayU address.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString("email", "").commit();
        PayUPaymentGatway payU = Robolectric.buildActivity(PayUPaymentGatway.class, albumCheckout()).setup().get();
        // action='' is how the form looks when the mandatory-field check fails.
        assertTrue(shadowOf(page(payU)).getLastLoadData().data.contains("action=''"));
        // The one-argument failure only toasts; the two-argument one with "cancelled" is what
        // finishes the activity.
        bridge(payU, "failure", new Class<?>[]{String.class}, "pay_failed_1");
        Host.waitUntil(() -> "Failed payment".equals(ShadowToast.getTextOfLatestToast()));
        bridge(payU, "failure", new Class<?>[]{String.class, String.class}, "pay_failed_1", "cancelled");
        Host.waitUntil(payU::isFinishing);
        // Neither failure path posted a payment to the server.
        assertTrue(payments().contains("No payments found"));
    }
}
