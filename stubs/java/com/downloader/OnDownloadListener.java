// Stand-in for PRDownloader's OnDownloadListener: the PRDownloader artifact is not served (see
// PRDownloader).
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
