/*
 * Runs the player end to end under Robolectric. setUp opens MainActivity for user 1, and tapSong
 * taps a row of Home's latest songs. Every control goes through click, which then runs started
 * services so PlayerService acts on the intent. Playback state is read from the static fields of
 * AppConstants (player, isPlaying, currentSongIndex, songs) and from MainActivity's panel views.
 * The player's thread runs on the shadowed clock, so waitFor and play move that clock and give the
 * thread time before any position is asserted.
 */
package com.syvofen.symphony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.syvofen.symphony.utils.AppConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The player and the rules it rests on: a song tapped on Home plays through PlayerService (ExoPlayer)
 * and the sliding panel of MainActivity drives it. Home's latest songs, newest first: 0 Grace Interlude (album
 * Hymns of Grace, not bought by user 1), 1 Amazing Grace, 2 Rise Up, 3 New Morning, 4 Quiet Strings (00:50) and
 * 5 Still Waters (01:45), the last two of the free album, so purchased.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private MainActivity main;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = Host.openMain("1").get();
    }

    @After
    public void tearDown() {
        Host.closeMain();
    }

    /** Taps a row of Home's latest songs as the user does (down and up on it) and waits until the song plays. */
    private void tapSong(int position) {
        // Home's list fills only after its reply arrives, so the tap waits for a first row.
        Host.waitUntil(() -> {
            RecyclerView list = main.findViewById(R.id.recyclerView_home_category_songs);
            return list != null && list.getChildCount() > 0;
        });
        RecyclerView list = main.findViewById(R.id.recyclerView_home_category_songs);
        // Scrolling first lays out the row at position as a child; the advance lets that layout
        // run before the tap.
        list.scrollToPosition(position);
        Host.advance(10);
        Host.tap(list, position);
        // The tap starts PlayerService; running started services makes it handle the start now.
        Host.runStartedServices();
        waitForPlay();
    }

    private void waitForPlay() {
        waitFor(() -> AppConstants.isPlaying);
    }

    /** Waits for the player; its thread buffers and plays on the clock, so the clock moves on meanwhile. */
    private void waitFor(Callable<Boolean> condition) {
        Host.waitUntil(() -> {
            // Each poll moves the clock 10 ms; a player waiting on the clock would otherwise never
            // buffer or start.
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            return condition.call();
        });
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        Host.runStartedServices();
    }

    /**
     * Lets ms pass, 100 ms at a time; each step lets the player's thread catch up with the clock before the
     * panel's once-a-second ticker reads the position, as the two run side by side on a device.
     */
    private void play(long ms) {
        for (long done = 0; done < ms; done += 100) {
            // target is one step further on; the loop yields until the player's thread reaches it,
            // stops playing, or 2000 ms pass, so a paused player cannot hang the test.
            long target = AppConstants.player.getCurrentPosition() + 100;
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            long end = System.currentTimeMillis() + 2000;
            while (AppConstants.player.isPlaying() && AppConstants.player.getCurrentPosition() < target
                    && System.currentTimeMillis() < end) {
                Thread.yield();
            }
            Host.runStartedServices();
        }
    }

    /** Plays on until the song reaches positionMs. */
    private void playTo(long positionMs) {
        while (AppConstants.player.getCurrentPosition() < positionMs) {
            // Fails with the position reached if playback stops early, instead of looping forever.
            assertTrue("stopped at " + AppConstants.player.getCurrentPosition(), AppConstants.isPlaying);
            play(100);
        }
    }

    /** Lets the panel's slide run to its end, with the frames a device draws meanwhile (the host draws none). */
    private void slide() {
        View screen = main.getWindow().getDecorView();
        // The draws go to an offscreen bitmap the size of the window.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Ten draws 100 ms apart cover one second of sliding; the last advance lets the end state
        // settle.
        for (int i = 0; i < 10; i++) {
            Host.advance(100);
            screen.draw(canvas);
        }
        Host.advance(100);
    }

    private int resId(ImageView view) {
        // Images are compared by the resource id Robolectric records on the drawable's shadow.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private String text(TextView view) {
        return view.getText().toString();
    }

    private String playingUrl() {
        // The media item's URI ends in the song's file, such as /uploads/songs/6.mp3 for Grace
        // Interlude.
        return AppConstants.player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    /** The showing dialogs that hold the view viewId (Home's loading spinner is a dialog too). */
    private List<Dialog> shown(int viewId) {
        List<Dialog> dialogs = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also returns dialogs shown earlier and since dismissed, so only
            // those still showing count.
            if (d.isShowing() && d.findViewById(viewId) != null) {
                dialogs.add(d);
            }
        }
        return dialogs;
    }

    @Test
    public void playsATappedSongPausesAndResumes() {
        tapSong(4);
        assertEquals("Quiet Strings", text(main.smallSongText));
        assertEquals("David Strings", text(main.smallArtistText));
        assertEquals("00:50", text(main.totalTimeText));
        // 5/6 is tapped index 4 plus one, out of six songs.
        assertEquals("5/6", text(main.songCountText));
        // The cover loads later; it counts as loaded once it no longer shows the app icon.
        Host.waitUntil(() -> main.bottomImageOne.getDrawable() != null && resId(main.bottomImageOne) != R.mipmap.app_icon);
        assertEquals(R.drawable.pause_white, resId(main.bottomPlayButton));

        playTo(5000);
        click(R.id.btn_play);
        assertFalse(AppConstants.isPlaying);
        assertEquals(R.drawable.play_white, resId(main.bottomPlayButton));
        play(200); // the player's thread takes the pause a moment later
        long paused = AppConstants.player.getCurrentPosition();
        play(2000);
        assertEquals(paused, AppConstants.player.getCurrentPosition());
        assertEquals("00:05", text(main.progressTimeText));
        // Progress is a percentage of the length: 5000 of 50000 ms is 10.
        assertEquals(10, main.progressSeekBar.getProgress());

        click(R.id.bottombar_play);
        play(2000);
        assertTrue(AppConstants.isPlaying);
        assertEquals(R.drawable.pause_white, resId(main.bottomPlayButton));
        // 2000 ms of play must add at least 1900 ms, leaving 100 ms for the thread to resume.
        assertTrue(AppConstants.player.getCurrentPosition() >= paused + 1900);
    }

    @Test
    public void nextAndPreviousWrapRoundTheListAndRepeatAndShuffleToggle() {
        tapSong(5);
        // Forward from index 5, the last, wraps to 0; previous then returns to 5 and backward to
        // 4.
        click(R.id.btn_forward);
        waitForPlay();
        assertEquals("Grace Interlude", text(main.smallSongText));
        assertEquals("1/6", text(main.songCountText));
        assertTrue(playingUrl().endsWith("/uploads/songs/6.mp3"));
        click(R.id.bottombar_previous);
        waitForPlay();
        assertEquals("Still Waters", text(main.smallSongText));
        click(R.id.btn_backward);
        waitForPlay();
        assertEquals("Quiet Strings", text(main.smallSongText));
        assertTrue(playingUrl().endsWith("/uploads/songs/4.mp3"));

        click(R.id.btn_repeat);
        assertTrue(AppConstants.isRepeat);
        assertEquals(R.mipmap.repeat_hover, resId(main.repeatButton));
        click(R.id.btn_shuffle);
        assertTrue(AppConstants.isShuffle);
        assertEquals(R.mipmap.shuffle_hover, resId(main.shuffleButton));
        click(R.id.btn_shuffle);
        assertFalse(AppConstants.isShuffle);
        assertEquals(R.mipmap.shuffle, resId(main.shuffleButton));
    }

    /** Also the time conversions as the player uses them: 60% of 01:45 is 63000 ms, shown as 01:03. */
    @Test
    public void seeksWithTheProgressBar() {
        tapSong(5);
        SeekBar bar = main.progressSeekBar;
        assertTrue(bar.isEnabled());
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // The touch lands 60% along the track, past the left padding: 0.6 of 105000 ms is 63000.
        Host.touch(bar, bar.getPaddingLeft() + width * 0.6f, bar.getHeight() / 2f);
        Host.runStartedServices();
        assertEquals(63000, AppConstants.player.getCurrentPosition());
        // Pausing holds the position, so 1100 ms lets the once-a-second ticker refresh the text
        // and bar without the position moving.
        click(R.id.btn_play);
        play(1100);
        assertEquals("01:03", text(main.progressTimeText));
        // 63000 of 105000 ms is 60%.
        assertEquals(60, bar.getProgress());
    }

    @Test
    public void expandsAndCollapsesThePanelAndPlaysTheShownCover() {
        tapSong(4);
        SlidingUpPanelLayout panel = main.findViewById(R.id.sliding_layout);
        // The top bar toggles the panel: the first click expands it, the second collapses it.
        click(R.id.ll_topplayer);
        slide();
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        assertEquals(View.VISIBLE, main.panelTopTwo.getVisibility());
        // Expanded, the second top bar shows and the first is invisible; collapsed, the first
        // shows again.
        assertEquals(View.INVISIBLE, main.panelTopOne.getVisibility());
        click(R.id.ll_topplayer);
        slide();
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        assertEquals(View.VISIBLE, main.panelTopOne.getVisibility());

        main.songViewPager.setCurrentItem(2); // where a swipe to the third cover ends
        Host.advance(1000);
        assertEquals("Rise Up", text(main.fullSongName));
        assertEquals("3/6", text(main.songCountText));
        // The page of the third cover is found by its tag myview2; its play button shows because
        // another song is playing.
        View play = main.songViewPager.findViewWithTag("myview2").findViewById(R.id.imageView_vp_play);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        Host.runStartedServices();
        waitForPlay();
        assertEquals(2, AppConstants.currentSongIndex);
        // Playing the shown cover sets the current index to that page and hides its button.
        assertEquals(View.GONE, play.getVisibility());
        assertTrue(playingUrl().endsWith("/uploads/songs/2.mp3"));
    }

    /** Tapped twice, so the server's favourites of user 1 are as before. */
    @Test
    public void favouritesTheCurrentSongAndTakesItBack() {
        tapSong(4);
        // Each click toggles the favourite on the server, confirmed by its toast and the heart
        // icon.
        click(R.id.bottombar_img_Favorite);
        Host.waitUntil(() -> "Added to favourites".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.ic_heart_outline_white1, resId(main.bottomFavButton));
        click(R.id.bottombar_img_Favorite);
        Host.waitUntil(() -> "Removed from favourites".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.ic_heart_outline_white, resId(main.bottomFavButton));
    }

    @Test
    public void downloadsThePurchasedSongOnly() {
        tapSong(0);
        // The download row is hidden for the unpurchased song 0 and shown for the purchased song
        // 4.
        assertEquals(View.GONE, main.downloadLayout.getVisibility());
        tapSong(4);
        assertEquals(View.VISIBLE, main.downloadLayout.getVisibility());
        main.songViewPager.setCurrentItem(0); // the cover of an unpurchased song shows; the purchased one plays
        Host.advance(100);
        click(R.id.imageView_download);
        File file = new File(main.getDir("Symphony Gospel", 0), "Quiet Strings.mp3");
        // full is ceil(50 * 44100 / 1152) * 417 = 1915 * 417 = 798555 bytes; the wait ends only
        // when the file has that length and the percentage text is gone.
        long full = (long) Math.ceil(50 * 44100.0 / 1152) * 417;
        Host.waitUntil(() -> main.downloadPercentText.getVisibility() == View.GONE && file.length() == full);
        // Nothing is written for the unpurchased song whose cover was showing.
        assertFalse(new File(main.getDir("Symphony Gospel", 0), "Grace Interlude.mp3").exists());
    }

    @Test
    public void volumeDialogSetsTheMusicVolume() {
        click(R.id.imageView_volume);
        Dialog dialog = shown(R.id.seekBar_volume).get(0);
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = dialog.findViewById(R.id.seekBar_volume);
        // The bar's range is the music stream's maximum and it starts at the current volume.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC), volume.getProgress());
        volume.setProgress(3);
        // Moving the bar sets the stream volume straight away.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void descriptionSheetShowsTheSongAndCloses() {
        tapSong(4);
        click(R.id.bottombar_img_desc);
        Dialog sheet = shown(R.id.webView_bottom).get(0);
        assertTrue(sheet instanceof BottomSheetDialog);
        assertEquals("Quiet Strings", text(sheet.findViewById(R.id.textView_detail_title)));
        WebView web = sheet.findViewById(R.id.webView_bottom);
        // The sheet's WebView is loaded with the song's description as HTML.
        assertTrue(shadowOf(web).getLastLoadData().data.contains("<p>Strings for a quiet evening.</p>"));
        sheet.findViewById(R.id.button_detail_close).performClick();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void unpurchasedSongStopsAtFifteenSecondsAndOffersTheAlbum() {
        tapSong(0);
        // Seeking is disabled for an unpurchased song.
        assertFalse(main.progressSeekBar.isEnabled());
        playTo(14000);
        assertTrue(AppConstants.isPlaying);
        // At 14 s the preview still plays and no buy dialog is up.
        assertEquals(0, shown(R.id.btn_buy_album).size());
        // Four more seconds pass the 15 s limit; playback stops there, so the time reads 00:15.
        play(4000);
        assertFalse(AppConstants.isPlaying);
        assertFalse(AppConstants.player.isPlaying());
        assertEquals("00:15", text(main.progressTimeText));
        assertEquals(1, shown(R.id.btn_buy_album).size());

        shown(R.id.btn_buy_album).get(0).findViewById(R.id.btn_buy_album).performClick();
        // The buy button closes its dialog and starts checkout for album 3 at 149.
        assertEquals(0, shown(R.id.btn_buy_album).size());
        Host.assertAlbumCheckout(shadowOf(main).getNextStartedActivity(), "149", "3", "Hymns of Grace");
    }

    /** The gate leaves purchased songs alone, and after another song it still stops once, with one dialog. */
    @Test
    public void previewGateOnlyForUnpurchasedSongsAndOnce() {
        tapSong(4);
        // A purchased song plays past 17 s with no gate and no dialog.
        playTo(17000);
        assertTrue(AppConstants.isPlaying);
        assertEquals(0, shown(R.id.btn_buy_album).size());
        // Song 1 is gated after the purchased song ran past 15 s, so the gate's state follows the
        // song and not the elapsed time.
        tapSong(1);
        playTo(14000);
        assertTrue(AppConstants.isPlaying);
        play(4000);
        assertFalse(AppConstants.isPlaying);
        assertEquals(1, shown(R.id.btn_buy_album).size());
    }

    /** At a song's end: the same song again with repeat on, else the next; shuffle picks a song of the list. */
    @Test
    public void songEndFollowsRepeatAndShuffle() {
        tapSong(4);
        click(R.id.btn_repeat);
        // 51 s passes the end of the 50 s song; with repeat on, index 4 restarts near position 0.
        Host.advance(51000);
        waitFor(() -> AppConstants.isPlaying && AppConstants.player.getCurrentPosition() < 2000);
        assertEquals(4, AppConstants.currentSongIndex);
        click(R.id.btn_repeat);
        // With repeat off, the end moves on to index 5.
        Host.advance(51000);
        waitFor(() -> AppConstants.currentSongIndex == 5 && AppConstants.isPlaying);
        assertEquals("Still Waters", text(main.smallSongText));
        assertEquals("6/6", text(main.songCountText));

        click(R.id.btn_shuffle);
        // Shuffle's pick is not fixed, so each of three nexts checks only that the index is in
        // range and that the title and URL match that song.
        for (int i = 0; i < 3; i++) {
            click(R.id.bottombar_next);
            waitForPlay();
            int now = AppConstants.currentSongIndex;
            assertTrue(now >= 0 && now < 6);
            assertEquals(AppConstants.songs.get(now).getTitle(), text(main.smallSongText));
            assertTrue(playingUrl().endsWith("/" + AppConstants.songs.get(now).getId() + ".mp3"));
        }
    }
}
