// Stand-in for Firebase Crashlytics: the served SDK needs a FirebaseApp, merged-manifest components
// and a build id this build does not have. Logs only.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void sendUnsentReports() {
        Log.d("FirebaseCrashlyticsStub", "sendUnsentReports: nothing to send");
    }
}
