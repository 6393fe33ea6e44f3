/*
 * Robolectric tests of the account screen, checked both on screen and against the server that Host
 * reaches. Each test signs up a new user, records it with Host.storeUser, opens MyAccountActivity
 * and waits until the loaded name shows. The tests then edit fields, tap update or the photo, and
 * check toasts, field errors and focusability. They also read the stored profile back through
 * profile(), which posts to edit_profile. The photo test drives the chooser dialog through
 * choosePhotoSource and feeds results back as the camera or gallery would.
 */
package com.syvofen.symphony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MyAccountActivityTest {
    private String userId;
    private MyAccountActivity account;

    @Before
    public void signUpAndOpen() throws Exception {
        // nanoTime makes each run's email unique, so sign-up never meets an address already taken
        // by an earlier run.
        String email = "account" + System.nanoTime() + "@test.example";
        userId = Host.signUp(email, "pass1234", "Ann", "Lee");
        Host.storeUser(userId, email);
        account = Robolectric.setupActivity(MyAccountActivity.class);
        // Setup blocks until the server's profile has filled the screen, shown as first and last
        // name joined by a space, so every test starts from loaded fields.
        Host.waitUntil(() -> "Ann Lee".equals(((TextView) account.findViewById(R.id.tv_my_account_name)).getText().toString()));
    }

    private EditText field(int id) {
        return account.findViewById(id);
    }

    /**
     * Posts only the user id and takes the data object of the reply, so tests see what the server
     * stored rather than what the screen shows.
     */
    private JSONObject profile() throws Exception {
        return Host.post("edit_profile", "{\"user_id\":\"" + userId + "\"}").getJSONObject("data");
    }

    @Test
    public void loadsAndUpdatesTheProfile() throws Exception {
        assertEquals("Ann", field(R.id.ed_my_account_firstname).getText().toString());
        field(R.id.ed_my_account_mobile).setText("9000000001");
        field(R.id.ed_my_account_city).setText("Pune");
        account.findViewById(R.id.tv_my_account_update_profile).performClick();
        Host.waitUntil(() -> "Profile updated".equals(ShadowToast.getTextOfLatestToast()));
        // The city is read back from the server, proving the update was sent and not just typed.
        assertEquals("Pune", profile().getString("city"));
        // The reload after the update makes the stored mobile number read-only.
        Host.waitUntil(() -> !field(R.id.ed_my_account_mobile).isFocusable());
    }

    @Test
    public void checksTheRequiredFields() throws Exception {
        // ids and errors are parallel arrays: errors[i] is the message expected on ids[i] when
        // that field alone is empty.
        int[] ids = {R.id.ed_my_account_firstname, R.id.ed_my_account_lastname, R.id.ed_my_account_mobile};
        String[] errors = {"Enter first name", "Enter last name", "Enter mobile number"};
        // A new account has no mobile number, so one is filled first; each pass then leaves
        // exactly one required field blank.
        field(R.id.ed_my_account_mobile).setText("9000000001");
        for (int i = 0; i < ids.length; i++) {
            String kept = field(ids[i]).getText().toString();
            field(ids[i]).setText("");
            account.findViewById(R.id.tv_my_account_update_profile).performClick();
            assertEquals(errors[i], field(ids[i]).getError().toString());
            // Restoring the value keeps the next pass down to a single empty field.
            field(ids[i]).setText(kept);
        }
        // No click got past validation: the stored phone is still empty although the field held a
        // number for the first two passes.
        assertEquals("", profile().getString("phone"));
    }

    @Test
    public void changesThePhotoFromTheCameraOrTheGallery() throws Exception {
        ShadowActivity.IntentForResult camera = choosePhotoSource(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera result carries its picture as a Bitmap under the data extra.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        shadowOf(account).receiveResult(camera.intent, Activity.RESULT_OK, photo);
        Host.waitUntil(() -> "Profile picture updated".equals(ShadowToast.getTextOfLatestToast()));
        // The camera upload's image value is kept to compare with the gallery upload below.
        String fromCamera = profile().getString("image");
        assertFalse(fromCamera.isEmpty());

        // A picked image whose provider gives no file path is still uploaded.
        ShadowActivity.IntentForResult gallery = choosePhotoSource(1);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The content resolver serves PNG bytes for the picked URI, so the image can be read from
        // the stream alone.
        shadowOf(account.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // Clearing the toasts makes the wait below pass only on the gallery upload's own toast,
        // not the camera one.
        ShadowToast.reset();
        shadowOf(account).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Host.waitUntil(() -> "Profile picture updated".equals(ShadowToast.getTextOfLatestToast()));
        // A changed image value shows the second upload replaced the first.
        assertFalse(fromCamera.equals(profile().getString("image")));
    }

    /** Taps the photo, then the chooser's entry (0 camera, 1 gallery); returns the picker it started. */
    private ShadowActivity.IntentForResult choosePhotoSource(int entry) {
        account.findViewById(R.id.rl_edit_profile_pic).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // The item is clicked by position with no row view, since only the position and id pick
        // the source.
        chooser.getListView().performItemClick(null, entry, entry);
        return shadowOf(account).getNextStartedActivityForResult();
    }
}
