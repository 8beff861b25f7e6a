// Stand-in for the YouTube Android Player API's YouTubePlayerView (the player jar is not served).
// An empty FrameLayout that can be inflated from a layout; no video is played.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout {
    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
