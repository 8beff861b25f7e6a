/*
 * Periodic background job for the Evernote android-job library. When auto download is switched on
 * in settings, it starts ScheduledDownloadService. scheduleJob registers the job under the tag
 * that DownloadJobCreator maps back to this class.
 */
package com.cyvalor.starepaper.utils;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.cyvalor.starepaper.downloadModule.AutoDownloadSettingsHelper;
import com.cyvalor.starepaper.downloadModule.ScheduledDownloadService;

import java.util.concurrent.TimeUnit;

public class DownloadJob  extends Job {

    public static final String TAG_JOB_AUTO_DOWNLOAD = "auto_download_job";

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {

        Log.i("STARTED_JOB", "TRUE");

        // The flag is read on every run, so turning auto download off stops the downloads without
        // cancelling the job.
        boolean isAutomaticDownload = new AutoDownloadSettingsHelper(App.instance).getAutoDownloadFlag();
        if (isAutomaticDownload) {
            Intent intent = new Intent(App.instance, ScheduledDownloadService.class);
            intent.putExtra("key_isnight", false);
            App.instance.startService(intent);
        }

        // Reports success whether or not the service was started.
        return Result.SUCCESS;
    }

    public static void scheduleJob(long at) {

        // at is the period in milliseconds, with a five-minute flex window; the job runs only
        // while device storage is not low.
        new JobRequest.Builder(TAG_JOB_AUTO_DOWNLOAD)
                .setPeriodic(at , TimeUnit.MINUTES.toMillis(5))
                .setRequiresStorageNotLow(true)
                .build()
                .schedule();
    }
}
