// Stand-in for PRDownloader's OnPauseListener: the PRDownloader artifact is not served (see PRDownloader).
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
