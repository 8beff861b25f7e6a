/*
 * Decides whether downloads go to a removable secondary storage volume and records that choice in
 * a private SharedPreferences file, then copies finished files there. checkSecondaryStorage probes
 * the volume and writes either the "true" flag together with a folder path or the "false" flag.
 * init reads those preferences into an instance whose getStoragePath returns the saved folder or
 * an internal default. The two moveFileToExternalStorage methods read the same preferences
 * directly and copy a file below the saved folder. reset clears the file so that the next check
 * starts over.
 */
package com.cyvalor.starepaper.downloadModule;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.cyvalor.starepaper.ui.activity.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class ExternalStorageHelper
{
      private static String TAG=ExternalStorageHelper.class.getSimpleName();

      public static final int REQUEST_PERMISSION_REQUEST_CODDE = 13;

      /**
       * Flag value as read by init: "true", "false", or null when no check has run yet.
       */
      private String USE_EXTERNAL_STORAGE_FLAG = null;
      public static String USE_EXTERNAL_STORAGE_PREF = "USE_EXTERNAL_STORAGE_PREF";
      public static String USE_EXTERNAL_STORAGE_TRUE = "true";
      public static String USE_EXTERNAL_STORAGE_FALSE = "false";

      /**
       * Second flag key, always written together with the first; checkSecondaryStorage runs its
       * probe again while either key is missing.
       */
      public static String USE_EXTERNAL_STORAGE_PREF_NEW = "USE_EXTERNAL_STORAGE_PREF_NEW";

      /**
       * Saved folder when the flag is "true"; see init for what it holds in the other cases.
       */
      private String EXTERNAL_STORAGE_PATH = null;
      public static String EXTERNAL_STORAGE_PATH_PREF = "EXTERNAL_STORAGE_PATH_PREF";

      public static String EXTERNAL_STORAGE_PREF_FILE = "external_storage_pref_file";

      private Context parent;

      /**
       * Only init creates instances, so both fields reflect the preferences as they were at that
       * moment and do not follow later changes.
       */
      private ExternalStorageHelper (String externalStorage, String externalStoragePath, Context aContext)
      {
            this.USE_EXTERNAL_STORAGE_FLAG = externalStorage;
            this.EXTERNAL_STORAGE_PATH = externalStoragePath;
            parent = aContext;
      }

      public String getUseExternalStorageFlag ()
      {
            return this.USE_EXTERNAL_STORAGE_FLAG;
      }

      public String getExternalStoragePath ()
      {
            return this.EXTERNAL_STORAGE_PATH;
      }

      /**
       * The default depends on API level: from Q onward it is the system data directory; below Q
       * it is the app's Downloads folder in external files, or "" when that lookup throws, for
       * example when getExternalFilesDir returns null. A "true" flag replaces the default with the
       * saved folder, which is null if the path key is absent.
       */
      public String getStoragePath(){
            String useExternal = getUseExternalStorageFlag();
            String path="";
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){
                  if(Environment.getDataDirectory()!=null){
                        path = Environment.getDataDirectory().getAbsolutePath();
                  }
            }else{
                  try {
                        path = parent.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                  } catch (Exception e) {
                        e.printStackTrace();
                  }
            }
            if (useExternal!=null && useExternal.equals(USE_EXTERNAL_STORAGE_TRUE))
            {
                  path = getExternalStoragePath();
            }
            return path;
      }

      /**
       * Both factors are widened to long before multiplying so the product cannot overflow int;
       * e.g. 1,000,000 available blocks of 4096 bytes gives 4,096,000,000 bytes, which is beyond
       * int range.
       */
      public static long getStorageFreeSpace(String path){
            StatFs stat = new StatFs(path);
            long freeSpace = (long)stat.getAvailableBlocks() * (long)stat.getBlockSize();
            return freeSpace;
      }


      /**
       * With no saved flag, both fields are null. With "true", the path comes from the path key.
       * With any other value, the second field receives the flag text itself (e.g. "false") rather
       * than a path; getStoragePath never reads it in that case, because it only uses the path
       * when the flag is "true".
       */
      public static ExternalStorageHelper init (Context context)
      {
            SharedPreferences prefs = context.getSharedPreferences(EXTERNAL_STORAGE_PREF_FILE, Context.MODE_PRIVATE);
            String externalStorage = prefs.getString(USE_EXTERNAL_STORAGE_PREF, null);
            if (externalStorage == null) {
                  return new ExternalStorageHelper(externalStorage, prefs.getString(USE_EXTERNAL_STORAGE_PREF, null), context);
            }

            String externalStoragePath = externalStorage.equals(USE_EXTERNAL_STORAGE_TRUE) ?
                    prefs.getString(EXTERNAL_STORAGE_PATH_PREF, null) : prefs.getString(USE_EXTERNAL_STORAGE_PREF, null);
            return new ExternalStorageHelper(externalStorage, externalStoragePath, context);
      }

      /**
       * Uses the DCIM folder on primary external storage as a probe: it is created when absent,
       * and the result is whether it can be written. A failed mkdirs counts as not writable.
       */
      private static boolean checkFsWritable() {
            String directoryName = Environment.getExternalStorageDirectory().toString() + "/DCIM";
            File directory = new File(directoryName);
            if (!directory.isDirectory()) {
                  if (!directory.mkdirs()) {
                        return false;
                  }
            }
            return directory.canWrite();
      }

      /**
       * Mounted passes in both modes, but write mode also needs the DCIM probe to succeed; mounted
       * read-only passes only when write access is not required; any other state returns false.
       */
      public static boolean hasStorage(boolean requireWriteAccess) {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                  if (requireWriteAccess) {
                        return checkFsWritable();
                  } else {
                        return true;
                  }
            } else if (!requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                  return true;
            }
            return false;
      }

      /**
       * Runs the full probe without forcing the internal choice.
       */
      public static void checkSecondaryStorage(Context aContext){
            checkSecondaryStorage(aContext,false);
      }

      /**
       * Every path that finishes the probe stores one outcome. "false" is stored when storage is
       * not writable, when ignore is set, or when the secondary volume is missing, cannot be
       * stat'ed, has 500 MB or less free, or its folder cannot be made. Otherwise "true" is stored
       * with the folder. Once both flag keys exist the probe is skipped, so running it again needs
       * reset first.
       */
      public static void checkSecondaryStorage (Context context,boolean ignore)
      {
            new AlertDialog.Builder(context).setPositiveButton("OK", null);
            if(!ExternalStorageHelper.hasStorage(true)){
                  saveIgnoreExternalStorage(context);
                  return;
            }
            if(ignore){
                  saveIgnoreExternalStorage(context);
                  return;
            }
            File cacheDir=context.getExternalCacheDir();
            // getExternalCacheDir returns null when shared storage is unavailable, so this call
            // throws and "false" is saved. Because apply() updates the in-memory preferences at
            // once, both keys read as non-null below and the probe is skipped.
            try{
                  cacheDir.getAbsolutePath();
            }catch(Exception e){
                  saveIgnoreExternalStorage(context);
            }
            try{
                  context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            }catch (Exception e){

            }

            SharedPreferences prefs = context.getSharedPreferences(ExternalStorageHelper.EXTERNAL_STORAGE_PREF_FILE, Context.MODE_PRIVATE);
            String externalStorage = prefs.getString(ExternalStorageHelper.USE_EXTERNAL_STORAGE_PREF, null);
            String externalStorageNew = prefs.getString(ExternalStorageHelper.USE_EXTERNAL_STORAGE_PREF_NEW, null);

            // True only while either key is unset, that is, before the first completed check or
            // after reset.
            if (externalStorageNew == null || externalStorage == null)
            {
                  //If KK version or above.
                  String secondaryStoragePath=null;
                  // On KITKAT and later, index 1 of getExternalFilesDirs is the app's Downloads
                  // folder on the first secondary volume, and index 0 is the primary one. Older
                  // releases fall back to the SECONDARY_STORAGE environment variable, which may
                  // hold several mount points joined by ':'.
                  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT&&context.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS).length>1&&context.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS)[1]!=null){
                        File externalStorageDownloadDir = context.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS)[1];
                        secondaryStoragePath=externalStorageDownloadDir.getAbsolutePath();
                  }else{
                        secondaryStoragePath=System.getenv("SECONDARY_STORAGE");
                  }


                  if (secondaryStoragePath != null && secondaryStoragePath.length() > 0)
                  {
                        StatFs stats;
                        try{
                              // Only the text before the first ':' is stat'ed, so
                              // "/mnt/ext1:/mnt/ext2" is checked as "/mnt/ext1". A failure to stat
                              // stores "false" and ends the check.
                              stats = new StatFs(getRemovableStorage(secondaryStoragePath));
                        }catch(Exception e){
                              saveIgnoreExternalStorage(context);
                              return ;
                        }


                        // Free MB is available blocks × block size / 1024 / 1024; e.g. 200,000
                        // blocks of 4096 bytes gives 781.25 MB, which passes the 500 MB test.
                        double sdFreeMB = (double) stats.getAvailableBlocks() * (double) stats.getBlockSize() / 1024 / 1024 ;
                        if (sdFreeMB > 500)
                        {
                              File externalDownloadsFolder;
                              // On KITKAT and later the path is already the app's Downloads
                              // folder. Before that, the app-specific Downloads path is built
                              // under the volume root.
                              if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                                    externalDownloadsFolder = new File(secondaryStoragePath);
                              }else{
                                    externalDownloadsFolder = new File(getRemovableStorage(secondaryStoragePath) + "/Android/data/" + context.getPackageName() + "/files/Download/");
                              }

                              // A missing folder is created and saved when mkdirs succeeds. An
                              // existing directory is saved as it is. An existing plain file, or a
                              // failed mkdirs, stores "false".
                              if (!externalDownloadsFolder.exists())
                              {
                                    if (externalDownloadsFolder.mkdirs())
                                    {
                                          saveUseExternalStorage(context, externalDownloadsFolder.getAbsolutePath());
                                    }
                                    else
                                    {
                                          // We failed, let's ignore the external storage
                                          saveIgnoreExternalStorage(context);
                                    }
                              }
                              else if (externalDownloadsFolder.exists() && externalDownloadsFolder.isDirectory())
                              {
                                    saveUseExternalStorage(context, externalDownloadsFolder.getAbsolutePath());

                              }
                              else
                              {
                                    saveIgnoreExternalStorage(context);
                              }
                        }
                        else
                        {
                              saveIgnoreExternalStorage(context);
                        }
                  }
                  else
                  {
                        // We have no secondary sd card, use the internal storage
                        saveIgnoreExternalStorage(context);
                  }
                  // After each probe, the current logcat buffer is dumped to sdcard_log.txt in the
                  // app's external Downloads folder; an IOException from exec is only printed.
                  try {
                        Runtime.getRuntime().exec(
                                "logcat -d -f "+context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/sdcard_log.txt");
                  } catch (IOException e) {
                        e.printStackTrace();
                  }
            }
      }


      /**
       * Children are deleted depth first because File.delete removes a directory only when it is
       * empty. Delete results are not checked, so an entry that cannot be removed is left in
       * place.
       */
      public static void deleteRecursive(File fileOrDirectory) {
            if (fileOrDirectory.isDirectory()) {
                  for (File child : fileOrDirectory.listFiles()){
                        deleteRecursive(child);
                  }
            }
            fileOrDirectory.delete();
      }

      /**
       * Returns the first ':'-separated entry, e.g. "/a:/b" gives "/a", and returns null for null
       * or empty input. Input made only of colons, such as ":", splits to an empty array and also
       * gives null.
       */
      public static String getRemovableStorage(String secondaryStorage)
      {
            if (!TextUtils.isEmpty(secondaryStorage))
            {
                  String[] paths = secondaryStorage.split(":");
                  if (paths.length > 0)
                  {
                        return paths[0];
                  }
                  else
                  {
                        return null;
                  }
            }
            else
            {
                  return null;
            }
      }


      /**
       * Sets both flag keys to "true" and stores the folder in one edit, so checkSecondaryStorage
       * sees both keys and does not probe again.
       */
      private static void saveUseExternalStorage (Context context, String storagePath)
      {
            System.getenv("SECONDARY_STORAGE");
            SharedPreferences.Editor editor = context.getSharedPreferences(EXTERNAL_STORAGE_PREF_FILE, Context.MODE_PRIVATE).edit();
            editor.putString(USE_EXTERNAL_STORAGE_PREF, USE_EXTERNAL_STORAGE_TRUE);
            editor.putString(USE_EXTERNAL_STORAGE_PREF_NEW, USE_EXTERNAL_STORAGE_TRUE);
            editor.putString(EXTERNAL_STORAGE_PATH_PREF, storagePath);
            editor.apply();
      }

      /**
       * Sets both flag keys to "false" and leaves any earlier path value stored; the readers here
       * use the path only when the flag is "true".
       */
      private static void saveIgnoreExternalStorage (Context context)
      {
            SharedPreferences.Editor editor = context.getSharedPreferences(EXTERNAL_STORAGE_PREF_FILE, Context.MODE_PRIVATE).edit();
            editor.putString(USE_EXTERNAL_STORAGE_PREF, USE_EXTERNAL_STORAGE_FALSE);
            editor.putString(USE_EXTERNAL_STORAGE_PREF_NEW, USE_EXTERNAL_STORAGE_FALSE);
            editor.apply();

            context.getSharedPreferences(ExternalStorageHelper.EXTERNAL_STORAGE_PREF_FILE, Context.MODE_PRIVATE);
      }

      /**
       * Removes every key in the file, so the next checkSecondaryStorage call probes again and
       * init returns an instance with null fields.
       */
      public static void reset(Context context){
            SharedPreferences.Editor editor=context.getSharedPreferences(EXTERNAL_STORAGE_PREF_FILE,Context.MODE_PRIVATE).edit();
            editor.clear();
            editor.apply();
      }


      /**
       * Copies the file to the same relative location under the saved external path, and the
       * source is not deleted. With parent ".../com.cyvalor.starepaper/files/Download/abc" and
       * path "/ext", file p1.pdf goes to "/ext/abc/p1.pdf". The listener fires at once when the
       * flag is not "true" or both paths share a parent, and after a successful copy. It never
       * fires when the pivot is not found or the copy fails.
       */
      public static void moveFileToExternalStorage(String source, Context context, final DownloadFinish.FileMoving listener)
              throws Exception {
            SharedPreferences pref = context.getSharedPreferences(EXTERNAL_STORAGE_PREF_FILE, Context.MODE_PRIVATE);
            final String externalStorage = pref.getString(USE_EXTERNAL_STORAGE_PREF, null);

            if (externalStorage == null || !externalStorage.equals(USE_EXTERNAL_STORAGE_TRUE))
            {
                  listener.onFinishMoving();
                  return;
            }

            String externalSDCardPath = pref.getString(EXTERNAL_STORAGE_PATH_PREF, "");
            context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

            final File sourceFile = new File(source);
            File sourcePath = sourceFile.getParentFile();
            String sourcePathInfo = sourcePath.getAbsolutePath();
            String pivot = "com.cyvalor.starepaper" + File.separator + "files/Download/";
            // The pivot is searched in the parent directory's absolute path, which has no trailing
            // separator. A file sitting directly in ".../files/Download" therefore does not match
            // and is left where it is; only files in a subfolder of it are copied.
            int idx = sourcePathInfo.indexOf(pivot);
            if (idx <= 0)
                  return;

            String destination = externalSDCardPath + "/" + sourcePath.getAbsolutePath().substring((idx + pivot.length())) + "/" + sourceFile.getName();
            final File destinationPath = new File(destination);

            File destinationFileParent = destinationPath.getParentFile();

            if (sourceFile.exists())
            {
                  sourceFile.getAbsolutePath();
            }

            // Parent folders are made first and the target is created empty. When the parent
            // already exists both steps are skipped, and FileOutputStream creates the target
            // anyway.
            if (!destinationFileParent.exists())
            {
                  destinationFileParent.mkdirs();
                  destinationPath.createNewFile();
            }

            // If the saved folder resolves to the source's own directory, opening the target for
            // writing would truncate the file being read, so the method stops here.
            if (sourceFile.getParent().equals(destinationPath.getParent()))
            {
                  listener.onFinishMoving();
                  return;
            }

            try
            {
                  // The listener is passed on and fires inside the copy once all bytes are
                  // written.
                  copyDirectoryOneLocationToAnotherLocation(sourceFile, destinationPath, listener);
            }
            catch (IOException e)
            {
                  e.printStackTrace();
                  // Alerts are shown only for paths containing ".pdf"; other failures are just
                  // printed. Both alerts are posted to the UI thread through the activity held in
                  // BaseActivity.mContext: the first shows the two paths, the second the stack
                  // trace.
                  if (sourceFile.getAbsolutePath().toLowerCase().contains(".pdf"))
                  {
                        BaseActivity.mContext.runOnUiThread(new Runnable()
                        {
                              @Override
                              public void run()
                              {
                                    BaseActivity.mContext.createAlert(null, "Please send this message to Acme Reader\n" + "FAIL to copy file from : \n" + sourceFile.getAbsolutePath() + "\n to: \n" + destinationPath.getAbsolutePath(), null).show();

                              }
                        });
                        BaseActivity.mContext.runOnUiThread(new Runnable()
                        {
                              @Override
                              public void run()
                              {
                                    StringWriter sw = new StringWriter();
                                    PrintWriter pw = new PrintWriter(sw);
                                    e.printStackTrace(pw);
                                    BaseActivity.mContext.createAlert(null, "Please send this message to Acme Reader\n" + sw.toString(), null).show();
                              }
                        });
                  }
            }
      }

      /**
       * Performs the same copy as the listener version but reports the result as text. When the
       * pivot is missing it copies the file straight into the saved folder instead of returning.
       * The result is a Fail text when the flag is not "true" or the copy throws IOException, a
       * "same" text with the target when source and target share a directory, or an OK text with
       * the target after a copy.
       */
      public static String moveFileToExternalStorage(String source, Context context,boolean needCheckLength)
              throws Exception {
            SharedPreferences pref = context.getSharedPreferences(EXTERNAL_STORAGE_PREF_FILE, Context.MODE_PRIVATE);
            final String externalStorage = pref.getString(USE_EXTERNAL_STORAGE_PREF, null);

            if (externalStorage == null || !externalStorage.equals(USE_EXTERNAL_STORAGE_TRUE)) {
                  return "move source file to external : Fail";
            }
            String externalSDCardPath = pref.getString(EXTERNAL_STORAGE_PATH_PREF, "");
            context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

            final File sourceFile = new File(source);
            File sourcePath = sourceFile.getParentFile();
            String sourcePathInfo = sourcePath.getAbsolutePath();
            String pivot = "com.cyvalor.starepaper" + File.separator + "files/Download/";
            int idx = sourcePathInfo.indexOf(pivot);
            if (idx <= 0){
                  // Without the pivot only the file name is kept: "/x/y/p1.pdf" with a saved path
                  // of "/ext" goes to "/ext/p1.pdf".
                  final String destination = externalSDCardPath + "/" + sourceFile.getName();
                  final File destinationPath = new File(destination);
                  File destinationFileParent = destinationPath.getParentFile();

                  if (sourceFile.exists()) {
                        sourceFile.getAbsolutePath();
                  }

                  if (!destinationFileParent.exists()) {
                        destinationFileParent.mkdirs();
                        destinationPath.createNewFile();
                  }
                  if (sourceFile.getParent().equals(destinationPath.getParent())) {
                        return "Internal and External path was same\n"+destinationPath.getAbsolutePath()+"\n";
                  }
                  try {
                        copyDirectoryOneLocationToAnotherLocation(sourceFile, destinationPath);
                        return "Move source file to external : OK\n"+destinationPath.getAbsolutePath()+"\n";
                  }
                  catch (IOException e) {
                        e.printStackTrace();
                        if (sourceFile.getAbsolutePath().toLowerCase().contains(".pdf")) {
                              BaseActivity.mContext.runOnUiThread(new Runnable()
                              {
                                    @Override
                                    public void run()
                                    {
                                          BaseActivity.mContext.createAlert(null, "Please send this message to Acme Reader\n" + "FAIL to copy file from : \n" + sourceFile.getAbsolutePath() + "\n to: \n" + destinationPath.getAbsolutePath(), null).show();

                                    }
                              });
                              BaseActivity.mContext.runOnUiThread(new Runnable()
                              {
                                    @Override
                                    public void run()
                                    {
                                          StringWriter sw = new StringWriter();
                                          PrintWriter pw = new PrintWriter(sw);
                                          e.printStackTrace(pw);
                                          BaseActivity.mContext.createAlert(null, "Please send this message to Acme Reader\n" + sw.toString(), null).show();
                                    }
                              });
                        }
                        return "move source file to external : Fail";
                  }
            }else{
                  // With the pivot, the subfolders below the Download folder are kept, as in the
                  // listener version.
                  final String destination = externalSDCardPath + "/" + sourcePath.getAbsolutePath().substring((idx + pivot.length())) + "/" + sourceFile.getName();
                  final File destinationPath = new File(destination);
                  File destinationFileParent = destinationPath.getParentFile();

                  if (sourceFile.exists()) {
                        sourceFile.getAbsolutePath();
                  }

                  if (!destinationFileParent.exists()) {
                        destinationFileParent.mkdirs();
                        destinationPath.createNewFile();
                  }
                  if (sourceFile.getParent().equals(destinationPath.getParent())) {
                        return "Internal and External path was same\n"+destinationPath.getAbsolutePath()+"\n";
                  }
                  try {
                        copyDirectoryOneLocationToAnotherLocation(sourceFile, destinationPath);
                        return "Move source file to external : OK\n"+destinationPath.getAbsolutePath()+"\n";
                  }
                  catch (IOException e) {
                        e.printStackTrace();
                        if (sourceFile.getAbsolutePath().toLowerCase().contains(".pdf")) {
                              BaseActivity.mContext.runOnUiThread(new Runnable()
                              {
                                    @Override
                                    public void run()
                                    {
                                          BaseActivity.mContext.createAlert(null, "Please send this message to Acme Reader\n" + "FAIL to copy file from : \n" + sourceFile.getAbsolutePath() + "\n to: \n" + destinationPath.getAbsolutePath(), null).show();

                                    }
                              });
                              BaseActivity.mContext.runOnUiThread(new Runnable()
                              {
                                    @Override
                                    public void run()
                                    {
                                          StringWriter sw = new StringWriter();
                                          PrintWriter pw = new PrintWriter(sw);
                                          e.printStackTrace(pw);
                                          BaseActivity.mContext.createAlert(null, "Please send this message to Acme Reader\n" + sw.toString(), null).show();
                                    }
                              });
                        }
                        return "move source file to external : Fail";
                  }
            }
      }

      /**
       * Copies a single file, not a directory, and notifies no listener.
       */
      public static void copyDirectoryOneLocationToAnotherLocation(File sourceLocation, File targetLocation) throws IOException {
            copyDirectoryOneLocationToAnotherLocation(sourceLocation, targetLocation, null);
      }

      /**
       * Copies in 1 KB chunks until read returns -1. The target is created or truncated. Both
       * streams are closed in finally, so they are released even when a write throws; the
       * exception still propagates and the listener is then skipped. If opening the target fails,
       * the already opened source stream is still closed.
       */
      public static void copyDirectoryOneLocationToAnotherLocation(File sourceLocation, File targetLocation, DownloadFinish.FileMoving listener) throws IOException {
            InputStream in = new FileInputStream(sourceLocation);
            OutputStream out = null;

            try {
                  out = new FileOutputStream(targetLocation);
                  byte[] buf = new byte[1024];
                  int len;
                  while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                  }
            } finally {
                  in.close();
                  if (out != null)
                        out.close();
            }

            if (listener != null)
                  listener.onFinishMoving();
      }

}
