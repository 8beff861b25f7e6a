/*
 * Starts an automatic download on receiving a broadcast when the auto-download flag is set. It
 * logs the run, shows a download notification and holds a ten-minute wake lock. Unless AppUtils
 * reports the only-iOS way, it then starts the download according to the Android version and the
 * old-download-way setting.
 */
package com.cyvalor.starepaper.services;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.cyvalor.starepaper.downloadModule.AutoDownloadSettingsHelper;
import com.cyvalor.starepaper.downloadModule.ScheduledDownloadService;
import com.cyvalor.starepaper.downloadModule.newdownloader.SchedulerDownloaderService;
import com.cyvalor.starepaper.ui.activity.MainActivity;
import com.cyvalor.starepaper.utils.AppUtils;

public class NightBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        AutoDownloadSettingsHelper helper = new AutoDownloadSettingsHelper(context);

        // When auto download is off, nothing below runs, not even the log line.
        if (!helper.getAutoDownloadFlag()) return;


        Log.d("Broadcast", "Explicit Night Broadcast running");

        long notificationTime = System.currentTimeMillis();

        Intent intentToFire = new Intent(context, MainActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, 0);

        AppUtils.INSTANCE.downloadNotification(context);

        PowerManager.WakeLock mWakeLock = null;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            mWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "WakeLock");
            // The ten-minute timeout (10 * 60 * 1000 ms) bounds how long the full wake lock keeps
            // the screen on.
            mWakeLock.acquire(10 * 60 * 1000L);
        }
        Intent downloadIntent;

            downloadIntent = new Intent(context, ScheduledDownloadService.class);

            downloadIntent.putExtra("key_isnight", false);


        if (!AppUtils.INSTANCE.getOnlyiOSWay()) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The old download way enqueues SchedulerDownloaderService work with an empty
                    // intent, so no extras reach it. Otherwise startForegroundService is used,
                    // because a plain startService from the background is refused on Android O and
                    // later.
                    if(AppUtils.INSTANCE.getOldDownloadWay())
                    {
                        SchedulerDownloaderService.enqueueWork(context, new Intent());
                    }
                    else
                        context.startForegroundService(downloadIntent);

                } else {
                    context.startService(downloadIntent);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
}
