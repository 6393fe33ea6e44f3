/*
 * Tests the downloads section of the main screen on files the test itself places in the app's
 * private "Symphony Gospel" directory. The files are copied from the server, with durations
 * registered in Robolectric's media reader. One test walks the audio list and then the video list
 * through search, play and delete, checking that a deletion removes the file and its row from both
 * the filtered and the full list. The other holds back the background reading of the files while
 * the section is left, then runs it late to show the screen survives.
 */
package com.syvofen.symphony;

import static com.syvofen.symphony.Host.openEntry;
import static com.syvofen.symphony.Host.popupDelete;
import static com.syvofen.symphony.Host.row;
import static com.syvofen.symphony.Host.rows;
import static com.syvofen.symphony.Host.search;
import static com.syvofen.symphony.Host.select;
import static com.syvofen.symphony.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.syvofen.symphony.utils.AppConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/** Downloaded songs and videos: the lists, search, play, delete. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * Robolectric's application for this test; its private directory is where the downloads are
     * placed.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Host.closeMain();
    }

    /** Saves a file from the server where the app's own download puts it; the host's media reader gets its length. */
    private File download(String name, String path, String millis) throws Exception {
        // getDir creates the directory when it is missing, so the first download also sets it up.
        File file = new File(app.getDir("Symphony Gospel", Context.MODE_PRIVATE), name);
        try (InputStream in = new URL(AppConstants.BASE_URL + path).openStream()) {
            // REPLACE_EXISTING lets a file already at that name be overwritten instead of making
            // the copy throw.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The duration is a millisecond string keyed by the file's absolute path, so it must be
        // registered for the same path the app later reads.
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, millis);
        return file;
    }

    @Test
    public void downloadsListSearchPlayAndDelete() throws Exception {
        File song = download("Quiet Strings.mp3", "uploads/songs/4.mp3", "50000");
        download("Rise Up.mp3", "uploads/songs/2.mp3", "40000");
        File video = download("Still Waters.mp4", "uploads/videos/8.mp3", "45000");
        download("New Morning (Live).mp4", "uploads/videos/7.mp3", "45000");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // User "1" opening drawer entry 7, the downloads section in these tests.
        MainActivity main = openEntry("1", 7);
        // Two audio files are listed; the searches below narrow it to none for "grace" and one for
        // "quiet".
        RecyclerView list = rows(main, R.id.recyclerView_downloads, 2);
        search(main, "grace");
        rows(main, R.id.recyclerView_downloads, 0);
        search(main, "quiet");
        rows(main, R.id.recyclerView_downloads, 1);
        assertEquals("Quiet Strings.mp3", text(list, 0, R.id.textView_songname));

        row(list, 0).findViewById(R.id.ll_songlist).performClick();
        // Each poll moves the clock 50 ms so the player's scheduled work can run until
        // AppConstants.player reports playing.
        Host.waitUntil(() -> {
            Host.advance(50);
            return AppConstants.player != null && AppConstants.player.isPlaying();
        });
        // The small player bar shows the file name, extension included.
        assertEquals("Quiet Strings.mp3", ((TextView) main.findViewById(R.id.txt_songname_small)).getText().toString());

        delete(row(list, 0).findViewById(R.id.imageView_option_songlist));
        assertFalse(song.exists());
        assertEquals("File deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getItemCount());
        search(main, ""); // the file deleted from the searched list is gone from the whole list too
        rows(main, R.id.recyclerView_downloads, 1);

        // Spinner position 1 switches the same list to videos, which holds the two .mp4 files.
        select(main.findViewById(R.id.spinner_song_type), 1);
        rows(main, R.id.recyclerView_downloads, 2);
        search(main, "still");
        RecyclerView videos = rows(main, R.id.recyclerView_downloads, 1);
        assertEquals("Still Waters.mp4", text(videos, 0, R.id.textView_videosongname));
        row(videos, 0).findViewById(R.id.ll_videosongs).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoFullScreenActivity.class.getName(), next.getComponent().getClassName());
        VideoFullScreenActivity screen = Robolectric.buildActivity(VideoFullScreenActivity.class, next).setup().get();
        Host.advance(31000); // a downloaded video counts as paid: it plays on past the 30-second gate
        assertEquals(ShadowVideoView.START, shadowOf((VideoView) screen.findViewById(R.id.videoView)).getCurrentVideoState());
        // The video row is deleted while the full-screen player is still open.
        delete(row(videos, 0).findViewById(R.id.imageView_option_videosonglist));
        assertFalse(video.exists());
        assertEquals(0, videos.getAdapter().getItemCount());
        search(main, "");
        // One video remains in the full list after the search is cleared.
        rows(main, R.id.recyclerView_downloads, 1);
    }

    @Test
    public void leavingDownloadsBeforeItsFilesAreReadIsSafe() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Opened on entry 0, so downloads is reached only through the drawer below.
        MainActivity main = openEntry("1", 0);
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add); // the reading waits, as on a busy device
        Host.openFromDrawer(main, 7);
        // Leaving for entry 1 while the reads are still held is the case under test.
        Host.openFromDrawer(main, 1);
        // Restoring the executor lets later tasks run normally; the captured ones stay in the list
        // until run by hand.
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertFalse(background.isEmpty());
        // The held reads run only after the section was left, the moment a slow device would
        // deliver them.
        for (Runnable task : new ArrayList<>(background)) {
            task.run();
        }
        Host.advance(100);
        // Main still running shows the late results did not break the screen.
        assertFalse(main.isFinishing());
    }

    /** The row's option icon, Delete in its menu, then Delete in the confirmation. */
    private static void delete(View option) {
        option.performClick();
        popupDelete();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 100 ms lets the deletion and the list refresh run before the caller asserts.
        Host.advance(100);
    }
}
