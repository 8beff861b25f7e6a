/*
 * Keeps downloaded papers under a size cap. The on/off switch lives in the default shared
 * preferences and the cap in the "toggles" preferences. checkAutoDelete measures the download
 * folder and, when it is over the cap, collects the downloaded papers that are neither downloading
 * nor queued. It deletes those papers by release date, oldest first, skipping today's date and the
 * store's selected date. Each successful deleteBook removes the folder and database rows and then
 * calls checkAutoDelete again. The static autoDeleteInProgress flag is set by DeleteAsync around a
 * background run and cleared whenever a check finds nothing to do.
 */
package com.cyvalor.starepaper.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.cyvalor.starepaper.database.DownloadedBookDB;
import com.cyvalor.starepaper.database.DownloadingDB;
import com.cyvalor.starepaper.database.DownloadingQueryDB;
import com.cyvalor.starepaper.downloadModule.ExternalStorageHelper;
import com.cyvalor.starepaper.models.newspaper.Lots;
import com.cyvalor.starepaper.store.StoreMainFragmentContainer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public final class AutoDeleteUtils {

    /**
     * Set true only in DeleteAsync.doInBackground. Cleared when auto delete is off, no context is
     * available, storage is within the cap, or the task posts its result.
     */
    public static boolean autoDeleteInProgress;

    private AutoDeleteUtils() {

    }

    /**
     * Written through App.instance to the default preferences, unlike the cap, which uses the
     * given context's "toggles" file, so App must already be attached.
     */
    public static void setAutoDelete(Boolean storupLimit) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.instance);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("storageLimit", storupLimit);
        editor.apply();
    }

    public static boolean getAutoDelete() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.instance);
        // Off when never set.
        return prefs.getBoolean("storageLimit", false);
    }

    public static void setAutoDeleteSize(final Context context, final int autoDelete) {
        SharedPreferences prefs = context.getSharedPreferences("toggles", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("autoLimit", autoDelete);
        editor.apply();
    }

    /**
     * Returns 200 when no cap has been saved; the value is compared with the folder size in units
     * of 1,024,000 bytes.
     */
    public static int getAutoDeleteSize(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("toggles", Context.MODE_PRIVATE);
        return prefs.getInt("autoLimit", 200);
    }

    /**
     * Runs the size check and any deletion synchronously on the caller's thread; with auto delete
     * off it only clears the in-progress flag.
     */
    public static void checkAutoDelete(Context activity) {
        if (getAutoDelete()) {
            Log.d("MC_", "AUTO DELETE STARTED");
            compareSizes(activity);
        } else {
            autoDeleteInProgress = false;
        }
    }

    /**
     * Compares the size of the downloads directory with the configured cap
     * and starts deleting papers when the cap is exceeded.
     */
    public static void compareSizes(Context activity) {
        Context context;

        // Falls back to the application instance when no context is passed, and gives up, clearing
        // the flag, if the app is not yet attached.
        if (activity == null) {
            if (App.instance == null) {
                autoDeleteInProgress = false;
                return;
            }
            context = App.instance;
        } else {
            context = activity;
        }

        long capSize = getAutoDeleteSize(context);

        final File pathPRDownloader = StorageUtils.getFilesDirectory(context);
        // Integer division floors the byte total. For example, 250,000,000 bytes gives 244, which
        // exceeds the default cap of 200.
        long storageSize = downloadsDirectorySize(pathPRDownloader) / 1024000;

        Log.d("capSize", "capSize " + capSize);
        Log.d("storageSize", "storageSize " + storageSize);

        // Strictly greater, so a folder exactly at the cap is kept.
        if (storageSize > capSize) {
            Log.d("MC_", "AUTO DELETE INSIDE STORAGE > capSIZE");
            // false selects the age-based path, which deletes only while the folder is still over
            // the cap.
            deleteDownloadedBook(context, false);
        } else {
            autoDeleteInProgress = false;
        }
    }

    /**
     * Same measurement as compareSizes, but it only reports whether the folder is over the cap, so
     * the deletion loop can skip papers once enough space is freed.
     */
    public static boolean shouldPaperDelete(Context activity) {
        Context context;

        if (activity == null) {
            if (App.instance == null) {
                autoDeleteInProgress = false;
                return false;
            }
            context = App.instance;
        } else {
            context = activity;
        }

        long capSize = getAutoDeleteSize(context);

        final File pathPRDownloader = StorageUtils.getFilesDirectory(context);

        long storageSize = downloadsDirectorySize(pathPRDownloader) / 1024000;

        Log.d("capSize", "capSize " + capSize);
        Log.d("storageSize", "storageSize " + storageSize);

        if (storageSize > capSize) {
            Log.d("MC_", "AUTO DELETE INSIDE STORAGE > capSIZE");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Delete downloaded papers that are not being downloaded: all of them, or,
     * oldest dates first, while storage exceeds the cap.
     */
    public static void deleteDownloadedBook(final Context activity, final Boolean deleteAll) {

        Log.d("MC_", "Auto Delete Triggered by Delete All = " + deleteAll);

        DownloadedBookDB db = new DownloadedBookDB(activity);
        DownloadingDB downloadingDB = DownloadingDB.getInstance(activity);
        DownloadingQueryDB queryDB = new DownloadingQueryDB(activity);

        ArrayList<Lots> deletePapers = new ArrayList<>();

        Cursor c = null;
        // This first query only probes whether the date-sorted result has columns. It is closed at
        // once, and the reverse-sorted query does the real scan.
        Cursor check = db.getAllBookSortByDate();
        boolean hasColumns = check != null && check.getColumnCount() != 0;
        if (check != null) {
            check.close();
        }
        if (hasColumns){
            c = db.getAllBookSortByDateReverse();
            if (c != null) {
                while (c.moveToNext()) {
                    // Rows whose id is found by closeIfFound in the downloading table or in the
                    // download queue are skipped, so papers being fetched or waiting are not
                    // collected.
                    if (!AppUtils.INSTANCE.closeIfFound(downloadingDB.getBook(c.getString(c.getColumnIndex("id"))))
                            && !AppUtils.INSTANCE.closeIfFound(queryDB.getAllQueryBookDownloadList(c.getString(c.getColumnIndex("id"))))) {
                        Lots lot = new Lots(c);
                        deletePapers.add(lot);
                    }
                }
            }
            if (c != null) {
                c.close();
            }
        }

        // All three connections are closed before deleting, since deleteBook opens its own.
        queryDB.close();
        downloadingDB.close();
        db.close();

        if(!deletePapers.isEmpty()){

            getUniqueValues(deletePapers);

            Date currentTime = Calendar.getInstance().getTime();
            Log.d("MC_", "Current time => " + currentTime);

            // Today's date as yyyy-MM-dd text, compared case-insensitively with each paper's
            // release date below.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String formattedDate = df.format(currentTime);

            Log.d("MC_", "Current date is : " + formattedDate);
            Log.d("MC_", "Store Current date is : " + StoreMainFragmentContainer.globalDateOperation);

            if(!deleteAll) {
                // Distinct release dates, without the store's selected date, sorted as strings;
                // for yyyy-MM-dd dates that order is chronological, so older issues are visited
                // first.
                ArrayList<String> list = getUniqueValues(deletePapers);

                for (int k = 0; k < list.size(); k++) {
                    for (int j = 0; j < deletePapers.size(); j++) {
                        Log.d("MC_", "Issue date is :" + deletePapers.get(j).getReleaseDate());
                        // Papers dated today or on the store's selected date are never deleted on
                        // this path.
                        if (!formattedDate.equalsIgnoreCase(deletePapers.get(j).getReleaseDate()) && !StoreMainFragmentContainer.globalDateOperation.equalsIgnoreCase(deletePapers.get(j).getReleaseDate())) {
                            if (list.get(k).equalsIgnoreCase(deletePapers.get(j).getReleaseDate())) {
                                Log.d("MC_", "REMOVING item at index " + j);
                                // Rechecks the folder size before every deletion, so once storage
                                // is at or under the cap the remaining matches are skipped while
                                // the loops run to the end.
                                if(shouldPaperDelete(activity)){
                                    deleteBook(activity, deletePapers.get(j));
                                }
                            }
                        }
                    }
                }
            } else {
               // deleteAll removes every collected paper regardless of date or cap; papers
               // downloading or queued were already filtered out above.
               for (int j = 0; j < deletePapers.size(); j++){
                   Log.d("MC_", "Issue date is :" + deletePapers.get(j).getReleaseDate());
                   Log.d("MC_", "REMOVING item at index " + j);
                   deleteBook(activity, deletePapers.get(j));
               }
            }
        }

    }

    /**
     * Builds the distinct release dates in first-seen order with a linear contains check, drops
     * the store's selected date, then sorts the dates as strings. For example, papers dated B, A,
     * B with B selected in the store give [A].
     */
    public static ArrayList<String> getUniqueValues(final ArrayList<Lots> deletePapers) {

        final ArrayList<String> result = new ArrayList<>();

        for (int i = 0; i < deletePapers.size(); i++) {
            String currentDate = deletePapers.get(i).getReleaseDate();
            // globalDateOperation is the receiver of equalsIgnoreCase, so it must be non-null
            // here.
            if (!result.contains(currentDate) && !StoreMainFragmentContainer.globalDateOperation.equalsIgnoreCase(deletePapers.get(i).getReleaseDate())) {
                Log.d("MC_", "date list is :" + currentDate);
                result.add(currentDate);
            }
        }

        Collections.sort(result);

        return result;
    }


    /**
     * Removes one paper's folder and database record without rechecking the cap. The folder is
     * <release date>/draft/<id> under either the configured external storage path or the app's
     * external Downloads directory.
     */
    public static void deleteDownloadedBookByID(Context context, final Lots lot) {

        Log.d("MC_", "deleteDownloadedBookByID  Triggered by " + lot.getID());

        Log.d("MC_", "Delete Book is being called after download failed");

        File parent = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

        ExternalStorageHelper externalStorageHelper = ExternalStorageHelper.init(context);

        File directory; // App Internal or External directory

        DownloadedBookDB db = new DownloadedBookDB(context);

        String path = String.format("%s/draft/%s", lot.getReleaseDate(), lot.getID());
        String useExternalStorage = externalStorageHelper.getUseExternalStorageFlag();

        // Only an exact match with USE_EXTERNAL_STORAGE_TRUE selects the external path; null or
        // any other value uses the app's Downloads directory.
        if (useExternalStorage != null && useExternalStorage.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)) {
            directory = new File(externalStorageHelper.getExternalStoragePath(), path);
        } else {
            directory = new File(parent, path);
        }

        if (directory.exists()) {
            DeleteRecursive(directory);
        }
        // The downloading-table row is removed only if the downloaded-book row was actually
        // deleted; exceptions are logged, not rethrown, and skip db.close.
        try {
            if (db.deleteBook(lot)) {

                DownloadingDB downloadingDB = DownloadingDB.getInstance(context);
                downloadingDB.removeBook(lot);
            }
            db.close();
        } catch (Exception e) {
            Log.e("MC_", "DB Delete failed");
            e.printStackTrace();
        }
    }

    /**
     * Get the total size of a file or directory.
     *
     * @return size in bytes, or 0 if it does not exist.
     */
    private static long downloadsDirectorySize(final File fileOrDirectory) {
        long size = 0;
        if (fileOrDirectory.exists()) {
            // listFiles returns null for a plain file or an unreadable path, which then counts as
            // 0 bytes.
            File[] files = fileOrDirectory.listFiles();
            if (files != null) {
                for (File child : files) {
                    if (child.isDirectory()) {
                        size += downloadsDirectorySize(child);
                    } else {
                        size += child.length();
                    }
                }
            }
        }
        return size;
    }

    /**
     * Delete the given downloaded book and re-check the auto delete limit.
     *
     * @param lot the current lot.
     */
    public static void deleteBook(Context context, final Lots lot) {

        Log.d("Delete", "Delete Book is being called auto delete utils");

        DownloadedBookDB db = new DownloadedBookDB(context);

        ExternalStorageHelper externalStorageHelper = ExternalStorageHelper.init(context);

        File directory; // App Internal or External directory

        File parent = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

        String path = String.format("%s/draft/%s", lot.getReleaseDate(), lot.getID());
        String useExternalStorage = externalStorageHelper.getUseExternalStorageFlag();

        if (useExternalStorage != null && useExternalStorage.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)) {
            directory = new File(externalStorageHelper.getExternalStoragePath(), path);
        } else {
            directory = new File(parent, path);
        }

        Log.d("Delete", "In Progress " + directory.exists());

        // Both branches delete the database rows and, on success, recheck the cap; the only
        // difference is whether a folder is removed first.
        if (directory.exists()) {
            DeleteRecursive(directory);
            boolean deleted = db.deleteBook(lot);
            db.close();
            if (deleted) {

                DownloadingDB downloadingDB = DownloadingDB.getInstance(context);
                downloadingDB.removeBook(lot);
                // The recheck can reach compareSizes and start another deleteDownloadedBook pass,
                // nested inside this call.
                checkAutoDelete(context);
            }
        } else {
            boolean deleted = db.deleteBook(lot);
            db.close();
            if (deleted) {
                DownloadingDB downloadingDB = DownloadingDB.getInstance(context);
                downloadingDB.removeBook(lot);

               checkAutoDelete(context);
            }
        }
    }

    /**
     * Deletes children before their parent, because File.delete does not remove a non-empty
     * directory; the boolean result is ignored and exceptions are only printed.
     */
    private static void DeleteRecursive(File fileOrDirectory) {
        try {
            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    DeleteRecursive(child);
                }
            }

            fileOrDirectory.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs checkAutoDelete on a background thread and holds the flag true for the duration,
     * passing the activity as the context.
     */
    public static class DeleteAsync extends AsyncTask<Void, Void, Void> {
        Activity activity;

        public DeleteAsync(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(Void... args) {
            autoDeleteInProgress = true;
            Log.d("MC_", "AUTO DELETE CALLED INSIDE AsyncTask");
            AutoDeleteUtils.checkAutoDelete(activity);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after doInBackground, so the flag is false once the task
            // ends, whatever the check left it as.
            autoDeleteInProgress = false;
            super.onPostExecute(result);
        }
    }


}
