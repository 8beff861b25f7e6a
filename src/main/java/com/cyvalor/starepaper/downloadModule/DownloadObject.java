/*
 * Holds the details of one download as plain package-visible fields: source URL, release date,
 * target file path, a list of file names, a Bundle of batch info, a book id and a size. The full
 * constructor fills every field and the getters only read them back, while the no-argument
 * constructor leaves each field null.
 */
package com.cyvalor.starepaper.downloadModule;

import android.os.Bundle;

import java.util.List;

public class DownloadObject
{

    String url;
    String releaseDate;
    String FilePath;
    List<String> fileDownload;
    Bundle downloadLotsInfo;

    String bookId;

    String bookSize;

    public DownloadObject(
            String url,
            String date,
            String filePath,
            List<String> fileDownloadList,
            Bundle downloadLotsInfo,
            String bookId,
            String bookSize
                         ) {
        this.url = url;
        FilePath = filePath;
        // A slash is appended so the date can be joined straight onto a path, e.g. "abc" is kept
        // as "abc/"; a null date becomes the text "null/" through string concatenation.
        releaseDate = date + "/";
        fileDownload = fileDownloadList;
        this.downloadLotsInfo = downloadLotsInfo;
        this.bookId = bookId;
        this.bookSize = bookSize;
    }

    public DownloadObject()
    {

    }

    public String getBookId() {
        return bookId;
    }

    public String getBookSize() {
        return bookSize;
    }

    public String getDownloadUrl()
    {
        return this.url;
    }

    public String getReleaseDate()
    {
        return this.releaseDate;
    }

    public String getFilePath()
    {
        return this.FilePath;
    }

    public List<String> getFileDownloadList()
    {
        return this.fileDownload;
    }

    public Bundle getDownloadLotsInfo()
    {
        return this.downloadLotsInfo;
    }
}
