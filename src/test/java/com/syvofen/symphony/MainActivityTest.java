/*
 * Tests MainActivity through Host. Each test opens it for user 1 and waits for Home's lists, and
 * the after-step closes it and releases the shared player so that static AppConstants state does
 * not carry over. Drawer taps, back presses, toolbar clicks and permission results drive the
 * screen. The drawer and the sliding panel move only while frames advances the clock and draws.
 * Playback tests start a Home song, destroy the screen, then read AppConstants.player and its
 * flags after Host has delivered the started service intents.
 */
package com.syvofen.symphony;

import static com.syvofen.symphony.Host.openFromDrawer;
import static com.syvofen.symphony.Host.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.android.exoplayer2.Player;
import com.syvofen.symphony.utils.AppConstants;
import com.syvofen.symphony.utils.DBHelper;
import com.syvofen.symphony.utils.ZProgressHUD;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen, its drawer and back button, sharing, the storage gate, stopping on destroy. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The permission the screen asks for when it opens, with request code 1.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Kept so a test can pause, stop and destroy the same screen that Host.closeMain would
     * otherwise finish.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** Opens the main screen and lets Home finish loading, so that no request of this test outlives it. */
    private void open() {
        controller = Host.openMain("1");
        main = controller.get();
        Host.waitForHome(main);
    }

    @After
    public void tearDown() {
        Host.closeMain();
    }

    @Test
    public void mainScreenOpens() {
        open();
        assertEquals(main.getString(R.string.home), main.getSupportActionBar().getTitle());
        assertTrue(main.findViewById(R.id.adView).isShown());
        RecyclerView menu = main.findViewById(R.id.recyclerView_main);
        // Fifteen drawer entries; the indexes used below are 1 for categories, 7 for downloads, 11
        // for help and 12 for sharing.
        assertEquals(15, menu.getAdapter().getItemCount());
        NavigationView nav = main.findViewById(R.id.nav_view);
        ImageView header = nav.getHeaderView(0).findViewById(R.id.img_home_header);
        // The header starts with the layout's drawable; the wait ends once a loaded image with a
        // different constant state replaces it.
        Drawable.ConstantState fromLayout = main.getResources().getDrawable(R.drawable.header_top_bg).getConstantState();
        Host.waitUntil(() -> header.getDrawable() != null && header.getDrawable().getConstantState() != fromLayout);
        // The app info and ad settings are cached in the local database.
        Host.waitUntil(() -> new DBHelper(main).loadAboutInfo());
        // Clearing both fields before reading back proves they come from the database cache:
        // aboutInfo returns and showBannerAds becomes false as stored.
        AppConstants.aboutInfo = null;
        AppConstants.showBannerAds = true;
        assertTrue(new DBHelper(main).loadAboutInfo());
        assertEquals("Symphony", AppConstants.aboutInfo.getName());
        assertFalse(AppConstants.showBannerAds);
    }

    @Test
    public void aSecondMainScreenShowsItsOwnLoadingDialog() {
        open();
        Host.closeMain();
        open(); // as after logging out and in again
        // The second screen's own dialog instance must be among those shown, not only the first
        // screen's.
        assertTrue(ShadowDialog.getShownDialogs().contains(ZProgressHUD.getInstance(main)));
    }

    /**
     * On a slow network each list is left for the next, as the drawer does, before its answer comes: once for an
     * active account, once for one that the server no longer knows as active.
     */
    @Test
    public void listsLeftBeforeTheirAnswersComeLeaveTheAppRunning() {
        // Granted up front so Downloads, last in the list, can open and be checked at the end.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        open();
        int[] titles = {R.string.categories, R.string.artist, R.string.albums, R.string.video_songs, R.string.events,
                R.string.playlist, R.string.favourite, R.string.payments, R.string.home, R.string.downloads};
        // The stored user changes between rounds while the same main screen stays open, so the
        // second round's requests carry user 999.
        for (String user : new String[]{"1", "999"}) {
            Host.storeUser(user, "user" + user + "@example.com");
            Fragment[] screens = {new FragmentCat(), new FragmentArtist(), new FragmentAlbums(), new FragmentVideoSongs(),
                    new FragmentEvents(), new FragmentServerPlaylist(), new FragmentFav(), new FragmentPayments(),
                    new FragmentHome(), new FragmentDownloads()};
            // All ten loads run while the server holds its answers, so each screen is replaced
            // before any of its requests returns.
            Host.withServerSilent(() -> {
                for (int i = 0; i < screens.length; i++) {
                    main.loadFragment(screens[i], main.getString(titles[i]), main.getSupportFragmentManager());
                    frames(); // the screen left slides away and is gone
                }
            });
            // Once the lock is released, the held answers reach screens already gone; a second of
            // looping gives them time to land before the checks.
            long end = System.currentTimeMillis() + 1000;
            Host.waitUntil(() -> System.currentTimeMillis() > end);
            assertFalse(main.isFinishing());
            assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof FragmentDownloads);
        }
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndUpClosesThem() {
        open();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The toolbar's navigation button toggles the drawer; frames lets the slide finish before
        // isDrawerOpen is read.
        toolbarNavigationButton().performClick();
        frames();
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        openFromDrawer(main, 1);
        frames();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals(main.getString(R.string.categories), main.getSupportActionBar().getTitle());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof FragmentCat);
        // Help is a separate activity, so it is read from the started intents and built from that
        // intent.
        openFromDrawer(main, 11);
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpAndSupportActivity.class.getName(), help.getComponent().getClassName());
        HelpAndSupportActivity helpScreen = Robolectric.buildActivity(HelpAndSupportActivity.class, help).setup().get();
        helpScreen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(helpScreen.isFinishing());
    }

    @Test
    public void backClosesDrawerThenPanelThenPopsThenExits() {
        open();
        // Tapping the first category pushes a song list onto the back stack, giving back something
        // to pop.
        tap(main.findViewById(R.id.recyclerView_home_categories), 0);
        Host.advance(100);
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        toolbarNavigationButton().performClick();
        frames();
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // Back order under test: the open drawer closes, then the expanded panel collapses, then
        // the stack pops to Home, then one back toasts and a second moves the task back.
        main.onBackPressed();
        frames();
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        // Tapping the mini player bar expands the panel.
        main.findViewById(R.id.ll_topplayer).performClick();
        frames();
        SlidingUpPanelLayout panel = main.findViewById(R.id.sliding_layout);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        main.onBackPressed();
        frames();
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());

        main.onBackPressed();
        Host.advance(100);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.home)).isVisible());
        assertEquals(main.getString(R.string.home), main.getSupportActionBar().getTitle());

        main.onBackPressed();
        assertEquals(main.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void exitNeedsTheSecondBackWithinTwoSeconds() {
        open();
        main.onBackPressed();
        // 2.1 s passes the two-second window, so the second back counts as a new first press with
        // its own toast: two toasts, no exit. The third, within the window, exits.
        Host.advance(2100);
        main.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void sharesTheAppLink() {
        open();
        openFromDrawer(main, 12);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Symphony - http://play.google.com/store/apps/details?id=com.syvofen.symphony",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void downloadsOpenOnlyOnceStorageIsAllowed() {
        open();
        // Opening the screen already asked for storage.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertArrayEquals(STORAGE, asked.requestedPermissions);
        openFromDrawer(main, 7);
        // Downloads without the permission makes a new request and stays closed.
        assertNotSame(asked, shadowOf(main).getLastRequestedPermission());
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof FragmentDownloads);

        // The grant is applied before the result is delivered, so any check the screen makes
        // afterwards finds storage granted.
        shadowOf(main.getApplication()).grantPermissions(STORAGE);
        main.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        openFromDrawer(main, 7);
        assertEquals(main.getString(R.string.downloads), main.getSupportActionBar().getTitle());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof FragmentDownloads);
    }

    @Test
    public void deniedStorageSaysSoAndKeepsDownloadsClosed() {
        open();
        // A denial shows the cannot_use_save toast and keeps the gate shut.
        main.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.cannot_use_save), ShadowToast.getTextOfLatestToast());
        openFromDrawer(main, 7);
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof FragmentDownloads);
    }

    @Test
    public void pausedPlayerStopsWhenTheMainScreenIsDestroyed() {
        playFirstHomeSong();
        // The song is already playing, so this tap pauses it; the command reaches the player only
        // once runStartedServices delivers it to PlayerService.
        main.findViewById(R.id.bottombar_play).performClick();
        Host.runStartedServices();
        assertFalse(AppConstants.player.isPlaying());
        // Destroyed while paused, the player goes idle and the song is unloaded; the next test
        // destroys it while playing and expects playback to continue.
        controller.pause().stop().destroy();
        Host.runStartedServices();
        assertEquals(Player.STATE_IDLE, AppConstants.player.getPlaybackState());
        assertFalse(AppConstants.isSongLoaded);
    }

    @Test
    public void playingGoesOnWhenTheMainScreenIsDestroyed() {
        playFirstHomeSong();
        controller.pause().stop().destroy();
        Host.runStartedServices();
        assertTrue(AppConstants.player.isPlaying());
        assertTrue(AppConstants.isSongLoaded);
    }

    private void playFirstHomeSong() {
        open();
        tap(main.findViewById(R.id.recyclerView_home_category_songs), 0);
        // Waits on both the app's flag and ExoPlayer's own state.
        Host.waitUntil(() -> AppConstants.isSongLoaded && AppConstants.player.isPlaying());
    }

    /** The screen's frames for 0.7 s, as the display draws them: the drawer and the panel slide as they are drawn. */
    private void frames() {
        // One offscreen ARGB bitmap gives draw a target and is reused for all twenty steps.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            Host.advance(35);
            main.getWindow().getDecorView().draw(canvas);
        }
    }

    private View toolbarNavigationButton() {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Takes the first ImageButton child as the navigation button and fails the test if the
        // toolbar has none.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }
}
