package com.cyvalor.starepaper.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.database.DownloadBookCheckSizeDB;
import com.cyvalor.starepaper.database.DownloadingDB;
import com.cyvalor.starepaper.downloadModule.ExternalStorageHelper;
import com.cyvalor.starepaper.models.newspaper.Lots;

import java.io.File;

/**
 * Space check made before a paper is downloaded.
 */
public final class DownloadUtilities {

    private DownloadUtilities() {

    }

    /**
     * True when the storage can take this paper on top of the papers still downloading. The
     * paper's full size is used for a full version and its preview size otherwise, and each book
     * in DownloadingDB counts with the size recorded when it started. Files are always written to
     * the app's Downloads folder first and then copied to the external path when that is in use,
     * so both must have room.
     * <p>
     * When there is not enough room, a dialog tells the user how much is needed and how much is
     * free, and the size-check record the store made for this paper is removed again.
     */
    public static boolean isSpaceEnoughToDownload(Context context, Lots selectedLot, boolean isFullVersion) {
        long needed = parseSize(isFullVersion ? selectedLot.getTotalFileSize() : selectedLot.getPreviewFileSize());

        DownloadingDB downloadingDB = DownloadingDB.getInstance(context);
        Cursor cursor = downloadingDB.getAllBookNoRepeat();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("id"));
                if (id != null && !id.equals(selectedLot.getID())) {
                    needed += downloadingDB.getDownloadingSize(id);
                }
            }
            cursor.close();
        }

        File internalRoot = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (internalRoot == null) {
            internalRoot = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        long free = getFreeSpace(internalRoot);

        ExternalStorageHelper externalStorageHelper = ExternalStorageHelper.init(context);
        String useExternalStorage = externalStorageHelper.getUseExternalStorageFlag();
        if (useExternalStorage != null && useExternalStorage.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)) {
            free = Math.min(free, getFreeSpace(StorageUtils.getFilesDirectory(context)));
        }

        Log.d("MC_", "Space needed: " + needed + " free: " + free);

        if (needed <= free) {
            return true;
        }

        DownloadBookCheckSizeDB.getInstance(context).deleteBook(selectedLot.getID());

        DialogUtilities.showSingleButtonDialog(context,
                context.getString(R.string.store_not_enough_space_title),
                context.getString(R.string.store_not_enough_space_message,
                        selectedLot.humanReadableByteCount(needed, true),
                        selectedLot.humanReadableByteCount(free, true)));
        return false;
    }

    /**
     * Usable bytes on the volume holding the folder. A folder not created yet is measured through
     * its nearest existing parent.
     */
    private static long getFreeSpace(File directory) {
        File existing = directory;
        while (existing != null && !existing.exists()) {
            existing = existing.getParentFile();
        }
        if (existing == null) {
            return 0;
        }
        return existing.getUsableSpace();
    }

    /**
     * Sizes arrive as decimal text; missing or malformed text counts as 0 bytes.
     */
    private static long parseSize(String size) {
        try {
            return Long.parseLong(size);
        } catch (Exception e) {
            return 0;
        }
    }
}
