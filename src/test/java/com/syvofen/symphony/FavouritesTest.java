/*
 * Tests the favourites section, drawer entry 8, for a new user whose favourites are posted to the
 * server first. One song-favourite request serves audio and video alike: id 7 comes back as the
 * video "New Morning (Live)". The tests cover searching, playing in the queue of all favourites,
 * and removing through the row menu. They also check what happens when the server gives no answer,
 * and the no-data panel shown when the user has no audio favourite.
 */
package com.syvofen.symphony;

import static com.syvofen.symphony.Host.newUser;
import static com.syvofen.symphony.Host.openEntry;
import static com.syvofen.symphony.Host.popupDelete;
import static com.syvofen.symphony.Host.post;
import static com.syvofen.symphony.Host.row;
import static com.syvofen.symphony.Host.rows;
import static com.syvofen.symphony.Host.search;
import static com.syvofen.symphony.Host.select;
import static com.syvofen.symphony.Host.tap;
import static com.syvofen.symphony.Host.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syvofen.symphony.utils.AppConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Favourite songs and videos: the lists, search, play, remove. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @After
    public void tearDown() {
        Host.closeMain();
    }

    @Test
    public void favouritesListsSearchPlayAndRemove() throws Exception {
        String user = newUser();
        // Of these three ids, two come back in the audio list and one in the video list.
        for (String song : new String[]{"1", "5", "7"}) {
            post("favourite_song", "{\"user_id\":\"" + user + "\",\"song_id\":\"" + song + "\"}");
        }
        MainActivity main = openEntry(user, 8);
        RecyclerView audio = rows(main, R.id.recyclerView_fav, 2);
        // Row 0 of the audio list is "New Morning", so "Amazing Grace" is the second favourite
        // song.
        assertEquals("New Morning", text(audio, 0, R.id.textView_songname));
        search(main, "grace");
        rows(main, R.id.recyclerView_fav, 1);
        assertEquals("Amazing Grace", text(audio, 0, R.id.textView_songname));
        tap(audio, 0); // the searched row plays, in the queue of all favourites
        Host.advance(100);
        assertEquals("Amazing Grace", main.smallSongText.getText().toString());
        // "2/2" shows the queue is both favourite songs with Amazing Grace second, although the
        // search showed it as the only row.
        assertEquals("2/2", main.songCountText.getText().toString());
        Host.waitUntil(() -> {
            Host.advance(50);
            return AppConstants.player != null && AppConstants.player.isPlaying();
        });
        search(main, "morning");
        rows(main, R.id.recyclerView_fav, 1);

        // The removed row is "New Morning", the one the "morning" search left.
        row(audio, 0).findViewById(R.id.imageView_option_songlist).performClick();
        popupDelete();
        Host.waitUntil(() -> "Removed from favourites".equals(ShadowToast.getTextOfLatestToast()));
        // The row goes only after the removal toast, which follows the server's answer.
        assertEquals(0, audio.getAdapter().getItemCount());
        search(main, ""); // the song removed from the searched list is gone from the whole list too
        rows(main, R.id.recyclerView_fav, 1);
        tap(audio, 0); // the remaining row plays, not the removed one
        Host.advance(100);
        assertEquals("Amazing Grace", main.smallSongText.getText().toString());

        // Spinner position 1 shows the video favourites list.
        select(main.findViewById(R.id.spinner_fav_song_type), 1);
        RecyclerView videos = rows(main, R.id.recyclerView_fav_video, 1);
        assertEquals("New Morning (Live)", text(videos, 0, R.id.textView_videosongname));
        row(videos, 0).findViewById(R.id.ll_videosongs).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoFullScreenActivity.class.getName(), next.getComponent().getClassName());
        row(videos, 0).findViewById(R.id.imageView_option_videosonglist).performClick();
        popupDelete();
        Host.waitUntil(() -> videos.getAdapter().getItemCount() == 0);
        // The server's favourites for the user hold no video, so the removal reached the server,
        // not just the list.
        assertEquals(0, post("user_favourites", "{\"user_id\":\"" + user + "\"}").getJSONObject("data").getJSONArray("video").length());
    }

    /** A removal that gets no answer says so and frees the screen, in each list. */
    @Test
    public void removalsWithoutAnAnswerSaySo() {
        String user = newUser();
        for (String song : new String[]{"1", "7"}) {
            post("favourite_song", "{\"user_id\":\"" + user + "\",\"song_id\":\"" + song + "\"}");
        }
        MainActivity main = openEntry(user, 8);
        RecyclerView audio = rows(main, R.id.recyclerView_fav, 1);
        // The removal runs while the server does not answer; afterwards the overlay must be hidden
        // and the row must still be listed.
        Host.withServerSilent(() -> {
            row(audio, 0).findViewById(R.id.imageView_option_songlist).performClick();
            popupDelete();
            Host.waitUntil(() -> Host.TIMED_OUT.equals(ShadowToast.getTextOfLatestToast()));
        });
        assertEquals(View.GONE, Host.overlay(main).getVisibility());
        assertEquals(1, audio.getAdapter().getItemCount());

        select(main.findViewById(R.id.spinner_fav_song_type), 1);
        RecyclerView videos = rows(main, R.id.recyclerView_fav_video, 1);
        // Resetting toasts keeps the earlier timeout toast from satisfying the wait below.
        ShadowToast.reset();
        Host.withServerSilent(() -> {
            row(videos, 0).findViewById(R.id.imageView_option_videosonglist).performClick();
            popupDelete();
            Host.waitUntil(() -> Host.TIMED_OUT.equals(ShadowToast.getTextOfLatestToast()));
        });
        assertEquals(View.GONE, Host.overlay(main).getVisibility());
    }

    @Test
    public void noFavouritesShowsTheNoDataTextUntilAListShows() {
        String user = newUser();
        // Only a video favourite exists, so the audio list has nothing to show.
        post("favourite_song", "{\"user_id\":\"" + user + "\",\"song_id\":\"7\"}"); // a video only
        FragmentFav.audioAdapter = null; // as in a new process: no favourites list has been shown yet
        MainActivity main = openEntry(user, 8);
        View noData = main.findViewById(R.id.no_data_fav);
        // The no-data text shows for the empty audio favourites.
        Host.waitUntil(() -> noData.getVisibility() == View.VISIBLE);
        search(main, "grace"); // no audio list to filter
        select(main.findViewById(R.id.spinner_fav_song_type), 1);
        rows(main, R.id.recyclerView_fav_video, 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.recyclerView_fav_video).getVisibility());
        // Showing the video list hides the no-data text.
        assertEquals(View.GONE, noData.getVisibility());
    }
}
