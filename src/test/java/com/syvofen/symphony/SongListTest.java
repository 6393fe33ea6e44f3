package com.syvofen.symphony;

import static com.syvofen.symphony.Host.row;
import static com.syvofen.symphony.Host.rows;
import static com.syvofen.symphony.Host.search;
import static com.syvofen.symphony.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;

import com.syvofen.symphony.utils.AppConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The song list of an album (the same screen serves categories, artists, playlists and purchases). */
@RunWith(RobolectricTestRunner.class)
public class SongListTest {
    private MainActivity main;

    @After
    public void tearDown() {
        Host.closeMain();
    }

    /** Opens Albums from the drawer and taps Morning Light; returns its song list once loaded. */
    private RecyclerView openMorningLight() {
        main = Host.openEntry("1", 3);
        row(rows(main, R.id.recyclerView_cat, 3), 0).findViewById(R.id.ll_alb).performClick();
        Host.advance(100);
        return rows(main, R.id.recyclerView_songbycat, 2);
    }

    @Test
    public void searchAndTapPlays() {
        RecyclerView list = openMorningLight();
        assertEquals("Morning Light", main.getSupportActionBar().getTitle());
        assertEquals("New Morning", text(list, 0, R.id.textView_songname));
        // an empty queue takes the list: the player shows its first song, without playing
        assertEquals(2, AppConstants.songs.size());
        assertEquals("New Morning", main.smallSongText.getText().toString());
        assertFalse(AppConstants.isPlaying);

        search(main, "RISE");
        rows(main, R.id.recyclerView_songbycat, 1);
        assertEquals("Rise Up", text(list, 0, R.id.textView_songname));

        row(list, 0).findViewById(R.id.ll_songlist).performClick();
        Host.assertPlays(main, "Rise Up");
        assertEquals(1, AppConstants.currentSongIndex);
        // the heart works for the song that the list played, though the list first filled the empty queue
        main.findViewById(R.id.bottombar_img_Favorite).performClick();
        Host.waitUntil(() -> "Added to favourites".equals(ShadowToast.getTextOfLatestToast()));
        main.findViewById(R.id.bottombar_img_Favorite).performClick();
        Host.waitUntil(() -> "Removed from favourites".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** An album's and a playlist's song list log out a user whom the server no longer knows as active. */
    @Test
    public void aUserNoLongerActiveIsLoggedOut() {
        main = Host.openEntry("1", 3);
        RecyclerView albums = rows(main, R.id.recyclerView_cat, 3);
        Host.storeUser("999", "gone@example.com");
        row(albums, 0).findViewById(R.id.ll_alb).performClick();
        assertLoggedOut();

        main = Host.openEntry("1", 6);
        RecyclerView playlists = rows(main, R.id.recyclerView_cat, 1);
        Host.storeUser("999", "gone@example.com");
        Host.tap(playlists, 0);
        assertLoggedOut();
    }

    private void assertLoggedOut() {
        Host.waitUntil(main::isFinishing);
        Host.assertLoggedOut(main);
        Host.closeMain();
    }

    @Test
    public void aTapOfflineOnlyToasts() {
        RecyclerView list = openMorningLight();
        Host.setOnline(false);
        row(list, 0).findViewById(R.id.ll_songlist).performClick();
        assertEquals(main.getString(R.string.internet_not_conn), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
    }
}
