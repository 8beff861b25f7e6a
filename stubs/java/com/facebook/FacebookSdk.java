// Stand-in for the Facebook SDK's FacebookSdk: the served SDK needs generated R classes, an app id
// in the manifest and the network. Only keeps the application context; like the real SDK,
// getApplicationContext() before sdkInitialize() throws.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
    }

    public static Context getApplicationContext() {
        Context c = applicationContext;
        if (c == null) {
            throw new FacebookException("The SDK has not been initialized, call FacebookSdk.sdkInitialize() first.");
        }
        return c;
    }
}
