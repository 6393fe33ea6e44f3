package com.syvofen.symphony.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Network check and HTTP fetch, time and progress conversions for the player, the grid cell size
 * and small click animations.
 */
public class NetworkUtils {

    private Context context;

    public NetworkUtils(Context context) {
        this.context = context;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Sends a GET to url and returns the response body.
     */
    public static String fetchJson(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(AppConstants.connectTimeoutMs);
        connection.setReadTimeout(AppConstants.connectTimeoutMs);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line).append('\n');
            }
            reader.close();
            return body.toString();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The share of totalMs played, from 0 to 100.
     */
    public static int getProgressPercentage(long currentMs, long totalMs) {
        return (int) (currentMs * 100.0 / totalMs);
    }

    /**
     * Reads "mm:ss" or "hh:mm:ss" as milliseconds.
     */
    public static int durationToMillis(String duration) {
        int seconds = 0;
        for (String part : duration.split(":")) {
            seconds = seconds * 60 + Integer.parseInt(part.trim());
        }
        return seconds * 1000;
    }

    /**
     * The position in milliseconds at progress percent of totalMs.
     */
    public static int progressToTimer(int progress, int totalMs) {
        return (int) (progress / 100.0 * totalMs);
    }

    /**
     * Zero-padded "mm:ss", e.g. 15000 gives "00:15".
     */
    public static String formatTime(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * "mm:ss", or "hh:mm:ss" from one hour on.
     */
    public static String formatDuration(long ms) {
        long seconds = ms / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return formatTime(ms);
    }

    /**
     * A short pop of the clicked view.
     */
    public static void animateClick(View view) {
        ScaleAnimation pop = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pop.setDuration(150);
        pop.setRepeatCount(1);
        pop.setRepeatMode(Animation.REVERSE);
        view.startAnimation(pop);
    }

    /**
     * Shows the background and the heart, grows them from nothing, then hides them again.
     */
    public static void animateLike(final View background, final ImageView heart) {
        background.setVisibility(View.VISIBLE);
        heart.setVisibility(View.VISIBLE);
        ScaleAnimation backgroundGrow = new ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        backgroundGrow.setDuration(300);
        ScaleAnimation heartGrow = new ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        heartGrow.setDuration(300);
        heartGrow.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                background.setVisibility(View.INVISIBLE);
                heart.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        background.startAnimation(backgroundGrow);
        heart.startAnimation(heartGrow);
    }

    /**
     * Keeps the side of a grid cell in pixels in AppConstants.gridCellSize: the screen width
     * shared by 3 columns.
     */
    public void init() {
        AppConstants.gridCellSize = context.getResources().getDisplayMetrics().widthPixels / 3;
    }

    /**
     * Called on each screen right after setContentView. The window keeps the settings of its
     * theme; the code asks for nothing more.
     */
    public void applyWindowSettings(Window window) {
    }

    /**
     * Called after applyWindowSettings. The status bar keeps the colour of the theme
     * (colorPrimaryDark); the code asks for nothing more.
     */
    public void applyWindowTheme(Window window) {
    }
}
