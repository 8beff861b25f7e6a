/*
 * Handles completion of a download tracked in DownloadingDB. On success, onSuccess moves the file
 * out of the download location and encrypts the book's PDF inside the move callback. When few rows
 * remain for the book, it finishes the book: it removes the book's rows, broadcasts an updateStore
 * intent and starts AddDownloadItemTask. ProcessingPDF markers bracket the PDF handling. The
 * logcat buffer is dumped to downloadfinish_log.txt in the app files directory when the PDF
 * arrives and again after encryption. onError checks whether the failed URL is still active in
 * DownloadManager and closes everything it was given. encryptPDF, also called from
 * DownloaderOperations.processPDF, replaces the stored PDF with an encrypted .sc file.
 */
package com.cyvalor.starepaper.downloadModule.downloads;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;
import com.cyvalor.starepaper.database.DownloadedBookDB;
import com.cyvalor.starepaper.database.DownloadingDB;
import com.cyvalor.starepaper.database.ProcessingPDF;
import com.cyvalor.starepaper.downloadModule.AddDownloadItemTask;
import com.cyvalor.starepaper.downloadModule.DownloadFinish;
import com.cyvalor.starepaper.downloadModule.ExternalStorageHelper;
import com.cyvalor.starepaper.models.LoginUser;
import com.cyvalor.starepaper.models.newspaper.Lots;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class DownloaderParser {
    public static String TAG = "Download Parser";

    /**
     * This method is not synchronized, and it runs encryption directly inside the move callback.
     * cursor must sit on the finished DownloadManager row. downloadingDbcursor must stay open and
     * positioned, because the callback reads its id column again; neither cursor is closed here.
     */
    public static void onSuccess(final Context context, final long Id, Cursor cursor, final DownloadingDB downloadingDB, final Cursor downloadingDbcursor) {
        Log.d("MC_", "on DownloaderParser onSuccess " + Id);
        final String filePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

        SharedPreferences pref = context.getSharedPreferences(ExternalStorageHelper.EXTERNAL_STORAGE_PREF_FILE, Context.MODE_PRIVATE);
        pref.getBoolean("download_log_enable", false);

        if (MimeTypeMap.getFileExtensionFromUrl(filePath).toLowerCase().endsWith("pdf")) {
            String bookID = downloadingDbcursor.getString(downloadingDbcursor.getColumnIndex("id"));
            // The match here is case-sensitive on .PDF, while the callback matches
            // case-insensitively. The marker and the first log dump happen only on this exact
            // match.
            if (filePath.contains(bookID + ".PDF")) {
                ProcessingPDF.insertPDFUnderProcess(context, bookID);
                Log.d("Tomas","Debug full working");
                try {
                    // logcat -d dumps the current log buffer and exits, and -f writes the dump to
                    // the named file in the app's private files directory.
                    Runtime.getRuntime()
                            .exec(
                                    "logcat -d -f "
                                            + context.getFilesDir().getAbsolutePath()
                                            + "/downloadfinish_log.txt");
                } catch (IOException e) {
                    Log.d("Tomas","Debug full "+e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }
        }
        try {
            // If the move throws, the catch below clears the marker. The code after the try runs
            // in either case.
            ExternalStorageHelper.moveFileToExternalStorage(filePath.replace("file://", ""), context, new DownloadFinish.FileMoving() {
                @Override
                public void onFinishMoving() {
                    if (MimeTypeMap.getFileExtensionFromUrl(filePath).toLowerCase().endsWith("pdf")) {
                        Log.d("URL: ",filePath);
                        // bookID is read again from downloadingDbcursor when the callback fires,
                        // so the cursor's position at that moment decides which book is encrypted.
                        String bookID = downloadingDbcursor.getString(downloadingDbcursor.getColumnIndex("id"));
                        if (filePath.toLowerCase().contains(bookID + ".pdf")) {
                            SharedPreferences pref = context.getSharedPreferences(ExternalStorageHelper.EXTERNAL_STORAGE_PREF_FILE, Context.MODE_PRIVATE);
                            // download_encrypt defaults to false, so encryption runs unless that
                            // flag has been set true. A failure is caught and the marker is
                            // removed.
                            if (!pref.getBoolean("download_encrypt", false)) {
                                try {
                                    encryptPDF(context, bookID);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ProcessingPDF.removePDFUnderProcess(context, bookID);
                                }
                            }
                            // Cleared whether or not encryption ran or succeeded, so the book
                            // never stays flagged after this callback.
                            ProcessingPDF.removePDFUnderProcess(context, bookID);
                            Log.d("Tomas","Debug full working");
                            try {
                                Runtime.getRuntime()
                                        .exec(
                                                "logcat -d -f "
                                                        + context.getFilesDir().getAbsolutePath()
                                                        + "/downloadfinish_log.txt");
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.d("Tomas","Debug full "+e.getLocalizedMessage());
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.d("MC_","Error on DownloaderParser "+e);
            e.printStackTrace();
            ProcessingPDF.removePDFUnderProcess(context, downloadingDbcursor.getString(downloadingDbcursor.getColumnIndex("id")));
        }
        // The finished id is removed first, so the count below covers only entries still listed
        // for this book.
        downloadingDB.removeDownloadID(Id);
        String bookID = downloadingDbcursor.getString(downloadingDbcursor.getColumnIndex("id"));
        Cursor downloadingRows = downloadingDB.getBook(bookID);
        if (downloadingRows != null) {
            // The count is kept in a local so the cursor can be closed before the decision is
            // made.
            int count = downloadingRows.getCount();
            downloadingRows.close();
            Log.d("MC_","DownloaderParser inside !=null");
            // With five or fewer rows left, the book is treated as finished. For example, with 2
            // left it is removed from downloadingDB, the updateStore broadcast carries its id as
            // finishID, the marker is cleared and AddDownloadItemTask starts on its thread pool.
            // With 6 left nothing happens until later completions lower the count.
            if (count <= 5) {
                Log.d("MC_","DownloaderParser inside downloadcount < 5");
                downloadingDB.removeBook(bookID);
                Intent intent = new Intent("updateStore");
                intent.putExtra("finishID", bookID);
                context.sendBroadcast(intent);

                ProcessingPDF.removePDFUnderProcess(context, bookID);
                new AddDownloadItemTask(context).executeOnExecutor(AddDownloadItemTask.THREAD_POOL_EXECUTOR, null);
            }
        }

    }


    /**
     * downloadingDbcursor must sit on the failed book's row so its id can be read. cursor,
     * downloadingDbcursor and downloadingDB are all closed before returning, so the caller gives
     * up all three.
     */
    public static void onError(Context context, long Id, Cursor cursor, DownloadingDB downloadingDB, Cursor downloadingDbcursor) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        String URL = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));

        DownloadedBookDB downloadedBookDB = DownloadedBookDB.getInstance(context);
        Cursor downloadedBook = downloadedBookDB.getBook(downloadingDbcursor.getString(downloadingDbcursor.getColumnIndex("id")));
        Cursor all = downloadingDB.getAllBook();
        boolean check = true;
        // Each slot holds one downloading row's DownloadManager id. With no rows, the id filter is
        // empty.
        long arr[] = new long[all.getCount()];
        int i = 0;
        if (all != null) {
            while (all.moveToNext()) {
                arr[i++] = all.getLong(all.getColumnIndex("downloadManagerQueryID"));
            }
        }
        // OR-ing the status bit flags selects running, paused, pending and successful downloads.
        // Entries in STATUS_FAILED are never returned.
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(arr).setFilterByStatus(DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_PENDING | DownloadManager.STATUS_SUCCESSFUL);
        Cursor cursor1 = downloadManager.query(query);
        if (cursor1 != null) {
            // Rows are compared with equals, so the stored URI must match the failed download's
            // URI exactly for check to become false.
            while (cursor1.moveToNext()) {
                if (cursor1.getString(cursor1.getColumnIndex(DownloadManager.COLUMN_URI)).equals(URL)) {
                    //URL is already queued or downloaded
                    check = false;
                }
            }
        }

        if (check) {
            if (downloadedBook.getCount() > 0 && downloadedBook.moveToNext()) {
                String item_date = downloadedBook.getString(downloadedBook.getColumnIndex("item_date"));
                String URLBook = URL.substring(URL.indexOf("mobimax") + 7);
            }
        }
        if (cursor1 != null) {
            cursor1.close();
        }
        all.close();
        if (downloadedBook != null) {
            downloadedBook.close();
        }
        cursor.close();
        downloadingDbcursor.close();
        downloadingDB.close();
    }

    /**
     * Returns early when the native crypto library is unavailable. Errors from reading and writing
     * the file are caught and printed, and the plain PDF is left in place when they occur.
     */
    public static void encryptPDF(Context context, String bookId) throws Exception {

        Crypto crypto = new Crypto(
                new SharedPrefsBackedKeyChain(context),
                new SystemNativeCryptoLibrary());

        if (!crypto.isAvailable()) {
            return;
        }
        ExternalStorageHelper extrnalStorage = ExternalStorageHelper.init(context);
        File storageDirForIntKeyApi8 = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        String pdfPath;

        DownloadedBookDB subscriptionDB = DownloadedBookDB.getInstance(context);
        LoginUser user = new LoginUser(context);

        Lots lots;
        Cursor cursor = null;

        // Any non-null cursor from isUserDownloadBook selects the Interactive_pdf file. A null
        // result falls back to the preview file found through getBook.
        cursor = subscriptionDB.isUserDownloadBook(bookId, user.getUserID());
        if (cursor != null) {
            cursor.moveToFirst();
            lots = new Lots(cursor);
            // For ID 7 and release value R, the path is R/draft/7/Interactive_pdf/7.PDF; the
            // fallback gives R/draft/7/preview/7.PDF.
            pdfPath = String.format("%s/draft/%s/Interactive_pdf/%s.PDF", lots.getReleaseDate(), lots.getID(), lots.getID());
        } else {
            cursor = subscriptionDB.getBook(bookId);
            cursor.moveToFirst();
            lots = new Lots(cursor);
            pdfPath = String.format("%s/draft/%s/preview/%s.PDF", lots.getReleaseDate(), lots.getID(), lots.getID());
        }
        cursor.close();

        File pdfFile;
        String storage = extrnalStorage.getUseExternalStorageFlag();
        String externalStorage = extrnalStorage.getExternalStoragePath();
        // The custom external storage path is used only when the stored flag equals
        // USE_EXTERNAL_STORAGE_TRUE. A null or any other flag uses the app's external Downloads
        // directory.
        if (storage != null && storage.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)) {
            pdfFile = new File(extrnalStorage.getExternalStoragePath(), pdfPath);

        } else {
            pdfFile = new File(storageDirForIntKeyApi8, pdfPath);
        }

        if (pdfFile.exists()) {
            try {
                RandomAccessFile f = new RandomAccessFile(pdfFile.getAbsolutePath(), "r");
                byte[] pdfContent;
                try {
                    // The whole file is read into one array sized from its length cast to int.
                    pdfContent = new byte[(int) f.length()];
                    f.read(pdfContent);
                } finally {
                    f.close();
                }
                // Availability is checked again before the .sc output file is opened.
                if (!crypto.isAvailable()) {
                    return;
                }
                // Creates an output stream which encrypts the data as
                // it is written to it and writes it out to the file.
                OutputStream cryptoStream =
                        crypto.getCipherOutputStream(
                                new BufferedOutputStream(
                                        new FileOutputStream(
                                                new File(pdfFile.getParentFile(), bookId + ".sc"))),
                                // Use a new entity each time you
                                // encrypt a new file.
                                new Entity(lots.getReleaseDate() + lots.getID()));

                // Write plaintext to it.
                try {
                    // A failed write still closes the stream through finally, but the exception
                    // then skips the delete below, so the plain PDF is kept.
                    cryptoStream.write(pdfContent);
                } finally {
                    cryptoStream.close();
                }
                // The plain PDF is removed only once the encrypted copy has been written and
                // closed.
                pdfFile.delete();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
