// Stand-in for PRDownloader's OnStartOrResumeListener: the PRDownloader artifact is not served (see PRDownloader).
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
