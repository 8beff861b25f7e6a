// Stand-in for PRDownloader's OnCancelListener: the PRDownloader artifact is not served (see PRDownloader).
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
