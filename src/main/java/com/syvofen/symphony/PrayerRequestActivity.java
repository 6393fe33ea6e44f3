/*
 * Runs a screen where a logged-in user sends a prayer request. onCreate sets the layout and
 * toolbar, then calls initViews, which binds the views, fills the contact fields from profile
 * values the base activity supplies, and wires the add button. A click with non-blank request text
 * calls submitPrayerRequest. That method builds a JSON body from the text shown in the views and
 * posts it with Volley while a progress overlay is visible. The response listener clears the
 * request text on success, shows the server message, and logs the user out when the account status
 * is not active.
 */
package com.syvofen.symphony;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Response;
import com.android.volley.Request;
import com.syvofen.symphony.utils.AppConstants;
import com.syvofen.symphony.utils.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PrayerRequestActivity extends BaseActivity {

    /**
     * submitPrayerRequest reads these views back as the values it sends, so whatever initViews put
     * into the contact views is what the server receives.
     */
    EditText prayerRequestView;
    TextView firstNameView, lastNameView, emailView, mobileView;
    Button addButton;

    /**
     * This must run after setContentView, because findViewById looks up ids in the inflated
     * layout; onCreate keeps that order.
     */
    public void initViews() {
        firstNameView = (TextView) findViewById(R.id.tv_pr_first_name);
        lastNameView = (TextView) findViewById(R.id.tv_pr_last_name);
        emailView = (TextView) findViewById(R.id.tv_pr_email);
        mobileView = (TextView) findViewById(R.id.tv_pr_mobile);
        prayerRequestView = (EditText) findViewById(R.id.ed_pr);
        addButton = (Button) findViewById(R.id.btn_add_pr);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check runs on the trimmed text, as it is sent, so a request of only spaces is
                // refused here.
                if (prayerRequestView.getText().toString().trim().equals(""))
                    Toast.makeText(PrayerRequestActivity.this, "Please add your prayer request", Toast.LENGTH_SHORT).show();
                else
                    submitPrayerRequest();
            }
        });
        // Each profile value is shown only when it is non-null and non-empty; otherwise the view
        // stays empty and shows its layout hint.
        if (getEmail() != null && !getEmail().equals("")) {
            emailView.setText(getEmail());
        }
        if (getFirstName() != null && !getFirstName().equals("")) {
            firstNameView.setText(getFirstName());
        }
        if (getLastName() != null && !getLastName().equals("")) {
            lastNameView.setText(getLastName());
        }
        if (getPhone() != null && !getPhone().equals("")) {
            mobileView.setText(getPhone());
        }
    }

    /**
     * Every value is trimmed, and an empty contact view is sent as an empty string. The catch only
     * covers building the body, so after a JSON failure the request is still posted with whatever
     * keys were already put.
     */
    public void submitPrayerRequest() {
        JSONObject prayerRequestInput = new JSONObject();
        try {
            prayerRequestInput.put("user_id", getLoggedInUserId());
            prayerRequestInput.put("first_name", firstNameView.getText().toString().trim());
            prayerRequestInput.put("last_name", lastNameView.getText().toString().trim());
            prayerRequestInput.put("email", emailView.getText().toString().trim());
            prayerRequestInput.put("phone", mobileView.getText().toString().trim());
            prayerRequestInput.put("prayer_request", prayerRequestView.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("prayer_input", "" + prayerRequestInput);
        // The overlay is created before it is shown. The listener hides it only when the response
        // is non-null.
        AppConstants.createProgressOverlay(PrayerRequestActivity.this, "");
        AppConstants.showProgressOverlay();
        // Failures go to errorListener, which this class inherits from the base activity.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, AppConstants.URL_SAVE_PRAYER_REQUEST,
                prayerRequestInput, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    AppConstants.hideProgressOverlay();
                    Log.e("prayer_res", response.toString());
                    try {
                        // getString throws JSONException when a key is missing, which jumps to the
                        // catch with no toast. For example,
                        // {"success":"true","status":"active","message":"Saved"} clears the field
                        // and toasts "Saved", while any status other than "active" calls logout
                        // whatever success says.
                        String success = response.getString("success");
                        String accountStatus = response.getString("status");
                        String message = response.getString("message");
                        if (accountStatus.equals("active")) {
                            if (success.equals("true")) {
                                // The text is cleared only on success, so the user can resend a
                                // failed request without retyping it.
                                prayerRequestView.setText("");
                                Toast.makeText(PrayerRequestActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(PrayerRequestActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            logout();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, errorListener) {
        };
        // Each submit builds a new request queue for this one request.
        Volley.newRequestQueue(PrayerRequestActivity.this).add(jsonRequest);
    }

    Toolbar toolbar;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_prayer_request);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.prayer_request));
        // setSupportActionBar must come before getSupportActionBar, or the next line has no action
        // bar to configure.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // This is the up arrow enabled in onCreate, handled the same as the back button.
            case android.R.id.home: //ID of action item
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
