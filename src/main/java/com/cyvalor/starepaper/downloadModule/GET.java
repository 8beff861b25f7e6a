/*
 * Stops downloads and undoes their bookkeeping. stopAllDownloads sets the AddDownloadItemTask
 * cancelled flag, stops DownloadFileService and cancels every PRDownloader request. It then walks
 * each distinct book in DownloadingDB: it marks the lot cancelled, broadcasts "updateStore" with
 * the lot ID as finishID, and deletes the lot's rows from DownloadingDB and DownloadedBookDB.
 * After the cursor is done it calls stopDownload for each lot, which cancels that lot's stored
 * PRDownloader IDs, removes it from the query table and deletes its folder through deleteBook.
 * Database handles are opened and closed inside each call.
 */
package com.cyvalor.starepaper.downloadModule;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;

import com.downloader.PRDownloader;
import com.cyvalor.starepaper.database.DownloadedBookDB;
import com.cyvalor.starepaper.database.DownloadingDB;
import com.cyvalor.starepaper.database.DownloadingQueryDB;
import com.cyvalor.starepaper.downloadModule.downloads.DownloaderUtilities;
import com.cyvalor.starepaper.models.newspaper.Lots;
import com.cyvalor.starepaper.ui.activity.BaseActivity;
import com.cyvalor.starepaper.utils.App;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;

public class GET {
    public static long doGET(Context context, String URL, final String txtName, final String fileName) {
        return 0;
    }

    /**
     * Returns true only when a context is given and the whole teardown runs without an exception.
     * With a null context it still sets the cancelled flag, but does nothing else and returns
     * false.
     */
    public static boolean stopAllDownloads(Context mContext){
        Log.d("MC_","Downloads Stopped");
        AddDownloadItemTask.cancelled = true;
        if (mContext != null) {
            Intent stopIntent = new Intent(App.instance, DownloadFileService.class);
            try {
                mContext.stopService(stopIntent);
                PRDownloader.cancelAll();

                DownloadingDB downloadingDB = DownloadingDB.getInstance(mContext);
                DownloadedBookDB downloadedBookDB = DownloadedBookDB.getInstance(mContext);

                DownloadingQueryDB downloadingQueryDB = new DownloadingQueryDB(mContext);
                Cursor booksCursor = downloadingDB.getAllBookNoRepeat();

                //List of books so we can perform task out side of the curser
                ArrayList<Lots> lotsArrayList = new ArrayList<>();

                // A null cursor skips the loop. Each row's "id" column is used to look up the full
                // book record, and a book whose lookup returns null is skipped rather than
                // cancelled here.
                while (booksCursor != null && booksCursor.moveToNext()) {
                    Cursor Books = downloadedBookDB.getBook(booksCursor.getString(booksCursor.getColumnIndex("id")));
                    if (Books != null) {
                        Books.moveToFirst();
                        Lots ll = new Lots(Books);

                        //Mark this lot as cancelled
                        DownloaderUtilities.addToCancel(ll.getID(), mContext);
                        Log.d("MC_", "Downloads Stopped inside loop : " + ll.getID());
                        Intent intent = new Intent("updateStore");
                        intent.putExtra("finishID", ll.getID());
                        if (mContext != null) {
                            mContext.sendBroadcast(intent);
                        }

                        //Adding list of books to be removed after loop
                        lotsArrayList.add(ll);

                        Books.close();
                        downloadingDB.removeBook(ll);
                        DownloadedBookDB downloadedBookDB1 = new DownloadedBookDB(mContext);
                        downloadedBookDB1.deleteBook(ll);
                        downloadedBookDB1.close();
                    }
                }

                // Runs only after the cursor loop, so stopDownload's own database work happens
                // outside the open cursor; this is also the step that deletes each lot's files
                // from disk.
                for (Lots lots: lotsArrayList){
                    stopDownload(lots,true);
                }

                if (booksCursor != null) {
                    booksCursor.close();
                }
                // Pending query items and all remaining downloading rows are cleared after the
                // loop, which also covers rows whose book lookup returned null.
                downloadingQueryDB.removeAllPaddingItemFromQuery();
                downloadingQueryDB.close();
                downloadedBookDB.close();
                downloadingDB.removeAllBooks();
                downloadingDB.close();
                Log.d("MC_", "End of task on tiny");
                return true;
            } catch (Exception e) {
                Log.d("MC_", "StopService catch" + e.toString());
            }
        }

        return false;
    }

    /**
     * Only this single-argument overload is synchronized; stopAllDownloads calls the two-argument
     * form directly, which takes no class lock.
     */
    public synchronized static boolean stopDownload(Lots lot){
        return stopDownload(lot, false);
    }

    public static boolean stopDownload(Lots lot, boolean pausingAllDownloads){
        // A lot without an ID counts as stopped, and nothing is cancelled or deleted.
        if(lot.getID() == null){
            return true;
        }
        DownloadingDB downloadingDB = DownloadingDB.getInstance(BaseActivity.mContext);
        DownloadingQueryDB downloadingQueryDB = new DownloadingQueryDB(BaseActivity.mContext);
        Cursor downloadBookList = downloadingDB.getBook(lot.getID());
        if (downloadBookList != null) {
            ArrayList<Long> queueArray = new ArrayList<>();
            while (downloadBookList.moveToNext()) {
                long val = downloadBookList.getLong(downloadBookList.getColumnIndex("downloadManagerQueryID"));
                // Zero means no downloader request is stored for that row, so for rows holding 12,
                // 0 and 57 the lot cancels requests 12 and 57.
                if (val != 0) {
                    queueArray.add(val);
                }
            }
            long[] ids = ArrayUtils.toPrimitive(queueArray.toArray(new Long[queueArray.size()]));
            if (ids.length != 0)
            {
                for (long longTemp : ids) {
                    try {
                        // PRDownloader identifies requests by int, so the stored long is narrowed.
                        // A failure on one ID is printed and the remaining IDs are still
                        // cancelled.
                        PRDownloader.cancel((int) longTemp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
            downloadBookList.close();
        }

        //Stopping the downloads of this lot
        DownloaderUtilities.addToCancel(lot.getID(), BaseActivity.mContext);
        downloadingQueryDB.removeFromQuery(lot.getID());
        DownloadedBookDB downloadedBookDB = DownloadedBookDB.getInstance(BaseActivity.mContext);

        downloadingQueryDB.removeFromQuery(lot.getID());
        downloadingDB.close();
        downloadingQueryDB.close();
        downloadedBookDB.close();

        // Folder deletion runs last and does nothing when the folder is absent.
        deleteBook(lot);

        return true;
    }

    /**
     * Builds "<releaseDate>/draft/<id>" under the app-specific Downloads directory. It uses the
     * configured external storage path only when the flag equals USE_EXTERNAL_STORAGE_TRUE; a null
     * or any other flag falls back to app storage. For release date R and ID 42 the folder is
     * R/draft/42.
     */
    private static void deleteBook(Lots lot){
        ExternalStorageHelper externalHelper = ExternalStorageHelper.init(BaseActivity.mContext);
        externalHelper.getExternalStoragePath();
        String use_external_storage = externalHelper.getUseExternalStorageFlag();
        String bookDownloadPath = String.format("%s/draft/%s", lot.getReleaseDate(), lot.getID());
        File targetPath = null;
        if ((use_external_storage == null) || (!use_external_storage.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE))){
            File targetRootPath = BaseActivity.mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            targetPath = new File(targetRootPath, bookDownloadPath);
        }else{
            targetPath = new File(externalHelper.getExternalStoragePath() , bookDownloadPath);
        }


        if (targetPath.exists()) {
            DeleteRecursive(targetPath);
        }
    }

    /**
     * listFiles is null for a plain file or an unreadable directory, and then only the final
     * delete runs. For a directory the children go first, because File.delete fails on a non-empty
     * directory. Delete results are ignored.
     */
    static void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.listFiles() != null) {
            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    DeleteRecursive(child);
                }
            }
        }
        fileOrDirectory.delete();
    }
}
