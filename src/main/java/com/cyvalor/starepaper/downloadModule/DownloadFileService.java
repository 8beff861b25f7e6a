/*
 * Foreground service that queues book downloads and runs them one after another. Each start intent
 * carrying mUrls becomes a DownloadObject appended to listDownload. A null list means the service
 * is idle, so the first object also starts doDownloadFiles, which runs the head item through
 * DownloaderUtilities on TinyTask and then removes it and starts the next. When the list empties
 * it is set back to null, so the next start begins a new chain.
 */
package com.cyvalor.starepaper.downloadModule;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.downloadModule.downloads.DownloaderUtilities;
import com.cyvalor.starepaper.utils.AppUtils;

import java.util.ArrayList;

public class DownloadFileService extends Service {
    private NotificationManager manager;
    public final static int JOB_ID = 3;
    /**
     * Extra names read from the start intent for the book id and its size text.
     */
    public static String DOWNLOAD_BOOK_ID = "dlBookId";
    public static String DOWNLOAD_BOOK_SIZE = "dlBookSize";

    private static int downloadItemCount = 0;

    /**
     * Pending jobs in arrival order, with the running job at index 0; null means no chain is
     * running.
     */
    private ArrayList<DownloadObject> listDownload;


    @Override
    public void onCreate() {
        super.onCreate();
        if(!AppUtils.INSTANCE.getOldDownloadWay()){
            // From API 26 on the channel notification is built; below 26 an empty Notification
            // with id 1 is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startMyOwnForeground();
            } else {
                startForeground(1, new Notification());
            }
        }
    }

    private void startMyOwnForeground() {
        Log.d("MC_", getClass().getName() + " startMyOwnForeground");

        // The id is 1 to 100 taken from the clock; for example, a time ending in ...1234 ms gives
        // 35.
        int notificationId = (int) (System.currentTimeMillis() % 100) + 1;
        String NOTIFICATION_CHANNEL_ID = "example.permanence.epaper";
        String channelName = "Background Service";
        // From API 26 a notification must name a channel, so one is created first; IMPORTANCE_NONE
        // keeps its notifications from being shown.
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        String textToProcess = "We are auto-downloading your publications now.";
        chan.setDescription(textToProcess);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setContentTitle(textToProcess)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOnlyAlertOnce(true)
                .build();
        startForeground(notificationId, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("MC_", getClass().getName() + " onStartCommand");
        // Repeated on every start because each startForegroundService call must be followed
        // promptly by startForeground, or the system stops the app.
        if(!AppUtils.INSTANCE.getOldDownloadWay()){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startMyOwnForeground();
            } else {
                startForeground(1, new Notification());
            }
        }
        // A null intent, or one without mUrls, adds no job; dlBookId and dlBookSize stay null when
        // the sender did not set them.
        if (intent != null) {
            ArrayList<String> mUrls = intent.getStringArrayListExtra("mUrls");
            if (mUrls != null) {
                String dlURL = intent.getStringExtra("dlURL");
                String dlBookId = intent.getStringExtra(DOWNLOAD_BOOK_ID);

                String downloadBookSizeStr = intent.getStringExtra(DOWNLOAD_BOOK_SIZE);

                String dataFolderID = intent.getStringExtra("folder");
                String releaseDate = intent.getStringExtra("releaseDate");
                Bundle bundle = intent.getBundleExtra("bundle");
                // Only a start that finds no list launches doDownloadFiles; later starts just
                // append, and the running chain reaches their jobs in order.
                if (listDownload == null) {
                    listDownload = new ArrayList<>();
                    listDownload.add(new DownloadObject(dlURL, releaseDate, dataFolderID, mUrls, bundle, dlBookId, downloadBookSizeStr));
                    doDownloadFiles();
                } else {
                    listDownload.add(new DownloadObject(dlURL, releaseDate, dataFolderID, mUrls, bundle, dlBookId, downloadBookSizeStr));
                }
            }
        }
        super.onStartCommand(intent, flags, startId);
        // With START_NOT_STICKY, a killed process does not have the service recreated without a
        // new start intent, so jobs still in listDownload are lost.
        return START_NOT_STICKY;
    }

    void doDownloadFiles() {
        TinyTask.perform(() -> {
            // The head item is removed only in the callback, after the download returns, so index
            // 0 is the job in progress.
            DownloadObject downloadObject = listDownload.get(0);
            new DownloaderUtilities().downloadBook(getApplicationContext(), downloadObject);
            return "";
        }).whenDone(new DoThis<String>() {
            @Override
            public void ifOK(String object) {
                if(listDownload != null){
                    // Drops the finished job; a non-empty list recurses to start the next, so
                    // three queued jobs run as three chained tasks.
                    listDownload.remove(0);
                    if (listDownload.size() != 0) {
                        doDownloadFiles();
                    } else {
                        listDownload = null;
                        // From API 26 the service only leaves the foreground and removes its
                        // notification; stopSelf is called only below 26.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            stopForeground(true);
                        } else {
                            stopSelf();
                        }
                    }
                }
            }

            @Override
            public void ifNotOK(Exception e) {
                // A failed download is handled like a finished one: it is dropped and the next job
                // starts.
                ifOK(null);
            }
        }).go();
    }


    private void prepareAndStartForeground() {
        try {
            startMyOwnForeground();
        } catch (Exception e) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseService();
    }

    private void releaseService() {
        manager = null;
    }

}
