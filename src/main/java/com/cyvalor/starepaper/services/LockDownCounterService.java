/*
 * Runs a foreground service that counts down a remaining lock time persisted by ScreenShotHelper
 * and broadcasts the time left each second. Each tick saves the remaining milliseconds, so a
 * restart resumes where it stopped. On finish it broadcasts FINISHED true, clears the login lock
 * and resets the stored time to 600000 ms. When destroyed it cancels the timer and sends a
 * restartservice broadcast to LoginFragment.Restarter.
 */
package com.cyvalor.starepaper.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.artifex.mupdfdemo.custom.utils.ScreenShotHelper;
import com.cyvalor.starepaper.ui.fragment.membership.LoginFragment;

public class LockDownCounterService extends Service
{
    private static final String TAG = "LockDownCounterService";
    /**
     * One intent is reused for every broadcast, and its extras are overwritten on each send.
     */
    Intent broadcastIntent = new Intent(COUNTDOWN_BR);
    CountDownTimer cdt = null;

    public static final String COUNTDOWN_BR = "com.cyvalor.starepaper.services.countdown_br";

    public LockDownCounterService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();


        // On Android O and later, startForeground must follow startForegroundService promptly, so
        // it runs in onCreate; that path also needs its own notification channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        } else {
            startForeground(1,new Notification());
        }

    }

    @Override
    public IBinder onBind(Intent arg0) {

        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        startCountDown();

        // START_STICKY asks the system to recreate the service after it is killed; the new timer
        // then reads the saved remaining time.
        return START_STICKY;
    }



    private void startCountDown() {
        // Ticks every 1000 ms starting from the saved remaining time; for example, a stored 600000
        // gives about 600 ticks over ten minutes.
        cdt = new CountDownTimer(ScreenShotHelper.getRemainingTime(getApplicationContext()), 1000) {


            @Override
            public void onTick(long millisUntilFinished) {
                ScreenShotHelper.setRemainingTime(getApplicationContext(),millisUntilFinished);

                Log.i(TAG, "Countdown seconds remaining from SHARED: " +  ScreenShotHelper.getRemainingTime(getApplicationContext()));
                Log.i(TAG, "Countdown seconds remaining: " + millisUntilFinished / 1000);
                broadcastIntent.putExtra("countdown", millisUntilFinished);
                broadcastIntent.putExtra("FINISHED", false);
                sendBroadcast(broadcastIntent);
            }

            @Override
            public void onFinish() {
                broadcastIntent.putExtra("FINISHED", true);
                sendBroadcast(broadcastIntent);
                stopForeground(true);
                ScreenShotHelper.setLockLoginIn(getApplicationContext(),false);
                // Resets the stored time to ten minutes (600000 ms) for the next countdown.
                ScreenShotHelper.setRemainingTime(getApplicationContext(),600000L);

            }

        };
        cdt.start();

    }

    private void startMyOwnForeground() {

        String NOTIFICATION_CHANNEL_ID = "example.permanence";
        String channelName = "Background Service";

        // IMPORTANCE_NONE keeps the ongoing notification from alerting the user.
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);

        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);

        Notification notification = notificationBuilder.setOngoing(true)
                .setContentTitle("StarEpaper: You still cannot login")
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();


        // Id 2 differs from the id 1 used on older versions; startForeground requires a non-zero
        // id.
        startForeground(2, notification);
    }


    @Override
    public void onDestroy() {
        // cdt is null if the service is destroyed before onStartCommand has run.
        if (cdt != null){
            cdt.cancel();
        }
        Log.i(TAG, "Timer cancelled");
        super.onDestroy();

        // Sends an explicit restartservice broadcast to LoginFragment.Restarter after every
        // destruction.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("restartservice");
        broadcastIntent.setClass(this, LoginFragment.Restarter.class);
        this.sendBroadcast(broadcastIntent);
    }

}
