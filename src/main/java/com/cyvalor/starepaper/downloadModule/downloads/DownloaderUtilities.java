/*
 * Starts book downloads through PRDownloader and tracks them in static lists shared by every
 * caller. downloadBook maps each entry of a DownloadObject's file list to a source URL and a
 * destination directory under the app's external Downloads folder, then downloadBookList registers
 * a BookStatus with one BookDownloadContent per file, starts one request per file and stores each
 * download id in DownloadingDB. Completion callbacks count finished files and broadcast progress;
 * when the count reaches the file count, the book's rows are removed and "updateStore" is
 * broadcast. A cancel mark in cancelIds stops further queuing and callback updates, and any file
 * error cancels the whole book through cancelDownload.
 */
package com.cyvalor.starepaper.downloadModule.downloads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.downloader.request.DownloadRequest;
import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.database.DownloadingDB;
import com.cyvalor.starepaper.database.DownloadingQueryDB;
import com.cyvalor.starepaper.downloadModule.DownloadObject;
import com.cyvalor.starepaper.downloadModule.GET;
import com.cyvalor.starepaper.downloadModule.downloads.models.BookDownloadContent;
import com.cyvalor.starepaper.downloadModule.downloads.models.BookStatus;
import com.cyvalor.starepaper.models.newspaper.Lots;
import com.cyvalor.starepaper.ui.activity.BaseActivity;
import com.cyvalor.starepaper.utils.AutoDeleteUtils;
import com.cyvalor.starepaper.utils.DialogUtilities;

import io.paperdb.Paper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DownloaderUtilities {
    public static String TAG = "New Download";
    /**
     * Every download id returned by PRDownloader for a started file is appended here.
     */
    public static ArrayList<Integer> downloadingItems = new ArrayList<>();
    /**
     * One progress record per book being downloaded; added in downloadBookList and removed on the
     * last completion or by cancelDownload, and read by getPercentage and the isDownloaded checks.
     */
    public static ArrayList<BookStatus> bookStatus = new ArrayList<>();

    /**
     * Book ids marked as cancelled; checked before queuing and inside the progress and completion
     * callbacks so a cancelled book stops updating shared state.
     */
    public static ArrayList<String> cancelIds = new ArrayList<>();
    /**
     * Replaced with the failing book's DownloadObject in onError and logged by cancelDownload.
     */
    public static DownloadObject mDownloadItem = new DownloadObject();

    /**
     * Adds the id only if absent, so each id appears at most once and the single remove in
     * removeFromCancel clears it.
     */
    public static synchronized void addToCancel(String id, Context context) {
        if(!cancelIds.contains(id)) {
            cancelIds.add(id);
        }
    }

    public static synchronized void removeFromCancel(String id) {
        cancelIds.remove(id);
    }

    public static synchronized void removeAllCancel() {
        cancelIds.clear();
    }

    /**
     * Besides answering, deletes a cancelled book's rows from DownloadingDB and the query table,
     * so every check on a cancelled id also purges its stored records.
     */
    public static synchronized boolean cancelContains(String id, Context context){

           if(cancelIds.contains(id)){
                DownloadingDB downloadingDB = DownloadingDB.getInstance(context);
                downloadingDB.removeBook(id);
                downloadingDB.close();
                DownloadingQueryDB queryDB = new DownloadingQueryDB(context);
                queryDB.removeFromQuery(id);
                queryDB.close();
            }
        return cancelIds.contains(id);

    }

    public void downloadBook(final Context context, final DownloadObject downloadObject) {
        Lots book = new Lots(downloadObject.getDownloadLotsInfo());
        DialogUtilities.checkBatterySaverMode(context);

        // A cancelled book returns here before any path is built; cancelContains has already
        // dropped its database rows.
        if (cancelContains(book.getID(), context))
            return;

        final ArrayList<String> downloadList = new ArrayList<>();
        final ArrayList<String> destinationList = new ArrayList<>();
        final String bookTitle = book.getTitle();


        for(int i=0; i<downloadObject.getFileDownloadList().size(); i++) {


            String filepath = downloadObject.getFilePath() + downloadObject.getFileDownloadList().get(i);
            // The regex replaces non-overlapping pairs left to right, so "a//b" becomes "a/b" but
            // "a///b" only becomes "a//b".
            filepath = filepath.replaceAll("//", "/");

            File file = null;

            try {

                file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), downloadObject.getReleaseDate() +filepath);


            } catch (Exception e) {

                e.printStackTrace();
                /*Download path exception*/
            }

            // If building the File threw, the whole book is abandoned and nothing is queued,
            // including files already handled earlier in the loop.
            if(file == null)
                return;

            // Parent folders are created first so the downloader has a directory to write into.
            if (!file.getParentFile().exists()) {

                file.getParentFile().mkdirs();
            }

            // A leftover copy is removed so the new download writes a fresh file.
            if (file.exists())
                deleteFile(context, file.toString());

            String pathName = file.getAbsolutePath();
            // Keeps only the directory with its trailing slash, e.g. ".../books/a.pdf" becomes
            // ".../books/"; the URL ends in the same relative path, so its last segment names the
            // file.
            pathName = pathName.substring(0, pathName.lastIndexOf('/') + 1);
            downloadList.add(downloadObject.getDownloadUrl() + filepath);
            destinationList.add(pathName);

        }

        // getBookSize is parsed as a long; a non-numeric value throws here before anything is
        // queued.
        downloadBookList(context, book, bookTitle, downloadObject, downloadObject.getBookId(), Long.parseLong(downloadObject.getBookSize()), downloadList, destinationList);
    }

    /**
     * downloadList and destinationList are parallel: index i of each, and content i of the book's
     * BookStatus, describe the same file.
     */
    public static void downloadBookList(final Context context, final Lots book, final String bookTitle, final DownloadObject downloadObject, final String bookId, long bookSize, final ArrayList<String> downloadList, final ArrayList<String> destinationList) {

        final BookStatus status = new BookStatus(bookId);
        status.setTotalSize(bookSize);
        // Clears a stale cancel mark, and through cancelContains its rows, so the new attempt is
        // not stopped at once.
        if (cancelContains(bookId, context)) {
            removeFromCancel(bookId);
        }

        for (int i = 0; i < downloadList.size(); i++) {
            String[] pathName = downloadList.get(i).split("/");
            String filename = pathName[pathName.length - 1];
            status.addContent(new BookDownloadContent(filename));
        }

        // Registered before any request starts, because getPercentage and cancelDownload find the
        // book only through this list.
        bookStatus.add(status);

        final DownloadingDB downloadingDB = DownloadingDB.getInstance(context);

        for (int i = 0; i < downloadList.size(); i++) {


            String[] pathName = downloadList.get(i).split("/");
            String filename = pathName[pathName.length - 1];
            BookDownloadContent bContent = null;
            // If several entries share this id, the last one found supplies the content record for
            // index i.
            for (BookStatus b : bookStatus) {
                if (b.getBookId().equals(bookId)) {
                    bContent = b.getContent().get(i);
                }
            }

            if (bContent == null)
                return;


            final BookDownloadContent finalBContent = bContent;
            String customWritableDirectory = destinationList.get(i);

            // A cancel raised mid-loop, for instance by an earlier file's onError, stops queuing
            // the remaining files; requests already started still run.
            if (cancelIds.contains(bookId)) {
                return;
            }

            String eachDownloadList = downloadList.get(i);

            // Both timeouts are 9 * 10000 = 90000 milliseconds, i.e. ninety seconds.
            DownloadRequest downloadRequest = PRDownloader.download(downloadList.get(i), customWritableDirectory, filename)
                    .setConnectTimeout(9 * 10000)
                    .setReadTimeout(9 * 10000)
                    .build()
                    .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                        @Override
                        public void onStartOrResume() {
                        }
                    })
                    .setOnPauseListener(new OnPauseListener() {
                        @Override
                        public void onPause() {

                            Log.d("MC_", "Download");
                        }
                    })
                    .setOnCancelListener(new OnCancelListener() {
                        @Override
                        public void onCancel() {
                            // Cancelling any single request marks the whole book as cancelled.
                            addToCancel(bookId, context);
                        }
                    })
                    .setOnProgressListener(new OnProgressListener() {
                        @Override
                        public void onProgress(Progress progress) {

                            // Once cancelled, progress is no longer written into the shared
                            // content record.
                            if (cancelIds.contains(bookId)) {
                                return;
                            }
                            finalBContent.setDownloadedSize(progress.currentBytes);
                            finalBContent.setTotalSize(progress.totalBytes);

                        }
                    });


            final BookStatus bStatus = status;
            // The returned id is kept for later cancellation and for finding this file's database
            // row.
            int downloadId = downloadRequest.start(new OnDownloadListener() {
                @Override
                public void onDownloadComplete() {
                    if (cancelIds.contains(bookId)) {
                        return;
                    }
                    Log.d("test", "Checker  Dragon");

                    // The percentage is taken before the counter below is incremented and reflects
                    // downloaded bytes over the book's declared total size.
                    Intent intent = new Intent("com.cyvalor.starepaper.updateProgress");
                    intent.putExtra("com.cyvalor.starepaper.progress", getPercentage(bStatus));
                    intent.putExtra("com.cyvalor.starepaper.updateBookID", bookId);
                    context.sendBroadcast(intent);


                    // The per-book counter is compared with downloadList.size() to detect the last
                    // finished file.
                    int count = bStatus.getTotalItemsDownloaded() + 1;
                    bStatus.setTotalItemsDownloaded(count);
                    DownloadingDB downloadingDB = DownloadingDB.getInstance(context);

                    // Uses the id set on the content record right after start() returned;
                    // onSuccess runs only when a stored row exists for it.
                    Cursor info = downloadingDB.getBookByDownloadId(finalBContent.getDownloadId());
                    if (info != null && info.moveToFirst()) {
                        String filePath = customWritableDirectory + filename;
                        DownloaderOperations.onSuccess(context, 0, filePath, downloadingDB, bookId);
                    }
                    if (info != null)
                        info.close();
                    // On the last file the book's rows and status record are dropped, so later
                    // percentage checks no longer see it, and "updateStore" is sent 100 ms later
                    // through a Handler bound to the current thread's looper.
                    if (count == downloadList.size()) {
                        downloadingDB.removeBook(bookId);
                        DownloadingQueryDB downloadingQueryDB = new DownloadingQueryDB(context);
                        downloadingQueryDB.removeFromQuery(bookId);
                        downloadingQueryDB.close();
                        bookStatus.remove(bStatus);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent galleryIntent = new Intent("updateStore");
                                galleryIntent.putExtra("finishID", bookId);
                                context.sendBroadcast(galleryIntent);
                            }
                        }, 100);
                    }
                    downloadingDB.close();

                }

                @Override
                public void onError(com.downloader.Error error) {
                    try {
                        Log.d("MC_", "Error on DownloaderUtilities after onError :" + error);
                        Log.d("MC_", "Error on DownloaderUtilities after onError :" + error.getHeaderFields());
                        // Keeps the failing request's object, then cancels every file of the book.
                        mDownloadItem = downloadObject;
                        cancelDownload( context, book );
                        String msg = "Downloading of \""+ bookTitle +"\" failed due to poor network connectivity.\nPlease try again later.";
                        String title = context.getString( R.string.store_requestXML_file_list_fail_title_text );
                        try{
                            // A failure while showing the dialog is logged and does not stop the
                            // handler.
                            DialogUtilities.showSingleButtonErrorDialog( context, title, msg, "Close", new DialogUtilities.SingleButtonCallback() {
                                @Override
                                public void onYesClicked() {
                                }
                            });
                        }
                        catch (Exception e){
                            Log.d( "MC_", "Error on Showing dialog :" + e.getLocalizedMessage() );
                            e.printStackTrace();
                        }
                            AlertDialog.Builder alert = new AlertDialog.Builder(BaseActivity.mContext);
                            alert.setTitle(R.string.store_requestXML_file_list_fail_title_text);
                            alert.setMessage(msg);
                            alert.setPositiveButton(R.string.dialog_cancel, null);
                    }
                    catch (Exception e){

                        // If anything above threw, cancellation runs again; addToCancel ignores
                        // the repeated id.
                        cancelDownload( context, book );
                        Log.d("MC_", "Error on DownloaderUtilities after catch :" + e.getLocalizedMessage());
                        Log.e("Cancelled", e.getMessage()+"");
                    }

                    Log.d("Download Error", "DK Error " + error.getServerErrorMessage());

                }
            });


            // One row per file is stored with its download id and the flag from isFullVersion.
            Lots epaper = new Lots(downloadObject.getDownloadLotsInfo());
            downloadingDB.storeBookOnClick(epaper, downloadId, downloadingDB.isFullVersion(epaper));
            finalBContent.setDownloadId(downloadId);
            downloadingItems.add(downloadId);
        }

        // Closed after all requests are queued; completion callbacks obtain their own instance.
        downloadingDB.close();

    }
    /**
     * Marks the book cancelled, cancels each file's request, removes its status records, calls
     * GET.stopDownload, deletes its downloaded files and Paper entry, then sends a local
     * "refresh-epaper" broadcast and a global "updateStore" broadcast.
     */
    private static void cancelDownload(Context context, Lots book) {

        addToCancel( book.getID(), context );

        try {
            // Iterates backwards so removing index j does not shift entries not yet visited.
            for (int j = bookStatus.size() - 1; j >= 0; j--) {
                BookStatus status = bookStatus.get(j);
                if (status.getBookId().equals(book.getID())) {
                    for (BookDownloadContent content : status.getContent()) {
                        PRDownloader.cancel(content.getDownloadId());
                    }
                    bookStatus.remove(j);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        GET.stopDownload(book);

                // Built here but sent at the end through BaseActivity.mContext rather than the
                // passed context.
                Intent intent = new Intent("updateStore");
                intent.putExtra("finishID", book.getID());
                Log.d("MC_", "Called After PDF download ERROR: " + book.getReleaseDate() + " "+ book.getID() );
                AutoDeleteUtils.deleteDownloadedBookByID(context, book);
                Paper.book().delete( book.getID() );
                Intent ereceiver = new Intent("refresh-epaper");
                ereceiver.putExtra("refreshdata", "refresh");

                LocalBroadcastManager.getInstance(context).sendBroadcast(ereceiver);

        Log.d("MC_", "Download again: " + mDownloadItem.getBookId() + " " + mDownloadItem.getBookSize());


                BaseActivity.mContext.sendBroadcast(intent);


    }

    /**
     * Tries a plain delete, then the canonical path, then Context.deleteFile by bare name, which
     * only reaches the app's private files directory.
     */
    private static synchronized void deleteFile(Context context, String path) {
        File f = new File(path);
        f.delete();
        if (f.exists()) {
            try {
                f.getCanonicalFile().delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (f.exists()) {
                context.deleteFile(f.getName());
            }
        }
    }

    /**
     * Returns 0 when no book is tracked and 100 for a null status; otherwise downloaded bytes
     * summed over all files divided by the declared total, e.g. 50 and 30 of 200 give 40.0, and
     * zero progress returns 0 without dividing.
     */
    public synchronized static double getPercentage(BookStatus status) {
        if (bookStatus.isEmpty())
            return 0;
        if (status == null)
            return 100;
        long progress = 0;
        long max = status.getTotalSize();

        ArrayList<BookDownloadContent> content = status.getContent();
        for (int i = 0; i < content.size(); i++) {
            progress += content.get(i).getDownloadedSize();
            max = status.getTotalSize();
        }

        double percentage = 0;
        try {
            if (progress != 0)
                percentage = ((double) progress / (double) max) * 100;
        } catch (Exception e) {

        }
        return percentage;
    }

    /**
     * False when nothing is tracked and true for an untracked id; otherwise true only when the
     * summed bytes equal the total size integer-halved, e.g. a total of 201 needs exactly 100.
     */
    private synchronized static boolean isDownloaded(String id) {

        if (bookStatus.isEmpty())
            return false;

        BookStatus status = null;
        for (BookStatus s : bookStatus)
            if (s.getBookId().equals(id))
                status = s;
        if (status == null)
            return true;
        long progress = 0;
        long half = status.getTotalSize() / 2;
        ArrayList<BookDownloadContent> content = status.getContent();

        for (int i = 0; i < content.size(); i++) {
            progress += content.get(i).getDownloadedSize();

        }

        return progress == half;

    }

    /**
     * Like isDownloaded, but compares against the sum of per-file totals reported by progress
     * callbacks, so it is true once every file's downloaded bytes match its reported size.
     */
    private synchronized static boolean isDownloadedFromDownloader(String id) {

        if (bookStatus.isEmpty())
            return false;

        if (bookStatus.size() > 0) {

            BookStatus status = null;
            for (BookStatus s : bookStatus)
                if (s.getBookId().equals(id))
                    status = s;
            if (status == null)
                return true;

            long progress = 0;
            long max = 0;
            ArrayList<BookDownloadContent> content = status.getContent();

            for (int i = 0; i < content.size(); i++) {
                progress += content.get(i).getDownloadedSize();
                max += content.get(i).getTotalSize();
            }

            return progress == max;

        } else {
            return false;
        }
    }
}
