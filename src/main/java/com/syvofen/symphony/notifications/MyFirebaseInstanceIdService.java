/*
 * Runs when Firebase issues a new registration token. It reads the current token, writes it to the
 * private preferences file symphony_firebase under regId, passes it to the application object's
 * session value, and then hands it to a send step that only logs it.
 */
package com.syvofen.symphony.notifications;

import android.content.SharedPreferences;
import android.util.Log;

import com.syvofen.symphony.utils.AppController;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = MyFirebaseInstanceIdService.class.getSimpleName();
    AppController appController;

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // The cast requires the application class declared for the app to be AppController, and
        // any other class would throw ClassCastException here.
        appController = (AppController) getApplicationContext();
        Log.d("refreshedToken", "refreshedToken: " + refreshedToken);
        // The token is stored in preferences before it is handed to the session, so the saved copy
        // exists even if a later step fails.
        storeRegistrationId(refreshedToken);
        appController.setSessionValue(refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * This only writes the token to the error log, so no request is made here.
     */
    private void sendRegistrationToServer(String refreshedToken) {
        Log.e(TAG, "sendRegistrationToServer: " + refreshedToken);
    }

    private void storeRegistrationId(String regId) {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("symphony_firebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("regId", regId);
        // commit writes synchronously on this thread and returns a success flag that is ignored.
        editor.commit();
    }
}
