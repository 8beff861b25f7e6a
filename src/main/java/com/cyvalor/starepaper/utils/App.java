/*
 * Application subclass that publishes itself as a static instance while attaching, installs
 * multidex and registers the download job creator. In onCreate it flushes unsent crash reports and
 * configures the downloader with 30-second timeouts and its database enabled. It then initializes
 * Paper storage and clears the NEXT_PAPER_ID entry. The public static fields hold shared settings
 * flags.
 */
package com.cyvalor.starepaper.utils;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;

import androidx.multidex.MultiDex;

import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.evernote.android.job.JobManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.paperdb.Paper;

public class App extends Application {

    /**
     * Assigned in attachBaseContext, which runs before onCreate, so it stays null until the
     * application has been attached.
     */
    public static Application instance;
    public static Boolean isDebugMode = false;

    public static Boolean SECOND_VERSION = true;

    public static boolean isTest = false;

    public static boolean checkStorageSizes = false;

    public static int storageLimitPercent = 10;

    public static int storageLimitByGB = 1000;

    public static boolean checkStorageByGB = true;


    public App() {
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set before multidex and job setup, so the static instance is non-null from this point
        // on.
        instance = this;

        MultiDex.install(base);


        JobManager.create(this).addJobCreator(new DownloadJobCreator());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        FirebaseCrashlytics.getInstance().sendUnsentReports();

        //downloader builds
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setDatabaseEnabled(true)
                .setReadTimeout(30_000)
                .setConnectTimeout(30_000)
                .build();
        PRDownloader.initialize(this.getApplicationContext(), config);

        // An empty builder enables no VM checks and no penalties.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .build());

        //init Quick Storage DB
        Paper.init(this.getApplicationContext());
        // Runs on every process start, so a stored NEXT_PAPER_ID never survives an app restart.
        Paper.book().delete("NEXT_PAPER_ID");

    }



}
