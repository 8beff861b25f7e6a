/*
 * Runs each start on a worker thread: it fetches a GCM token through InstanceID and subscribes
 * that token to each topic in TOPICS. Failures are logged, and a local COMPLETE broadcast is sent
 * whether or not the attempt succeeded, so listeners learn that it ended.
 */
package com.cyvalor.starepaper.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

public class RegistrationIntentService extends IntentService
{

    private static final String TAG = "RegIntentService";
    /**
     * Each entry becomes a /topics/ path; for example, global subscribes to /topics/global.
     */
    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    try {

        InstanceID instanceID=InstanceID.getInstance(this);
        String token=instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM",null);
        Log.d("FCM Token", "GCM token available: " + (token != null));
        // The Firebase token is read only to log whether it exists.
        String FcmToken= FirebaseInstanceId.getInstance().getToken();
        Log.i(TAG, "FCM Registration Token available: " + (FcmToken != null));
        sendRegistrationToServer(token);
        subscribeTopics(token);

    } catch (Exception e) {
        e.printStackTrace();
    }
        Intent gcmintent = new Intent("COMPLETE");
        LocalBroadcastManager.getInstance(this).sendBroadcast(gcmintent);
}

        private void sendRegistrationToServer(String token) {
        }

        /**
         * A failed subscription throws IOException, which skips any later topics and lands in the
         * catch in onHandleIntent.
         */
        private void subscribeTopics(String token) throws IOException {
         GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
        pubSub.subscribe(token, "/topics/" + topic, null);
        }
        }
        }
