// Stand-in for Play services' GcmPubSub (play-services-gcm is not served). Topic subscriptions are
// checked and logged only; there is no push server here.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

public class GcmPubSub {
    private GcmPubSub() {
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub();
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        if (registrationToken == null || registrationToken.isEmpty()) {
            throw new IllegalArgumentException("Invalid registration token");
        }
        if (topic == null || !topic.matches("/topics/[a-zA-Z0-9-_.~%]+")) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        Log.d("GcmPubSubStub", "subscribe " + topic);
    }
}
