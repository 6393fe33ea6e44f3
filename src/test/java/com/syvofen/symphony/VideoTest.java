/*
 * Tests the video songs list and the full-screen player against the API server. The list test
 * covers the heart's fill and its timeout toast, a download that writes the file and hides its
 * button, and a search then tap that starts the full-screen activity with the track. The gate
 * tests build the full-screen activity directly from a Gson-parsed track and move the clock across
 * the thirty-second mark.
 */
package com.syvofen.symphony;

import static com.syvofen.symphony.Host.newUser;
import static com.syvofen.symphony.Host.openEntry;
import static com.syvofen.symphony.Host.row;
import static com.syvofen.symphony.Host.rows;
import static com.syvofen.symphony.Host.search;
import static com.syvofen.symphony.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.syvofen.symphony.models.Track;
import com.syvofen.symphony.utils.AppConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

/** The video songs list, and the full-screen video with its preview gate for unpaid albums. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @After
    public void tearDown() {
        Host.closeMain();
    }

    @Test
    public void videoSongsListSearchFavouriteDownloadAndOpen() {
        // A new user is used, so the first heart tap is expected to add a favourite rather than
        // remove one.
        MainActivity main = openEntry(newUser(), 4);
        RecyclerView list = rows(main, R.id.rv_video_songs, 2);
        assertEquals("New Morning (Live)", text(list, 0, R.id.tv_row_video_song_title));
        // the unbought paid album's video offers no download, the free one does
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.img_row_video_download).getVisibility());

        row(list, 0).findViewById(R.id.img_row_video_fav).performClick();
        Host.waitUntil(() -> "Added to favourites".equals(ShadowToast.getTextOfLatestToast()));
        // Advances, then looks the heart up again, because the row may be rebound after the
        // update.
        Host.advance(100);
        ImageView heart = row(list, 0).findViewById(R.id.img_row_video_fav);
        assertEquals(R.drawable.heart_fill, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // a heart that gets no answer says so and frees the screen
        Host.withServerSilent(() -> {
            row(list, 0).findViewById(R.id.img_row_video_fav).performClick();
            Host.waitUntil(() -> Host.TIMED_OUT.equals(ShadowToast.getTextOfLatestToast()));
        });
        assertEquals(View.GONE, Host.overlay(main).getVisibility());

        row(list, 1).findViewById(R.id.img_row_video_download).performClick();
        // The download icon hiding is the signal that the save finished; the file in the app's
        // "Symphony Gospel" directory must then be nonempty.
        Host.waitUntil(() -> row(list, 1).findViewById(R.id.img_row_video_download).getVisibility() == View.GONE);
        assertTrue(new File(main.getDir("Symphony Gospel", 0), "Still Waters (Video).mp4").length() > 0);

        // Lowercase "still" matches "Still Waters (Video)", so the search ignores case.
        search(main, "still");
        rows(main, R.id.rv_video_songs, 1);
        row(list, 0).findViewById(R.id.ll_video).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoFullScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Still Waters (Video)", ((Track) next.getSerializableExtra("video")).getTitle());
    }

    @Test
    public void unpaidVideoStopsAfterThirtySecondsWithThePurchaseMessage() {
        VideoFullScreenActivity screen = fullScreen(false);
        ShadowVideoView video = shadowOf((VideoView) screen.findViewById(R.id.videoView));
        // The URI is the track's mp3_url exactly as given.
        assertEquals(AppConstants.URL_UPLOADS + "videos/7.mp3", video.getVideoURIString());
        // 29 s is before the 30 s limit: the video is still started and no dialog exists yet.
        Host.advance(29000);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // 29 s + 1.5 s = 30.5 s, just past the preview, so the video is paused and the dialog
        // names the album taken from album_name.
        Host.advance(1500);
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please purchase the full video in the Morning Light album", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.advance(100);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void paidVideoPlaysOnWithoutTheGate() {
        VideoFullScreenActivity screen = fullScreen(true);
        // 31 s is past the point where the unpaid video stopped, yet with is_paid true no dialog
        // appears and the state stays START.
        Host.advance(31000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ShadowVideoView video = shadowOf((VideoView) screen.findViewById(R.id.videoView));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    private static VideoFullScreenActivity fullScreen(boolean paid) {
        // The track is parsed from JSON with the server's field names, so it goes through Track's
        // Gson mapping; the boolean parameter is written as the literal true or false for is_paid.
        Track track = new Gson().fromJson("{\"id\":\"7\",\"mp3_title\":\"New Morning (Live)\",\"album_name\":\"Morning Light\","
                + "\"mp3_url\":\"" + AppConstants.URL_UPLOADS + "videos/7.mp3\",\"is_paid\":" + paid + "}", Track.class);
        Intent intent = new Intent().putExtra("video", track);
        return Robolectric.buildActivity(VideoFullScreenActivity.class, intent).setup().get();
    }
}
