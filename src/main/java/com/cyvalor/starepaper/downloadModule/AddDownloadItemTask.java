/*
 * Takes the first book waiting in the download queue table and hands it to DownloadFileService,
 * one book per run of the task. A book in the cancel list, or one already present in
 * DownloadingDB, stops the run with false. Otherwise the queued rows for that book supply the main
 * URL, folder, release date and extra URLs, and the purchased-book record supplies a Lots bundle.
 * The book is then registered in DownloadingDB and the service is started. After that the queue
 * entry is removed, the cursors are closed and the task returns true, which it also does when the
 * queue is empty.
 */
package com.cyvalor.starepaper.downloadModule;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;

import com.cyvalor.starepaper.database.DownloadedBookDB;
import com.cyvalor.starepaper.database.DownloadingDB;
import com.cyvalor.starepaper.database.DownloadingQueryDB;
import com.cyvalor.starepaper.downloadModule.downloads.DownloaderUtilities;
import com.cyvalor.starepaper.models.newspaper.Lots;
import com.cyvalor.starepaper.utils.AppUtils;

import java.util.ArrayList;

public class AddDownloadItemTask extends AsyncTask<String, Void, Boolean> {

    public static boolean cancelled = false;
    private Context context;

    public AddDownloadItemTask(Context context) {
        this.context = context;
    }

    /**
     * Only the first row of the no-repeat queue cursor is used, and params is never read.
     */
    @Override
    protected Boolean doInBackground(String... params) {
        DownloadingQueryDB downloadingQueryDB = new DownloadingQueryDB(context);
        Cursor possibleNextQueueItem = downloadingQueryDB.getAllQueryBookNoRepeat();

        DownloadingDB downloadingDB = DownloadingDB.getInstance(context);

        if (possibleNextQueueItem != null && possibleNextQueueItem.moveToFirst()) {
            String bookId = possibleNextQueueItem.getString(possibleNextQueueItem.getColumnIndex("id"));

            // A book in the cancel list stops the run here with false.
            if (DownloaderUtilities.cancelContains(bookId, context)) {
                return false;
            }

            // A non-null record means the book is already being downloaded, so the service is not
            // started a second time for it.
            if(downloadingDB.getBook(bookId) != null){
                return false;
            }

            Cursor downloadingBookData = downloadingQueryDB.getAllQueryBookDownloadList(bookId);
            ArrayList<String> mUrls = new ArrayList<>();
            if (downloadingBookData != null) {
                // The first row supplies dlURL, folder, release date and the full-version flag for
                // the whole book.
                if (downloadingBookData.moveToFirst()) {
                    String dlURL = downloadingBookData.getString(downloadingBookData.getColumnIndex("dlURL"));
                    String folder = downloadingBookData.getString(downloadingBookData.getColumnIndex("folder"));
                    String releaseDate = downloadingBookData.getString(downloadingBookData.getColumnIndex("releaseDate"));
                    // Only the exact text "true" gives true; any other stored value gives false.
                    boolean isFullVersion = downloadingBookData.getString(downloadingBookData.getColumnIndex("isFullversion")).equals("true") ? true : false;

                    downloadingQueryDB.getAllQueryBookDownloadList(bookId);
                    // Collects the URLs of the rows after the first one
                    while (downloadingBookData.moveToNext()) {
                        mUrls.add(downloadingBookData.getString(downloadingBookData.getColumnIndex("mUrls")));
                    }

                    Intent intent = new Intent(context, DownloadFileService.class);
                    intent.putExtra("dlURL", dlURL);
                    intent.putStringArrayListExtra("mUrls", mUrls);
                    intent.putExtra("folder", folder);
                    intent.putExtra("releaseDate", releaseDate);

                    DownloadedBookDB db = DownloadedBookDB.getInstance(context);
                    Cursor purchasedBookData = db.getBook(bookId);
                    // Without a purchased-book row, the intent goes out with no bundle and nothing
                    // is written to DownloadingDB, but the service is still started below.
                    if(!purchasedBookData.isClosed() && purchasedBookData.getCount() != 0 && purchasedBookData.moveToFirst()) {
                        Lots lots = new Lots(purchasedBookData);
                        intent.putExtra("bundle", lots.getLotsBundle());
                        // The book is checked again just before storing it, so a record created
                        // since the check at the top is not stored twice.
                        if (downloadingDB.getBook(bookId) != null) {
                            return false;
                        }
                        // Registers the book in DownloadingDB with 0L and the full-version flag
                        // read from the first queue row.
                        downloadingDB.storeBookOnClick(lots, 0L, isFullVersion);
                        downloadingDB.close();
                    }

                    try {
                        // The old download way always uses plain startService. Otherwise API 26
                        // and later use startForegroundService, which obliges the service to call
                        // startForeground promptly.
                        if(AppUtils.INSTANCE.getOldDownloadWay()) {
                            context.startService(intent);
                        }else {
                            if (Build.VERSION.SDK_INT >= 26) {
                                context.startForegroundService(intent);
                            } else {
                                context.startService(intent);
                            }
                        }
                    } catch (Exception e) {
                        // A start the platform refuses is only printed; the queue entry is still
                        // removed below, so this task does not retry the book.
                        e.printStackTrace();
                    }
                }
            }

            // Runs whether or not the service started, so the next run of the task sees the next
            // queued book.
            downloadingQueryDB.removeFromQuery(bookId);
            downloadingQueryDB.close();
            if(downloadingBookData != null)
                downloadingBookData.close();
            possibleNextQueueItem.close();
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
    }

}
