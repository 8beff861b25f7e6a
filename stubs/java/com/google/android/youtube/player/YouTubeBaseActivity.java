// Stand-in for the YouTube Android Player API's YouTubeBaseActivity (the player jar is not served).
// A plain Activity.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
