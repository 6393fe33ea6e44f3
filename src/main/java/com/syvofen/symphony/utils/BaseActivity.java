/*
 * Base class for screens that need the signed-in user's details, a shared Volley error handler and
 * logout. Its onCreate must run first, because it looks up the AppController, builds errorListener
 * and opens the preferences file that every getter below reads. Each getter refreshes its cached
 * field only when the key exists, so a missing key returns the previous value, which is null at
 * first.
 */
package com.syvofen.symphony.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.content.ContextCompat;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.syvofen.symphony.LoginActivity;

import java.io.File;

public class BaseActivity extends AppCompatActivity {
    String userId, firstName, lastName, email, phone;
    public Response.ErrorListener errorListener ;
    public AppController app;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    IntentFilter connectivityFilter ;
    public String getEmail() {
        if (prefs.contains("email")) {
            email = prefs.getString("email", this.email);
        }
        return email;
    }

    public String getPhone() {
        if (prefs.contains("phone")) {
            phone = prefs.getString("phone", this.phone);
        }
        return phone;
    }


    /**
     * clearUserData empties the preferences first. LoginActivity then starts with NEW_TASK,
     * CLEAR_TOP and CLEAR_TASK, which removes every earlier activity in the task so Back cannot
     * return to a signed-in screen.
     */
    public void logout() {
        app.clearUserData();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public String getAndroidId(){
        String m_androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        return m_androidId;
    }
    /**
     * Getting file size in megabytes
     * @param uri content uri of the file
     * @return size in megabytes
     */
    static long lastFileSizeMb;
    String filePath;
    /**
     * Looks up the file path in the MediaStore DATA column and measures that file. Integer
     * division truncates: 3,500,000 bytes gives 3417 KB and then 3 MB, and anything under
     * 1,048,576 bytes gives 0. The result is also kept in the static lastFileSizeMb.
     */
    public long getFileSizeMb(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor =  getContentResolver().query(uri, projection, null, null, null);
        assert cursor != null;
        filePath = null;
        if ((cursor != null)&&(cursor.moveToFirst())) {
            int columnIndex = cursor.getColumnIndex(projection[0]);
            filePath = cursor.getString(columnIndex);
        }
        // Without a path (no row, or no data path for the uri) the size is not known and counts as 0.
        File fileImage  = new File(filePath == null ? "" : filePath);
        long actualImage = fileImage.length();
        lastFileSizeMb = (((actualImage/1024)/1024));
        return lastFileSizeMb;
    }

    public String getLoggedInUserId() {
        if (prefs.contains("user_id")) {
            userId = prefs.getString("user_id", this.userId);
        }
        return userId;
    }

    public String getFirstName() {
        if (prefs.contains("first_name")) {
            firstName = prefs.getString("first_name", this.firstName);
        }
        return firstName;
    }

    public String getLastName() {
        if (prefs.contains("last_name")) {
            lastName = prefs.getString("last_name", this.lastName);
        }
        return lastName;
    }

    /**
     * resourceId is a color resource. SRC_IN keeps each icon's shape and replaces its colours with
     * that colour, and empty compound-drawable slots are null and skipped.
     */
    public void tintButtonIcons(Button button, int resourceId) {
        for (Drawable drawable : button.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, resourceId), PorterDuff.Mode.SRC_IN));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The cast works only if the manifest names AppController as the application class;
        // otherwise it throws ClassCastException.
        app = (AppController) getApplicationContext();
        errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String msg = null;
                // Branch order matters for subclasses: in Volley, NoConnectionError extends
                // NetworkError, so it is matched here.
                if (error instanceof NetworkError) {
                    msg = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ServerError) {
                    msg = "The server could not be found. Please try again after some time!!";
                } else if (error instanceof AuthFailureError) {
                    msg = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ParseError) {
                    msg = "Parsing error! Please try again after some time!!";
                } else if (error instanceof NoConnectionError) {
                    msg = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof TimeoutError) {
                    msg = "Connection TimeOut! Please check your internet connection.";
                }
                // Hiding the shared overlay keeps a failed request from leaving the spinner on
                // screen. An error type not listed above leaves msg null, and the concatenation
                // shows it as the text null.
                AppConstants.hideProgressOverlay();
                Toast.makeText(BaseActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
            }
        };
        // This is the same file name AppController opens, so values committed there are visible
        // here.
        prefs = getApplicationContext().getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_MULTI_PROCESS);
        prefsEditor = prefs.edit();
    }
}
