/*
 * Holds one book's download progress as plain mutable state: its id, the list of downloaded
 * content entries, a completed flag, a count of items downloaded and a total size. No method
 * derives one field from another, so callers must keep the count, flag and size in step with the
 * list themselves.
 */
package com.cyvalor.starepaper.downloadModule.downloads.models;

import java.util.ArrayList;

public class BookStatus {
    String       bookId          = "";
    /**
     * Starts empty, and getContent hands back this same list, so an entry added through either
     * getContent or addContent is seen by every holder.
     */
    ArrayList<BookDownloadContent>     content         = new ArrayList<>();
    boolean      downloadedAll    = false;
    int          totalItemsDownloaded    = 0;
    long         totalSize     = 0;

    public BookStatus(String bookId){
        this.bookId = bookId;
        this.downloadedAll = false;
        this.totalItemsDownloaded = 0;
    }

    public int getTotalItemsDownloaded() {
        return totalItemsDownloaded;
    }

    public void setTotalItemsDownloaded(int totalItemsDownloaded) {
        this.totalItemsDownloaded = totalItemsDownloaded;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public ArrayList<BookDownloadContent> getContent() {
        return content;
    }

    public void setContent(ArrayList<BookDownloadContent> content) {
        this.content = content;
    }

    public void addContent(BookDownloadContent content) {
        this.content.add(content);
    }

    public boolean isDownloadedAll() {
        return downloadedAll;
    }

    public void setDownloadedAll(boolean downloadedAll) {
        this.downloadedAll = downloadedAll;
    }
}
