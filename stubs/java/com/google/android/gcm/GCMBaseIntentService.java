// Stand-in for the old GCM client library's GCMBaseIntentService (no gcm client jar is served).
// onHandleIntent dispatches the C2DM intents to the subclass callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Arrays;

public abstract class GCMBaseIntentService extends IntentService {
    private static final String TAG = "GCMBaseIntentService";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + Arrays.toString(senderIds));
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected void onDeletedMessages(Context context, int total) {
    }

    /** Called for SERVICE_NOT_AVAILABLE; returning true means the registration would be retried. */
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.d(TAG, "recoverable error " + errorId);
        return true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (ACTION_REGISTRATION.equals(action)) {
            handleRegistration(context, intent);
        } else if (ACTION_RECEIVE.equals(action)) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                int total = 0;
                String count = intent.getStringExtra("total_deleted");
                if (count != null) {
                    try {
                        total = Integer.parseInt(count);
                    } catch (NumberFormatException e) {
                        Log.w(TAG, "bad total_deleted " + count);
                    }
                }
                onDeletedMessages(context, total);
            } else {
                onMessage(context, intent);
            }
        } else {
            Log.w(TAG, "unexpected action " + action);
        }
    }

    private void handleRegistration(Context context, Intent intent) {
        String registrationId = intent.getStringExtra("registration_id");
        String error = intent.getStringExtra("error");
        String unregistered = intent.getStringExtra("unregistered");
        if (registrationId != null) {
            GCMRegistrar.storeRegistrationId(context, registrationId);
            onRegistered(context, registrationId);
        } else if (unregistered != null) {
            String old = GCMRegistrar.getRegistrationId(context);
            GCMRegistrar.storeRegistrationId(context, "");
            onUnregistered(context, old);
        } else if (error != null) {
            if ("SERVICE_NOT_AVAILABLE".equals(error)) {
                // The returned value is ignored, so nothing is retried here, unlike the GCM
                // library, which schedules a registration retry with backoff when
                // onRecoverableError returns true.
                onRecoverableError(context, error);
            } else {
                onError(context, error);
            }
        }
    }
}
