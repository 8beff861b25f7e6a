// Stand-in for PRDownloader's OnProgressListener: the PRDownloader artifact is not served (see PRDownloader).
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
