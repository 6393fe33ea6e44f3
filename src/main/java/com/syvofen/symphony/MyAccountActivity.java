/*
 * Shows and edits the logged-in user's profile and profile picture. onCreate binds the form views
 * and, when online, calls loadProfile. loadProfile posts the user id with Volley, maps the reply's
 * "data" object to a UserProfile with Gson, and hands it to fillProfile, which fills the form and
 * stores a few values through prefsEditor. The update button validates the form, builds a JSON
 * body and sends it through updateProfile, which reloads the profile on success. Tapping the
 * picture area opens showPhotoDialog; the returned image reaches onActivityResult and then
 * uploadImage, which Base64-encodes it and posts it on an AsyncTask through HttpPoster; each of
 * the three reply handlers logs the user out unless the status is "active".
 */
package com.syvofen.symphony;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Response;
import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.syvofen.symphony.models.UserProfile;
import com.syvofen.symphony.utils.AppConstants;
import com.syvofen.symphony.utils.BaseActivity;
import com.syvofen.symphony.utils.NetworkUtils;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountActivity extends BaseActivity {

    /**
     * Holds the latest image from the camera or gallery; onActivityResult sets it just before
     * passing it to uploadImage.
     */
    private Bitmap bitmap;
    Snackbar snackbar;
    TextView nameText, updateButton;
    Toolbar toolbar;
    EditText firstNameField, mobileField, emailField, stfCodeField, address1Field, address2Field,
            cityField, countryField, stateField, pincodeField, lastNameField;
    /**
     * Set from the loaded profile in loadProfile's success path and passed as the "email" extra to
     * ChangePasswordActivity.
     */
    String profileEmail;
    CircleImageView profileImage;
    RelativeLayout editPicLayout;

    /**
     * Does a blocking HTTP POST of a JSON string. It is used only from UploadImage.doInBackground,
     * because Android does not allow network calls on the main thread.
     */
    public class HttpPoster {

        /**
         * Returns the response body only for HTTP 200 and an empty string otherwise. Any
         * exception, including a connect or read timeout after 19000 ms, is caught and printed, so
         * callers must treat "" as failure.
         */
        public String post(String url, String jsonToSend) {
            String result = "";
            BufferedReader bufferedReader = null;
            try {
                URL object = new URL(url);
                HttpURLConnection con = (HttpURLConnection) object.openConnection();
                con.setReadTimeout(19000);
                con.setConnectTimeout(19000);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/json");
                con.setDoInput(true);
                con.setDoOutput(true);

                // The body must be fully written and the streams closed before getResponseCode,
                // which sends the request and waits for the status line.
                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(jsonToSend);
                writer.flush();
                writer.close();
                os.close();
                // Any non-200 status leaves result as "", and the error body is never read.
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String line;
                    bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    // readLine drops line breaks, so a multi-line reply is joined without
                    // separators; this does not matter for JSON.
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line);
                    }
                    result = sb.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Compresses bm to JPEG at quality 100 and Base64-encodes it on the calling thread, which is
     * the main thread when called from onActivityResult. Only after that does it start a
     * background task that posts the image with the user id to url.
     */
    public void uploadImage(final Bitmap bm, final String url) {
        Log.v("Image_Url", url);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] bArray = byteArrayOutputStream.toByteArray();
        // Concatenating an array prints its type and identity hash, not its bytes.
        Log.v("byte_array", "" + bArray);
        // Base64.DEFAULT inserts a line break every 76 output characters; these travel inside the
        // JSON "image" string.
        final String encodedImage = Base64.encodeToString(bArray, Base64.DEFAULT);
        Log.v("convert_img", encodedImage);

        // Local task class capturing bm, url and encodedImage; a new instance runs for each call
        // to uploadImage.
        class UploadImage extends AsyncTask<Void, Void, String> {

            /**
             * Created in onPreExecute and dismissed in onPostExecute, so both always run on the
             * same instance.
             */
            ProgressDialog loading;

            @Override
            protected String doInBackground(Void... Void) {
                HttpPoster httpPoster = new HttpPoster();
                JSONObject jsonObject = new JSONObject();
                try {
                    // The body carries only "user_id" and "image"; the server identifies the user
                    // by the id from getLoggedInUserId.
                    jsonObject.put("user_id", getLoggedInUserId());
                    jsonObject.put("image", encodedImage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("pic_input", "" + jsonObject);
                Log.e("url", url);
                // An empty string here means the post failed or returned a non-200 status.
                String resultString = httpPoster.post(url, jsonObject.toString());
                return resultString;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // The dialog is dismissed before parsing, so it closes even when the reply cannot
                // be read.
                loading.dismiss();
                Log.e("pic_response", s);
                try {
                    // An empty reply from HttpPoster fails to parse here and lands in the catch
                    // block, so the user sees no message.
                    JSONObject objects = new JSONObject(s);
                    Log.e("pic_obj", "" + objects);
                    // Missing "message", "success" or "status" throws JSONException and skips
                    // every branch below.
                    String message = objects.getString("message");
                    String status_str_err = objects.getString("success");
                    String user_status = objects.getString("status");
                    // The account status is checked before success, so an inactive account is
                    // logged out even if the upload succeeded.
                    if (user_status.equals("active")) {
                        if (status_str_err.equals("true")) {
                            Toast.makeText(MyAccountActivity.this, message, Toast.LENGTH_SHORT).show();
                            // The local bitmap appears at once; when the reload's reply arrives,
                            // fillProfile loads the server copy into the same view through Glide.
                            loadProfile();
                            profileImage.setImageBitmap(bm);
                        } else {
                            Toast.makeText(MyAccountActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        logout();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The last two arguments make the dialog determinate=false-free and
                // non-cancelable, so the user cannot dismiss it until onPostExecute runs.
                loading = ProgressDialog.show(MyAccountActivity.this, "Image is Uploading", "Please Wait", false, false);
            }
        }
        UploadImage u = new UploadImage();
        u.execute();
    }

    /**
     * Caches first name, last name, email and phone through prefsEditor, then copies each profile
     * value into its view. commit writes synchronously before the UI is touched.
     */
    public void fillProfile(UserProfile userProfile) {
        prefsEditor.putString("first_name", userProfile.getFirstName());
        prefsEditor.putString("last_name", userProfile.getLastName());
        prefsEditor.putString("email", userProfile.getEmail());
        prefsEditor.putString("phone", userProfile.getPhone());
        prefsEditor.commit();

        // A null or empty image name falls back to "no_image.png" under the same base URL, so the
        // picture view is always given a load request.
        if (userProfile.getImage() != null && !userProfile.getImage().equals("")) {
            Glide.with(MyAccountActivity.this).load(AppConstants.URL_USER_IMAGES
                    + userProfile.getImage()).into(profileImage);
        } else {
            Glide.with(MyAccountActivity.this).load(AppConstants.URL_USER_IMAGES
                    + "no_image.png").into(profileImage);
        }
        // Only null is skipped, so an empty string from the server clears the matching field.
        if (userProfile.getFirstName() != null) {
            nameText.setText(userProfile.getFirstName());
            firstNameField.setText(userProfile.getFirstName());
        }
        if (userProfile.getLastName() != null) {
            // This overwrites the text set just above, so when both names are present the header
            // shows the full name; without a first name it shows the last name alone.
            nameText.setText((userProfile.getFirstName() != null ? userProfile.getFirstName() + " " : "")
                    + userProfile.getLastName());
            lastNameField.setText(userProfile.getLastName());
        }

        if (userProfile.getEmail() != null) {
            emailField.setText(userProfile.getEmail());
        }

        // The mobile field is locked only when a non-empty phone is present; nothing re-enables
        // it, so it stays locked for the rest of this activity's life.
        if (userProfile.getPhone() != null && !userProfile.getPhone().equals("")) {
            mobileField.setText(userProfile.getPhone());
            mobileField.setClickable(false);
            mobileField.setFocusable(false);
        }

        // The remaining fields follow the same rule: null leaves the current text, and any other
        // value, including "", replaces it.
        if (userProfile.getStfCode() != null) {
            stfCodeField.setText(userProfile.getStfCode());
        }
        if (userProfile.getAddressLine1() != null) {
            address1Field.setText(userProfile.getAddressLine1());
        }

        if (userProfile.getAddressLine2() != null) {
            address2Field.setText(userProfile.getAddressLine2());
        }
        if (userProfile.getCity() != null) {
            cityField.setText(userProfile.getCity());
        }

        if (userProfile.getState() != null) {
            stateField.setText(userProfile.getState());
        }

        if (userProfile.getCountry() != null) {
            countryField.setText(userProfile.getCountry());
        }

        if (userProfile.getPincode() != null) {
            pincodeField.setText(userProfile.getPincode());
        }
    }

    /**
     * Shows the shared progress overlay and posts the form JSON with Volley. The success listener
     * hides the overlay; failures go to the inherited errorListener. On an active account with
     * success "true", it reloads the profile so the form shows the server's stored values.
     */
    public void updateProfile(JSONObject jsonObject) {
        Log.e("update_profile_input", "" + jsonObject);
        Log.e("update_profile_url", AppConstants.URL_UPDATE_PROFILE);
        AppConstants.createProgressOverlay(MyAccountActivity.this, "");
        AppConstants.showProgressOverlay();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, AppConstants.URL_UPDATE_PROFILE, jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        AppConstants.hideProgressOverlay();
                        Log.e("update_profile_resp", "" + jsonObject);
                        try {
                            String status_str_err = jsonObject.getString("success");
                            String message = jsonObject.getString("message");
                            String user_status = jsonObject.getString("status");
                            // The message is shown for every parsed reply, including one that then
                            // logs the user out.
                            Toast.makeText(MyAccountActivity.this, message, Toast.LENGTH_SHORT).
                                    show();
                            if (user_status.equals("active")) {
                                if (status_str_err.equals("true")) {
                                    // Reloading creates and shows a new overlay, which
                                    // loadProfile's response hides.
                                    loadProfile();
                                } else {
                                    Toast.makeText(MyAccountActivity.this, message, Toast.
                                            LENGTH_SHORT).show();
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
        // A new request queue is built for each call instead of sharing one.
        Volley.newRequestQueue(MyAccountActivity.this).add(jsonObjReq);
    }

    /**
     * Offers camera or gallery. The choice is matched by label text, so renaming an option also
     * requires changing the equals checks below.
     */
    public void showPhotoDialog() {
        final CharSequence[] options = {"Take Photo", "Choose from Gallery"};
        AlertDialog.Builder builder = new AlertDialog.Builder(MyAccountActivity.this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // request code 0 = camera, 1 = gallery
                if (options[item].equals("Take Photo")) {
                    Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, 0);
                } else if (options[item].equals("Choose from Gallery")) {
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 1);
                }
            }
        });
        builder.show();
    }

    /**
     * Posts the user id to URL_EDIT_PROFILE and, on an active account with success "true",
     * converts "data" into a UserProfile for fillProfile. A failed reply shows its message, and a
     * non-active status logs out.
     */
    public void loadProfile() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", getLoggedInUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("getprofile_input", "" + jsonObject);
        AppConstants.createProgressOverlay(MyAccountActivity.this, "");
        AppConstants.showProgressOverlay();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, AppConstants.URL_EDIT_PROFILE, jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // The overlay is hidden only inside this check, so a null reply leaves it
                        // showing.
                        if (jsonObject != null) {
                            AppConstants.hideProgressOverlay();
                            Log.e("getprofile_res", jsonObject.toString());
                            try {
                                String status_str_err = jsonObject.getString("success");
                                String user_status = jsonObject.getString("status");
                                String message = jsonObject.getString("message");
                                if (user_status.equals("active")) {
                                    if (status_str_err.equals("true")) {
                                        // "data" is read only for a loaded profile, so an inactive
                                        // account without it is still logged out.
                                        JSONObject dataSet = jsonObject.getJSONObject("data");
                                        // Gson maps matching keys of "data" onto UserProfile; keys
                                        // it does not find leave those fields at their Java
                                        // defaults, which fillProfile's null checks handle.
                                        Gson gson = new Gson();
                                        UserProfile userProfile = gson.fromJson(dataSet.toString(),
                                                UserProfile.class);
                                        fillProfile(userProfile);
                                        // profileEmail is set only after fillProfile, so a failed
                                        // load keeps the previous value.
                                        profileEmail = userProfile.getEmail();
                                    } else {
                                        Toast.makeText(MyAccountActivity.this, "" + message,
                                                Toast.LENGTH_SHORT).show();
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
        Volley.newRequestQueue(MyAccountActivity.this).add(jsonObjReq);
    }

    /**
     * Handles only RESULT_OK, so a cancelled camera or gallery screen changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // Gallery: the full-size bitmap is decoded first, then the picked file's size from
                // getFileSizeMb must be at most 5 for the upload to start.
                Uri selectedImage = imageReturnedIntent.getData();
                try {
                    bitmap = MediaStore.Images.Media.
                            getBitmap(getContentResolver(), selectedImage);
                    long file_size = getFileSizeMb(selectedImage);
                    Log.e("img_sizeeeeee", "" + file_size);
                    if (file_size <= 5) {
                        uploadImage(bitmap, AppConstants.URL_PROFILE_PICTURE);
                    } else {
                        // An oversized file is not uploaded; the snackbar action opens an external
                        // web page in the browser instead.
                        snackbar = Snackbar.make(editPicLayout, "File size should be <=5 MB,to reduce size",
                                Snackbar.LENGTH_LONG);
                        snackbar.setAction("Click Here", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.aconvert.com/"));
                                startActivity(i);
                            }
                        });
                        snackbar.show();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 0) {
                // ACTION_IMAGE_CAPTURE without an output URI returns only a small thumbnail in the
                // "data" extra, and it is uploaded with no size check.
                bitmap = (Bitmap) imageReturnedIntent.getExtras().get("data");
                uploadImage(bitmap, AppConstants.URL_PROFILE_PICTURE);
            }
        }
    }

    /**
     * Requests permissions, sets up the toolbar with an up button, binds every view, starts the
     * first profile load, and wires the picture area and update button. The view lookups must come
     * before loadProfile, because its reply writes into these views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        // Only the camera permission is checked, but camera and storage are requested together
        // under code 100. The request is asynchronous, so setup continues without waiting.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.action_myaccount));
        setSupportActionBar(toolbar);
        // The up button arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        firstNameField = (EditText) findViewById(R.id.ed_my_account_firstname);
        mobileField = (EditText) findViewById(R.id.ed_my_account_mobile);
        emailField = (EditText) findViewById(R.id.ed_my_account_email);
        lastNameField = (EditText) findViewById(R.id.ed_my_account_lastname);
        stfCodeField = (EditText) findViewById(R.id.ed_my_account_stf_code);
        address1Field = (EditText) findViewById(R.id.ed_my_account_address1);
        address2Field = (EditText) findViewById(R.id.ed_my_account_address2);
        cityField = (EditText) findViewById(R.id.ed_my_account_city);
        countryField = (EditText) findViewById(R.id.ed_my_account_country);
        stateField = (EditText) findViewById(R.id.ed_my_account_state);
        pincodeField = (EditText) findViewById(R.id.ed_my_account_pincode);
        nameText = (TextView) findViewById(R.id.tv_my_account_name);
        updateButton = (TextView) findViewById(R.id.tv_my_account_update_profile);
        profileImage = (CircleImageView) findViewById(R.id.img_profile_pic);
        editPicLayout = (RelativeLayout) findViewById(R.id.rl_edit_profile_pic);
        Log.e("user_status", "@@@" + app.getUserStatus());
        // Without a connection the form stays empty, and profileEmail stays null until the activity is
        // recreated.
        if (NetworkUtils.isNetworkAvailable(MyAccountActivity.this)) {
            loadProfile();
        } else
            Toast.makeText(MyAccountActivity.this, getResources().getString(R.string.internet_not_conn),
                    Toast.LENGTH_SHORT).show();
        editPicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhotoDialog();
            }
        });
        // Validation stops at the first empty field, in the order first name, last name, mobile,
        // so only one error shows per tap. The check is on untrimmed text, so a field of spaces
        // passes and is then sent as "".
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (firstNameField.getText().toString().equals("")) {
                    firstNameField.setError("Enter first name");
                } else if (lastNameField.getText().toString().equals("")) {
                    lastNameField.setError("Enter last name");
                } else if (mobileField.getText().toString().equals("") || mobileField.getText().
                        toString().equals("")) {
                    mobileField.setError("Enter mobile number");
                } else {
                    // The keys, including "STF_code", must match what the update endpoint reads;
                    // empty optional fields are still sent as "".
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("user_id", getLoggedInUserId());
                        jsonObject.put("first_name", firstNameField.getText().toString().trim());
                        jsonObject.put("last_name", lastNameField.getText().toString().trim());
                        jsonObject.put("phone", mobileField.getText().toString().trim());
                        jsonObject.put("email", emailField.getText().toString().trim());
                        jsonObject.put("STF_code", stfCodeField.getText().toString().trim());
                        jsonObject.put("address_line1", address1Field.getText().toString().trim());
                        jsonObject.put("address_line2", address2Field.getText().toString().trim());
                        jsonObject.put("city", cityField.getText().toString().trim());
                        jsonObject.put("state", stateField.getText().toString().trim());
                        jsonObject.put("country", countryField.getText().toString().trim());
                        jsonObject.put("pincode", pincodeField.getText().toString().trim());
                        // Connectivity is checked after the body is built, so an offline tap only
                        // shows the toast.
                        if (NetworkUtils.isNetworkAvailable(MyAccountActivity.this)) {
                            updateProfile(jsonObject);
                        } else {
                            Toast.makeText(MyAccountActivity.this,
                                    getResources().getString(R.string.internet_not_conn),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Adds the popup_account menu, which supplies the change_pwd and logout items handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.popup_account, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The toolbar up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.change_pwd:
                Intent intent1 = new Intent(MyAccountActivity.this, ChangePasswordActivity.class);
                // profileEmail is null if the profile has not loaded yet.
                intent1.putExtra("email", profileEmail);
                startActivity(intent1);
                break;
            // Clears stored user data, then starts LoginActivity with flags that clear the task,
            // so back cannot return to this screen.
            case R.id.logout:
                app.clearUserData();
                Intent intent = new Intent(MyAccountActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;

            // Unhandled items go to the superclass, whose result is returned directly.
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Receives the result of the permission request made in onCreate.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 100, issued in onCreate, is matched; any other code falls through with
        // no effect.
        switch (requestCode) {
            case 100: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    int grantResult = grantResults[1];
                }
                return;
            }
        }
    }
}
