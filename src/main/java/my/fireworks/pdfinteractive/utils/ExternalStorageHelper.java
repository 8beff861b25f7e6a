/*
 * Decides where downloaded files go and remembers the choice in a private preferences file.
 * checkSecondaryStorage looks for a second storage volume with more than 500 MB free and stores
 * either its Download directory with the flags set to "true", or only the flags set to "false";
 * reset wipes the file so the probe runs again. init reads the flag and path into an instance
 * whose getStoragePath picks the saved path or the app's primary Downloads directory, so the probe
 * has to run before init.
 */
package my.fireworks.pdfinteractive.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class ExternalStorageHelper {

    /**
     * Preference keys and values are plain strings; the flags hold the text "true" or "false",
     * never booleans, and every key lives in the file named by EXTERNAL_STORAGE_PREF_FILE.
     */
    public static String EXTERNAL_STORAGE_PATH_PREF = "EXTERNAL_STORAGE_PATH_PREF";
    public static String EXTERNAL_STORAGE_PREF_FILE = "external_storage_pref_file";
    public static String USE_EXTERNAL_STORAGE_PREF = "USE_EXTERNAL_STORAGE_PREF";
    public static String USE_EXTERNAL_STORAGE_PREF_NEW = "USE_EXTERNAL_STORAGE_PREF_NEW";
    public static String USE_EXTERNAL_STORAGE_TRUE = "true";
    public static String USE_EXTERNAL_STORAGE_FALSE = "false";
    public static final int REQUEST_PERMISSION_REQUEST_CODDE = 13;

    private String USE_EXTERNAL_STORAGE_FLAG = null;
    private String EXTERNAL_STORAGE_PATH = null;
    private Context parent = null;
    /**
     * Instances come only from init and copy the preferences at that moment, so a later probe or
     * reset is not seen until init is called again.
     */
    private ExternalStorageHelper(String storageFlag, String storagePath, Context context){

        USE_EXTERNAL_STORAGE_FLAG = storageFlag;
        EXTERNAL_STORAGE_PATH = storagePath;
        parent = context;
    }

    public String getUseExternalStorageFlag(){

        return USE_EXTERNAL_STORAGE_FLAG;
    }

    public String getExternalStoragePath(){
        return EXTERNAL_STORAGE_PATH;
    }

    /**
     * Only the exact string "true" selects the saved path, which is null if none was stored; any
     * other flag, including null, uses the app-specific Downloads directory, which is null when
     * primary external storage is unavailable.
     */
    public String getStoragePath(){
        String extStorage = getUseExternalStorageFlag();
        File downloadsDir = parent.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        String storagePath = downloadsDir != null ? downloadsDir.getAbsolutePath() : null;

                if(extStorage != null && extStorage.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)){

                    storagePath = getExternalStoragePath();

                }
        return storagePath;
    }

    /**
     * The int block count is widened to long before multiplying so large volumes do not overflow,
     * e.g. 3,000,000 available blocks of 4096 bytes give 12,288,000,000 bytes.
     */
    public static long getStorageFreeSpace(String path) {
        StatFs stat = new StatFs(path);
        long bytesAvailable = (long) stat.getAvailableBlocks() * stat.getBlockSize();
        return bytesAvailable;
    }

    public static ExternalStorageHelper init(Context context){

        SharedPreferences sharedPref = context.getSharedPreferences(EXTERNAL_STORAGE_PREF_FILE, context.MODE_PRIVATE);
        String storageFlag = sharedPref.getString(USE_EXTERNAL_STORAGE_PREF, null);
        String storagePath = null;
        if(USE_EXTERNAL_STORAGE_TRUE.equals(storageFlag)){
            storagePath = sharedPref.getString(EXTERNAL_STORAGE_PATH_PREF, null);
        }else {
            storagePath = sharedPref.getString(EXTERNAL_STORAGE_PATH_PREF, null);
        }
        return new ExternalStorageHelper(storageFlag, storagePath, context);
    }

    private static String TAG = "ExternalStorageHelper";

    /** Check if the DCIM directory on the primary "external" storage can be written. */
    private static boolean checkFsWritable() {
        String directoryName = Environment.getExternalStorageDirectory().toString() + "/DCIM";

        File directory = new File(directoryName);
        // A missing DCIM directory is created so writability can be tested; if creation fails the
        // storage counts as not writable.
        if (!directory.isDirectory()) {
            if (!directory.mkdirs()) {
                return false;
            }
        }

        return directory.canWrite();
    }

    /**
     * Returns true if this is a device with a primary "external" storage (SD card).
     *
     * @param checkWriteAccess if true, a directory will be created on the external partition
     *            if needed in order to test write accessibility.
     */
    public static boolean hasStorage(boolean checkWriteAccess) {

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (checkWriteAccess) {
                return checkFsWritable();
            } else {
                return true;
            }
        } else if (!checkWriteAccess &&
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // A read-only mount counts as storage only when the caller did not ask for write
            // access.
            return true;
        }
        return false;
    }

    public static void checkSecondaryStorage(Context context){
        checkSecondaryStorage(context, false);
    }

    /**
     * Checks run in order: primary storage failing the write test, or ignoreExternal, records
     * "false"; otherwise an earlier stored decision ends the call, and only then is a secondary
     * volume looked for.
     */
    public static void checkSecondaryStorage(Context context, boolean ignoreExternal){

            new AlertDialog.Builder(context).setPositiveButton("OK", null);

                if(!hasStorage(true)){

                    saveIgnoreExternalStorage(context);

                }else if(ignoreExternal){

                    saveIgnoreExternalStorage(context);

                }else {
                    // Probe the external directories; a failing cache dir means external storage is ignored
                    File dir = context.getExternalCacheDir();
                    // getExternalCacheDir gives null when the storage is unavailable, so this call
                    // throws and "false" is recorded; the method keeps going, and later steps may
                    // overwrite that choice.
                    try {
                        dir.getAbsolutePath();
                    }catch (Exception exception){
                        saveIgnoreExternalStorage(context);
                    }

                    try {
                        context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                    }catch (Exception exception){
                        exception.printStackTrace();
                    }

                    SharedPreferences sharedPref = context.getSharedPreferences(EXTERNAL_STORAGE_PREF_FILE, context.MODE_PRIVATE);
                    String pref_extDir = sharedPref.getString(USE_EXTERNAL_STORAGE_PREF, null);
                    String sdCard_available = sharedPref.getString(USE_EXTERNAL_STORAGE_PREF_NEW, null);
                    // Both flags exist after any earlier save of either kind, so the previous
                    // decision stands until reset clears the file.
                    if (sdCard_available != null && pref_extDir != null){
                        return;
                    }

                    String externalStorage = null;

                    File[] files = null;
                    // getExternalFilesDirs returns one app directory per volume with the primary
                    // one first, so index 1 is the first secondary volume; an entry is null while
                    // its volume is unavailable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) files = context.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS);
                    // Without a usable second entry, the SECONDARY_STORAGE environment variable is
                    // used, cut at its first colon.
                    if (files != null && files.length > 1 && files[1] != null) {
                        externalStorage = files[1].getAbsolutePath();
                    } else externalStorage = getRemovableStorage(System.getenv("SECONDARY_STORAGE"));

                    if (externalStorage != null && externalStorage.length() > 0) {
                        StatFs statFs = null;
                        try{
                                // If StatFs cannot read the path, "false" is recorded and the
                                // probe ends.
                                statFs = new StatFs(getRemovableStorage(externalStorage));
                        }catch (Exception ex){
                            saveIgnoreExternalStorage(context);
                            return;
                        }
                        // Computed in doubles so the product cannot overflow; e.g. 200,000 blocks
                        // of 4096 bytes are 819,200,000 bytes, 781.25 MB, which passes the 500 MB
                        // threshold.
                        double sdAvailSize = (double) statFs.getAvailableBlocks()
                                * (double) statFs.getBlockSize();
                        double sdAvailSize_MB = sdAvailSize / 1024 / 1024;
                        if(sdAvailSize_MB > 500.0) {// at least 500 MB
                            File externalDownload;
                            // A path from getExternalFilesDirs already is the app's Download
                            // directory; a path from the environment variable gets the
                            // Android/data/<package>/files/Download suffix.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && files != null && files.length > 1 && files[1] != null)
                                externalDownload = new File(externalStorage);
                            else
                                externalDownload = new File(externalStorage + "/Android/data/" + context.getPackageName() + "/files/Download/");
                            // A missing directory is created and recorded if mkdirs succeeds; an
                            // existing directory is recorded as is; a failed mkdirs or a
                            // non-directory at that path records "false".
                            if (!externalDownload.exists()) {
                                if (externalDownload.mkdirs()) {
                                    saveUseExternalStorage(context, externalDownload.getAbsolutePath());
                                } else {
                                    saveIgnoreExternalStorage(context);
                                }
                            } else if (externalDownload.exists() && externalDownload.isDirectory()) {
                                saveUseExternalStorage(context, externalDownload.getAbsolutePath());

                            } else {
                                //if secondary storage not available
                                //use primary storage
                                saveIgnoreExternalStorage(context);
                            }
                        }else{
                            saveIgnoreExternalStorage(context);
                        }
                    }else{
                        //if secondary storage not available
                        //use primary storage
                        saveIgnoreExternalStorage(context);

                    }

                    // Dumps the current log buffer to sdcard_log.txt in the app's Downloads
                    // directory; any failure, including a null directory, is only printed.
                    try {
                        Runtime.getRuntime().exec(
                                "logcat -d -f " + context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/sdcard_log.txt");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


    }

    /**
     * Returns the text before the first colon, e.g. "/a:/b" gives "/a" and ":/b" gives an empty
     * string; null, empty or all-colon input returns null because split drops trailing empty
     * parts.
     */
    public static String getRemovableStorage(String pathExternal){
        if(TextUtils.isEmpty(pathExternal)){
            return null;
        }else{
            String[] pathArray = pathExternal.split(":");
            if(pathArray.length >0){
                return pathArray[0];
            }
        }
        return null;
    }

    /**
     * Sets both flags to "true" and stores extDir; apply updates the in-memory preferences at once
     * and writes to disk in the background.
     */
    private static void saveUseExternalStorage(Context context, String extDir) {
        String extSDCardDir = System.getenv("SECONDARY_STORAGE");
        SharedPreferences sharedPref = context.getSharedPreferences(EXTERNAL_STORAGE_PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(USE_EXTERNAL_STORAGE_PREF, ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE);
        editor.putString(USE_EXTERNAL_STORAGE_PREF_NEW, ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE);
        editor.putString(EXTERNAL_STORAGE_PATH_PREF, extDir);
        editor.apply();
    }

    /**
     * Sets both flags to "false" but leaves any saved path in place, which getStoragePath ignores
     * while the flag is not "true".
     */
    private static void saveIgnoreExternalStorage(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(EXTERNAL_STORAGE_PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(USE_EXTERNAL_STORAGE_PREF, ExternalStorageHelper.USE_EXTERNAL_STORAGE_FALSE);
        editor.putString(USE_EXTERNAL_STORAGE_PREF_NEW, ExternalStorageHelper.USE_EXTERNAL_STORAGE_FALSE);
        editor.apply();
        sharedPref = context.getSharedPreferences(EXTERNAL_STORAGE_PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Removes every key in the file, so the next checkSecondaryStorage call probes again and a
     * fresh init sees a null flag.
     */
    public static void reset(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(EXTERNAL_STORAGE_PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear().apply();
    }
}
