package com.cyvalor.starepaper.downloadModule.downloads.models;

/**
 * One file of a book being downloaded: its file name, the PRDownloader id of its request and its
 * byte progress. The id stays 0 until the request is started.
 */
public class BookDownloadContent {
    String  fileName        = "";
    int     downloadId      = 0;
    long    downloadedSize  = 0;
    long    totalSize       = 0;

    public BookDownloadContent(String fileName){
        this.fileName = fileName;
    }

    /**
     * An int, so PRDownloader.cancel(int) is the overload that takes it.
     */
    public int getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
