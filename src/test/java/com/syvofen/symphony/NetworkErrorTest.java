/*
 * Checks which toast each Volley error type produces, for the error listener of a screen and of a
 * list fragment. ERRORS and MESSAGES are parallel arrays. checkEachError puts up a fresh progress
 * overlay before each delivery and expects the listener to hide it. The screen test first provokes
 * a real parse error by asking for an image with a JSON request, then runs the same table.
 */
package com.syvofen.symphony;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.syvofen.symphony.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The error listener of the screens (BaseActivity) and of the lists (BaseFragment). */
@RunWith(RobolectricTestRunner.class)
public class NetworkErrorTest {
    private static final String NO_CONNECTION = "Cannot connect to Internet...Please check your connection!";
    private static final String PARSING = "Parsing error! Please try again after some time!!";
    /**
     * NetworkError, AuthFailureError and NoConnectionError share the no-connection text;
     * ServerError, ParseError and TimeoutError each have their own.
     */
    private static final VolleyError[] ERRORS = {new NetworkError(), new ServerError(), new AuthFailureError(),
            new ParseError(), new NoConnectionError(), new TimeoutError()};
    private static final String[] MESSAGES = {NO_CONNECTION,
            "The server could not be found. Please try again after some time!!", NO_CONNECTION, PARSING, NO_CONNECTION,
            Host.TIMED_OUT};

    /** Delivers each kind of error as Volley does, each while a progress overlay is up. */
    private void checkEachError(Activity screen, Response.ErrorListener listener) {
        for (int i = 0; i < ERRORS.length; i++) {
            // A new overlay per error proves that each error type hides it, not only the first one
            // delivered.
            ProgressBar overlay = AppConstants.createProgressOverlay(screen, "");
            listener.onErrorResponse(ERRORS[i]);
            assertEquals(MESSAGES[i], ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, overlay.getVisibility());
        }
    }

    @Test
    public void screenErrorsShowTheirMessageAndHideTheOverlay() {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        ProgressBar overlay = AppConstants.createProgressOverlay(register, "");
        // The server answers an image where JSON is expected.
        Volley.newRequestQueue(register).add(new JsonObjectRequest(0, AppConstants.URL_UPLOADS + "logo.png", null,
                response -> { }, register.errorListener));
        // Volley delivers the failure later, so the test polls for the parse-error toast.
        Host.waitUntil(() -> PARSING.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, overlay.getVisibility());
        checkEachError(register, register.errorListener);
    }

    @Test
    public void listErrorsShowTheirMessageAndHideTheOverlay() {
        MainActivity main = Host.openMain("1").get();
        Host.waitForHome(main);
        // The fragment in R.id.fragment once Home has loaded is the list whose listener is
        // checked.
        BaseFragment home = (BaseFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment);
        checkEachError(main, home.errorListener);
        // Host.closeMain ends the main screen that Host.openMain started for this test.
        Host.closeMain();
    }
}
