// Stand-in for Play services' GoogleCloudMessaging (play-services-gcm is not served). The app only
// obtains an instance and reads INSTANCE_ID_SCOPE; tokens come from the InstanceID stand-in.
package com.google.android.gms.gcm;

import android.content.Context;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";

    private GoogleCloudMessaging() {
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }
}
