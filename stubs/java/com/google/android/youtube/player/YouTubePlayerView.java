// Stand-in for the YouTube Android Player API's YouTubePlayerView (the player jar is not served).
// An empty FrameLayout that can be inflated from a layout; initialize hands the listener a stand-in
// player that shows and plays nothing.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Hands a stand-in player to the listener at once, as a successful initialisation does. */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new StandInPlayer(), false);
    }

    /** Shows and plays nothing; keeps the id of the video it was last given. */
    public static final class StandInPlayer implements YouTubePlayer {
        public String cuedVideoId;

        @Override
        public void addFullscreenControlFlag(int controlFlags) {
        }

        @Override
        public void cueVideo(String videoId) {
            cuedVideoId = videoId;
        }
    }
}
