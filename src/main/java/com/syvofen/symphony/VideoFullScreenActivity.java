/*
 * Plays a Track passed in the "video" extra in a full-screen VideoView. For a track that is not
 * paid, a 30-second CountDownTimer pauses playback and shows a dialog asking the user to buy the
 * album; its OK button leaves the screen. Paid tracks instead get a MediaController for pause and
 * seek, and no time limit. An optional "fullScreenInd" extra of "y" also hides the action bar.
 */
package com.syvofen.symphony;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.syvofen.symphony.models.Track;

public class VideoFullScreenActivity extends AppCompatActivity {

    private VideoView videoPlayer;
    Track video;
    TextView titleView;
    private MediaController mediaController;

    /**
     * The message is the purchase string resource, then the album name, then " album". OK calls
     * onBackPressed, which closes this screen.
     */
    public void showPurchaseDialog(String albumName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(VideoFullScreenActivity.this);
        builder.setMessage(getString(R.string.purchase_alb_video) + " " + albumName + " album");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onBackPressed();
            }
        });
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_full_screen);

        videoPlayer = (VideoView) findViewById(R.id.videoView);
        titleView = (TextView) findViewById(R.id.tv_full_vv);


        String comeback = getIntent().getStringExtra("fullScreenInd");
        // Comparing from the literal makes a missing extra (null) simply fall through to false.
        if ("y".equals(comeback)) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getSupportActionBar().hide();
        }

        if (getIntent().getSerializableExtra("video") != null) {
            video = (Track) getIntent().getSerializableExtra("video");
        }
        Log.e("url_video", video.getUrl());
        Uri uri = Uri.parse(video.getUrl());
        videoPlayer.setVideoURI(uri);
        videoPlayer.start();

        if (!video.isPaid()) {
            // The 30000 ms is wall-clock time from here, not playback position, so time spent
            // buffering also counts toward the preview limit; per-second ticks are ignored.
            new CountDownTimer(30000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    videoPlayer.pause();
                    showPurchaseDialog(video.getAlbumName());
                }
            }.start();
        } else {
            // Create an object of media controller class
            mediaController = new MediaController(this);
            // Anchoring puts the controls over the video view; only paid tracks reach this branch.
            mediaController.setAnchorView(videoPlayer);
            // Set the media controller for video view
            videoPlayer.setMediaController(mediaController);
        }
    }
}
