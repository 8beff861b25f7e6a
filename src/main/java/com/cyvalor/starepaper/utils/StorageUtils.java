package com.cyvalor.starepaper.utils;

import android.content.Context;
import android.os.Environment;

import com.cyvalor.starepaper.downloadModule.ExternalStorageHelper;

import java.io.File;

/**
 * Where downloaded papers are kept: the chosen external storage path when the external storage
 * flag is "true", otherwise the app's Downloads folder. Papers sit below it as
 * <release date>/draft/<id>.
 */
public final class StorageUtils {

    private StorageUtils() {

    }

    /**
     * Never null: when the app's external Downloads folder is not available, the Downloads folder
     * under the app's internal files is returned instead.
     */
    public static File getFilesDirectory(Context context) {
        ExternalStorageHelper externalStorageHelper = ExternalStorageHelper.init(context);
        String useExternalStorage = externalStorageHelper.getUseExternalStorageFlag();

        if (useExternalStorage != null && useExternalStorage.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)
                && externalStorageHelper.getExternalStoragePath() != null) {
            return new File(externalStorageHelper.getExternalStoragePath());
        }

        File downloads = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (downloads == null) {
            downloads = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        return downloads;
    }
}
