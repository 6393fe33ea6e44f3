/*
 * Intents drive the user actions, while playSong loads the item at currentSongIndex and the player
 * listener finishes each load on READY. When a song ends, the listener moves on through changeSong
 * and playSong with no intent at all. Every screen update goes through getMainActivity, which is
 * null when no main screen is alive, so playback goes on without one.
 */
package com.syvofen.symphony;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.syvofen.symphony.models.Song2;
import com.syvofen.symphony.utils.AppConstants;

import java.io.File;
import java.util.Random;

/**
 * Plays AppConstants.songs on AppConstants.player. It is started with the actions below and keeps
 * AppConstants.isPlaying, isSongLoaded and currentSongIndex.
 */
public class PlayerService extends Service {

    /**
     * True from playSong until the player first reports READY for that item. READY comes again
     * after buffering or a seek, and this flag keeps the finish-loading step to once per load.
     */
    private boolean preparing = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // The player sits in a static field so screens can read it. It is built here and released
        // in onDestroy, so the actions only work between the two.
        AppConstants.player = new ExoPlayer.Builder(this).build();
        AppConstants.player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_READY && preparing) {
                    preparing = false;
                    AppConstants.isSongLoaded = true;
                    setLoading(false);
                    if (getMainActivity() != null) {
                        getMainActivity().updateProgress();
                    }
                } else if (state == Player.STATE_ENDED) {
                    // Repeat replays the same index from the start through playSong; otherwise
                    // changeSong(true) moves on, with shuffle and wrap-around.
                    if (AppConstants.isRepeat) {
                        playSong();
                    } else {
                        changeSong(true);
                    }
                }
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An action not listed here does nothing. With START_NOT_STICKY the system does not
        // restart a killed service with a null intent.
        switch (intent.getAction()) {
            case "com.syvofen.symphony.action.ACTION_FIRST":
                playSong();
                break;
            case "com.syvofen.symphony.action.ACTION_PLAY":
                // Resumes the loaded item without reloading it, so a song must already have been
                // set through ACTION_FIRST.
                AppConstants.player.play();
                AppConstants.isPlaying = true;
                if (getMainActivity() != null) {
                    getMainActivity().updatePlayButton(true);
                    getMainActivity().updateProgress();
                }
                break;
            case "com.syvofen.symphony.action.PAUSE":
                AppConstants.player.pause();
                AppConstants.isPlaying = false;
                if (getMainActivity() != null) {
                    getMainActivity().updatePlayButton(false);
                }
                break;
            case "com.syvofen.symphony.action.ACTION_SEEKTO":
                // The seekto extra is a position in milliseconds; without it the song restarts at
                // 0.
                AppConstants.player.seekTo(intent.getIntExtra("seekto", 0));
                break;
            case "com.syvofen.symphony.action.SKIP":
                changeSong(true);
                break;
            case "com.syvofen.symphony.action.REWIND":
                changeSong(false);
                break;
            case "com.syvofen.symphony.action.STOP":
                AppConstants.player.stop();
                AppConstants.isPlaying = false;
                // Once isSongLoaded is cleared, playback must begin again with ACTION_FIRST.
                // stopSelf then leads to onDestroy, which releases the player.
                AppConstants.isSongLoaded = false;
                if (getMainActivity() != null) {
                    getMainActivity().updatePlayButton(false);
                }
                stopSelf();
                break;
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        AppConstants.player.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Shows songs.get(currentSongIndex) and loads it from the start: the stream URL, or the file of a downloaded song.
     * The listener finishes the start once the player is ready.
     */
    private void playSong() {
        Song2 song = AppConstants.songs.get(AppConstants.currentSongIndex);
        int size = AppConstants.songs.size();
        if (getMainActivity() != null) {
            if (song.isOffline()) {
                // The shown position is one-based: index 0 of 5 songs shows as 1 of 5.
                getMainActivity().showNowPlaying(song.getTitle(), song.getArtist(), AppConstants.currentSongIndex + 1, size,
                        song.getDuration(), song.getBitmap(), "download", song.getSongType(), song.isPurchased());
            } else {
                getMainActivity().showSongWithArt(song.getTitle(), song.getArtist(), AppConstants.currentSongIndex + 1, size,
                        song.getDuration(), song.getImageUrl(), song.isFavourite(), song.isPurchased(), song.getSongType(), AppConstants.songSource);
            }
        }
        // Set before prepare so that the READY of this load is the one the listener handles.
        preparing = true;
        setLoading(true);
        if (song.isOffline()) {
            AppConstants.player.setMediaItem(MediaItem.fromUri(Uri.fromFile(new File(song.getUrl()))));
        } else {
            AppConstants.player.setMediaItem(MediaItem.fromUri(song.getUrl()));
        }
        AppConstants.player.prepare();
        AppConstants.player.play();
    }

    /**
     * Moves to the next (or previous) song, a random one when shuffle is on, wrapping
     * at the ends, and plays it.
     */
    private void changeSong(boolean next) {
        // The queue must not be empty: nextInt(0) throws and % 0 divides by zero. Shuffle ignores
        // the direction and can pick the current index again.
        int size = AppConstants.songs.size();
        if (AppConstants.isShuffle) {
            AppConstants.currentSongIndex = new Random().nextInt(size);
        } else if (next) {
            // Wraps forward: index 4 of 5 becomes (4 + 1) % 5 = 0.
            AppConstants.currentSongIndex = (AppConstants.currentSongIndex + 1) % size;
        } else {
            // Adding size keeps the result non-negative, since Java's % keeps the sign: index 0 of
            // 5 becomes (0 - 1 + 5) % 5 = 4.
            AppConstants.currentSongIndex = (AppConstants.currentSongIndex - 1 + size) % size;
        }
        playSong();
    }

    private void setLoading(boolean loading) {
        // isPlaying is false while a song loads and turns true once it is ready, whatever it was
        // before.
        AppConstants.isPlaying = !loading;
        if (getMainActivity() != null) {
            getMainActivity().setLoading(loading);
        }
    }

    /**
     * The MainActivity to update, or null when none is alive.
     */
    private MainActivity getMainActivity() {
        // The flag says the screen is alive, and the instanceof guards the cast when appContext is
        // some other context.
        if (AppConstants.isMainScreenAlive && AppConstants.appContext instanceof MainActivity) {
            return (MainActivity) AppConstants.appContext;
        }
        return null;
    }
}
