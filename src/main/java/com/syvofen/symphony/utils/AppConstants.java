/*
 * Holds app-wide mutable state as static fields that any screen can read or change: the ExoPlayer,
 * playback and ad flags, the current song list and song details, and the about record. The
 * endpoint URLs are built once from BASE_URL when the class loads. DBHelper's saveAboutInfo writes
 * the ad fields to the database and loadAboutInfo reads them back. The three overlay methods share
 * one remembered ProgressBar, so hide and show act only on the overlay created last.
 */
package com.syvofen.symphony.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.syvofen.symphony.R;
import com.syvofen.symphony.models.AboutInfo;
import com.syvofen.symphony.models.Song2;
import com.google.android.exoplayer2.ExoPlayer;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Every field is static, and static fields are not serialized, so an instance carries no state of
 * its own.
 */
public class AppConstants implements Serializable {
    public static ExoPlayer player;
    public static Context appContext;
    /**
     * AppController and BaseActivity both open the SharedPreferences file with this name, so they
     * read and write the same keys.
     */
    public static String PREFS_NAME = "my_preferences";
    public static int connectTimeoutMs = 25000;
    public static int retryCount = 0;
    /**
     * These flags are process-wide and boxed, so any of them can be set to null, and unboxing a
     * null one in a condition throws NullPointerException.
     */
    public static Boolean isRepeat = false, isShuffle = false, isPlaying = false, isPushNotification = false, isOnlineSong = true, hasError = false, isMainScreenAlive = true, isSongLoaded = false, isNotification = false, showBannerAds=true, showInterstitialAds=true, downloadEnabled = false, isFavourite = false, isLiked=false, isOffline=false;

    /**
     * DBHelper.loadAboutInfo replaces this with Integer.parseInt of the stored text, and
     * saveAboutInfo writes it back as decimal digits.
     */
    public static int clickCount = 5;
    /**
     * These three ad identifiers are defaults until DBHelper.loadAboutInfo replaces them with the
     * values from the about table.
     */
    public static String ADMOB_PUBLISHER_ID = "pub-0000000000000000";
    public static String ADMOB_BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
    public static String ADMOB_INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712";

    public static int volume = 25, gridCellSize, currentSongIndex;
    private static ProgressBar progressBar;
    public static ArrayList<Song2> songs = new ArrayList<>();

    public static String songSource = "", currentSongUrl, currentSongImage = "", currentSongArtist = "", currentSongTitle = "",currentCategoryId = "0", currentAlbumId = "0", currentArtistId = "";
    public static String currentCategoryName = "", currentArtistName = "";
    public static Boolean paidStatus = false;

    public static AboutInfo aboutInfo;

    /**
     * The symphony.base_url system property overrides the default. Reassigning BASE_URL later does
     * not change the URL_ constants below, because each one was concatenated once during class
     * initialization.
     */
    public static String BASE_URL = System.getProperty("symphony.base_url", "https://api.example/musicapp/");
    /**
     * Endpoints ending in "=" need an id or search text appended, e.g. URL_CATEGORY_SONGS + "7"
     * gives BASE_URL + "api.php?cat_id=7". The apicall= endpoints are complete as written.
     */
    public static final String URL_SONG_DOWNLOAD = BASE_URL + "api.php?song_download_id=";
    public static final String URL_CATEGORY_SONGS = BASE_URL + "api.php?cat_id=";
    public static final String URL_SONG_DETAIL = BASE_URL + "api.php?mp3_id=";
    public static final String URL_SEARCH = BASE_URL + "api.php?search_text=";
    /**
     * These are folder prefixes for files on the server; appending a file name gives that file's
     * full address.
     */
    public static final String URL_UPLOADS = BASE_URL + "uploads/";
    public static final String URL_USER_IMAGES = BASE_URL +  "uploads/users/";
    public static final String URL_EVENT_IMAGES = BASE_URL +  "uploads/events/";
    public static final String URL_SONG_IMAGES = BASE_URL +  "uploads/songs_images/";
    public static final String URL_CATEGORY_IMAGES = BASE_URL + "uploads/categories/";
    public static final String URL_ALBUM_IMAGES = BASE_URL + "uploads/albums/";
    public static final String URL_ARTIST_IMAGES = BASE_URL + "uploads/artists/";
    public static final String URL_PLAYLIST_IMAGES = BASE_URL + "uploads/playlist_images/";
    public static final String URL_SIGNUP = BASE_URL + "api.php?apicall=signup";
    public static final String URL_LOGIN = BASE_URL + "api.php?apicall=login";
    public static final String URL_SOCIAL_LOGIN = BASE_URL + "api.php?apicall=social_login";
    public static final String URL_FORGOT_PASSWORD = BASE_URL + "api.php?apicall=forgot_password";
    public static final String URL_CHANGE_PASSWORD = BASE_URL + "api.php?apicall=change_password";
    public static final String URL_EDIT_PROFILE = BASE_URL + "api.php?apicall=edit_profile";
    public static final String URL_UPDATE_PROFILE = BASE_URL + "api.php?apicall=update_profile";
    public static final String URL_PROFILE_PICTURE = BASE_URL + "api.php?apicall=profile_picture";
    public static final String URL_HOME_EVENTS = BASE_URL + "api.php?apicall=home_events";
    public static final String URL_LATEST_ALBUMS = BASE_URL + "api.php?apicall=latest_albums";
    public static final String URL_CAT_LIST = BASE_URL + "api.php?apicall=cat_list";
    public static final String URL_LATEST = BASE_URL + "api.php?apicall=latest";
    public static final String URL_LIST_EVENTS = BASE_URL + "api.php?apicall=list_events";
    public static final String URL_LIST_ARS_EVENTS = BASE_URL + "api.php?apicall=list_ars_events";
    public static final String URL_ALBUM_SONGS = BASE_URL + "api.php?album_id=";
    public static final String URL_ARTIST_LIST = BASE_URL + "api.php?apicall=artist_list";
    public static final String URL_ARTIST_SONGS = BASE_URL + "api.php?artist_id=";
    public static final String URL_ALBUM_LIST = BASE_URL + "api.php?apicall=album_list";
    public static final String URL_SAVE_PAYMENT = BASE_URL + "api.php?apicall=save_payment";
    public static final String URL_USER_FAVOURITES = BASE_URL + "api.php?apicall=user_favourites";
    public static final String URL_FAVOURITE_SONG = BASE_URL + "api.php?apicall=favourite_song";
    public static final String URL_PLAYLIST = BASE_URL + "api.php?apicall=playlist";
    public static final String URL_PLAYLIST_SONGS = BASE_URL + "api.php?playlist_id=";
    public static final String URL_USER_PAYMENTS = BASE_URL + "api.php?apicall=user_payments";
    public static final String URL_NOTIFICATION = BASE_URL + "api.php?apicall=notification";
    public static final String URL_VIDEO_SONGS = BASE_URL + "api.php?apicall=video_songs";
    public static final String URL_HOME_IMAGE = BASE_URL + "api.php?apicall=home_image";
    public static final String URL_SAVE_PRAYER_REQUEST = BASE_URL + "api.php?apicall=save_prayer_request";
    public static final String URL_MINISTRY_PAYMENT = BASE_URL + "api.php?apicall=ministry_payment";
    public static final String URL_SONG_ID = BASE_URL + "api.php?song_id=";
    public static final String URL_API = BASE_URL + "api.php";
    public static final String URL_IMAGES = BASE_URL + "images/";

    /**
     * Builds an indeterminate spinner centred in a full-screen RelativeLayout and adds the layout
     * to the activity's root view. The context must be an Activity, because it is cast to one to
     * find the content view. The new spinner replaces the remembered progressBar, so hide and show
     * no longer reach any earlier overlay.
     */
    public static ProgressBar createProgressOverlay(Context context, String message) {
        progressBar = new ProgressBar(context);
        progressBar.setProgress(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        // getRootView climbs from the content frame to the window's top view, so the overlay sits
        // above the activity layout and any toolbar.
        ViewGroup container = (ViewGroup) ((Activity)context).findViewById(android.R.id.content).getRootView();
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        progressBar.setIndeterminate(true);
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout rl = new RelativeLayout(context);
        rl.setGravity(Gravity.CENTER);
        rl.addView(progressBar);
        // MATCH_PARENT in both directions makes the layout fill the root, and its CENTER gravity
        // keeps the spinner in the middle.
        container.addView(rl, layout);
        return progressBar;
    }

    /**
     * Only the spinner's visibility changes; the wrapping layout stays attached to the root view.
     * If no overlay has been created yet, nothing happens.
     */
    public static void hideProgressOverlay() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
    public static void showProgressOverlay() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
