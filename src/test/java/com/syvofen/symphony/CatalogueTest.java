/*
 * Opens MainActivity through Host on a numbered screen (1 categories, 2 artists, 3 albums), then
 * checks row counts and texts. It filters by search text and taps a row or button to reach a song
 * list or a checkout. The last test turns the network off for each list screen and expects the
 * empty panel with the not-connected message, then rows after retry.
 */
package com.syvofen.symphony;

import static com.syvofen.symphony.Host.assertSongList;
import static com.syvofen.symphony.Host.openEntry;
import static com.syvofen.symphony.Host.openFromDrawer;
import static com.syvofen.symphony.Host.row;
import static com.syvofen.symphony.Host.rows;
import static com.syvofen.symphony.Host.search;
import static com.syvofen.symphony.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The category and artist grids and the album list, each searched and opened. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    /**
     * The activity under test; tearDown closes it through Host after each test.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        Host.closeMain();
    }

    @Test
    public void categoriesGridSearchAndTap() {
        main = openEntry("1", 1);
        assertEquals("Categories", main.getSupportActionBar().getTitle());
        RecyclerView grid = rows(main, R.id.recyclerView_cat, 3);
        assertEquals("Worship", text(grid, 0, R.id.textView_cat_name));
        // Filtering ignores case: GOS and gos both leave only Gospel, and an empty query brings
        // back all 3 rows.
        search(main, "GOS");
        rows(main, R.id.recyclerView_cat, 1);
        assertEquals("Gospel", text(grid, 0, R.id.textView_cat_name));
        search(main, "");
        rows(main, R.id.recyclerView_cat, 3);
        search(main, "gos");
        rows(main, R.id.recyclerView_cat, 1);
        // The tap reaches the filtered row, so the song list is Gospel's.
        Host.tap(grid, 0);
        assertSongList(main, "Gospel", "Still Waters");
    }

    @Test
    public void artistsGridSearchAndTapOpensTheShownArtist() {
        main = openEntry("1", 2);
        RecyclerView grid = rows(main, R.id.recyclerView_cat, 3);
        assertEquals("Anna Grace", text(grid, 0, R.id.textView_artist_name));
        search(main, "choir");
        rows(main, R.id.recyclerView_cat, 1);
        // Row 0 is now The Choir, not Anna Grace: the tap follows the filtered list.
        Host.tap(grid, 0);
        assertSongList(main, "The Choir", "Still Waters");
    }

    @Test
    public void albumsListSearchTapAndBuy() {
        main = openEntry("1", 3);
        RecyclerView list = rows(main, R.id.recyclerView_cat, 3);
        assertEquals("Morning Light", text(list, 0, R.id.textView_alb_name));
        assertEquals("99", text(list, 0, R.id.textView_alb_cost));
        assertEquals("Free", text(list, 1, R.id.textView_alb_purchase));
        // The free album shows Free and hides its cost, while the paid one shows its cost of 99.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.textView_alb_cost).getVisibility());

        row(list, 0).findViewById(R.id.textView_alb_purchase).performClick();
        // Buying starts a checkout that carries the price, album id 1 and the album name.
        Host.assertAlbumCheckout(shadowOf(main).getNextStartedActivity(), "99", "1", "Morning Light");

        search(main, "still");
        rows(main, R.id.recyclerView_cat, 1);
        row(list, 0).findViewById(R.id.ll_alb).performClick();
        Host.advance(100);
        assertSongList(main, "Still Waters", "Still Waters");
    }

    @Test
    public void purchasedAndFreeAlbumsOfferNoPurchase() {
        // A fresh user with a saved payment for album 1 sees it as Purchased. Neither the
        // purchased row nor the free row starts an activity when tapped.
        String user = Host.newUser();
        Host.post("save_payment", "{\"user_id\":\"" + user + "\",\"album_id\":\"1\",\"transaction_id\":\"cat" + user + "\"}");
        main = openEntry(user, 3);
        RecyclerView list = rows(main, R.id.recyclerView_cat, 3);
        assertEquals("Purchased", text(list, 0, R.id.textView_alb_purchase));
        row(list, 0).findViewById(R.id.textView_alb_purchase).performClick();
        row(list, 1).findViewById(R.id.textView_alb_purchase).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Each list screen opened offline says so; once the network is back, its retry shows the rows, not the panel. */
    @Test
    public void offlineListsSaySoAndRetryShowsTheRows() {
        String user = Host.newUser();
        // The favourite and the payment give the favourites and payments screens rows to show once
        // the network is back.
        Host.post("favourite_song", "{\"user_id\":\"" + user + "\",\"song_id\":\"1\"}");
        Host.post("save_payment", "{\"user_id\":\"" + user + "\",\"album_id\":\"1\",\"transaction_id\":\"tx" + user + "\",\"paid_amount\":\"99\"}");
        main = openEntry(user, 0);
        Host.setOnline(false);
        String notConnected = main.getString(R.string.internet_not_conn);
        openFromDrawer(main, 1);
        // The categories screen reports the lost network with a toast.
        assertEquals(notConnected, ShadowToast.getTextOfLatestToast());
        search(main, "wor"); // nothing has loaded, so there is nothing to filter
        // artists, albums, video songs, events, playlists, favourites, payments
        int[][] screens = {{2, R.id.recyclerView_cat}, {3, R.id.recyclerView_cat}, {4, R.id.rv_video_songs},
                {5, R.id.recyclerView_events}, {6, R.id.recyclerView_cat}, {8, R.id.recyclerView_fav}, {9, R.id.recyclerView_payments}};
        for (int[] screen : screens) {
            // Turned off again on each pass, since the previous screen's retry turned it on.
            Host.setOnline(false);
            openFromDrawer(main, screen[0]);
            if (screen[0] != 5) {
                search(main, "a"); // Events has no search
            }
            View panel = main.findViewById(R.id.ll_empty);
            assertEquals(View.VISIBLE, panel.getVisibility());
            assertEquals(notConnected, ((TextView) main.findViewById(R.id.textView_empty_msg)).getText().toString());
            Host.setOnline(true);
            main.findViewById(R.id.button_empty_try).performClick();
            // Waits until the list has rows before checking the views.
            Host.waitUntil(() -> Host.count(main, screen[1]) > 0);
            assertEquals(View.VISIBLE, main.findViewById(screen[1]).getVisibility());
            // Once rows show, the empty panel must be gone.
            assertEquals(View.GONE, panel.getVisibility());
        }
    }
}
