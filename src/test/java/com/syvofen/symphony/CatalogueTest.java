package com.syvofen.symphony;

import static com.syvofen.symphony.VideoTest.row;
import static com.syvofen.symphony.VideoTest.rows;
import static com.syvofen.symphony.VideoTest.search;
import static com.syvofen.symphony.VideoTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syvofen.symphony.utils.AppConstants;
import com.syvofen.symphony.utils.ZProgressHUD;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 26, 27 and 28: the category and artist grids and the album list, each searched and opened. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    private MainActivity main;

    private static ActivityController<MainActivity> opened;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppConstants.songs.clear();
        AppConstants.totalCount = 0;
        AppConstants.hasMore = false;
        AppConstants.isSearching = false;
        AppConstants.isShuffle = false;
    }

    @After
    public void tearDown() {
        close(main);
    }

    /** Starts the main screen for a stored user, as the splash screen does. */
    static MainActivity start(String userId) {
        Host.storeUser(userId, "user" + userId + "@example.com");
        opened = Robolectric.buildActivity(MainActivity.class).setup();
        return opened.get();
    }

    /** Waits until Home shows its three lists (the banners come first). */
    static void waitForHome(MainActivity main) {
        Host.waitUntil(() -> HomeTest.count(main, R.id.recyclerView_home_categories) == 3
                && HomeTest.count(main, R.id.recyclerView_home_latest_albums) == 3
                && HomeTest.count(main, R.id.recyclerView_home_category_songs) == 6);
    }

    /** Taps a drawer entry as the user does. */
    static void openFromDrawer(MainActivity main, int entry) {
        RecyclerView menu = main.findViewById(R.id.recyclerView_main);
        menu.findViewHolderForAdapterPosition(entry).itemView.findViewById(R.id.linearLayout_main_adapter).performClick();
        Host.advance(100);
    }

    /** Starts the main screen and, once Home has loaded, opens the drawer entry. */
    static MainActivity openEntry(String userId, int entry) {
        MainActivity main = start(userId);
        waitForHome(main);
        openFromDrawer(main, entry);
        return main;
    }

    /**
     * Leaves the main screen. The loading dialog is one instance for the process, made on an activity: it closes
     * first, and the finished activity lets the next test make its own.
     */
    static void close(MainActivity main) {
        if (main != null) {
            Host.waitUntil(() -> !ZProgressHUD.getInstance(main).isShowing());
            main.finish();
            opened.pause().stop().destroy();
        }
    }

    /** The song list that a tap opened: its title, and its first song from the server. */
    static void assertSongList(MainActivity main, String name, String firstSong) {
        assertEquals(name, main.getSupportActionBar().getTitle());
        assertEquals(firstSong, text(rows(main, R.id.recyclerView_songbycat, 2), 0, R.id.textView_songname));
    }

    @Test
    public void categoriesGridSearchAndTap() {
        main = openEntry("1", 1);
        assertEquals("Categories", main.getSupportActionBar().getTitle());
        RecyclerView grid = rows(main, R.id.recyclerView_cat, 3);
        assertEquals("Worship", text(grid, 0, R.id.textView_cat_name));
        search(main, "GOS");
        rows(main, R.id.recyclerView_cat, 1);
        assertEquals("Gospel", text(grid, 0, R.id.textView_cat_name));
        search(main, "");
        rows(main, R.id.recyclerView_cat, 3);
        search(main, "gos");
        rows(main, R.id.recyclerView_cat, 1);
        HomeTest.tap(grid, 0);
        assertSongList(main, "Gospel", "Still Waters");
    }

    @Test
    public void artistsGridSearchAndTapOpensTheShownArtist() {
        main = openEntry("1", 2);
        RecyclerView grid = rows(main, R.id.recyclerView_cat, 3);
        assertEquals("Anna Grace", text(grid, 0, R.id.textView_artist_name));
        search(main, "choir");
        rows(main, R.id.recyclerView_cat, 1);
        HomeTest.tap(grid, 0);
        assertSongList(main, "The Choir", "Still Waters");
    }

    @Test
    public void albumsListSearchTapAndBuy() {
        main = openEntry("1", 3);
        RecyclerView list = rows(main, R.id.recyclerView_cat, 3);
        assertEquals("Morning Light", text(list, 0, R.id.textView_alb_name));
        assertEquals("99", text(list, 0, R.id.textView_alb_cost));
        assertEquals("Free", text(list, 1, R.id.textView_alb_purchase));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.textView_alb_cost).getVisibility());

        row(list, 0).findViewById(R.id.textView_alb_purchase).performClick();
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals(PayUPaymentGatway.class.getName(), pay.getComponent().getClassName());
        assertEquals("99", pay.getStringExtra("cost"));
        assertEquals("1", pay.getStringExtra("id"));
        assertEquals("Morning Light", pay.getStringExtra("album_name"));
        assertEquals(0, pay.getIntExtra("from", -1));

        search(main, "still");
        rows(main, R.id.recyclerView_cat, 1);
        row(list, 0).findViewById(R.id.ll_alb).performClick();
        Host.advance(100);
        assertSongList(main, "Still Waters", "Still Waters");
    }

    @Test
    public void purchasedAndFreeAlbumsOfferNoPurchase() {
        String user = VideoTest.newUser();
        VideoTest.post("save_payment", "{\"user_id\":\"" + user + "\",\"album_id\":\"1\",\"transaction_id\":\"cat" + user + "\"}");
        main = openEntry(user, 3);
        RecyclerView list = rows(main, R.id.recyclerView_cat, 3);
        assertEquals("Purchased", text(list, 0, R.id.textView_alb_purchase));
        row(list, 0).findViewById(R.id.textView_alb_purchase).performClick();
        row(list, 1).findViewById(R.id.textView_alb_purchase).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void offlineListsSaySo() {
        main = openEntry("1", 0);
        HomeTest.setOnline(false);
        String notConnected = main.getString(R.string.internet_not_conn);
        openFromDrawer(main, 1);
        assertEquals(notConnected, ShadowToast.getTextOfLatestToast());
        for (int entry = 2; entry <= 3; entry++) {
            openFromDrawer(main, entry);
            assertEquals(View.VISIBLE, main.findViewById(R.id.ll_empty).getVisibility());
            assertEquals(notConnected, ((TextView) main.findViewById(R.id.textView_empty_msg)).getText().toString());
        }
    }
}
