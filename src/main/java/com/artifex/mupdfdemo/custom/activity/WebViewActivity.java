/*
 * Plays a YouTube video in a window sized to the screen and without a title bar. onCreate sets up
 * and sizes the window, then starts player initialization with this activity as listener. When
 * onInitializationSuccess reports a new, not restored, player, it takes the text after the last
 * slash of the "data" extra as the video id, shows it in a toast and cues that video.
 * onInitializationFailure has an empty body.
 */
package com.artifex.mupdfdemo.custom.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.artifex.mupdfdemo.R;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class WebViewActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
    public static final String YOUTUBE_BUNDLE_KEY = "data";

    private YouTubePlayerView playerView;
    private YouTubePlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();

        playerView = findViewById(R.id.player);
        // Initialization completes later; the outcome arrives in one of the two listener methods
        // below.
        playerView.initialize("YOUR_YOUTUBE_API_KEY", this);

    }

    private void initWindow(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.youtube_webview);
        // Touches outside the window do not finish the activity.
        setFinishOnTouchOutside(false);
        getWindow().setFeatureInt(Window.FEATURE_NO_TITLE, 0);

        WindowManager.LayoutParams params = getWindow().getAttributes();

        // Masking keeps only the screen size class: small, normal, large or xlarge.
        int size = getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;

        // Small and normal screens get a full-width window, larger ones three quarters of the
        // display width; height wraps the content in both cases.
        if (size == Configuration.SCREENLAYOUT_SIZE_SMALL
                || size == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;
            // Multiplying before dividing truncates once: a width of 1366 gives 4098 / 4 = 1024.
            params.width = (metrics.widthPixels*3)/4;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }

        getWindow().setAttributes(params);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
        player = youTubePlayer;

        // Lets the player manage the system UI bars when it enters fullscreen.
        player.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_SYSTEM_UI);

        if (!b) {
            Intent intent = getIntent();
            String value = intent.getStringExtra(YOUTUBE_BUNDLE_KEY);
            // Keeps everything after the last slash, so "a/b/abc123" gives "abc123"; with no slash
            // lastIndexOf returns -1 and the whole value is used, and a missing extra leaves value
            // null.
            String movieId = value.substring(value.lastIndexOf("/")+1, value.length());
            Toast.makeText(this, movieId, Toast.LENGTH_SHORT).show();
            // cueVideo loads the video without starting playback, which waits for the user to
            // press play.
            player.cueVideo(movieId);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

    }
}
