/*
 * Tests the help screen's links and the about screen's data. Help reads a preset
 * AppConstants.aboutInfo for its privacy dialog and starts the about screen and a store page for
 * rating. About fetches its info from the server when aboutInfo is null, keeps it in a local
 * database, and fills from there when offline. A screen destroyed before its fetch ends stays
 * empty.
 */
package com.syvofen.symphony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.syvofen.symphony.models.AboutInfo;
import com.syvofen.symphony.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpAndAboutTest {

    @Test
    public void helpOpensPrivacyAboutAndRating() {
        // Only the name, version and the privacy HTML are filled; the privacy dialog loads that
        // HTML into its WebView.
        AppConstants.aboutInfo = new AboutInfo("Symphony", "", "", "1.0", "", "", "", "", "<p>Our privacy policy</p>", "");
        HelpAndSupportActivity help = Robolectric.setupActivity(HelpAndSupportActivity.class);
        help.findViewById(R.id.textView_privacy).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView page = dialog.findViewById(R.id.webview);
        assertTrue(shadowOf(page).getLastLoadData().data.contains("<p>Our privacy policy</p>"));

        help.findViewById(R.id.textView_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        help.findViewById(R.id.textView_rateapp).performClick();
        Intent rate = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rating intent views the store page for this package's id.
        assertEquals("market://details?id=com.syvofen.symphony", rate.getDataString());
    }

    private static String text(AboutActivity about, int id) {
        return ((TextView) about.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsTheServerInfoAndKeepsItForOffline() {
        // A screen closed before its fetch ends is not filled.
        AboutActivity left = Robolectric.buildActivity(AboutActivity.class).create().destroy().get();
        // Waiting for FINISHED makes the assertion below see the finished task's effect, not a
        // fetch still pending.
        Host.waitUntil(() -> left.aboutInfoTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("", text(left, R.id.textView_about_appname));

        // A null aboutInfo makes the screen fetch instead of reusing a value left in the static
        // field.
        AppConstants.aboutInfo = null;
        AboutActivity online = Robolectric.setupActivity(AboutActivity.class);
        Host.waitUntil(() -> "Symphony".equals(text(online, R.id.textView_about_appname)));
        assertEquals("support@symphony.example", text(online, R.id.textView_about_email));
        // The email row shows because the server info has an email.
        assertEquals(View.VISIBLE, online.findViewById(R.id.ll_email).getVisibility());
        assertEquals("1.0", text(online, R.id.textView_about_appversion));

        // Offline, the page comes from the local database where the online load kept it.
        AppConstants.aboutInfo = null;
        // Offline, nothing can be fetched, so these texts can come only from the stored copy.
        Host.setOnline(false);
        AboutActivity offline = Robolectric.setupActivity(AboutActivity.class);
        assertEquals("Symphony", text(offline, R.id.textView_about_appname));
        assertEquals("www.symphony.example", text(offline, R.id.textView_about_site));
        assertTrue(shadowOf((WebView) offline.findViewById(R.id.webView)).getLastLoadData().data.contains("Worship songs"));
    }
}
