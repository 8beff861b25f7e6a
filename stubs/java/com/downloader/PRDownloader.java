// Stand-in for PRDownloader (com.mindorks.android:prdownloader is not served). Real downloads: an
// HTTP(S) GET with HttpURLConnection on a background executor, the body written to dirPath/fileName,
// callbacks on the main looper (see com.downloader.request.DownloadRequest). No pause/resume.
package com.downloader;

import android.content.Context;

import com.downloader.request.DownloadRequest;
import com.downloader.request.DownloadRequestBuilder;

public final class PRDownloader {
    private static volatile PRDownloaderConfig config = PRDownloaderConfig.newBuilder().build();

    private PRDownloader() {
    }

    public static void initialize(Context context, PRDownloaderConfig downloaderConfig) {
        config = downloaderConfig;
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        PRDownloaderConfig c = config;
        return new DownloadRequestBuilder(url, dirPath, fileName)
                .setReadTimeout(c.getReadTimeout())
                .setConnectTimeout(c.getConnectTimeout());
    }

    /** Cancels the running or queued download with this id. */
    public static void cancel(int downloadId) {
        DownloadRequest.cancelById(downloadId);
    }

    /** Cancels the downloads carrying this tag (a long argument lands here, as with the real API). */
    public static void cancel(Object tag) {
        DownloadRequest.cancelByTag(tag);
    }

    public static void cancelAll() {
        DownloadRequest.cancelEverything();
    }
}
