package com.syvofen.symphony.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the app's shared preferences (AppConstants.PREFS_NAME).
 */
public class PrefsStore {

    private SharedPreferences prefs;

    public PrefsStore(Context context) {
        prefs = context.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * True when a non-empty "user_id" is stored, the same rule as the splash screen's.
     */
    public Boolean isSessionActive() {
        return !prefs.getString("user_id", "").equals("");
    }
}
