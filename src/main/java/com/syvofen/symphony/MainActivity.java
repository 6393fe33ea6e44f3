/*
 * Runs the main screen of a music app: a navigation drawer that swaps fragments or starts other
 * activities, a sliding player panel, and a few server calls for favourites, album prices and the
 * drawer header image. Playback is driven by sending intents with action strings to PlayerService.
 * The panel is redrawn from static state in AppConstants, chiefly songs, currentSongIndex,
 * isPlaying, isSongLoaded, isOnlineSong and player. onCreate must wire the toolbar, fragment
 * manager, menu adapter, sliding panel and views before any fragment or song is shown, because
 * those methods use these fields directly. While a song plays, updateProgress reschedules itself
 * every second to move the seek bar. For unpurchased songs it also enforces a preview limit and
 * offers the album for sale.
 */
package com.syvofen.symphony;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Response;
import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.syvofen.symphony.adapter.NavigationAdapter;
import com.syvofen.symphony.callbacks.IndexCallback;
import com.syvofen.symphony.callbacks.ResultCallback;
import com.syvofen.symphony.models.AboutInfo;
import com.syvofen.symphony.models.Song2;
import com.syvofen.symphony.tasks.AboutInfoTask;
import com.syvofen.symphony.utils.AppConstants;
import com.syvofen.symphony.utils.BaseActivity;
import com.syvofen.symphony.utils.DBHelper;
import com.syvofen.symphony.utils.NetworkUtils;
import com.syvofen.symphony.utils.PrefsStore;
import com.syvofen.symphony.utils.ZProgressHUD;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles every player button registered in bindViews, dispatching on the clicked
 * view's id.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    public LinearLayout topPlayerLayout;
    public RelativeLayout panelTopOne, panelChildTwo, loadingLayout, topViewOne;
    public LinearLayout panelTopTwo;
    public ImageView bottomPreviousButton, bottomNextButton, backwardButton, forwardButton,
            repeatButton, shuffleButton, playButton, bottomPlayButton, downloadButton,
            volumeButton, bottomFavButton, bottomDescButton;
    public TextView smallSongText, smallArtistText;
    public TextView topSongNameText, topArtistNameText;
    public TextView totalTimeText, progressTimeText;
    TextView downloadPercentText;
    public AppCompatSeekBar progressSeekBar;
    public TextView fullSongName, fullArtistName, songCountText;
    public ImageView bottomImageOne, bottomImageTwo, likeImage;
    public LinearLayout downloadLayout, playlistLayout;
    public ViewPager songViewPager;
    public View downloadView, playlistView;
    public View likeBackground;
    /**
     * Forwards drawer row taps from NavigationAdapter to selectMenuItem, by row position.
     */
    IndexCallback menuClickListener;
    ImageView headerImage;
    NavigationView navigationView;
    View headerView;
    Boolean shouldReloadSongs = false;
    /**
     * panelExpanded records whether the panel last settled fully open, which tells onPanelSlide
     * which set of icons to shrink during a drag. isDownloadedSong is set by showNowPlaying and
     * cleared by showSongWithArt, and lets updateProgress allow seeking without the purchase
     * check.
     */
    Boolean panelExpanded = false, isDownloadedSong = false;
    PrefsStore prefsStore;
    FragmentManager fragmentManager;
    /**
     * Set by the first back press at the root screen; a second press within the 2000 ms before
     * resetExitFlagTask clears it sends the task to the background.
     */
    Boolean backPressedOnce = false;
    Handler exitHandler = new Handler();
    Runnable resetExitFlagTask = new Runnable() {
        @Override
        public void run() {
            backPressedOnce = false;
        }
    };
    /**
     * Kept as a field so onBackPressed can dismiss the description sheet before handling any other
     * back action.
     */
    BottomSheetDialog descriptionSheet;
    /**
     * downloadedBytes and totalBytes are written by the download thread and read by the runnables
     * it posts to the UI thread to draw the percentage.
     */
    int defaultPageIndex = 1,
            downloadedBytes = 0, totalBytes = 0;
    /**
     * Becomes true once WRITE_EXTERNAL_STORAGE is granted; the downloads menu entry and the
     * download button check it and otherwise ask for the permission again.
     */
    Boolean storagePermitted = false;
    RecyclerView menuRecycler;
    Animation scaleUpAnim;
    SongPagerAdapter songPagerAdapter;
    SlidingUpPanelLayout slidingPanel;
    /**
     * Created together with the activity on the main thread, so progressUpdater runs there and may
     * touch views.
     */
    private Handler seekHandler = new Handler();
    /**
     * Each run calls updateProgress, which decides whether to post this runnable again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };
    ZProgressHUD progressHud;
    /**
     * Filled by loadAlbumDetails and passed as extras to the payment activity from the buy dialog
     * in updateProgress.
     */
    String albumId, albumPrice, albumName;
    private AdView adView;
    private DBHelper dbHelper;
    Toolbar toolbar;
    AudioManager audioManager;
    NetworkUtils appUtils;
    AboutInfoTask syncTask;
    /**
     * The device's secure ANDROID_ID, appended as device_id to the song detail request in
     * onCreate.
     */
    String androidId;
    NavigationAdapter menuAdapter;

    /**
     * Goes through loadFragment, which replaces the container content without a back stack entry,
     * then sets the toolbar title again.
     */
    private void openHomeFragment() {
        loadFragment(new FragmentHome(), getResources().getString(R.string.home), fragmentManager);
        getSupportActionBar().setTitle(getResources().getString(R.string.home));
    }

    /**
     * Adds, rather than replaces, a song list filtered by the category held in AppConstants,
     * tagged with the category name so onBackPressed can restore it as the title. It then
     * highlights drawer row 1, the categories entry. Requires menuAdapter and fragmentManager to
     * be set, which onCreate does before it can reach this call.
     */
    private void openCategorySongs() {
        FragmentSongByAlbums fragment = new FragmentSongByAlbums();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Bundle args = new Bundle();
        args.putString("type", getString(R.string.category));
        args.putString("id", AppConstants.currentCategoryId);
        args.putString("name", AppConstants.currentCategoryName);
        fragment.setArguments(args);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(R.id.fragment, fragment, AppConstants.currentCategoryName);
        ft.commit();
        getSupportActionBar().setTitle(AppConstants.currentCategoryName);
        menuAdapter.setSelectedPosition(1);
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Same flow as openCategorySongs but with the artist id and name from AppConstants,
     * highlighting drawer row 2.
     */
    private void openArtistSongs() {
        FragmentSongByAlbums fragment = new FragmentSongByAlbums();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Bundle args = new Bundle();
        args.putString("type", getString(R.string.artist));
        args.putString("id", AppConstants.currentArtistId);
        args.putString("name", AppConstants.currentArtistName);
        fragment.setArguments(args);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(R.id.fragment, fragment, AppConstants.currentArtistName);
        ft.commit();
        getSupportActionBar().setTitle(AppConstants.currentArtistName);
        menuAdapter.setSelectedPosition(2);
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Looks up the player panel views, routes their clicks to onClick and installs the panel slide
     * listener. slidingPanel must already be assigned, since the listener is added to it here.
     */
    private void bindViews() {
        topPlayerLayout = (LinearLayout) findViewById(R.id.ll_topplayer);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
        topViewOne = (RelativeLayout) findViewById(R.id.rl_topviewone);
        panelChildTwo = (RelativeLayout) findViewById(R.id.include_sliding_panel_childtwo);
        likeBackground = findViewById(R.id.vBgLike);
        bottomImageOne = (ImageView) findViewById(R.id.img_bottom_slideone);
        bottomImageTwo = (ImageView) findViewById(R.id.img_bottom_slidetwo);
        totalTimeText = (TextView) findViewById(R.id.slidepanel_time_total);
        fullSongName = (TextView) findViewById(R.id.textView_songname_full);
        fullArtistName = (TextView) findViewById(R.id.textView_artistname_full);
        songCountText = (TextView) findViewById(R.id.textView_song_count);
        backwardButton = (ImageView) findViewById(R.id.btn_backward);
        forwardButton = (ImageView) findViewById(R.id.btn_forward);
        bottomNextButton = (ImageView) findViewById(R.id.bottombar_next);
        bottomPreviousButton = (ImageView) findViewById(R.id.bottombar_previous);
        forwardButton = (ImageView) findViewById(R.id.btn_forward);
        repeatButton = (ImageView) findViewById(R.id.btn_repeat);
        shuffleButton = (ImageView) findViewById(R.id.btn_shuffle);
        playButton = (ImageView) findViewById(R.id.btn_play);
        downloadButton = (ImageView) findViewById(R.id.imageView_download);
        downloadPercentText = (TextView) findViewById(R.id.tv_download_percentage);
        volumeButton = (ImageView) findViewById(R.id.imageView_volume);
        likeImage = (ImageView) findViewById(R.id.ivLike);
        downloadLayout = (LinearLayout) findViewById(R.id.ll_download);
        playlistLayout = (LinearLayout) findViewById(R.id.ll_playlist);
        downloadView = findViewById(R.id.view_download);
        playlistView = findViewById(R.id.view_playlist);

        // The adapter is created here but only attached to the pager by showNowPlaying or
        // showSongWithArt.
        songPagerAdapter = new SongPagerAdapter();
        songViewPager = (ViewPager) findViewById(R.id.viewPager_song);
        progressSeekBar = (AppCompatSeekBar) findViewById(R.id.audio_progress_control);
        bottomPlayButton = (ImageView) findViewById(R.id.bottombar_play);
        bottomFavButton = (ImageView) findViewById(R.id.bottombar_img_Favorite);
        bottomDescButton = (ImageView) findViewById(R.id.bottombar_img_desc);
        // Tints the description icon white.
        bottomDescButton.setColorFilter(getResources().getColor(R.color.white));
        TypedValue typedValue = new TypedValue();

        getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        final int accentColor = typedValue.data;
        progressSeekBar.setProgress(0);

        bottomPreviousButton.setOnClickListener(this);
        bottomNextButton.setOnClickListener(this);
        backwardButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
        bottomFavButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        bottomPlayButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        volumeButton.setOnClickListener(this);
        bottomDescButton.setOnClickListener(this);
        topPlayerLayout.setOnClickListener(this);


        smallArtistText = (TextView) findViewById(R.id.txt_artist_small);
        smallSongText = (TextView) findViewById(R.id.txt_songname_small);
        // Selecting the small title lets a marquee ellipsize scroll it without focus; the top
        // title below is selected for the same reason.
        smallSongText.setSelected(true);
        topSongNameText = (TextView) findViewById(R.id.txt_playesongname_slidetoptwo);
        topSongNameText.setSelected(true);
        topArtistNameText = (TextView) findViewById(R.id.txt_songartistname_slidetoptwo);


        panelTopOne = (RelativeLayout) findViewById(R.id.slidepanelchildtwo_topviewone);
        panelTopTwo = (LinearLayout) findViewById(R.id.slidepanelchildtwo_topviewtwo);
        // The collapsed header starts visible and the expanded header hidden; onPanelSlide swaps
        // them when the panel settles at either end.
        panelTopOne.setVisibility(View.VISIBLE);
        panelTopTwo.setVisibility(View.INVISIBLE);
        panelTopOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        });
        findViewById(R.id.bottombar_play).setOnClickListener(this);

        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            // Offset 0 means fully collapsed and 1 fully open. At either end the matching icons
            // replay scaleUpAnim and the headers swap; in between, the icons of the side being
            // left shrink with the drag. For example, dragging up from collapsed to 0.3 scales the
            // play button and small art to 0.7. Dragging down from open to 0.3 instead scales the
            // large art, favourite and description icons to 0.3 and resets the others to full
            // size.
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

                if (slideOffset == 0) {
                    panelExpanded = false;

                    bottomImageOne.startAnimation(scaleUpAnim);
                    bottomPlayButton.startAnimation(scaleUpAnim);
                    panelTopOne.setVisibility(View.VISIBLE);
                    panelTopTwo.setVisibility(View.INVISIBLE);

                } else if (slideOffset > 0 && slideOffset < 1f) {
                    if (panelExpanded) {
                        bottomPlayButton.setScaleX(1);
                        bottomPlayButton.setScaleY(1);
                        bottomImageOne.setScaleX(1);
                        bottomImageOne.setScaleY(1);
                        float offset = 0f + slideOffset;
                        bottomImageTwo.setScaleX(offset);
                        bottomImageTwo.setScaleY(offset);
                        bottomFavButton.setScaleX(offset);
                        bottomFavButton.setScaleY(offset);
                        bottomDescButton.setScaleX(offset);
                        bottomDescButton.setScaleY(offset);
                    } else {
                        bottomPlayButton.setScaleX(1 - slideOffset);
                        bottomPlayButton.setScaleY(1 - slideOffset);
                        bottomImageOne.setScaleX(1 - slideOffset);
                        bottomImageOne.setScaleY(1 - slideOffset);
                        bottomImageTwo.setScaleX(1);
                        bottomImageTwo.setScaleY(1);
                        bottomFavButton.setScaleX(1);
                        bottomFavButton.setScaleY(1);
                        bottomDescButton.setScaleX(1);
                        bottomDescButton.setScaleY(1);
                    }
                } else {
                    panelExpanded = true;

                    bottomImageTwo.startAnimation(scaleUpAnim);
                    bottomDescButton.startAnimation(scaleUpAnim);
                    panelTopTwo.setVisibility(View.VISIBLE);
                    panelTopOne.setVisibility(View.INVISIBLE);

                    if (bottomFavButton.getVisibility() == View.VISIBLE) {
                        bottomFavButton.startAnimation(scaleUpAnim);
                    }
                }
            }

            // When the panel opens, the pager jumps back to the playing song, so art browsed
            // earlier by swiping is not left on screen.
            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    songViewPager.setCurrentItem(AppConstants.currentSongIndex);
                }
            }
        });
    }

    /**
     * Builds a dialog whose seek bar spans 0 to the music stream's maximum volume and starts at
     * the current level. Every change, whether from the user or not, is stored in
     * AppConstants.volume and applied with flags 0, so the system volume panel is not shown. The
     * initial setProgress runs before the listener is attached, so it changes nothing.
     */
    private void showVolumeDialog() {
        Dialog d = new Dialog(this);
        d.setContentView(R.layout.layout_dailog_volume);
        d.setTitle(getResources().getString(R.string.volume));
        final SeekBar seekBar = (SeekBar) d.findViewById(R.id.seekBar_volume);
        seekBar.setMax(audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekBar.setProgress(audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                AppConstants.volume = progress;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        AppConstants.volume, 0);
            }
        });
        d.show();
        // Widens the dialog window to the full screen width once it is shown.
        d.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Maps a drawer position to an action. Positions 0 to 9 load a fragment titled with the same
     * string as that row's label; 10, 11, 13 and 14 start activities; 12 sends a share intent. Any
     * other position does nothing but still closes the drawer.
     */
    private void selectMenuItem(int item) {
        switch (item) {
            case 0:
                loadFragment(new FragmentHome(), getResources().getString(R.string.home), fragmentManager);
                break;
            case 1:
                loadFragment(new FragmentCat(), getResources().getString(R.string.categories), fragmentManager);
                break;
            case 2:
                loadFragment(new FragmentArtist(), getResources().getString(R.string.artist), fragmentManager);
                break;
            case 3:
                loadFragment(new FragmentAlbums(), getResources().getString(R.string.albums), fragmentManager);
                break;
            case 4:
                loadFragment(new FragmentVideoSongs(), getResources().getString(R.string.video_songs), fragmentManager);
                break;
            case 5:
                loadFragment(new FragmentEvents(), getResources().getString(R.string.events), fragmentManager);
                break;
            case 6:
                loadFragment(new FragmentServerPlaylist(), getResources().getString(R.string.playlist), fragmentManager);
                break;
            case 7:
                // Without storage permission the downloads list is not opened; the tap only
                // requests the permission, so the user must tap again after granting it.
                if (storagePermitted)
                    loadFragment(new FragmentDownloads(), getResources().getString(R.string.downloads), fragmentManager);
                else
                    checkStoragePermission();
                break;
            case 8:
                loadFragment(new FragmentFav(), getResources().getString(R.string.favourite), fragmentManager);
                break;
            case 9:
                loadFragment(new FragmentPayments(), getResources().getString(R.string.payments), fragmentManager);
                break;
            case 10:
                Intent i = new Intent(this, PrayerRequestActivity.class);
                startActivity(i);
                break;
            case 11:
                Intent help = new Intent(this, HelpAndSupportActivity.class);
                startActivity(help);
                break;
            case 12:
                // Shares plain text made of the app name and a store listing address built from
                // the package name.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = getResources().getString(R.string.app_name) + " - http://play.google.com/store/apps/details?id=" + getPackageName();
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(shareIntent);
                break;
            case 13:
                Intent act = new Intent(this, MyAccountActivity.class);
                startActivity(act);
                break;
            case 14:
                Intent set = new Intent(this, SettingActivity.class);
                startActivity(set);
                break;
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
    }

    /**
     * Search screens are stacked: the visible fragment is hidden, the new one added, and the
     * transaction put on the back stack under its title, so back returns to the hidden screen.
     * Every other title replaces the container content without a back stack entry. The fragment
     * tag always equals the title, which onBackPressed reads to restore the toolbar title.
     */
    public void loadFragment(Fragment fragment, String title, FragmentManager fragmentManager) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (title.equals(getString(R.string.search))) {
            // Picks the fragment at the index equal to the back stack count in the manager's
            // fragment list; with an empty back stack that is the first fragment.
            ft.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            ft.add(R.id.fragment, fragment, title);
            ft.addToBackStack(title);
        } else {
            ft.replace(R.id.fragment, fragment, title);
        }

        ft.commit();
        getSupportActionBar().setTitle(title);
        // Collapses an open player panel so the newly loaded screen can be seen.
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * While loading, the spinner replaces the play button, and every transport control and the
     * seek bar are disabled. AppConstants.isPlaying is set to the opposite of loading, which also
     * decides whether updateProgress keeps rescheduling itself.
     */
    public void setLoading(Boolean loading) {
        AppConstants.isPlaying = !loading;
        if (loading) {
            loadingLayout.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.INVISIBLE);
        } else {
            loadingLayout.setVisibility(View.INVISIBLE);
            // Passing true shows the pause icons once loading ends.
            updatePlayButton(!loading);
            playButton.setVisibility(View.VISIBLE);
        }

        bottomNextButton.setEnabled(!loading);
        bottomPreviousButton.setEnabled(!loading);
        backwardButton.setEnabled(!loading);
        forwardButton.setEnabled(!loading);
        downloadButton.setEnabled(!loading);
        bottomPlayButton.setEnabled(!loading);
        progressSeekBar.setEnabled(!loading);
    }

    /**
     * Fetches the album that a song belongs to and keeps its id, price and name for the buy
     * dialog. A reply whose status is not "active" logs the user out instead, and failed requests
     * go to errorListener. A missing key raises a JSONException that is only printed, leaving the
     * previous values in place.
     */
    public void loadAlbumDetails(String songId) {
        Log.e("album_details_url", AppConstants.URL_SONG_ID + songId + "&user_id=" + getLoggedInUserId());
        Volley.newRequestQueue(this).add(new JsonObjectRequest(Request.Method.GET, AppConstants.URL_SONG_ID + songId + "&user_id=" + getLoggedInUserId(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        String success = response.getString("success");
                        String status = response.getString("status");
                        String message = response.getString("message");

                        JSONObject data = response.getJSONObject("data");
                        if (!status.equals("active")) {
                            logout();
                            return;
                        }
                        if (success.equals("true")) {

                            albumId = data.getString("album_id");
                            albumPrice = data.getString("price");
                            albumName = data.getString("album_name");

                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, errorListener) {
        });
    }

    /**
     * Shows a song from a local source with an already decoded bitmap, filling both headers and
     * the "position/total" counter; for example, total 3 and length 10 give "3/10". The download
     * row is hidden and isDownloadedSong is set, so updateProgress later allows seeking with no
     * purchase check.
     */
    public void showNowPlaying(String songName, String artistName, int total,
                               int length, String duration, Bitmap image, String source, String songType, boolean isPurchased) {


        smallArtistText.setText(artistName);
        smallSongText.setText(songName);
        progressTimeText.setText("00:00");
        totalTimeText.setText(duration);
        fullArtistName.setText(artistName);
        fullSongName.setText(songName);
        songCountText.setText(total + "/" + length);
        topSongNameText.setText(songName);
        topArtistNameText.setText(artistName);
        bottomImageOne.setImageBitmap(image);
        downloadLayout.setVisibility(View.GONE);
        // Reattaching the adapter rebuilds every page from AppConstants.songs. An offscreen limit
        // equal to the song count keeps all pages alive, so onPageSelected can find any of them by
        // tag.
        if (!source.equals(AppConstants.currentSongImage) || !source.equals("")) {
            songViewPager.setAdapter(songPagerAdapter);
            songViewPager.setOffscreenPageLimit(AppConstants.songs.size());
        }
        songViewPager.setCurrentItem(AppConstants.currentSongIndex);

        isDownloadedSong = true;
    }


    /**
     * Updates only the expanded panel's title, artist and counter. onPageSelected uses it so that
     * swiping through art previews another song without changing what plays or the collapsed
     * header.
     */
    public void showSongInfo(String songName, String artistName, int total,
                             int length, String duration, String imageUrl, String songType, String source) {
        fullArtistName.setText(artistName);
        fullSongName.setText(songName);
        songCountText.setText(total + "/" + length);
    }

    /**
     * Shows an online song: its art is loaded from the URL with Glide, and the favourite icon
     * follows isFavourite. The download row appears only for purchased songs. It clears
     * isDownloadedSong, so updateProgress applies the purchase rules.
     */
    public void showSongWithArt(String songName, String artistName, int total,
                                int length, String duration, String imageUrl, boolean isFavourite, boolean isPurchased, String songType, String source) {

        smallArtistText.setText(artistName);
        smallSongText.setText(songName);
        progressTimeText.setText("00:00");
        totalTimeText.setText(duration);
        fullArtistName.setText(artistName);
        fullSongName.setText(songName);
        songCountText.setText(total + "/" + length);
        topSongNameText.setText(songName);
        topArtistNameText.setText(artistName);
        Glide.with(this).load(imageUrl).into(bottomImageOne);
        updateFavIcon(isFavourite);
        Log.e("is_purchaseddd", isPurchased + "$$$Fav$$$" + isFavourite + "$$$Type$$$" + songType);
        if (isPurchased) {
            downloadLayout.setVisibility(View.VISIBLE);
            downloadView.setVisibility(View.VISIBLE);
        } else {
            downloadLayout.setVisibility(View.GONE);
            downloadView.setVisibility(View.GONE);
        }
        if (!source.equals(AppConstants.currentSongImage) || !source.equals("")) {
            songViewPager.setAdapter(songPagerAdapter);
            songViewPager.setOffscreenPageLimit(AppConstants.songs.size());
        }

        songViewPager.setCurrentItem(AppConstants.currentSongIndex);
        isDownloadedSong = false;
    }

    public void updatePlayButton(Boolean playing) {
        if (!playing) {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.selector_play));
            bottomPlayButton.setImageDrawable(getResources().getDrawable(R.drawable.play_white));

        } else {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.selector_pause));
            bottomPlayButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_white));

        }
    }

    /**
     * Posts to the UI thread, so the download worker thread can report errors through it.
     */
    void showToast(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Called from toggleFavourite with the server's is_favourite value and from showSongWithArt
     * with the song's stored flag.
     */
    public void updateFavIcon(boolean fav) {
        if (fav) {
            bottomFavButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_heart_outline_white1));
        } else {
            bottomFavButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_heart_outline_white));
        }
    }

    /**
     * Runs once per progressUpdater tick. The seek bar is set from getProgressPercentage of the
     * player position and the song's duration string converted with durationToMillis. The
     * secondary bar shows the buffered percentage, and the time label shows the formatted
     * position. It reposts itself one second later only while AppConstants.isPlaying and
     * isMainScreenAlive are both true, so pausing, loading or destroying the activity ends the
     * loop until something calls this again.
     */
    public void updateProgress() {
        progressSeekBar.setProgress(NetworkUtils.getProgressPercentage(AppConstants.player.getCurrentPosition(),
                NetworkUtils.durationToMillis(AppConstants.songs.get(AppConstants.currentSongIndex).getDuration())));
        progressTimeText.setText(NetworkUtils.formatTime(AppConstants.player.getCurrentPosition()));
        Log.e("duration", "" + NetworkUtils.formatTime(AppConstants.player.getCurrentPosition()));
        progressSeekBar.setSecondaryProgress(AppConstants.player.getBufferedPercentage());
        if (AppConstants.isPlaying && AppConstants.isMainScreenAlive) {
            seekHandler.postDelayed(progressUpdater, 1000);
        }

        Log.e("dddddddd", "" + AppConstants.songs.get(AppConstants.currentSongIndex).isPurchased());
        Log.e("is_download", "" + isDownloadedSong);
        // Seek handling depends on the song. Local songs and purchased songs get a listener that
        // seeks on release, while unpurchased songs get no listener and a disabled bar. The
        // listener is installed again on every tick.
        if (isDownloadedSong) {
            progressSeekBar.setEnabled(true);
            progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // On release, the bar's progress is converted by progressToTimer against the
                    // duration in milliseconds and sent to PlayerService as the seekto extra of an
                    // ACTION_SEEKTO intent; any exception is only printed.
                    int progress = seekBar.getProgress();

                    try {
                        Intent intentSeekTo = new Intent(MainActivity.this, PlayerService.class);
                        intentSeekTo.setAction("com.syvofen.symphony.action.ACTION_SEEKTO");
                        int duration = NetworkUtils.durationToMillis(AppConstants.songs.get(AppConstants.currentSongIndex)
                                .getDuration());

                        int seekto = NetworkUtils.progressToTimer(progress, duration);
                        intentSeekTo.putExtra("seekto", seekto);
                        startService(intentSeekTo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                }

            });
        } else {
            // For an unpurchased song the download row is hidden and seeking is disabled. Album
            // details are requested again on each tick, so the buy dialog has a price and id to
            // pass on.
            if (!AppConstants.songs.get(AppConstants.currentSongIndex).isPurchased()) {
                downloadLayout.setVisibility(View.GONE);
                downloadView.setVisibility(View.GONE);
                progressSeekBar.setOnSeekBarChangeListener(null);
                progressSeekBar.setEnabled(false);
                Log.e("song_iddddd", AppConstants.songs.get(AppConstants.currentSongIndex).getId());
                loadAlbumDetails(AppConstants.songs.get(AppConstants.currentSongIndex).getId());
                // Preview limit: when the formatted position reads "00:15", playback is stopped
                // through the service, the progress loop is removed and a buy dialog is shown. Its
                // button opens the payment activity with the album's price, id and name, and from
                // set to 0. Those values come from the asynchronous loadAlbumDetails, so they hold
                // whatever the last completed reply stored.
                if (NetworkUtils.formatTime(AppConstants.player.getCurrentPosition()).equals("00:15")) {
                    Intent intentSeekTo = new Intent(this, PlayerService.class);
                    intentSeekTo.setAction("com.syvofen.symphony.action.STOP");
                    startService(intentSeekTo);
                    seekHandler.removeCallbacks(progressUpdater);
                    LayoutInflater li = LayoutInflater.from(this);
                    View promptsView = li.inflate(R.layout.alert_buy_album, null);
                    final TextView buyAlbum = (TextView) promptsView.findViewById(R.id.btn_buy_album);
                    final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setView(promptsView);
                    buyAlbum.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            Intent i = new Intent(MainActivity.this, PayUPaymentGatway.class);
                            i.putExtra("cost", albumPrice);
                            i.putExtra("id", albumId);
                            i.putExtra("album_name", albumName);
                            i.putExtra("from", 0);
                            startActivity(i);
                        }
                    });
                    if (!alertDialog.isShowing()) {
                        alertDialog.show();
                    }

                }
            } else {
                // Purchased online songs show the download row and allow seeking with the same
                // release-to-seek listener.
                downloadLayout.setVisibility(View.VISIBLE);
                downloadView.setVisibility(View.VISIBLE);
                progressSeekBar.setEnabled(true);
                progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        int progress = seekBar.getProgress();

                        try {
                            Intent intentSeekTo = new Intent(MainActivity.this, PlayerService.class);
                            intentSeekTo.setAction("com.syvofen.symphony.action.ACTION_SEEKTO");
                            int duration = NetworkUtils.durationToMillis(AppConstants.songs.get(AppConstants.currentSongIndex)
                                    .getDuration());

                            int seekto = NetworkUtils.progressToTimer(progress, duration);
                            intentSeekTo.putExtra("seekto", seekto);
                            startService(intentSeekTo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                    }

                });
            }
        }


    }

    /**
     * Flips AppConstants.isRepeat and shows the highlighted icon while it is on; toggleShuffle
     * below follows the same pattern with isShuffle.
     */
    public void toggleRepeat() {
        if (AppConstants.isRepeat) {
            AppConstants.isRepeat = false;
            repeatButton.setImageDrawable(getResources().getDrawable(R.mipmap.repeat));
        } else {
            AppConstants.isRepeat = true;
            repeatButton.setImageDrawable(getResources().getDrawable(R.mipmap.repeat_hover));
        }
    }

    public void toggleShuffle() {
        if (AppConstants.isShuffle) {
            AppConstants.isShuffle = false;
            shuffleButton.setImageDrawable(getResources().getDrawable(R.mipmap.shuffle));
        } else {
            AppConstants.isShuffle = true;
            shuffleButton.setImageDrawable(getResources().getDrawable(R.mipmap.shuffle_hover));
        }
    }

    /**
     * Back is handled by the first step that applies, in this order: close the drawer, dismiss the
     * description sheet, collapse the open player panel, pop a stacked search screen, then confirm
     * exit. Exiting needs two presses within 2000 ms. The first shows a toast and schedules
     * resetExitFlagTask; the second cancels it and moves the task to the background without
     * finishing the activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (descriptionSheet != null && descriptionSheet.isShowing()) {
            descriptionSheet.dismiss();
        } else if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED))
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        else if (fragmentManager.getBackStackEntryCount() != 0) {
            // After popping, the fragment now in the container supplies its tag, which
            // loadFragment set to its title, to restore the toolbar title.
            super.onBackPressed();
            Log.e("tool_bar_title", fragmentManager.findFragmentById(R.id.fragment).getTag());
            getSupportActionBar().setTitle(fragmentManager.findFragmentById(R.id.fragment).getTag());

        } else {
            if (backPressedOnce) {
                exitHandler.removeCallbacks(resetExitFlagTask);
                backPressedOnce = false;
                moveTaskToBack(true);
            } else {
                backPressedOnce = true;
                Toast.makeText(this, getResources().getString(R.string.press_again_exit), Toast.LENGTH_SHORT).show();
                exitHandler.postDelayed(resetExitFlagTask, 2000);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the collapsed bar toggles the panel between open and collapsed.
            case R.id.ll_topplayer:
                if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED))
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                else
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                break;
            case R.id.bottombar_play:
            case R.id.btn_play:
                togglePlayPause();
                break;
            case R.id.bottombar_img_Favorite:
                // Favouriting needs at least one song and applies only to online songs; for
                // offline songs the tap does nothing. The button and the large like image flip
                // their selected state and animate at once, before the server replies.
                // toggleFavourite then sets the icon from the reply.
                if (AppConstants.songs.size() > 0) {
                    if (AppConstants.isOnlineSong) {
                        NetworkUtils.animateClick(v);
                        NetworkUtils.animateLike(likeBackground, likeImage);
                        v.setSelected(!v.isSelected());
                        findViewById(R.id.ivLike).setSelected(v.isSelected());
                        toggleFavourite();
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.no_song_selected), Toast.LENGTH_SHORT).show();
                }
                break;
            // Downloading without permission only requests it, so the user taps again after
            // granting.
            case R.id.imageView_download:
                if (storagePermitted)
                    downloadCurrentSong();
                else
                    checkStoragePermission();
                break;
            case R.id.btn_forward:
            case R.id.bottombar_next:
                playNext();
                break;
            case R.id.btn_backward:
            case R.id.bottombar_previous:
                playPrevious();
                break;
            case R.id.btn_repeat:
                toggleRepeat();
                break;
            case R.id.btn_shuffle:
                toggleShuffle();
                break;
            case R.id.imageView_volume:
                showVolumeDialog();
                break;
            case R.id.bottombar_img_desc:
                if (AppConstants.songs.size() > 0)
                    showSongDescription();
                break;
        }
    }

    /**
     * Sets up, in order: ads and shared helpers, the drawer menu, toolbar and fragment manager,
     * the player views and pager listener, the database, the first screen, a background sync, and
     * the storage permission and drawer header.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        adView = (AdView) findViewById(R.id.adView);
        // The builder registers one test device so requests from it receive test ads; load
        // failures and ad events are reported with short toasts.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("A16A79E1872F5D8EC55668DDBAB2B512")
                .build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Toast.makeText(getApplicationContext(), "Ad failed to load! error code: " + errorCode, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Code to be executed when an ad opens an overlay that
                // covers the screen.

            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                Toast.makeText(getApplicationContext(), "Ad left application!", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
                Toast.makeText(getApplicationContext(), "Ad is closed!", Toast.LENGTH_SHORT).show();
            }
        });
        adView.loadAd(adRequest);
        progressHud = ZProgressHUD.getInstance(this);
        progressHud.setMessage(getResources().getString(R.string.loading));
        progressHud.setSpinnerStyle(0);
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Marks the activity as alive, which updateProgress checks before rescheduling, and
        // publishes it as the shared app context.
        AppConstants.isMainScreenAlive = true;
        AppConstants.appContext = this;
        prefsStore = new PrefsStore(this);
        appUtils = new NetworkUtils(this);
        appUtils.applyWindowSettings(getWindow());
        appUtils.applyWindowTheme(getWindow());
        scaleUpAnim = AnimationUtils.loadAnimation(this, R.anim.scale_up);
        // Gives AppConstants.aboutInfo a placeholder with ten empty fields when nothing has loaded
        // it yet, so later readers find an object.
        if (AppConstants.aboutInfo == null) {
            AppConstants.aboutInfo = new AboutInfo("", "", "", "", "", "",
                    "", "", "", "");
        }
        menuClickListener = new IndexCallback() {
            @Override
            public void onIndexSelected(int index) {
                selectMenuItem(index);
            }
        };
        menuRecycler = (RecyclerView) findViewById(R.id.recyclerView_main);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        menuRecycler.setLayoutManager(layoutManager);
        menuRecycler.setItemAnimator(new DefaultItemAnimator());

        menuRecycler.setHasFixedSize(true);

        // Labels and icons are matched by index with selectMenuItem's cases, so adding or
        // reordering a row means changing all three together.
        String[] fragmentList = new String[]{
                getString(R.string.home),
                getString(R.string.categories),
                getString(R.string.artist),
                getString(R.string.albums),
                getString(R.string.video_songs),
                getString(R.string.events),
                getString(R.string.playlist),
                getString(R.string.downloads),
                getString(R.string.favourite),
                getString(R.string.payments),
                getString(R.string.prayer_request),
                getString(R.string.help_support),
                getString(R.string.share_app),
                getString(R.string.rate_app),

                getString(R.string.action_settings),

        };

        Integer[] drawables = new Integer[]{
                R.drawable.home,
                R.drawable.cat,
                R.drawable.artists,
                R.drawable.albums,
                R.drawable.video,
                R.drawable.events,
                R.drawable.playlist,
                R.drawable.downloads,
                R.drawable.heart,
                R.drawable.payments,
                R.drawable.prayer_request,
                R.drawable.help,
                R.drawable.share,
                R.drawable.my_account,
                R.drawable.support_ministry
        };
        // The adapter must exist before openCategorySongs or openArtistSongs runs, since both mark
        // a row as selected.
        menuAdapter = new NavigationAdapter(MainActivity.this, fragmentList, drawables, menuClickListener);
        menuRecycler.setAdapter(menuAdapter);

        // slidingPanel and progressTimeText are found here, before bindViews adds the slide
        // listener and before any song display writes the time label.
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        progressTimeText = (TextView) findViewById(R.id.slidepanel_time_progress);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The fragment manager and support action bar must be set before the first screen is
        // opened below.
        fragmentManager = getSupportFragmentManager();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        bindViews();
        songViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Swiping the pager previews the song on that page. The counter uses position + 1, so
            // page 2 of 10 shows "3/10". The page's play icon is shown unless that page is the
            // song already playing; the page view is found through the "myview" + position tag set
            // by SongPagerAdapter.
            @Override
            public void onPageSelected(int position) {
                Song2 m = AppConstants.songs.get(position);
                showSongInfo(m.getTitle(), m.getArtist(), position + 1,
                        AppConstants.songs.size(), m.getDuration(),
                        m.getImageUrl(), m.getLabel(), "home");

                View v = MainActivity.this.songViewPager.findViewWithTag("myview" + position);
                if (v != null) {
                    v.findViewById(R.id.imageView_vp_play).setVisibility((AppConstants.currentSongIndex == position ? View.GONE
                            : View.VISIBLE));
                }
            }
        });

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        dbHelper = new DBHelper(this);
        // A failure to prepare the database is only printed; openDataBase below still runs.
        try {
            dbHelper.prepareDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Chooses the first screen. When started for a push notification with a network, it picks
        // the first of album, category and artist whose id is not "0": an album loads its songs,
        // the others open a song list. Offline it shows home, and if every id is "0" nothing is
        // opened. Otherwise home is shown, and when songs are queued the current one is drawn in
        // the panel. The branches that draw a song require AppConstants.songs to contain
        // currentSongIndex.
        if (!AppConstants.isNotification) {
            if (AppConstants.isPushNotification) {
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    openHomeFragment();
                } else {
                    if (!AppConstants.currentAlbumId.equals("0")) {
                        // The album request carries the device id; SongLoadTask parses the reply
                        // off the main thread and then starts the first song.
                        new SongLoadTask().execute(AppConstants.URL_SONG_DETAIL + AppConstants.currentAlbumId + "&device_id=" + androidId);
                    } else if (!AppConstants.currentCategoryId.equals("0")) {
                        openCategorySongs();
                    } else if (!AppConstants.currentArtistId.equals("0")) {
                        openArtistSongs();
                    }
                }
            } else if (!AppConstants.isPlaying) {
                if (AppConstants.songs.size() != 0) {
                    openHomeFragment();

                    showSongWithArt(AppConstants.songs.get(AppConstants.currentSongIndex).getTitle(),
                            AppConstants.songs.get(AppConstants.currentSongIndex).getArtistName(),
                            AppConstants.currentSongIndex, AppConstants.songs.size(),
                            AppConstants.songs.get(AppConstants.currentSongIndex).getDuration(),
                            AppConstants.songs.get(AppConstants.currentSongIndex).getImageUrl(),
                            AppConstants.songs.get(AppConstants.currentSongIndex).isFavourite(),
                            AppConstants.songs.get(AppConstants.currentSongIndex).isPurchased(),
                            AppConstants.songs.get(AppConstants.currentSongIndex).getSongType(), "main");
                } else {
                    openHomeFragment();
                }
            } else {
                openHomeFragment();

                updateFavIcon(AppConstants.isPlaying);
                showSongWithArt(AppConstants.songs.get(AppConstants.currentSongIndex).getTitle(),
                        AppConstants.songs.get(AppConstants.currentSongIndex).getArtist(),
                        AppConstants.currentSongIndex + 1, AppConstants.songs.size(),
                        AppConstants.songs.get(AppConstants.currentSongIndex).getDuration(),
                        AppConstants.songs.get(AppConstants.currentSongIndex).getImageUrl(),
                        AppConstants.songs.get(AppConstants.currentSongIndex).isFavourite(),
                        AppConstants.songs.get(AppConstants.currentSongIndex).isPurchased(),
                        AppConstants.songs.get(AppConstants.currentSongIndex).getSongType(), "cat");
            }
        } else {
            // Reached when AppConstants.isNotification is set, and redraws the song already held
            // in AppConstants over the home screen.
            openHomeFragment();

            updateFavIcon(AppConstants.isPlaying);
            showSongWithArt(AppConstants.songs.get(AppConstants.currentSongIndex).getTitle(),
                    AppConstants.songs.get(AppConstants.currentSongIndex).getArtist(),
                    AppConstants.currentSongIndex + 1, AppConstants.songs.size(),
                    AppConstants.songs.get(AppConstants.currentSongIndex).getDuration(),
                    AppConstants.songs.get(AppConstants.currentSongIndex).getImageUrl(),
                    AppConstants.songs.get(AppConstants.currentSongIndex).isFavourite(),
                    AppConstants.songs.get(AppConstants.currentSongIndex).isPurchased(),
                    AppConstants.songs.get(AppConstants.currentSongIndex).getSongType(), "cat");

        }

        // Opened after prepareDatabase and before AboutInfoTask, whose callback writes through
        // dbHelper.
        dbHelper.openDataBase();
        // With a network, AboutInfoTask fetches from URL_API and the callback saves the about
        // information through dbHelper without checking the result flag.
        if (NetworkUtils.isNetworkAvailable(this)) {
            syncTask = new AboutInfoTask(new ResultCallback() {
                @Override
                public void onResult(Boolean result) {
                    dbHelper.saveAboutInfo();
                }

                @Override
                public void onComplete() {

                }
            });
            syncTask.execute(AppConstants.URL_API);
        }
        // Checking at startup either sets storagePermitted or raises the permission prompt before
        // the user reaches downloads.
        checkStoragePermission();

        // The header view is inflated here, after the first screen is chosen and before onResume,
        // which loads the header image into it.
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        headerView = navigationView.inflateHeaderView(R.layout.nav_header_main);
        headerImage = (ImageView) headerView.findViewById(R.id.img_home_header);
    }

    /**
     * A STOP intent is sent only when a song is loaded but not playing, so no stop is sent for a
     * playing song. Clearing isMainScreenAlive ends the updateProgress loop at its next tick.
     */
    @Override
    protected void onDestroy() {
        if (adView != null)
            adView.destroy();

        if (!AppConstants.isPlaying) {
            if (AppConstants.isSongLoaded) {
                Intent intent = new Intent(getApplicationContext(), PlayerService.class);
                intent.setAction("com.syvofen.symphony.action.STOP");
                startService(intent);
            }

        }
        AppConstants.isMainScreenAlive = false;
        super.onDestroy();
    }

    @Override
    public void onPause() {

        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Request code 1 is the one used by checkStoragePermission. A denial only shows a toast,
     * leaving storagePermitted false, so the next download attempt asks again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                boolean permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

                if (!permissionGranted) {
                    Toast.makeText(this, getResources().getString(R.string.cannot_use_save), Toast.LENGTH_SHORT).show();
                } else {
                    storagePermitted = true;
                }
                return;
            }
        }
    }

    /**
     * Each resume refreshes the drawer header: from the server when a network is available,
     * otherwise with the bundled header_top_bg drawable.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadHeaderImage();
        } else {
            headerImage.setImageResource(R.drawable.header_top_bg);
        }
    }

    /**
     * Sends SKIP to PlayerService. Online songs also need a network, and an empty queue only shows
     * a toast.
     */
    public void playNext() {
        if (AppConstants.songs.size() > 0) {
            if (!AppConstants.isOnlineSong || NetworkUtils.isNetworkAvailable(this)) {
                shouldReloadSongs = false;
                Intent intent = new Intent(this, PlayerService.class);
                intent.setAction("com.syvofen.symphony.action.SKIP");
                startService(intent);
            } else {
                Toast.makeText(this, getResources().getString(R.string.internet_not_conn), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_song_selected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same checks as playNext, but sends REWIND.
     */
    public void playPrevious() {
        if (AppConstants.songs.size() > 0) {
            if (!AppConstants.isOnlineSong || NetworkUtils.isNetworkAvailable(this)) {
                shouldReloadSongs = false;
                Intent intent = new Intent(this, PlayerService.class);
                intent.setAction("com.syvofen.symphony.action.REWIND");
                startService(intent);
            } else {
                Toast.makeText(this, getResources().getString(R.string.internet_not_conn), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_song_selected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Picks the service action from the shared state. With no songs it shows a toast; loaded and
     * playing sends PAUSE; loaded and paused sends ACTION_PLAY; nothing loaded yet sends
     * ACTION_FIRST to start the current song. Both start cases need a network for online songs.
     */
    public void togglePlayPause() {
        if (AppConstants.songs.size() > 0) {
            if (AppConstants.isSongLoaded) {
                if (AppConstants.isPlaying) {
                    Intent intent = new Intent(this, PlayerService.class);
                    intent.setAction("com.syvofen.symphony.action.PAUSE");
                    startService(intent);
                } else if (!AppConstants.isOnlineSong || NetworkUtils.isNetworkAvailable(this)) {
                    Intent intent = new Intent(this, PlayerService.class);
                    intent.setAction("com.syvofen.symphony.action.ACTION_PLAY");
                    startService(intent);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.internet_not_conn), Toast.LENGTH_SHORT).show();
                }
            } else if (!AppConstants.isOnlineSong || NetworkUtils.isNetworkAvailable(this)) {
                Intent intent = new Intent(this, PlayerService.class);
                intent.setAction("com.syvofen.symphony.action.ACTION_FIRST");
                startService(intent);
            } else {
                Toast.makeText(this, getResources().getString(R.string.internet_not_conn), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_song_selected), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Posts the user id and current song id to URL_FAVOURITE_SONG while the progress overlay
     * shows. The reply's is_favourite flag sets the icon and its message appears as a toast, while
     * a status other than "active" logs the user out.
     */
    public void toggleFavourite() {
        Log.e("song_id", AppConstants.songs.get(AppConstants.currentSongIndex).getId());
        JSONObject input = new JSONObject();
        try {
            input.put("user_id", getLoggedInUserId());
            input.put("song_id", AppConstants.songs.get(AppConstants.currentSongIndex).getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.v("fav_input", "" + input);
        progressHud.show();
        Volley.newRequestQueue(this).add(new JsonObjectRequest(Request.Method.POST, AppConstants.URL_FAVOURITE_SONG, input, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    // The overlay is dismissed here only when a response object arrives; failed
                    // requests go to errorListener instead.
                    progressHud.dismiss();
                    Log.e("fav_res", response.toString());
                    try {
                        String success = response.getString("success");
                        String status = response.getString("status");
                        String message = response.getString("message");
                        boolean is_favourite = response.getBoolean("is_favourite");
                        if (!status.equals("active")) {
                            logout();
                            return;
                        }
                        if (status.equals("active")) {
                            Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
                            if (is_favourite) {
                                updateFavIcon(true);
                            } else
                                updateFavIcon(false);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, errorListener) {
        });
    }

    /**
     * Streams the current song's URL on a worker thread into a private app directory, naming the
     * file after the song title with ".mp3". The URL is captured before the thread starts, but the
     * title is read inside the thread from whatever song is current then.
     */
    public void downloadCurrentSong() {
        if (AppConstants.songs.size() > 0) {
            final String songUrl = AppConstants.songs.get(AppConstants.currentSongIndex).getUrl();
            downloadedBytes = 0;
            downloadPercentText.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL url = new URL(songUrl);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("GET");
                        connection.connect();
                        File root = MainActivity.this.getDir("Symphony Gospel", Context.MODE_PRIVATE);
                        File file = new File(root, AppConstants.songs.get(AppConstants.currentSongIndex).getTitle() + ".mp3");
                        // The resolved file must lie below the download directory. A title such as
                        // "../x" resolves outside it, so the connection is closed and an
                        // IOException is raised before anything is written.
                        if (!file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
                            connection.disconnect();
                            throw new IOException("Invalid file name");
                        }
                        FileOutputStream fileOutput = new FileOutputStream(file);
                        InputStream inputStream = connection.getInputStream();
                        totalBytes = connection.getContentLength();
                        byte[] buffer = new byte[1024];
                        int bufferLength;
                        // Reads 1 KB chunks, adds each to downloadedBytes and posts a percentage
                        // update; for example, 512000 of 2048000 bytes gives 25.0 and the text
                        // "Downloaded  ( 25%)".
                        while ((bufferLength = inputStream.read(buffer)) > 0) {
                            fileOutput.write(buffer, 0, bufferLength);
                            downloadedBytes += bufferLength;
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final float downloadedPercent = ((float) downloadedBytes / (float) totalBytes) * 100;
                                    downloadPercentText.setText("Downloaded  ( " +
                                            (int) (downloadedPercent) + "%)");
                                }
                            });
                        }
                        // When the stream ends, the percentage text and the download row are
                        // hidden from the UI thread.
                        fileOutput.close();
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                downloadPercentText.setVisibility(View.GONE);
                                downloadLayout.setVisibility(View.GONE);
                            }
                        });
                    } catch (final MalformedURLException e) {
                        // These catches run on the worker thread, so errors are reported through
                        // showToast, which posts to the UI thread.
                        showToast("Error : MalformedURLException " + e);
                        e.printStackTrace();
                    } catch (final IOException e) {
                        showToast("Error : IOException " + e);
                        e.printStackTrace();
                    } catch (final Exception e) {
                        showToast("Error : Please check your internet connection " + e);
                    }
                }
            }
            ).start();
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_song_selected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE with code 1 when it is missing, on API 23 and later; when it
     * is already granted, storagePermitted becomes true. Below API 23 a missing grant leaves the
     * flag unchanged.
     */
    public void checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else
            storagePermitted = true;
    }

    /**
     * Opens a bottom sheet with the current song's title and its description rendered in a
     * WebView. The sheet is kept in descriptionSheet so that both back and the close button can
     * dismiss it.
     */
    public void showSongDescription() {

        View view = getLayoutInflater().inflate(R.layout.fragment_bottom_sheet_dialog, null);
        descriptionSheet = new BottomSheetDialog(this);
        descriptionSheet.setContentView(view);
        // Clears the default background of the sheet container so only the inflated layout's own
        // background shows.
        descriptionSheet.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        descriptionSheet.show();

        final AppCompatButton btnClose = (AppCompatButton) descriptionSheet.findViewById(R.id.button_detail_close);
        TextView tvTitle = (TextView) descriptionSheet.findViewById(R.id.textView_detail_title);
        tvTitle.setText(AppConstants.songs.get(AppConstants.currentSongIndex).getTitle());
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                descriptionSheet.dismiss();
            }
        });
        WebView wv = (WebView) descriptionSheet.findViewById(R.id.webView_bottom);
        String mime = "text/html;charset=UTF-8";
        String encoding = "utf-8";
        // The description is inserted as raw HTML into a page whose style forces black,
        // left-aligned body text, and loadData renders it as UTF-8.
        String htmlData = "<html>" +
                "<head>" +
                "<style> body{color: #000 !important;text-align:left}</style>" +
                "</head>" +
                "<body>" +
                AppConstants.songs.get(AppConstants.currentSongIndex).getDescription() +
                "</body>" +
                "</html>";
        wv.loadData(htmlData, mime, encoding);

    }

    /**
     * Posts the user id to URL_HOME_IMAGE. On success with a non-empty image name, it loads
     * URL_UPLOADS plus that name into the drawer header, skipping both Glide caches so a replaced
     * image with the same name is fetched again. A status other than "active" logs the user out.
     */
    public void loadHeaderImage() {
        JSONObject input = new JSONObject();
        try {
            input.put("user_id", getLoggedInUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Volley.newRequestQueue(this).add(new JsonObjectRequest(Request.Method.POST,
                AppConstants.URL_HOME_IMAGE, input, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    Log.e("headeimg_res", response.toString());
                    try {
                        String success = response.getString("success");
                        String status = response.getString("status");
                        String message = response.getString("message");
                        if (!status.equals("active")) {
                            logout();
                            return;
                        }
                        if (success.equals("true")) {

                            String image = response.getString("image");
                            if (image != null && !image.equals("")) {
                                Log.e("home_img_url", AppConstants.URL_UPLOADS + image);
                                Glide.with(MainActivity.this).load(AppConstants.URL_UPLOADS + image)
                                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                                        .into(headerImage);
                                return;
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, errorListener) {
        });
    }

    /**
     * Loads the songs of a pushed album. doInBackground fetches and parses on a worker thread, and
     * onPostExecute runs on the main thread to show the first song and start playback.
     */
    private class SongLoadTask extends AsyncTask<String, Void, String> {

        /**
         * Appends one Song2 per ONLINE_MP3 entry to AppConstants.songs and returns "1". Any
         * exception, including a missing key partway through, returns "0", and entries parsed
         * before the failure stay in the list.
         */
        protected String parseSongs(String... strings) {
            try {
                String urlString = strings[0]; // URL to call
                String resultToDisplay;
                try {

                    resultToDisplay = NetworkUtils.fetchJson(urlString);
                    JSONObject jsonObj = new JSONObject(resultToDisplay);
                    JSONArray songs = jsonObj.getJSONArray("ONLINE_MP3");

                    for (int i = 0; i < songs.length(); i++) {

                        JSONObject c = songs.getJSONObject(i);
                        String songId = c.getString("id");
                        String cat_id = c.getString("cat_id");
                        String category_name = c.getString("category_name");
                        String artistName = c.getString("mp3_artist");
                        String songName = c.getString("mp3_title");
                        String songPath = c.getString("mp3_url");
                        String description = c.getString("mp3_description");
                        String duration = c.getString("mp3_duration");
                        String total_rate = c.getString("total_rate");
                        String rate_avg = c.getString("rate_avg");
                        // Both image fields come from mp3_thumbnail_b with spaces encoded as %20
                        // so the URLs can be loaded.
                        String thumbNailUrl = c.getString("mp3_thumbnail_b").replace(" ", "%20");
                        String albumBig = c.getString("mp3_thumbnail_b").replace(" ", "%20");
                        String total_views = c.getString("total_views");
                        String total_download = c.getString("total_download");
                        boolean is_paid = c.getBoolean("is_paid");
                        boolean is_favourite = c.getBoolean("is_favourite");
                        String songType = c.getString("song_type");
                        Song2 m = new Song2(songId, cat_id, category_name, artistName, songPath,
                                thumbNailUrl, albumBig, songName, duration, description, is_paid, is_favourite, songType);
                        AppConstants.songs.add(m);
                    }
                    return "1";
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return "0";

        }

        /**
         * Home is opened whatever the result. Only on "1" is the first song drawn in the panel and
         * ACTION_FIRST sent to PlayerService.
         */
        protected void onSongsParsed(String result) {
            openHomeFragment();
            if (result.equals("1")) {

                showSongWithArt(AppConstants.songs.get(0).getTitle(),
                        AppConstants.songs.get(0).getArtistName(),
                        0, 1, AppConstants.songs.get(0).getDuration(),
                        AppConstants.songs.get(0).getImageUrl(), AppConstants.songs.get(0).isFavourite(), AppConstants.songs.get(0).isPurchased(), AppConstants.songs.get(0).getSongType(), "home");

                Intent intent = new Intent(MainActivity.this, PlayerService.class);
                intent.setAction("com.syvofen.symphony.action.ACTION_FIRST");
                startService(intent);
            }

            super.onPostExecute(result);

        }

        @Override
        protected String doInBackground(String... strings) {
            return parseSongs(strings);
        }

        @Override
        protected void onPostExecute(String result) {

            onSongsParsed(result);

        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }
    }

    /**
     * Builds one page per song in AppConstants.songs, showing its art and a play icon. Pages are
     * tagged "myview" + position so onPageSelected can find them.
     */
    private class SongPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        SongPagerAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return AppConstants.songs.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = inflater.inflate(R.layout.viewpager_item, container, false);
            assert view != null;
            RoundedImageView image = (RoundedImageView) view.findViewById(R.id.image);
            final ImageView icPlay = (ImageView) view.findViewById(R.id.imageView_vp_play);
            // The playing song's page hides its play icon.
            if (AppConstants.currentSongIndex == position)
                icPlay.setVisibility(View.GONE);

            // Songs with an image URL get their art from Glide; songs without one use their stored
            // bitmap.
            if (AppConstants.songs.get(position).getImageUrl() != null)
                Glide.with(MainActivity.this).load(AppConstants.songs.get(position).getImageUrl()).into(image);
            else
                image.setImageBitmap(AppConstants.songs.get(position).getBitmap());
            // Tapping play makes the pager's current page the current song and starts it with
            // ACTION_FIRST. For online songs without a network, a toast appears and the icon
            // stays.
            icPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConstants.currentSongIndex = songViewPager.getCurrentItem();
                    shouldReloadSongs = false;
                    if (!AppConstants.isOnlineSong || NetworkUtils.isNetworkAvailable(MainActivity.this)) {
                        Intent intent = new Intent(MainActivity.this, PlayerService.class);
                        intent.setAction("com.syvofen.symphony.action.ACTION_FIRST");
                        startService(intent);
                        icPlay.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.internet_not_conn), Toast.LENGTH_SHORT).show();

                    }
                }
            });
            if (position == 0) {
                shouldReloadSongs = false;
            }
            view.setTag("myview" + position);
            // Adds the page to the container and returns the same view as the page key, which
            // isViewFromObject matches by equality and destroyItem removes.
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }
    }


}
