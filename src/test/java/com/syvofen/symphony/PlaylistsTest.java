/*
 * Drives the playlist grid through the Host helpers. It opens the main screen for user "1" at
 * drawer entry 6 and checks that search narrows the grid without regard to case and then restores
 * it. It then checks that tapping the first playlist shows its three songs under its title.
 */
package com.syvofen.symphony;

import static com.syvofen.symphony.Host.openEntry;
import static com.syvofen.symphony.Host.rows;
import static com.syvofen.symphony.Host.search;
import static com.syvofen.symphony.Host.tap;
import static com.syvofen.symphony.Host.text;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The playlist grid, its search, and a tap that opens the playlist's songs. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {

    @After
    public void tearDown() {
        Host.closeMain();
    }

    @Test
    public void playlistsGridSearchAndOpen() {
        MainActivity main = openEntry("1", 6);
        RecyclerView grid = rows(main, R.id.recyclerView_cat, 1);
        assertEquals("Sunday Morning", text(grid, 0, R.id.textView_artist_name));
        search(main, "evening");
        rows(main, R.id.recyclerView_cat, 0);
        search(main, "SUNDAY");
        rows(main, R.id.recyclerView_cat, 1);

        // grid is the view fetched before the searches. After "SUNDAY" it holds one row again, so
        // position 0 is Sunday Morning.
        tap(grid, 0);
        Host.advance(100);
        RecyclerView songs = rows(main, R.id.recyclerView_songbycat, 3);
        assertEquals("Sunday Morning", main.getSupportActionBar().getTitle());
        assertEquals("Still Waters", text(songs, 0, R.id.textView_songname));
        assertEquals("Amazing Grace", text(songs, 2, R.id.textView_songname));
    }
}
