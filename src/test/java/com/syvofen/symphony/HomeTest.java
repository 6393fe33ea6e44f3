/*
 * Tests the home section of the main screen opened as user "1". It checks the banner pager, album,
 * category and latest-song lists, what their taps open or play, and the offline empty panel with
 * its retry button. Each test opens main afresh and closeMain runs after each, so the banner slide
 * timer started by home is expected to end with the screen.
 */
package com.syvofen.symphony;

import static com.syvofen.symphony.Host.assertPlays;
import static com.syvofen.symphony.Host.setOnline;
import static com.syvofen.symphony.Host.tap;
import static com.syvofen.symphony.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.syvofen.symphony.utils.AppConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The home screen's four sections, and its album, category and song taps. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private MainActivity main;

    @After
    public void tearDown() {
        Host.closeMain();
    }

    /**
     * Waits for home's data to load before any test reads its lists.
     */
    private void openHome() {
        main = Host.openMain("1").get();
        Host.waitForHome(main);
    }

    private void assertSongListOpens(String name, int songs) {
        // Home hidden and the title changed mean a song list is shown over home; the count wait
        // confirms its songs loaded.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.home)).isHidden());
        assertEquals(name, main.getSupportActionBar().getTitle());
        Host.waitUntil(() -> Host.count(main, R.id.recyclerView_songbycat) == songs);
    }

    /** The live threads of java.util.Timer, such as the banners' slide timer. */
    private static long timers() {
        // java.util.Timer names its thread "Timer-" plus a number unless given a name, so this
        // counts live default-named timers.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void showsBannersAlbumsCategoriesAndLatestSongs() {
        // A baseline count means timers left by other code do not fail the check after close.
        long timersBefore = timers();
        openHome();
        ViewPager banners = main.findViewById(R.id.viewPager_home);
        assertEquals(3, banners.getAdapter().getCount());
        assertEquals("Worship", text(main.findViewById(R.id.recyclerView_home_categories), 0, R.id.textView_cat_name));
        assertEquals("Grace Interlude", text(main.findViewById(R.id.recyclerView_home_category_songs), 0, R.id.textView_latest_list));
        int first = banners.getCurrentItem();
        // The pager moving on its own shows the slide timer is running.
        Host.waitUntil(() -> banners.getCurrentItem() != first);
        Host.closeMain(); // the slide timer stops with the screen
        Host.waitUntil(() -> timers() <= timersBefore);
    }

    @Test
    public void tappingAnAlbumOrACategoryOpensItsSongs() {
        openHome();
        tap(main.findViewById(R.id.recyclerView_home_latest_albums), 0);
        assertSongListOpens("Hymns of Grace", 2);
        // Back returns to home before the next tap; 10 ms lets that change run.
        main.onBackPressed();
        Host.advance(10);
        // Category position 2 is "Instrumental", which lists two songs.
        tap(main.findViewById(R.id.recyclerView_home_categories), 2);
        assertSongListOpens("Instrumental", 2);
    }

    @Test
    public void tappingALatestSongPlaysIt() {
        openHome();
        tap(main.findViewById(R.id.recyclerView_home_category_songs), 1);
        assertPlays(main, "Amazing Grace");
        // Six songs are queued, not only the tapped one.
        assertEquals(6, AppConstants.songs.size());
    }

    @Test
    public void anAlbumTapOfflineOnlyToasts() {
        openHome();
        setOnline(false);
        tap(main.findViewById(R.id.recyclerView_home_latest_albums), 1);
        assertEquals(main.getString(R.string.internet_not_conn), ShadowToast.getTextOfLatestToast());
        // No fragment tagged with the album's title was added while offline.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("Morning Light"));
    }

    @Test
    public void offlineShowsTheEmptyPanelAndRetryLoads() {
        setOnline(false);
        main = Host.openMain("1").get();
        assertEquals(main.getString(R.string.internet_not_conn), ((TextView) main.findViewById(R.id.textView_empty_msg)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_empty).getVisibility());
        setOnline(true);
        // The retry loads home once back online, swapping the empty panel for the home layout.
        main.findViewById(R.id.button_empty_try).performClick();
        Host.waitForHome(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_home).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_empty).getVisibility());
    }
}
