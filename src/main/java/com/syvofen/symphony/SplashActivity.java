/*
 * Launch screen that subscribes to a messaging topic and stores the current FCM token through
 * app.setSessionValue. It copies two notification flags from the launch intent into static
 * AppConstants fields for later screens. It then opens MainActivity when a non-empty "user_id" is
 * stored in the app's preferences, or LoginActivity otherwise, and finishes itself. The switch
 * waits one second, except when the launch intent marks a notification launch.
 */
package com.syvofen.symphony;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.syvofen.symphony.utils.AppConstants;
import com.syvofen.symphony.utils.BaseActivity;
import com.syvofen.symphony.utils.NetworkUtils;
import com.google.firebase.iid.FirebaseInstanceId;

public class SplashActivity extends BaseActivity {

    SharedPreferences.Editor prefsEditor2;
    SharedPreferences prefs2;
    String fcmToken;
    String userId2;

    private void openNextScreen() {

        Intent i;

        // A stored "user_id" that is an empty string still routes to login, the same as no key at
        // all.
        if (prefs2.contains("user_id")) {

            userId2 = prefs2.getString("user_id", userId2);
            if (!userId2.equals("") && userId2 != null) {
                i = new Intent(SplashActivity.this, MainActivity.class);

            } else {
                i = new Intent(SplashActivity.this, LoginActivity.class);

            }
        } else {
            i = new Intent(SplashActivity.this, LoginActivity.class);
        }
        startActivity(i);
        // Finishing removes the splash from the back stack, so back from the next screen does not
        // return here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        prefs2 = getSharedPreferences(AppConstants.PREFS_NAME, MODE_PRIVATE);
        prefsEditor2 = prefs2.edit();

        com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("topic");

        // getToken can return null before a token has been issued, so only a non-empty token is
        // stored.
        fcmToken = FirebaseInstanceId.getInstance().getToken();
        if (fcmToken != null && !fcmToken.equals("")) {
            Log.e("fcmToken", fcmToken);
            app.setSessionValue(fcmToken);
        }

        Log.e("imei_number", getAndroidId());

        // getExtras() is null for a plain launcher intent; the resulting exception is caught and
        // the flag defaults to false.
        try {
            AppConstants.isPushNotification = getIntent().getExtras().getBoolean("ispushnoti", false);
        } catch (Exception e) {
            AppConstants.isPushNotification = false;
        }
        try {
            AppConstants.isNotification = getIntent().getExtras().getBoolean("isnoti", false);
        } catch (Exception e) {
            AppConstants.isNotification = false;
        }
        NetworkUtils appUtils = new NetworkUtils(this);
        appUtils.applyWindowTheme(getWindow());

        // Notification launches skip the 1000 ms delay and route at once.
        if (!AppConstants.isNotification) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openNextScreen();
                }
            }, 1000);
        } else {
            openNextScreen();
        }

    }
}
