/*
 * Handles the end of a tracked download. On success, onSuccess moves the downloaded file out of
 * the download location and, for the book's own PDF, starts encryption on a background task while
 * a ProcessingPDF marker flags the book as being processed. The move callback starts
 * ProcessDownloadedPDF, which calls processPDF; processPDF encrypts and then clears the marker.
 * onSuccess and processPDF are static synchronized, so they share the class lock and never
 * overlap. On failure, onError checks whether the failed URL is still queued or completed in
 * DownloadManager. encryptPDF finds the stored PDF through the downloaded-book record and replaces
 * it with an encrypted copy.
 */
package com.cyvalor.starepaper.downloadModule.downloads;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;
import com.cyvalor.starepaper.database.DownloadedBookDB;
import com.cyvalor.starepaper.database.DownloadingDB;
import com.cyvalor.starepaper.database.ProcessingPDF;
import com.cyvalor.starepaper.downloadModule.DownloadFinish;
import com.cyvalor.starepaper.downloadModule.ExternalStorageHelper;
import com.cyvalor.starepaper.models.LoginUser;
import com.cyvalor.starepaper.models.newspaper.Lots;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class DownloaderOperations {
    public static String TAG = "Download Parser";

    /**
     * Runs processPDF off the calling thread. context and bookID must be assigned before
     * execute(), because doInBackground takes no parameters and reads these fields directly.
     */
    public static class ProcessDownloadedPDF extends AsyncTask<Void, Void, Void> {
        Context context;
        String bookID;

        @Override
        protected Void doInBackground(Void... params) {
            processPDF(context, bookID);
            return null;
        }
    }




    public static synchronized void onSuccess(final Context context, final long Id, final String filePath, DownloadingDB downloadingDB, final String bookID) {
        if (MimeTypeMap.getFileExtensionFromUrl(filePath).toLowerCase().endsWith("pdf")) {
            if (filePath.contains(bookID + ".PDF")) {
                ProcessingPDF.insertPDFUnderProcess(context, bookID);
            }
        }
        try {
            ExternalStorageHelper.moveFileToExternalStorage(filePath.replace("file://", ""), context, new DownloadFinish.FileMoving() {
                @Override
                public void onFinishMoving() {
                    // Runs once the move completes. Encryption is handed to ProcessDownloadedPDF
                    // so the callback returns at once; processPDF then waits on the class lock if
                    // onSuccess still holds it.
                    if (MimeTypeMap.getFileExtensionFromUrl(filePath).toLowerCase().endsWith("pdf")) {
                        if (filePath.toLowerCase().contains(bookID + ".pdf")) {
                            ProcessDownloadedPDF pdfProcess = new ProcessDownloadedPDF();
                            pdfProcess.bookID = bookID;
                            pdfProcess.context = context;
                            pdfProcess.execute();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // When the move throws, no encryption task is started, so the marker set above is
            // cleared here; otherwise the book would stay flagged as processing.
            ProcessingPDF.removePDFUnderProcess(context, bookID);
        }
        // Drops the finished DownloadManager id from the downloading table before the rows left
        // for the book are counted.
        downloadingDB.removeDownloadID(Id);

        downloadingDB.removeDownloadID(Id);
        Cursor downloadingRows = downloadingDB.getBook(bookID);
        if (downloadingRows != null) {
            // The marker is cleared once five or fewer rows remain for the book. With 3 rows left
            // it is removed here; with 6 it stays until later completions lower the count. The
            // count is read before the cursor is closed below.
            if (downloadingRows.getCount() <= 5) {
                ProcessingPDF.removePDFUnderProcess(context, bookID);
            }
        }
        if (downloadingRows != null) {
            downloadingRows.close();
        }

    }

    /**
     * Runs on the ProcessDownloadedPDF worker thread. download_encrypt defaults to false, so
     * encryption runs unless that flag has been set true. The marker is cleared at the end in
     * every case, including after a caught failure.
     */
    public static synchronized void processPDF(Context context, String bookID) {
        SharedPreferences pref = context.getSharedPreferences(ExternalStorageHelper.EXTERNAL_STORAGE_PREF_FILE, Context.MODE_PRIVATE);
        if (!pref.getBoolean("download_encrypt", false)) {
            try {
                // Delegates to DownloaderParser.encryptPDF, not to the encryptPDF defined in this
                // class; the two handle a failed write differently.
                DownloaderParser.encryptPDF(context, bookID);
            } catch (Exception e) {
                e.printStackTrace();
                ProcessingPDF.removePDFUnderProcess(context, bookID);
            }
        }
        ProcessingPDF.removePDFUnderProcess(context, bookID);
    }


    /**
     * cursor must sit on the failed DownloadManager row and downloadingDbcursor on the matching
     * downloading row. Both cursors and downloadingDB itself are closed before returning, so the
     * caller must not use any of them afterwards.
     */
    public static void onError(Context context, long Id, Cursor cursor, DownloadingDB downloadingDB, Cursor downloadingDbcursor) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        String URL = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));

        DownloadedBookDB downloadedBookDB = DownloadedBookDB.getInstance(context);
        Cursor downloadedBook = downloadedBookDB.getBook(downloadingDbcursor.getString(downloadingDbcursor.getColumnIndex("id")));
        Cursor all = downloadingDB.getAllBook();
        boolean check = true;
        // The array has one slot per downloading row, and each row's downloadManagerQueryID fills
        // the next slot. An empty table gives an empty id filter.
        long arr[] = new long[all.getCount()];
        int i = 0;
        if (all != null) {
            while (all.moveToNext()) {
                arr[i++] = all.getLong(all.getColumnIndex("downloadManagerQueryID"));
            }
        }
        // DownloadManager status values are bit flags, so OR-ing them builds a mask of every state
        // except STATUS_FAILED. Only live or completed downloads among the tracked ids are
        // returned.
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(arr).setFilterByStatus(DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_PENDING | DownloadManager.STATUS_SUCCESSFUL);
        Cursor cursor1 = downloadManager.query(query);
        if (cursor1 != null) {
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
        if (all != null) {
            all.close();
        }
        if (cursor1 != null) {
            cursor1.close();
        }
        if (downloadedBook != null) {
            downloadedBook.close();
        }
        cursor.close();
        downloadingDbcursor.close();
        downloadingDB.close();
    }

    /**
     * Looks up the book for the logged-in user, builds its stored PDF path and writes an encrypted
     * bookId.sc file in the same folder, then deletes the plain PDF. Returns without doing
     * anything when the native crypto library cannot load. Errors inside the file block are caught
     * and printed.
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

        // Any non-null cursor from isUserDownloadBook selects the Interactive_pdf file. Only a
        // null result falls back to the preview file found through getBook.
        cursor = subscriptionDB.isUserDownloadBook(bookId, user.getUserID());
        if (cursor != null) {
            cursor.moveToFirst();
            lots = new Lots(cursor);
            // For ID 42 and release value R, the path is R/draft/42/Interactive_pdf/42.PDF; the
            // fallback gives R/draft/42/preview/42.PDF.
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
                    // The whole file is loaded into one array whose size is the file length cast
                    // to int.
                    pdfContent = new byte[(int) f.length()];
                    f.read(pdfContent);
                } finally {
                    f.close();
                }
                if (!crypto.isAvailable()) {
                    return;
                }
                // Creates an output stream which encrypts the data as
                // it is written to it and writes it out to the file.
                File encryptedFile = new File(pdfFile.getParentFile(), bookId + ".sc");
                // The Entity string is built from the release date plus the ID, so decryption has
                // to supply that same string for this book.
                OutputStream cryptoStream =
                        crypto.getCipherOutputStream(
                                new BufferedOutputStream(
                                        new FileOutputStream(
                                                encryptedFile)),
                                // Use a new entity each time you
                                // encrypt a new file.
                                new Entity(lots.getReleaseDate() + lots.getID()));

                try {
                    // Write plaintext to it.
                    cryptoStream.write(pdfContent);
                    cryptoStream.close();
                } catch (Exception writeError) {
                    // On a failed write, the stream is closed with its errors ignored and the
                    // partial .sc file is deleted. The error is then rethrown to the outer catch,
                    // which leaves the plain PDF in place.
                    try {
                        cryptoStream.close();
                    } catch (Exception ignored) {
                    }
                    encryptedFile.delete();
                    throw writeError;
                }
                // The plain PDF is deleted only after the encrypted copy has been written and
                // closed.
                pdfFile.delete();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
