// Stand-in for the YouTube Android Player API's YouTubeInitializationResult (the player jar is not
// served).
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING
}
