// Stand-in for the Flurry SDK: no served version has init(Context,String) (12.x also lacks
// setLogEnabled). Logs only.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgentStub";
    private static volatile boolean logEnabled = true;

    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
        if (logEnabled) Log.i(TAG, "init");
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void logEvent(String eventId) {
        Log.i(TAG, "event " + eventId);
    }
}
