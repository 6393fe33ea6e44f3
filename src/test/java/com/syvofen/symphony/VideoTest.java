package com.syvofen.symphony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.syvofen.symphony.models.Track;
import com.syvofen.symphony.utils.AppConstants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** Jobs 30 and 31; its package-private helpers are shared by the other list-screen tests. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @After
    public void tearDown() {
        closeMain();
    }

    @Test
    public void videoSongsListSearchFavouriteDownloadAndOpen() {
        MainActivity main = openEntry(newUser(), 4);
        RecyclerView list = rows(main, R.id.rv_video_songs, 2);
        assertEquals("New Morning (Live)", text(list, 0, R.id.tv_row_video_song_title));
        // the unbought paid album's video offers no download, the free one does
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.img_row_video_download).getVisibility());

        row(list, 0).findViewById(R.id.img_row_video_fav).performClick();
        Host.waitUntil(() -> "Added to favourites".equals(ShadowToast.getTextOfLatestToast()));
        Host.advance(100);
        ImageView heart = row(list, 0).findViewById(R.id.img_row_video_fav);
        assertEquals(R.drawable.heart_fill, shadowOf(heart.getDrawable()).getCreatedFromResId());

        row(list, 1).findViewById(R.id.img_row_video_download).performClick();
        Host.waitUntil(() -> row(list, 1).findViewById(R.id.img_row_video_download).getVisibility() == View.GONE);
        assertTrue(new File(main.getDir("Symphony Gospel", 0), "Still Waters (Video).mp4").length() > 0);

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
        assertEquals(AppConstants.URL_UPLOADS + "videos/7.mp3", video.getVideoURIString());
        Host.advance(29000);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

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
        Host.advance(31000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ShadowVideoView video = shadowOf((VideoView) screen.findViewById(R.id.videoView));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    private static VideoFullScreenActivity fullScreen(boolean paid) {
        Track track = new Gson().fromJson("{\"id\":\"7\",\"mp3_title\":\"New Morning (Live)\",\"album_name\":\"Morning Light\","
                + "\"mp3_url\":\"" + AppConstants.URL_UPLOADS + "videos/7.mp3\",\"is_paid\":" + paid + "}", Track.class);
        Intent intent = new Intent().putExtra("video", track);
        return Robolectric.buildActivity(VideoFullScreenActivity.class, intent).setup().get();
    }

    // Shared helpers for the list screens (VideoTest, EventsTest, PlaylistsTest, DownloadsTest, FavouritesTest, PaymentsTest).

    private static MainActivity opened;

    /** Starts the main screen for a stored user and taps a drawer entry, as the user does. */
    static MainActivity openEntry(String userId, int entry) {
        AppConstants.songs.clear();
        AppConstants.totalCount = 0;
        AppConstants.hasMore = AppConstants.isDownloading = AppConstants.isSearching = AppConstants.isShuffle = false;
        Host.storeUser(userId, "user" + userId + "@example.com");
        MainActivity main = opened = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView menu = main.findViewById(R.id.recyclerView_main);
        menu.scrollToPosition(entry);
        Host.advance(100);
        menu.findViewHolderForAdapterPosition(entry).itemView.findViewById(R.id.linearLayout_main_adapter).performClick();
        Host.advance(100);
        return main;
    }

    /** Leaves the main screen, so the next test's screens do not reuse its window (the progress HUD is shared). */
    static void closeMain() {
        if (opened != null) {
            opened.finish();
            opened = null;
        }
    }

    /** Waits until the list holds the given number of rows, then lays them out. */
    static RecyclerView rows(MainActivity main, int listId, int count) {
        RecyclerView list = main.findViewById(listId);
        Host.waitUntil(() -> {
            Host.advance(10);
            return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
        });
        Host.advance(100);
        return list;
    }

    static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(RecyclerView list, int position, int textId) {
        return ((TextView) row(list, position).findViewById(textId)).getText().toString();
    }

    /** A single tap on a row, as a RecyclerItemClickListener sees it. */
    static void tap(RecyclerView list, int position) {
        View row = row(list, position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.advance(100);
    }

    /** Types a query into the toolbar's search view. */
    static void search(MainActivity main, String query) {
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, false);
    }

    /** Picks a spinner entry; the host then reports it once, after layout, as a device does (not also at once). */
    static void select(Spinner spinner, int position) {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        spinner.setSelection(position);
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Picks the only item (Delete) of the row's popup menu. */
    static void popupDelete() {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView items = content instanceof ListView ? (ListView) content : (ListView) ((android.view.ViewGroup) content).getChildAt(0);
        items.performItemClick(null, 0, 0);
        Host.advance(100);
    }

    /** Signs a new user up on the server and logs in, for tests that change server state; returns the user id. */
    static String newUser() {
        String email = "u" + System.nanoTime() + "@example.com";
        post("signup", "{\"first_name\":\"New\",\"last_name\":\"User\",\"email\":\"" + email + "\",\"password\":\"pass123\"}");
        try {
            return post("login", "{\"email\":\"" + email + "\",\"password\":\"pass123\"}").getJSONObject("data").getString("id");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A plain POST to the API server. */
    static JSONObject post(String apicall, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppConstants.BASE_URL + "api.php?apicall=" + apicall).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
