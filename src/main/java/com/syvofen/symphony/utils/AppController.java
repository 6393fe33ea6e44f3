/*
 * Runs once per process before any activity. It records itself in a static field, opens the shared
 * preferences file, caches the signed-in user's fields from it, starts the Mobile Ads SDK, and
 * makes sure the bundled database is copied and opened. clearUserData removes that login state
 * both from memory and from the preferences file.
 */
package com.syvofen.symphony.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.syvofen.symphony.R;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;

public class AppController  extends Application {
    private static AppController instance;
    private String sessionValue, email, phone, firstName, profilePic,userId, userName, lastName;
    private boolean initialized, networkCheckEnabled;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    public void loadUserPreferences() {
        userId = prefs.getString("user_id", "");
        userName = prefs.getString("user_name", "");
        profilePic = prefs.getString("profilePic", "");
        firstName = prefs.getString("first_name", "");
        lastName = prefs.getString("last_name", "");
        email = prefs.getString("email", "");
        phone = prefs.getString("phone", "");
        networkCheckEnabled = prefs.getBoolean("networkCheck", true);
    }

    public void setSessionValue(String sessionValue) {
        this.sessionValue = sessionValue;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public String getSessionValue() {
        return sessionValue;
    }

    public String getUserStatus() {
        return "active";
    }

    /**
     * clear removes every key in the preferences file, not only the user keys, so networkCheck
     * also goes back to its default. commit writes synchronously before returning.
     */
    public void clearUserData() {
        userId = null;
        userName = null;
        profilePic = null;
        email = null;
        phone = null;
        firstName = null;
        lastName = null;
        prefsEditor.clear();
        prefsEditor.commit();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prefs = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        loadUserPreferences();
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, getString(R.string.admob_app_id));
        DBHelper myDbHelper = new DBHelper(getApplicationContext());
        try {
            myDbHelper.prepareDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
