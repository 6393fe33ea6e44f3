package com.syvofen.symphony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvofen.symphony.utils.AppConstants;
import com.syvofen.symphony.utils.ZProgressHUD;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** The host's part for the tests: waiting on the network and the player, starting the app's services, and the steps they share. */
public final class Host {
    /** What a screen says when a request gets no answer in time. */
    public static final String TIMED_OUT = "Connection TimeOut! Please check your internet connection.";
    private static ServiceController<PlayerService> player;
    private static ActivityController<MainActivity> mainScreen;

    private Host() {
    }

    /** Runs the main looper until the condition holds (Volley, AsyncTask and ExoPlayer answer on other threads). */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("condition not met in 15 s");
                }
                runStartedServices();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Checks that the screen logged out: it finishes, opens the login screen on a cleared task, and keeps no user. */
    public static void assertLoggedOut(Activity screen) {
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(screen.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE).contains("user_id"));
    }

    /** Runs the step while the API server answers nothing, as on a slow network (it answers under its own lock). */
    public static void withServerSilent(Runnable step) {
        synchronized (System.getProperties().get("symphony.server")) {
            step.run();
        }
    }

    /** The progress of the overlay that AppConstants.createProgressOverlay put last on the screen. */
    public static View overlay(Activity screen) {
        ViewGroup root = (ViewGroup) screen.getWindow().getDecorView();
        return ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(0);
    }

    /** Moves the clock on, as time passes on a device. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        runStartedServices();
    }

    /** Delivers the intents that the app started to PlayerService, one instance as the system keeps it. */
    public static void runStartedServices() {
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (PlayerService.class.getName().equals(intent.getComponent().getClassName())) {
                if (player == null || player.get().getApplication() != app) {
                    player = Robolectric.buildService(PlayerService.class).create();
                }
                player.withIntent(intent).startCommand(0, 0);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** Gives the installed package its signing certificate, as every installed app has on a device. */
    public static void signPackage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3, 4})};
    }

    /** Stores a logged-in user, as LoginActivity does. */
    public static void storeUser(String userId, String email) {
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("user_id", userId).putString("user_name", "Test User").putString("email", email)
                .putString("first_name", "Test").putString("last_name", "User").commit();
    }

    /** Resets the player's shared state, stores the user and starts the main screen, as the splash screen does. */
    public static ActivityController<MainActivity> openMain(String userId) {
        AppConstants.songs.clear();
        AppConstants.currentSongIndex = 0;
        AppConstants.isPlaying = AppConstants.isSongLoaded = AppConstants.isNotification = AppConstants.isPushNotification = false;
        AppConstants.isRepeat = AppConstants.isShuffle = false;
        storeUser(userId, "user" + userId + "@example.com");
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        return mainScreen;
    }

    /** Waits until Home shows its three lists (the banners come first) and its loading dialog has closed. */
    public static void waitForHome(MainActivity main) {
        waitUntil(() -> count(main, R.id.recyclerView_home_categories) == 3
                && count(main, R.id.recyclerView_home_latest_albums) == 3
                && count(main, R.id.recyclerView_home_category_songs) == 6
                && !ZProgressHUD.getInstance(main).isShowing());
    }

    /** The number of rows the list's adapter holds, 0 while it has none. */
    public static int count(MainActivity main, int listId) {
        RecyclerView list = main.findViewById(listId);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Taps a drawer entry as the user does. */
    public static void openFromDrawer(MainActivity main, int entry) {
        RecyclerView menu = main.findViewById(R.id.recyclerView_main);
        menu.scrollToPosition(entry);
        waitUntil(() -> menu.findViewHolderForAdapterPosition(entry) != null);
        menu.findViewHolderForAdapterPosition(entry).itemView.findViewById(R.id.linearLayout_main_adapter).performClick();
        advance(100);
    }

    /** Starts the main screen for the user and, once Home has loaded, opens the drawer entry. */
    public static MainActivity openEntry(String userId, int entry) {
        MainActivity main = openMain(userId).get();
        waitForHome(main);
        openFromDrawer(main, entry);
        return main;
    }

    /** Leaves the main screen once its loading dialog has closed, and releases the player (one each for the process). */
    public static void closeMain() {
        if (mainScreen != null) {
            MainActivity main = mainScreen.get();
            waitUntil(() -> !ZProgressHUD.getInstance(main).isShowing());
            main.finish();
            if (!main.isDestroyed()) {
                mainScreen.pause().stop().destroy();
            }
            mainScreen = null;
        }
        if (AppConstants.player != null) {
            AppConstants.player.release();
        }
    }

    /** Waits until the list holds the given number of rows, then lays them out. */
    public static RecyclerView rows(MainActivity main, int listId, int count) {
        RecyclerView list = main.findViewById(listId);
        waitUntil(() -> {
            advance(10);
            return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
        });
        advance(100);
        return list;
    }

    /** The view of the list's row at the position. */
    public static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of the view textId in the list's row at the position. */
    public static String text(RecyclerView list, int position, int textId) {
        return ((TextView) row(list, position).findViewById(textId)).getText().toString();
    }

    /** A single tap on a row, as RecyclerItemClickListener sees it. */
    public static void tap(RecyclerView list, int position) {
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        View row = row(list, position);
        touch(list, row.getX() + row.getWidth() / 2f, row.getY() + row.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's down and up at x, y on the view. */
    public static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Types a query into the toolbar's search view. */
    public static void search(MainActivity main, String query) {
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, false);
    }

    /** Picks a spinner entry; the host then reports it once, after layout, as a device does (not also at once). */
    public static void select(Spinner spinner, int position) {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        spinner.setSelection(position);
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Picks the only item (Delete) of the row's popup menu. */
    public static void popupDelete() {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView items = content instanceof ListView ? (ListView) content : (ListView) ((ViewGroup) content).getChildAt(0);
        items.performItemClick(null, 0, 0);
        advance(100);
    }

    /** Connected or not, as the system reports it. */
    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Checks that the song was started through PlayerService and plays. */
    public static void assertPlays(MainActivity main, String title) {
        assertEquals("com.syvofen.symphony.action.ACTION_FIRST",
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getAction());
        waitUntil(() -> {
            advance(50); // the player's thread runs on the clock
            return AppConstants.isPlaying;
        });
        assertEquals(title, main.smallSongText.getText().toString());
    }

    /** Checks the song list that a tap opened: its title, and its first song from the server. */
    public static void assertSongList(MainActivity main, String name, String firstSong) {
        assertEquals(name, main.getSupportActionBar().getTitle());
        assertEquals(firstSong, text(rows(main, R.id.recyclerView_songbycat, 2), 0, R.id.textView_songname));
    }

    /** Checks that the intent opens the PayU checkout for the album. */
    public static void assertAlbumCheckout(Intent pay, String cost, String albumId, String albumName) {
        assertEquals(PayUPaymentGatway.class.getName(), pay.getComponent().getClassName());
        assertEquals(cost, pay.getStringExtra("cost"));
        assertEquals(albumId, pay.getStringExtra("id"));
        assertEquals(albumName, pay.getStringExtra("album_name"));
        assertEquals(0, pay.getIntExtra("from", -1));
    }

    /** A plain POST of JSON to the API server; returns its answer. */
    public static JSONObject post(String apicall, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppConstants.URL_API + "?apicall=" + apicall).openConnection();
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

    /** Logs in with the API server; returns its answer. */
    public static JSONObject logIn(String email, String password) {
        return post("login", "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}");
    }

    /** Signs a user up with the API server and logs in; returns the user id. */
    public static String signUp(String email, String password, String firstName, String lastName) {
        post("signup", "{\"first_name\":\"" + firstName + "\",\"last_name\":\"" + lastName + "\",\"email\":\"" + email
                + "\",\"password\":\"" + password + "\"}");
        try {
            return logIn(email, password).getJSONObject("data").getString("id");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Signs a new user up, for tests that change server state; returns the user id. */
    public static String newUser() {
        return signUp("u" + System.nanoTime() + "@example.com", "pass123", "New", "User");
    }
}
