/*
 * Lets the user change their password: three password fields, each with an eye icon that flips
 * between masked and plain text, and an update button that checks the input in a fixed order
 * before posting email, current and new password as JSON to URL_CHANGE_PASSWORD. The email comes
 * from the launching intent. The server reply decides what follows: a toast, a return to
 * LoginActivity, or a logout.
 */
package com.syvofen.symphony;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.syvofen.symphony.utils.AppConstants;
import com.syvofen.symphony.utils.BaseActivity;
import com.syvofen.symphony.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity {
    TextView updateButton;
    EditText oldPasswordEdit, newPasswordEdit, confirmPasswordEdit;
    Toolbar toolbar;
    /**
     * Stays null when the intent carries no "email" extra; org.json then drops the key from the
     * request body instead of sending a null.
     */
    String email;

    ImageView oldEyeIcon, newEyeIcon, confirmEyeIcon;
    /**
     * Tap counters: an odd count shows the field's text in plain form and an even one masks it
     * again, so the first tap, taking the count from 0 to 1, reveals.
     */
    int oldToggleCount = 0, newToggleCount = 0, confirmToggleCount = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        toolbar = (Toolbar) findViewById(R.id.toolbar_change_pwd);
        toolbar.setTitle(getString(R.string.title_change_pwd));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        updateButton = (TextView) findViewById(R.id.tv_my_account_update_profile);
        oldPasswordEdit = (EditText) findViewById(R.id.ed_old_pwd);
        newPasswordEdit = (EditText) findViewById(R.id.ed_new_pwd);
        confirmPasswordEdit = (EditText) findViewById(R.id.ed_confiem_new_pwd);

        oldEyeIcon = (ImageView) findViewById(R.id.img_change_pwd_old);
        newEyeIcon = (ImageView) findViewById(R.id.img_change_pwd_new);
        confirmEyeIcon = (ImageView) findViewById(R.id.img_change_pwd_cnew);

        if (getIntent().getStringExtra("email") != null) {
            email = getIntent().getStringExtra("email");
        }

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run top to bottom and only the first failure gets an error, e.g. old
                // "abc", new "x y" and an empty confirm stops at the space check on the new
                // password. Confirmation is compared exactly, before any trimming.
                if (oldPasswordEdit.getText().toString().equals(""))
                    oldPasswordEdit.setError("Enter old password");
                else if (newPasswordEdit.getText().toString().equals(""))
                    newPasswordEdit.setError("Enter new password");
                else if (newPasswordEdit.getText().toString().contains(" "))
                    newPasswordEdit.setError("Password doesn't allow spaces");
                else if (confirmPasswordEdit.getText().toString().equals(""))
                    confirmPasswordEdit.setError("Enter confirm new password");
                else if (!confirmPasswordEdit.getText().toString().equals(newPasswordEdit.getText().toString()))
                    confirmPasswordEdit.setError("Both passwords doesn't match");
                else {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("email", email);
                        // Both passwords are trimmed before sending, so surrounding whitespace
                        // typed in the old password field is not sent.
                        jsonObject.put("current_password", oldPasswordEdit.getText().toString().trim());
                        jsonObject.put("new_password", newPasswordEdit.getText().toString().trim());
                        // Offline, nothing is sent and only the no-connection toast appears.
                        if (NetworkUtils.isNetworkAvailable(ChangePasswordActivity.this))
                            changePassword(jsonObject);
                        else
                            Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.internet_not_conn), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        oldEyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                oldToggleCount++;
                // Plain text uses HideReturnsTransformationMethod, which shows the characters; the
                // icon switches to eye_off while the text is visible.
                if (oldToggleCount % 2 == 0) {
                    oldPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    oldEyeIcon.setImageResource(R.drawable.eye_on);
                } else {
                    oldPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    oldEyeIcon.setImageResource(R.drawable.eye_off);
                }
            }
        });
        newEyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newToggleCount++;
                if (newToggleCount % 2 == 0) {
                    newPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newEyeIcon.setImageResource(R.drawable.eye_on);
                } else {
                    newPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    newEyeIcon.setImageResource(R.drawable.eye_off);
                }
            }
        });
        confirmEyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmToggleCount++;
                if (confirmToggleCount % 2 == 0) {
                    confirmPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirmEyeIcon.setImageResource(R.drawable.eye_on);
                } else {
                    confirmPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    confirmEyeIcon.setImageResource(R.drawable.eye_off);
                }
            }
        });
    }

    public void changePassword(JSONObject jsonObject) {
        // The overlay is created with an empty message and shown before the request; a non-null
        // reply hides it below, before parsing.
        AppConstants.createProgressOverlay(ChangePasswordActivity.this, "");
        AppConstants.showProgressOverlay();
        // Each call builds a new Volley request queue for this single request; failures go to the
        // errorListener field this class inherits.
        Volley.newRequestQueue(ChangePasswordActivity.this).add(new JsonObjectRequest(Request.Method.POST, AppConstants.URL_CHANGE_PASSWORD, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            AppConstants.hideProgressOverlay();
                            Log.e("change_pwd_res", jsonObject.toString());
                            try {
                                // All three keys are required; a missing one throws JSONException,
                                // which is only printed, leaving the screen as it is. getString
                                // also turns a JSON boolean true into "true", so the comparisons
                                // below work for either form.
                                String sucess = jsonObject.getString("success");
                                String message = jsonObject.getString("message");
                                String status = jsonObject.getString("status");

                                // Only an "active" status shows the server message; with success
                                // "true" it then starts LoginActivity and logs out, while any
                                // other status logs out without a message.
                                if (status.equals("active")) {
                                    Toast.makeText(ChangePasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                                    if (sucess.equals("true")) {
                                        Intent i = new Intent(ChangePasswordActivity.this, LoginActivity.class);
                                        startActivity(i);
                                        logout();
                                    }
                                } else
                                    logout();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, errorListener) {

        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // The up arrow acts like the back key and consumes the event.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
