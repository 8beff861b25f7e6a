/*
 * Checks push messaging from end to end under Robolectric. Starting MainActivity must send the
 * InstanceID token and the device's ANDROID_ID to the server, which the test reads back through
 * TestSupport.serverData. A GCM RECEIVE intent given straight to GCMIntentService must post one
 * notification with the message text. Replaying that notification's intent into MainActivity must
 * lead to PushNotificationActivity loading the push history page. REGISTRATION intents then add a
 * token and remove it again.
 */
package com.cyvalor.starepaper.services;

import static com.cyvalor.starepaper.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.TestSupport;
import com.cyvalor.starepaper.ui.activity.MainActivity;
import com.cyvalor.starepaper.ui.activity.PushNotificationActivity;
import com.google.android.gms.iid.InstanceID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The push token reaches the server; a push becomes a notification whose tap opens the history. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {


    @After
    public void resetServer() throws Exception {
        // JUnit runs @After methods whether the test passed or failed, so the tokens this test
        // writes are always followed by a reset.
        TestSupport.resetServer();
    }

    private static String serverTokens() {
        // Returns the raw text of device_tokens.json, so every check in this test is a substring
        // match that depends on the exact spacing, e.g. "device_token": "gcm-7".
        return TestSupport.serverData("device_tokens.json");
    }

    private void deliver(Intent intent) {
        // Each delivery builds a new service instance and runs create and then onStartCommand
        // (flags 0, startId 1), just as the system would for one start request.
        Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void tokenIsRegisteredAndAPushOpensTheHistory() throws Exception {
        // The ID is set before MainActivity starts, so the registration that the activity triggers
        // reports "device-7".
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The same InstanceID call is made here to learn the token value; the await below only
        // passes if it equals the token the app uploaded.
        String token = InstanceID.getInstance(RuntimeEnvironment.getApplication()).getToken("", "", null);
        await(() -> serverTokens().contains("\"device_token\": \"" + token + "\""));
        assertTrue(serverTokens().contains("\"device_id\": \"device-7\""));

        // The message text travels in the "price" extra; the EXTRA_TEXT assertion shows the
        // service uses that extra as the notification body.
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("price", "Evening edition is out"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is required, which is what makes get(0) below the push just
        // delivered.
        await(() -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Evening edition is out", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The PendingIntent's saved intent stands for the user's tap when it is replayed into a
        // new MainActivity.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        Intent history = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // MainActivity may start other screens first, so started activities are drained until one
        // targets PushNotificationActivity; if none is found, history ends as null.
        while (history != null && !PushNotificationActivity.class.getName().equals(history.getComponent().getClassName())) {
            history = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        PushNotificationActivity screen = Robolectric.buildActivity(PushNotificationActivity.class, history).setup().get();
        WebView page = screen.findViewById(R.id.sinchew_webView);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.setting_page_push_history_url), shadowOf(page).getLastLoadedUrl());
        // The history URL is fetched directly to check that the page lists an earlier push as
        // well.
        assertTrue(TestSupport.fetch(shadowOf(page).getLastLoadedUrl()).contains("<li>Morning edition is ready to download</li>"));

        Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        // Copying the base intent keeps its action and gives each delivery only its own extra.
        deliver(new Intent(registration).putExtra("registration_id", "gcm-7"));
        await(() -> serverTokens().contains("\"device_token\": \"gcm-7\""));
        deliver(new Intent(registration).putExtra("unregistered", "yes"));
        // The token must vanish from the file entirely, not just from the device_token field.
        await(() -> !serverTokens().contains("gcm-7"));
        // MainActivity is finished so that it does not outlive the test.
        main.finish();
    }
}
