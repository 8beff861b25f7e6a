/*
 * Queues book download requests and runs them one at a time. On API 26 and later onStartCommand
 * reads the request's extras, and onHandleWork reads the same extras for intents the parent
 * queues. Either way the request becomes a DownloadObject in a shared queue that is guarded by the
 * service's own lock. Only the request that finds the queue null starts a download chain; later
 * requests are appended. Each finished or failed download removes the queue head and starts the
 * next one, or resets the queue to null and stops the service.
 */
package com.cyvalor.starepaper.downloadModule.newdownloader;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.cyvalor.starepaper.downloadModule.DoThis;
import com.cyvalor.starepaper.downloadModule.DownloadObject;
import com.cyvalor.starepaper.downloadModule.Something;
import com.cyvalor.starepaper.downloadModule.TinyTask;
import com.cyvalor.starepaper.downloadModule.downloads.DownloaderUtilities;

import java.util.ArrayList;

public class DownloaderFileService extends JobIntentService {

    /**
     * Intent extra keys for the book id and size, read alongside the literal keys mUrls, dlURL,
     * folder, releaseDate and bundle.
     */
    public static String DOWNLOAD_BOOK_ID = "dlBookId";
    public static String DOWNLOAD_BOOK_SIZE = "dlBookSize";

    public static final int JOB_ID = 2;
    private static int downloadItemCount;
    /**
     * Null means no download is running; otherwise the entry at index 0 is the one being
     * downloaded.
     */
    private ArrayList<DownloadObject> listDownload;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.d("MC_", "Called DownloaderFileService");
        // Before API 26 the parent queues this intent for onHandleWork, so it is not queued here too.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return START_NOT_STICKY;
        }

        if (intent!=null){
            ArrayList<String> mUrls = intent.getStringArrayListExtra("mUrls");
            // A request without its URL list is dropped and nothing is queued.
            if (mUrls == null) {
                return START_NOT_STICKY;
            }

            String dlURL = intent.getStringExtra("dlURL");
            String dlBookId = intent.getStringExtra(DOWNLOAD_BOOK_ID);
            String dlBookSize = intent.getStringExtra(DOWNLOAD_BOOK_SIZE);
            String preDirectory = intent.getStringExtra("folder");
            String releaseDate = intent.getStringExtra("releaseDate");
            Bundle bundle = intent.getBundleExtra("bundle");

            // The null check, create and append happen under the same lock as the completion
            // handler's remove-and-reset, so a request arriving just as the queue empties either
            // starts a new chain or is picked up by the running one, never lost and never run
            // twice.
            synchronized (this) {
                if (listDownload == null) {
                    listDownload = new ArrayList<>();
                    listDownload.add(new DownloadObject(dlURL, releaseDate, preDirectory,
                            mUrls, bundle, dlBookId, dlBookSize));
                    doDownloadFiles();
                } else {
                    listDownload.add(new DownloadObject(dlURL, releaseDate, preDirectory,
                            mUrls, bundle, dlBookId, dlBookSize));
                }
            }

        }
        // Not sticky, so a killed service is not restarted, and any requests still queued are not
        // run.
        return START_NOT_STICKY;
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent==null) return;

        ArrayList<String> mUrls = intent.getStringArrayListExtra("mUrls");
        if (mUrls == null) {
            return;
        }

        String dlURL = intent.getStringExtra("dlURL");
        String dlBookId = intent.getStringExtra(DOWNLOAD_BOOK_ID);
        String dlBookSize = intent.getStringExtra(DOWNLOAD_BOOK_SIZE);
        String preDirectory = intent.getStringExtra("folder");
        String releaseDate = intent.getStringExtra("releaseDate");
        Bundle bundle = intent.getBundleExtra("bundle");

        synchronized (this) {
            if (listDownload == null) {
                listDownload = new ArrayList<>();
                listDownload.add(new DownloadObject(dlURL, releaseDate, preDirectory,
                        mUrls, bundle, dlBookId, dlBookSize));
                doDownloadFiles();
            } else {
                listDownload.add(new DownloadObject(dlURL, releaseDate, preDirectory,
                        mUrls, bundle, dlBookId, dlBookSize));
            }
        }
    }



    /**
     * Downloads the queue head, which stays at index 0 until the download finishes. Then the next
     * head starts, or the queue resets to null and the service stops.
     */
    void doDownloadFiles() {
        TinyTask.perform(new Something<String>() {
            @Override
            public String whichDoes() throws Exception {
                DownloadObject downloadObject;
                synchronized (DownloaderFileService.this) {
                    // Only the head is read under the lock; the download runs outside it so new
                    // requests can be appended meanwhile, and the head stays queued so the list is
                    // not null and no second chain starts.
                    downloadObject = listDownload.get(0);
                }
                DownloaderUtilities downloaderUtilities = new DownloaderUtilities();
                downloaderUtilities.downloadBook(getApplicationContext(), downloadObject);
                return "";
            }
        }).whenDone(new DoThis<String>() {
            @Override
            public void ifOK(String content) {
                synchronized (DownloaderFileService.this) {
                    if (listDownload == null) {
                        DownloaderFileService.this.stopSelf();
                        return;
                    }
                    // For example, with three queued requests the first completion leaves two and
                    // starts the next; after the third completes, size is 0, so the queue is reset
                    // and the service stops.
                    listDownload.remove(0);
                    if (listDownload.size() != 0) {
                        doDownloadFiles();
                    } else {
                        // Resetting to null makes the next incoming request take the branch that
                        // starts a new chain.
                        listDownload = null;
                        DownloaderFileService.this.stopSelf();
                    }
                }
            }

            @Override
            public void ifNotOK(Exception ex) {
                Log.e("MC_", "Book download failed", ex);
                // A failure is handled exactly as a success, since ifOK ignores its argument: the
                // failed book is dropped and the queue moves on.
                ifOK(null);
            }
        }).go();
    }
}
