/*
 * Shows the app's About screen: app name, logo, version, contact rows and an HTML description, all
 * read from the shared AppConstants.aboutInfo in showInfo. onCreate binds the views. With a
 * network connection it runs AboutInfoTask against URL_API, and when the task reports success it
 * shows the info and saves it through DBHelper. Offline, it shows the info only when
 * DBHelper.loadAboutInfo reports it loaded.
 */
package com.syvofen.symphony;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvofen.symphony.callbacks.ResultCallback;
import com.syvofen.symphony.tasks.AboutInfoTask;
import com.syvofen.symphony.utils.AppConstants;
import com.syvofen.symphony.utils.BaseActivity;
import com.syvofen.symphony.utils.DBHelper;
import com.syvofen.symphony.utils.NetworkUtils;

public class AboutActivity extends BaseActivity {
    String appName;
    String appVersion;
    String company;
    TextView companyView;
    String contact;
    TextView contactView;
    String content;
    DBHelper dbHelper;
    String email;
    TextView emailView;
    LinearLayout emailLayout;
    LinearLayout contactLayout;
    LinearLayout companyLayout;
    LinearLayout websiteLayout;
    TextView appNameView;
    TextView versionView;
    AboutInfoTask aboutInfoTask;
    ProgressDialog progressDialog;
    String logoUrl;
    ImageView logoView;
    NetworkUtils uiHelper;
    String secondaryInfo;
    Toolbar toolbar;
    String tertiaryInfo;
    WebView webView;
    String website;
    TextView websiteView;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_about);
        this.dbHelper = new DBHelper(this);
        this.uiHelper = new NetworkUtils(this);
        this.uiHelper.applyWindowSettings(getWindow());
        this.uiHelper.applyWindowTheme(getWindow());
        this.toolbar = (Toolbar) findViewById(R.id.toolbar_about);
        this.toolbar.setTitle(getString(R.string.menu_about));
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The dialog cannot be dismissed with the back key or an outside tap.
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(getResources().getString(R.string.loading));
        this.progressDialog.setCancelable(false);
        this.webView = (WebView) findViewById(R.id.webView);
        this.appNameView = (TextView) findViewById(R.id.textView_about_appname);
        this.emailView = (TextView) findViewById(R.id.textView_about_email);
        this.websiteView = (TextView) findViewById(R.id.textView_about_site);
        this.companyView = (TextView) findViewById(R.id.textView_about_company);
        this.contactView = (TextView) findViewById(R.id.textView_about_contact);
        this.versionView = (TextView) findViewById(R.id.textView_about_appversion);
        this.logoView = (ImageView) findViewById(R.id.imageView_about_logo);
        this.emailLayout = (LinearLayout) findViewById(R.id.ll_email);
        this.websiteLayout = (LinearLayout) findViewById(R.id.ll_website);
        this.contactLayout = (LinearLayout) findViewById(R.id.ll_contact);
        this.companyLayout = (LinearLayout) findViewById(R.id.ll_company);
        // The result of this first load is not used; the online branch below relies on the task
        // instead.
        this.dbHelper.loadAboutInfo();
        // Online, the cached data is never shown directly: the screen fills only when the task
        // reports true, which both shows and stores the fresh info. Offline with nothing loaded,
        // the views keep their layout defaults.
        if (NetworkUtils.isNetworkAvailable(this)) {
            this.aboutInfoTask = new AboutInfoTask(new ResultCallback() {
                public void onResult(Boolean bool) {
                    // A false result leaves the screen untouched and skips saving.
                    if (bool.booleanValue()) {
                        AboutActivity.this.showInfo();
                        AboutActivity.this.dbHelper.saveAboutInfo();
                    }
                }

                public void onComplete() {
                }
            });
            // The single argument is the API base URL handed to the task.
            this.aboutInfoTask.execute(new String[]{AppConstants.URL_API});
        } else if (this.dbHelper.loadAboutInfo()) {
            showInfo();
        }
    }

    /**
     * Every string read from aboutInfo must be non-null, as each one below is trimmed or placed in
     * the HTML.
     */
    public void showInfo() {
        this.appName = AppConstants.aboutInfo.getAppName();
        this.logoUrl = AppConstants.aboutInfo.getAppLogo();
        this.content = AppConstants.aboutInfo.getAppDescription();
        this.appVersion = AppConstants.aboutInfo.getAppVersion();
        this.company = AppConstants.aboutInfo.getCompany();
        this.contact = AppConstants.aboutInfo.getContact();
        this.email = AppConstants.aboutInfo.getEmail();
        this.website = AppConstants.aboutInfo.getWebsite();
        this.secondaryInfo = AppConstants.aboutInfo.getSecondaryInfo();
        this.tertiaryInfo = AppConstants.aboutInfo.getTertiaryInfo();
        // content is inserted as raw HTML, so markup in it renders; the inline style makes the
        // body text white and left aligned, with !important overriding any colour the content
        // sets.
        String html = "<html><head><style> body{color:#fff !important;text-align:left}</style></head><body>" + this.content + "</body></html>";
        this.appNameView.setText(this.appName);
        // Each optional row is shown only when its value is not blank, so a
        // value of "  " counts as blank.
        if (!this.email.trim().isEmpty()) {
            this.emailLayout.setVisibility(View.VISIBLE);
            this.emailView.setText(this.email);
        }
        if (!this.website.trim().isEmpty()) {
            this.websiteLayout.setVisibility(View.VISIBLE);
            this.websiteView.setText(this.website);
        }
        if (!this.company.trim().isEmpty()) {
            this.companyLayout.setVisibility(View.VISIBLE);
            this.companyView.setText(this.company);
        }
        if (!this.contact.trim().isEmpty()) {
            this.contactLayout.setVisibility(View.VISIBLE);
            this.contactView.setText(this.contact);
        }
        // A blank version leaves the layout's own text in versionView; unlike the rows above,
        // there is no layout to reveal.
        if (!this.appVersion.trim().isEmpty()) {
            this.versionView.setText(this.appVersion);
        }
        // A non-blank logo value is appended to URL_IMAGES, so "a.png" loads
        // URL_IMAGES + "a.png".
        if (this.logoUrl.trim().isEmpty()) {
            // GONE also frees the logo's space, unlike INVISIBLE.
            this.logoView.setVisibility(View.GONE);
        } else {
            Glide.with(this).load(AppConstants.URL_IMAGES + this.logoUrl).into(this.logoView);
        }
        // A fully transparent color lets the activity background show behind the white
        // text.
        this.webView.setBackgroundColor(Color.TRANSPARENT);
        // The MIME type carries the charset so the HTML is read as UTF-8.
        this.webView.loadData(html, "text/html;charset=UTF-8", "utf-8");
    }

    @Override
    protected void onDestroy() {
        // A fetch still running when the screen closes must not fill its views.
        if (this.aboutInfoTask != null) {
            this.aboutInfoTask.cancel(true);
        }
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow behaves like the back key and consumes the event; other items go
        // to the superclass.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
