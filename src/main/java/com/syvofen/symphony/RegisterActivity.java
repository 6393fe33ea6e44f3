/*
 * Runs the sign-up screen. initViews binds the inputs and routes clicks on the two eye icons and
 * the register button to this activity's onClick. Each eye icon switches its password field
 * between masked and plain text based on a click counter. The register button checks the fields in
 * a fixed order and stops at the first problem with setError. If all checks pass, it builds a JSON
 * body that includes device identifiers and calls registerUser when the network is available.
 * registerUser posts to the signup URL under a progress overlay, opens the login screen on
 * success, and shows the server message in both outcomes.
 */
package com.syvofen.symphony;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Response;
import com.android.volley.Request;
import com.syvofen.symphony.utils.AppConstants;
import com.syvofen.symphony.utils.BaseActivity;
import com.syvofen.symphony.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    EditText firstNameInput, lastNameInput, emailInput, mobileInput, passwordInput, confirmPasswordInput;
    TextView registerButton;
    ImageView showPasswordIcon, showConfirmPasswordIcon;
    /**
     * Each counter counts clicks on its eye icon, and its parity decides the state: odd means
     * plain text, even means masked. Both start at zero, so the first click reveals the field.
     */
    int passwordToggleCount = 0, confirmPasswordToggleCount = 0;
    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+";

    /**
     * The caller has already built the full body and checked the network before calling this.
     */
    public void registerUser(JSONObject register_input) {

        Log.e("register_input", "@@@@" + AppConstants.URL_SIGNUP);
        AppConstants.createProgressOverlay(this, "Loggin/Registering...");
        AppConstants.showProgressOverlay();
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, AppConstants.URL_SIGNUP,
                register_input, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    // The overlay is hidden before parsing, so a missing key still removes it and
                    // then lands in the catch.
                    AppConstants.hideProgressOverlay();
                    Log.e("register_res", response.toString());
                    try {
                        String success = response.getString("success");
                        String message = response.getString("message");
                        if (success.equals("true")) {
                            // On success the login screen is started and the server message is
                            // shown. On failure only the message is shown.
                            Intent i=new Intent(RegisterActivity.this,LoginActivity.class);
                            startActivity(i);
                            Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, errorListener) {
        };
        // Each registration attempt builds a new request queue for its one request.
        Volley.newRequestQueue(RegisterActivity.this).add(jsonRequest);
    }


    /**
     * The activity is the single listener for all three clickable views, so onClick tells them
     * apart by view id.
     */
    public void initViews() {
        firstNameInput = (EditText) findViewById(R.id.ed_register_name);
        lastNameInput = (EditText) findViewById(R.id.ed_register_last_name);
        emailInput = (EditText) findViewById(R.id.ed_register_email);
        mobileInput = (EditText) findViewById(R.id.ed_register_mobile);
        passwordInput = (EditText) findViewById(R.id.ed_register_password);
        confirmPasswordInput = (EditText) findViewById(R.id.ed_register_cpassword);
        registerButton = (TextView) findViewById(R.id.tv_register_now);
        showPasswordIcon = (ImageView) findViewById(R.id.img_register_show_pwd);
        showConfirmPasswordIcon = (ImageView) findViewById(R.id.img_register_show_cpwd);
        showPasswordIcon.setOnClickListener(this);
        showConfirmPasswordIcon.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_register_show_pwd:
                // For example, the first click makes the count 1, which is odd, so
                // HideReturnsTransformationMethod shows plain text with the eye_off icon. The
                // second click makes it 2, which masks the field again with eye_on.
                passwordToggleCount++;
                if (passwordToggleCount % 2 == 0) {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showPasswordIcon.setImageResource(R.drawable.eye_on);
                } else {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showPasswordIcon.setImageResource(R.drawable.eye_off);
                }
                break;
            case R.id.img_register_show_cpwd:
                // The confirm field has its own counter, so the two fields toggle independently.
                confirmPasswordToggleCount++;
                if (confirmPasswordToggleCount % 2 == 0) {
                    confirmPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showConfirmPasswordIcon.setImageResource(R.drawable.eye_on);
                } else {
                    confirmPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showConfirmPasswordIcon.setImageResource(R.drawable.eye_off);
                }
                break;
            case R.id.tv_register_now:
                // Only the first failing check gets an error on each click. The empty checks use
                // untrimmed text, so a name of only spaces passes and is then sent trimmed as
                // empty. The mobile field is never checked, so it may be sent empty.
                if (firstNameInput.getText().toString().equals("")) {
                    firstNameInput.setError("Enter first name");
                } else if (lastNameInput.getText().toString().equals("")) {
                    lastNameInput.setError("Enter last name");
                } else if (emailInput.getText().toString().equals("")) {
                    emailInput.setError("Enter email");
                } else if (!emailInput.getText().toString().matches(emailPattern)) {
                    emailInput.setError("Invalid email address");
                } else if (passwordInput.getText().toString().equals("")) {
                    passwordInput.setError("Enter password");
                } else if (confirmPasswordInput.getText().toString().equals("")) {
                    confirmPasswordInput.setError("Enter confirm password");
                } else if (passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
                    JSONObject registerInput = new JSONObject();
                    try {
                        registerInput.put("first_name", firstNameInput.getText().toString().trim());
                        registerInput.put("last_name", lastNameInput.getText().toString().trim());
                        registerInput.put("email", emailInput.getText().toString().trim());
                        registerInput.put("phone", mobileInput.getText().toString().trim());
                        registerInput.put("password", passwordInput.getText().toString().trim());
                        // device_id comes from the app session value and imei_number from
                        // getAndroidId, both supplied outside this class.
                        registerInput.put("device_id", app.getSessionValue());
                        registerInput.put("imei_number", getAndroidId());
                        // The network is checked only after the body is built. When offline, a
                        // toast is shown and nothing is sent.
                        if(NetworkUtils.isNetworkAvailable(RegisterActivity.this))
                            registerUser(registerInput);
                        else
                            Toast.makeText(RegisterActivity.this,getResources().getString(R.string.internet_not_conn),Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A mismatch puts the error on the confirm field and leaves both inputs as
                    // they are.
                    confirmPasswordInput.setError("Both passwords doesn't match");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews so its findViewById calls can find the views.
        setContentView(R.layout.activity_register);
        initViews();
    }
}
