/*
 * Runs the login screen, which accepts email and password or hands off to Facebook or Google
 * sign-in; each path ends in a JSON POST sent through Volley. When a response reports status
 * "active" and success "true", its "data" object is written through the inherited prefsEditor and
 * MainActivity is started. Any other status calls logout(), and a failed login whose response has
 * an "imei_error" key shows a dialog that cannot be cancelled. Google results come back through
 * onActivityResult with request code 234, then pass through a Firebase credential exchange before
 * socialLogin. Facebook results also pass through onActivityResult into the CallbackManager that
 * initViews creates, so initViews must run before any click.
 */
package com.syvofen.symphony;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.syvofen.symphony.utils.AppConstants;
import com.syvofen.symphony.utils.BaseActivity;
import com.syvofen.symphony.utils.NetworkUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener; initViews registers it on the login, register,
 * show-password, forgot-password, Facebook and Google views, and onClick tells them apart by view
 * id.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    EditText emailInput, passwordInput;
    TextView loginButton, registerLink, forgotPasswordLink;
    ImageView showPasswordIcon;
    Button facebookButton, googleButton;
    FirebaseAuth firebaseAuth;
    CallbackManager callbackManager;
    /**
     * Holds the forgot-password dialog so the response handler in sendForgotPasswordEmail can
     * close it; each call to showForgotPasswordDialog replaces it, and showImeiError uses its own
     * local dialog instead.
     */
    AlertDialog alertDialog;
    /**
     * Counts taps on the eye icon; an odd count shows the password as plain text and an even count
     * masks it again.
     */
    int passwordToggleCount = 0;
    /**
     * These Facebook profile values are reset to "" at the start of each successful Facebook login
     * and filled from Profile when one is available; they are only stored here and logged, not
     * sent to the backend.
     */
    private String facebookId;
    private String facebookFirstName;
    private String facebookMiddleName;
    private String facebookLastName;
    private String facebookProfileImage;
    private String facebookFullName;
    private String facebookExtra;

    /**
     * Built in initViews with ID-token and email scopes; onClick uses it to produce the Google
     * sign-in intent.
     */
    public GoogleSignInClient googleSignInClient;

    /**
     * Exchanges the Google account's ID token for a Firebase credential and, once Firebase accepts
     * it, logs in to the backend using the Google email as the social id and the display name as
     * the name. This relies on initViews having requested an ID token in the sign-in options.
     */
    private void firebaseAuthWithGoogle(final GoogleSignInAccount account) {
        Log.d("loginactivity", "firebaseAuthWithGoogle:" + account.getId() + account.getAccount());
        // The second argument is the access token, which the Google provider does not need when an
        // ID token is given.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {

                            Log.d("loginactivity", "signInWithCredential:success");
                            firebaseAuth.getCurrentUser();

                            // The email, not the Google account id, becomes the identifier the
                            // backend receives.
                            String g_id = account.getEmail();
                            String g_name = account.getDisplayName();
                            Log.v("google_details", "@@@@@@@" + g_id + g_name);
                            // Without a network only a toast is shown; the user stays signed in to
                            // Firebase but the backend is never called.
                            if (NetworkUtils.isNetworkAvailable(LoginActivity.this)) {
                                socialLogin(g_id, g_name);

                            } else {
                                Toast.makeText(LoginActivity.this, getResources().getString(R.string.internet_not_conn), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Signing out of Firebase after a failed credential exchange lets the
                            // next attempt start fresh.
                            FirebaseAuth.getInstance().signOut();
                            Log.w("loginactivity", "signInWithCredential:failure", task.getException());
                            Toast.makeText(LoginActivity.this, "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();

                        }

                    }
                });
    }

    /**
     * Builds the forgot-password dialog from its layout and keeps it in the alertDialog field, so
     * a later successful response can close it from outside this method.
     */
    private void showForgotPasswordDialog() {
        View alertView = LayoutInflater.from(this).inflate(R.layout.alert_forgot_pwd, null);
        final EditText forgotEmailInput = (EditText) alertView.findViewById(R.id.ed_forgot_pwd);
        Button submitButton = (Button) alertView.findViewById(R.id.btn_forgot_pwd);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Forgot Password ?");
        builder.setView(alertView);
        alertDialog = builder.create();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a completely empty field is rejected; text made only of spaces passes and
                // is sent as typed, without trimming.
                if (forgotEmailInput.getText().toString().equals("")) {
                    forgotEmailInput.setError("Please enter registered email id");
                } else {


                    sendForgotPasswordEmail(forgotEmailInput.getText().toString());
                }
            }
        });

        alertDialog.show();

    }


    /**
     * Posts {"email": emailId} to the forgot-password endpoint. The server message is shown only
     * when status is "active", and the dialog closes only when success is also "true"; otherwise
     * it stays open for another try.
     */
    public void sendForgotPasswordEmail(String emailId) {
        JSONObject forgotPasswordData = new JSONObject();
        try {

            forgotPasswordData.put("email", emailId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new request queue is made for each call rather than shared.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, AppConstants.URL_FORGOT_PASSWORD, forgotPasswordData,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject forgotPwdResponse) {

                        Log.v("forgot_res", forgotPwdResponse.toString());
                        try {
                            // If any of success, message or status is missing, getString throws,
                            // the catch below only prints it, and the user sees nothing.
                            String success = forgotPwdResponse.getString("success");
                            String message = forgotPwdResponse.getString("message");
                            String status = forgotPwdResponse.getString("status");
                            // A status other than "active" logs the user out rather than showing
                            // the message.
                            if (status.equals("active")) {


                                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                                // Android's org.json getString turns a JSON boolean true into the
                                // string "true", so this matches both a boolean and a string
                                // value.
                                if (success.equals("true")) {
                                    alertDialog.dismiss();
                                    alertDialog.cancel();
                                }


                            } else {

                                logout();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, errorListener) {


        };

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Logs in or registers through the backend with an identity from Facebook or Google; socialId
     * carries the email. The body adds register_through "social" plus device_id from
     * app.getSessionValue() and imei_number from getAndroidId(), both inherited. A progress
     * overlay covers the screen until a response arrives.
     */
    public void socialLogin(String socialId, String socialName) {
        JSONObject socialData = new JSONObject();
        try {

            socialData.put("email", socialId);
            socialData.put("name", socialName);
            socialData.put("register_through", "social");
            socialData.put("device_id", app.getSessionValue());
            socialData.put("imei_number", getAndroidId());

            Log.e("social_input", socialData + "###" + AppConstants.URL_SOCIAL_LOGIN);
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            // The overlay is created and shown before the request is queued; the response handler
            // hides it as its first step.
            AppConstants.createProgressOverlay(this, "Loggin/Registering...");
            AppConstants.showProgressOverlay();
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, AppConstants.URL_SOCIAL_LOGIN, socialData, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject socialLoginResponse) {

                    // Hiding first means the overlay goes away even if the JSON below fails to
                    // parse.
                    AppConstants.hideProgressOverlay();
                    Log.v("social_login_res", socialLoginResponse.toString());
                    try {
                        String success = socialLoginResponse.getString("success");

                        String message = socialLoginResponse.getString("message");
                        String status = socialLoginResponse.getString("status");

                        if (status.equals("active")) {


                            // On success the five profile keys are committed synchronously before
                            // MainActivity starts, so that screen can already read them; finish()
                            // then removes the login screen from the back stack.
                            if (success.equals("true")) {
                                // If "data" or any of its keys is missing, getString throws before
                                // commit(), and the puts already made stay uncommitted in the
                                // shared editor.
                                JSONObject dataObject = socialLoginResponse.getJSONObject("data");
                                prefsEditor.putString("user_id", dataObject.getString("id"));
                                prefsEditor.putString("user_name", dataObject.getString("username"));
                                prefsEditor.putString("first_name", dataObject.getString("first_name"));
                                prefsEditor.putString("last_name", dataObject.getString("last_name"));
                                prefsEditor.putString("email", dataObject.getString("email"));
                                prefsEditor.commit();
                                Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(mainIntent);
                                finish();
                                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                            } else {
                                // Only the presence of "imei_error" is checked; its value is never
                                // read.
                                if (socialLoginResponse.has("imei_error")) {

                                    showImeiError();
                                } else {
                                    Toast.makeText(LoginActivity.this, "Wrong Email / Password ", Toast.LENGTH_SHORT).show();
                                }

                            }
                        } else {
                            logout();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, errorListener) {


            };

            requestQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts a login body built by onClick and handles the reply in the same way as socialLogin,
     * but it also stores "phone". Unlike socialLogin, it does not call finish() after starting
     * MainActivity.
     */
    public void loginWithEmail(JSONObject loginData) {

        // the request body holds the password, so only the endpoint is logged
        Log.e("login_input", "@@@@" + AppConstants.URL_LOGIN);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        AppConstants.createProgressOverlay(this, "Loggin/Registering...");
        AppConstants.showProgressOverlay();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, AppConstants.URL_LOGIN, loginData, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject loginResponse) {
                // A null response skips every step of this handler.
                if (loginResponse != null) {
                    AppConstants.hideProgressOverlay();
                    Log.e("login_res", loginResponse.toString());
                    try {
                        String success = loginResponse.getString("success");

                        String message = loginResponse.getString("message");
                        String status = loginResponse.getString("status");

                        if (status.equals("active")) {


                            // For example, {"status":"active","success":"false"} without
                            // "imei_error" shows the wrong-credentials toast, while
                            // {"status":"blocked",...} goes straight to logout().
                            if (success.equals("true")) {
                                JSONObject dataObject = loginResponse.getJSONObject("data");
                                prefsEditor.putString("user_id", dataObject.getString("id"));
                                prefsEditor.putString("user_name", dataObject.getString("username"));
                                prefsEditor.putString("first_name", dataObject.getString("first_name"));
                                prefsEditor.putString("last_name", dataObject.getString("last_name"));
                                prefsEditor.putString("email", dataObject.getString("email"));
                                // "phone" is required here; if it is missing, getString throws and
                                // nothing is committed, so MainActivity is not started.
                                prefsEditor.putString("phone", dataObject.getString("phone"));
                                prefsEditor.commit();
                                Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(mainIntent);
                                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                            } else {
                                if (loginResponse.has("imei_error")) {
                                    showImeiError();
                                } else {

                                    Toast.makeText(LoginActivity.this, "Wrong Email / Password ", Toast.LENGTH_SHORT).show();
                                }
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
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Binds the views, wires the click listeners and creates the Facebook CallbackManager, the
     * Firebase instance and the Google client. onClick and onActivityResult use these objects
     * later, so this must run from onCreate before any user action.
     */
    public void initViews() {
        emailInput = (EditText) findViewById(R.id.ed_login_email);
        passwordInput = (EditText) findViewById(R.id.ed_login_password);
        loginButton = (TextView) findViewById(R.id.tv_login_now);
        registerLink = (TextView) findViewById(R.id.tv_login_register);
        forgotPasswordLink = (TextView) findViewById(R.id.tv_login_forgot_pwd);
        showPasswordIcon = (ImageView) findViewById(R.id.img_login_show_pwd);
        facebookButton = (Button) findViewById(R.id.btn_facebook);
        googleButton = (Button) findViewById(R.id.btn_google);
        loginButton.setOnClickListener(this);
        registerLink.setOnClickListener(this);
        showPasswordIcon.setOnClickListener(this);
        forgotPasswordLink.setOnClickListener(this);
        tintButtonIcons(facebookButton, R.color.white);
        tintButtonIcons(googleButton, R.color.white);
        googleButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        callbackManager = CallbackManager.Factory.create();
        firebaseAuth = FirebaseAuth.getInstance();

        // requestIdToken makes the returned account carry the ID token that firebaseAuthWithGoogle
        // needs, and requestEmail makes getEmail return the address used as the social id.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        googleSignInClient = GoogleSignIn.getClient(this, gso);

        // Initializes the Facebook SDK with the application context, not the activity, so the SDK
        // does not keep a reference to this screen.
        com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());

        printKeyHash();
    }

    /**
     * For each signing certificate of this package, logs the Base64 of its SHA digest; this is the
     * key hash format Facebook login setup asks for.
     */
    public void printKeyHash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.syvofen.symphony",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // In the standard Java providers the name "SHA" selects SHA-1.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    /**
     * Asks the Facebook Graph "me" endpoint for id, name, link, email and picture using the
     * current access token, then calls socialLogin with the email and name. Email is optional and
     * stays "" when the user did not grant it, but name is required: without it getString throws
     * and no backend login happens.
     */
    public void fetchFacebookProfile() {
        GraphRequest facebookProfileRequest = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {

                // The JSON is read from the GraphResponse rather than from the callback's object
                // parameter.
                JSONObject obj = response.getJSONObject();
                System.out.println("Json data :" + obj);
                Log.e("fb_res", "" + response);
                // Without a JSON body the callback does nothing, so the user stays on the login
                // screen with no message.
                if (obj != null && response != null) {
                    try {
                        String fb_email = "";
                        if (obj.has("email")) {
                            fb_email = response.getJSONObject().getString("email");
                        }
                        String fb_name = obj.getString("name");
                        Log.v("fb_details", "@@@@@@@" + fb_email + fb_name);

                        if (NetworkUtils.isNetworkAvailable(LoginActivity.this)) {
                            socialLogin(fb_email, fb_name);

                        } else {
                            Toast.makeText(LoginActivity.this, getResources().getString(R.string.internet_not_conn), Toast.LENGTH_SHORT).show();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();

                    }


                }
            }
        });

        Bundle parameters = new Bundle();
        // Only the listed fields are returned by the Graph API, so email is present only when the
        // user granted that permission.
        parameters.putString("fields", "id,name,link,email,picture");
        facebookProfileRequest.setParameters(parameters);
        facebookProfileRequest.executeAsync();
    }

    /**
     * Every result is passed to the Facebook CallbackManager first, which is how the callback
     * registered in onClick receives its login result. Request code 234 matches the Google sign-in
     * started in onClick.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 234) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when the user cancels or sign-in fails; that case
                // is only logged, so the screen stays as it was.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                Log.e("exception", e.getMessage() + e.getLocalizedMessage() + e.getStatusMessage() + e.getStatusCode() + e.getCause());
            }
        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_facebook:
                // A LoginButton is created in code and clicked to start Facebook login without a
                // button in the layout. Its result only arrives later through onActivityResult, by
                // which time the callback below has been registered on the same CallbackManager.
                LoginButton loginButton = new LoginButton(this);
                loginButton.performClick();
                loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The fields are cleared so that values from an earlier login do not
                        // remain when Profile is null.
                        facebookId = "";
                        facebookFirstName = "";
                        facebookMiddleName = "";
                        facebookLastName = "";
                        facebookProfileImage = "";
                        facebookFullName = "";
                        facebookExtra = "";
                        if (AccessToken.getCurrentAccessToken() != null) {
                            // The backend login is started by fetchFacebookProfile's asynchronous
                            // callback; the Profile values read below are not sent.
                            fetchFacebookProfile();
                            // Profile can still be null at this point, in which case the fields
                            // stay empty.
                            Profile profile = Profile.getCurrentProfile();
                            if (profile != null) {

                                facebookId = profile.getId();
                                Log.e("facebook_id", facebookId);
                                facebookFirstName = profile.getFirstName();
                                Log.e("f_name", facebookFirstName);
                                facebookMiddleName = profile.getMiddleName();
                                Log.e("m_name", "" + facebookMiddleName);
                                facebookLastName = profile.getLastName();
                                Log.e("l_name", facebookLastName);
                                facebookFullName = profile.getName();
                                Log.e("full_name", facebookFullName);
                                // Asks for a 400 by 400 pixel profile picture URI.
                                facebookProfileImage = profile.getProfilePictureUri(400, 400).toString();
                                Log.e("profile_image", facebookProfileImage);

                            }
                        }
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException error) {

                    }
                });


                break;
            case R.id.btn_google:
                SignInButton signInButton = new SignInButton(this);
                signInButton.performClick();
                // Opens the Google account picker; its result comes back to onActivityResult with
                // request code 234.
                startActivityForResult(googleSignInClient.getSignInIntent(), 234); //pass the requestCode 234


                break;
            case R.id.tv_login_now:
                // The empty checks use the untrimmed text, but trimmed values are sent. For
                // example, an email of "  " passes the check and is sent as "".
                if (emailInput.getText().toString().equals("")) {
                    emailInput.setError("Enter email");
                } else if (passwordInput.getText().toString().equals("")) {
                    passwordInput.setError("Enter password");
                } else {
                    JSONObject loginData = new JSONObject();
                    try {
                        loginData.put("email", emailInput.getText().toString().trim());
                        loginData.put("password", passwordInput.getText().toString().trim());
                        // device_id and imei_number are added in the same way socialLogin adds
                        // them, so the backend receives the same device fields on both paths.
                        loginData.put("device_id", app.getSessionValue());
                        loginData.put("imei_number", getAndroidId());
                        // The network is checked only after the body has been built; when offline,
                        // only a toast is shown.
                        if (NetworkUtils.isNetworkAvailable(this)) {
                            loginWithEmail(loginData);
                        } else {
                            Toast.makeText(LoginActivity.this, getResources().getString(R.string.internet_not_conn), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }


                break;
            case R.id.tv_login_register:
                Intent registerIntent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(registerIntent);
                break;
            case R.id.img_login_show_pwd:
                // First tap: count 1, odd, so the password shows as plain text with the eye_off
                // icon. Second tap: count 2, even, so it is masked again with eye_on.
                passwordToggleCount++;
                if (passwordToggleCount % 2 == 0) {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showPasswordIcon.setImageResource(R.drawable.eye_on);

                } else {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                    showPasswordIcon.setImageResource(R.drawable.eye_off);
                }
                break;
            case R.id.tv_login_forgot_pwd:
                showForgotPasswordDialog();

                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because initViews looks its views up by id.
        setContentView(R.layout.activity_login);
        initViews();

    }

    /**
     * Shows the IMEI error layout in a dialog that Back and outside touches cannot close; only its
     * close button does. The local variable hides the alertDialog field, so the forgot-password
     * dialog held there is left untouched.
     */
    public void showImeiError() {
        View alertView = LayoutInflater.from(this).inflate(R.layout.alert_imei, null);
        TextView okButton = (TextView) alertView.findViewById(R.id.btn_imei_close);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setView(alertView);
        alertDialog.setCancelable(false);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }
}
