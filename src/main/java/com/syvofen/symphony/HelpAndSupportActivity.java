/*
 * A help screen with an up-arrow toolbar and three text links: the privacy policy in a dialog, the
 * About screen, and the app's store listing.
 */
package com.syvofen.symphony;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.syvofen.symphony.utils.AppConstants;
import com.syvofen.symphony.utils.BaseActivity;

public class HelpAndSupportActivity extends BaseActivity {
    Toolbar toolbar;
    TextView privacyView, rateView, aboutView;


    /**
     * Shows the privacy policy text from AppConstants.aboutInfo inside a WebView. If aboutInfo is
     * null, the dialog opens with an empty page.
     */
    public void showPrivacyDialog() {
        Dialog d;
        // Lollipop and later get the light Material alert dialog theme, while older versions use
        // the default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int dialogStyle = android.R.style.Theme_Material_Light_Dialog_Alert;
            d = new Dialog(this, dialogStyle);
        } else {
            d = new Dialog(this);
        }
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.layout_privacy);
        WebView webView = (WebView) d.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        if (AppConstants.aboutInfo != null)
            webView.loadData("<html><head><style> body{color: #000 !important;text-align:left}</style></head><body>" + AppConstants.aboutInfo.getPrivacyPolicy() + "</body></html>", "text/html;charset=UTF-8", "utf-8");
        d.show();
        // The window size is set after show so the dialog spans the screen width while its height
        // follows the content.
        d.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_help_and_support);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.help_support));
        setSupportActionBar(toolbar);
        // Shows the up arrow, which onOptionsItemSelected maps to a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        aboutView = (TextView) findViewById(R.id.textView_about);
        privacyView = (TextView) findViewById(R.id.textView_privacy);
        rateView = (TextView) findViewById(R.id.textView_rateapp);

        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPrivacyDialog();
            }
        });

        aboutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HelpAndSupportActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });


        rateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the app's details page through a market-scheme view intent.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.syvofen.symphony")));
            }
        });
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and is handled as a back press.
        // Other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
