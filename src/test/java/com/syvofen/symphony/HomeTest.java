package com.syvofen.symphony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.syvofen.symphony.utils.AppConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Jobs 24 and 25: the home screen's four sections, and its album, category and song taps. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private MainActivity main;

    @Before
    public void setUp() {
        AppConstants.songs.clear();
        AppConstants.totalCount = 0;
        AppConstants.hasMore = false;
        AppConstants.isDownloading = false;
        AppConstants.isSearching = false;
        AppConstants.isShuffle = false;
    }

    @After
    public void tearDown() {
        CatalogueTest.close(main);
        if (AppConstants.player != null) {
            AppConstants.player.release();
        }
    }

    private void openHome() {
        main = CatalogueTest.start("1");
        CatalogueTest.waitForHome(main);
    }

    static int count(MainActivity main, int listId) {
        RecyclerView list = main.findViewById(listId);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** A single tap on a row, as RecyclerItemClickListener sees it. */
    static void tap(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String rowText(RecyclerView list, int position, int textId) {
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(textId)).getText().toString();
    }

    /** Connected or not, as the system reports it. */
    static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Checks that the song was started through PlayerService and plays. */
    static void assertPlays(MainActivity main, String title) {
        assertEquals("com.syvofen.symphony.action.ACTION_FIRST",
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getAction());
        Host.waitUntil(() -> {
            Host.advance(50); // the player's thread runs on the clock
            return AppConstants.hasMore;
        });
        assertEquals(title, main.smallSongText.getText().toString());
    }

    private void assertSongListOpens(String name, int songs) {
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.home)).isHidden());
        assertEquals(name, main.getSupportActionBar().getTitle());
        Host.waitUntil(() -> count(main, R.id.recyclerView_songbycat) == songs);
    }

    @Test
    public void showsBannersAlbumsCategoriesAndLatestSongs() {
        openHome();
        ViewPager banners = main.findViewById(R.id.viewPager_home);
        assertEquals(3, banners.getAdapter().getCount());
        assertEquals("Worship", rowText(main.findViewById(R.id.recyclerView_home_categories), 0, R.id.textView_cat_name));
        assertEquals("Grace Interlude", rowText(main.findViewById(R.id.recyclerView_home_category_songs), 0, R.id.textView_latest_list));
        int first = banners.getCurrentItem();
        Host.waitUntil(() -> banners.getCurrentItem() != first);
    }

    @Test
    public void tappingAnAlbumOrACategoryOpensItsSongs() {
        openHome();
        tap(main.findViewById(R.id.recyclerView_home_latest_albums), 0);
        assertSongListOpens("Hymns of Grace", 2);
        main.onBackPressed();
        Host.advance(10);
        tap(main.findViewById(R.id.recyclerView_home_categories), 2);
        assertSongListOpens("Instrumental", 2);
    }

    @Test
    public void tappingALatestSongPlaysIt() {
        openHome();
        tap(main.findViewById(R.id.recyclerView_home_category_songs), 1);
        assertPlays(main, "Amazing Grace");
        assertEquals(6, AppConstants.songs.size());
    }

    @Test
    public void anAlbumTapOfflineOnlyToasts() {
        openHome();
        setOnline(false);
        tap(main.findViewById(R.id.recyclerView_home_latest_albums), 1);
        assertEquals(main.getString(R.string.internet_not_conn), ShadowToast.getTextOfLatestToast());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("Morning Light"));
    }

    @Test
    public void offlineShowsTheEmptyPanelAndRetryLoads() {
        setOnline(false);
        main = CatalogueTest.start("1");
        assertEquals(main.getString(R.string.internet_not_conn), ((TextView) main.findViewById(R.id.textView_empty_msg)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_empty).getVisibility());
        setOnline(true);
        main.findViewById(R.id.button_empty_try).performClick();
        CatalogueTest.waitForHome(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_home).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_empty).getVisibility());
    }
}
