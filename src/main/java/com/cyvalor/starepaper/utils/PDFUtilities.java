/*
 * Opens a downloaded, encrypted newspaper edition in a reader screen. Each open method first finds
 * the encrypted .sc file on the storage the user chose. If no decrypted PDF exists yet, it
 * decrypts the .sc file with Conceal into the app cache. It then builds a viewer intent carrying
 * the edition's details, or hands the cached PDF to a web-view reader when the "useSimpleReader"
 * toggle is on. Both open methods store a Firebase instance in the one shared static field and log
 * analytics events. The two private methods form a dialog flow that wipes downloaded books,
 * switches storage, and restarts the app.
 */
package com.cyvalor.starepaper.utils;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;
import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.downloadModule.ExternalStorageHelper;
import com.cyvalor.starepaper.models.newspaper.Lots;
import com.cyvalor.starepaper.ui.activity.BaseActivity;
import com.cyvalor.starepaper.ui.activity.SinChewMuActivity;
import com.cyvalor.starepaper.ui.activity.SplashScreenActivity;
import com.cyvalor.starepaper.ui.activity.webviewpdf.WebViewPDFActivity;
import com.cyvalor.starepaper.ui.fragment.settings.SettingFragment_right;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Every member is static, and the analytics field is the only state kept between calls.
 */
public class PDFUtilities {

    /**
     * Reassigned at the start of each open call from the calling activity, then used by that same
     * call's analytics events after the viewer is launched.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The context must be a BaseActivity, because it is cast for analytics and alerts, and a
     * ClassCastException follows otherwise. Every return statement gives true, whether the viewer
     * was launched, decryption failed, or a guest was refused. The result therefore tells the
     * caller nothing about success.
     */
    public static boolean openMuPDF(final Context context, Lots lots, boolean isFullDownload, boolean clipCurrentPage) {
        ExternalStorageHelper externalStorage;
        externalStorage = ExternalStorageHelper.init(context);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(((BaseActivity) context));
        String format;
        File downloadBorder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // The full edition lives under Interactive_pdf, the preview under preview. For example,
        // release date R and ID 42 give "R/draft/42/preview/42.sc" when isFullDownload is false.
        if (isFullDownload) {
            format = String.format("%s/draft/%s/Interactive_pdf/%s.sc", lots.getReleaseDate(), lots.getID(), lots.getID());
        } else {
            format = String.format("%s/draft/%s/preview/%s.sc", lots.getReleaseDate(), lots.getID(), lots.getID());
        }
        String USE_EXTERNAL_STORAGE_FLAG = externalStorage.getUseExternalStorageFlag();
        String EXTERNAL_STORAGE_PATH = externalStorage.getExternalStoragePath();
        File file;
        // Only an exact match with the TRUE constant selects the saved external path. A null flag
        // or any other value falls back to the app-specific downloads directory.
        if (USE_EXTERNAL_STORAGE_FLAG != null && USE_EXTERNAL_STORAGE_FLAG.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)) {
            file = new File(externalStorage.getExternalStoragePath(), format);
        } else {
            file = new File(downloadBorder, format);
        }

        //decrypt
        String splitFilePath = String.format("%s/draft/%s/Interactive_pdf/%s.PDF", lots.getReleaseDate(), lots.getID(), lots.getID());
        // Decrypted output always goes to the cache directory and always uses the Interactive_pdf
        // layout with a .PDF extension, even when the source was a preview file.
        File splitFile = new File(context.getCacheDir(), splitFilePath);
        File secFile;
        // A PDF already decrypted onto the chosen storage is looked for beside the encrypted file,
        // using the same relative path as the cache copy.
        if (USE_EXTERNAL_STORAGE_FLAG != null && USE_EXTERNAL_STORAGE_FLAG.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)) {
            secFile = new File(externalStorage.getExternalStoragePath(), splitFilePath);
        } else {
            secFile = new File(downloadBorder, splitFilePath);
        }

        // An existing file in either place counts as decrypted, so decryption runs at most once
        // per edition until that copy is removed. If the .sc file is also missing, the viewer is
        // still launched.
        if (secFile.exists() || splitFile.exists()) {
            //already decrypted
        } else {
            if (file.exists()) {
                // Conceal reads its key from a key chain kept in the app's shared preferences.
                // Decryption therefore only succeeds with the key that encrypted the download.
                Crypto crypto = new Crypto(new SharedPrefsBackedKeyChain(context), new SystemNativeCryptoLibrary());
                // Without the native crypto library, the method returns before launching any
                // viewer and shows no message.
                if (!crypto.isAvailable()) {
                    return true;
                }
                InputStream inputStream = null;
                OutputStream outputStream = null;
                boolean decrypted = false;
                try {
                    FileInputStream fin = new FileInputStream(file);
                    // The raw stream is held first, so the finally block can close it even if
                    // creating the cipher stream throws.
                    inputStream = fin;
                    // FileOutputStream cannot create missing parent directories, so the nested
                    // draft path is created first.
                    splitFile.getParentFile().mkdirs();
                    outputStream = new BufferedOutputStream(new FileOutputStream(splitFile));

                    // The cipher stream is bound to an entity named release date plus ID, for
                    // example "R" and "42" give "R42". This must be the same string used when the
                    // file was encrypted, or reading fails.
                    inputStream = crypto.getCipherInputStream(fin, new Entity(lots.getReleaseDate() + lots.getID()));
                    byte[] buffer = new byte[1024];
                    int length = 0;
                    // Copies in 1024-byte chunks until read signals end of stream with -1. The
                    // length argument keeps a short final chunk from writing stale buffer bytes.
                    while ((length = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, length);
                    }
                    // Set only after the whole stream is copied, so any exception leaves it false.
                    decrypted = true;
                } catch (KeyChainException e) {
                    ((BaseActivity) context).createAlert(null, "The decoding failed. Please delete the current newspaper and download again.\n\nIf the same problem is displayed after re-downloading, please contact customer service.\n(KeyChainException)", null).show();
                    // Each failure branch alerts the user and returns true without opening a
                    // viewer. The finally block runs before that return.
                    e.printStackTrace();
                    return true;
                } catch (CryptoInitializationException e) {
                    ((BaseActivity) context).createAlert(null, "The decoding failed. Please delete the current newspaper and download again.\n\nIf the same problem is displayed after re-downloading, please contact customer service.\n(CryptoInitializationException)", null).show();
                    e.printStackTrace();
                    return true;
                } catch (FileNotFoundException e) {
                    // The stack trace is rendered to a string so it can be shown in an alert,
                    // followed by a second alert naming the expected encrypted file path.
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    String exceptionAsString = sw.toString();
                    ((BaseActivity) context).createAlert(null, "Send this message and return it to the Star Service Team\n" + exceptionAsString, null).show();
                    ((BaseActivity) context).createAlert(null, "The decoding failed. Please confirm that the following files are saved on the SD card.\n" + file.getAbsolutePath() + "\n(FileNotFoundException)", null).show();
                    e.printStackTrace();
                    return true;
                } catch (Exception e) {
                    // Any other failure shows its full stack trace, then a generic re-download
                    // message.
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    String exceptionAsString = sw.toString();
                    ((BaseActivity) context).createAlert(null, exceptionAsString, null).show();
                    ((BaseActivity) context).createAlert(null, "The decoding failed. Please delete the current newspaper and download again.\n\nIf the same problem is displayed after re-downloading, please contact customer service.\n(Exception)", null).show();
                    e.printStackTrace();
                    return true;
                } finally {
                    // Closing happens in its own try blocks, so a failure closing one stream does
                    // not stop the other from closing or the cleanup below.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // A partial output must be removed. Otherwise the existence check above would
                    // treat a truncated PDF as already decrypted on the next open.
                    if (!decrypted) {
                        splitFile.delete();
                    }
                }
            }
        }
        //decrypt done

        // When no decrypted copy is on the chosen storage, the viewer is pointed at the cache
        // copy. That is the Interactive_pdf PDF that decryption writes, whatever isFullDownload
        // is.
        if (!secFile.exists()) {
            secFile = splitFile;
        }

        // The URI is parsed from a bare absolute path, so it carries no scheme. The viewer
        // receives it as the intent data.
        final Uri uri = Uri.parse(secFile.getAbsolutePath());

        // obtain current system-wide setting for auto orientation
        int contentResolverValue = 0;
        // The value stays 0 when the system has no auto-rotate setting.
        try {
            contentResolverValue =
                    Settings.System.getInt(context.getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        final Intent intent = new Intent(context, SinChewMuActivity.class);

        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);

        final File settingFile;
        // The setting path is the same .sc file path chosen above, passed to the viewer under
        // "settingFilePath".
        if (USE_EXTERNAL_STORAGE_FLAG != null && USE_EXTERNAL_STORAGE_FLAG.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)) {
            settingFile = new File(externalStorage.getExternalStoragePath(), format);
        } else {
            settingFile = new File(downloadBorder, format);
        }

        // A pending bookmark page is passed once and then cleared, so only the next open jumps to
        // it. The value -1 marks "no bookmark".
        SharedPreferences bookmarkImg = context.getSharedPreferences("favPage", Context.MODE_PRIVATE);
        int favPage = bookmarkImg.getInt("favPage", -1);
        if (favPage != -1) {
            intent.putExtra("favPage", bookmarkImg.getInt("favPage", -1));
            bookmarkImg.edit().clear().apply();
        }

        // The arrange ID is sent under both "sortID" and "articleID".
        intent.putExtra("settingFilePath", settingFile.getAbsolutePath());
        intent.putExtra("bookID", lots.getID());
        intent.putExtra("bookInfo", lots.getLotsBundle());
        intent.putExtra("bookSKU", lots.getSKU());
        intent.putExtra("bookReleasedDate", lots.getReleaseDate());
        intent.putExtra("bookSection", lots.getTitle());
        intent.putExtra("sortID", lots.getArrangeid());
        intent.putExtra("articleID", lots.getArrangeid());
        // linkhighlight
        intent.putExtra("linkhighlight", true);

        // idleenabled
        intent.putExtra("idleenabled", false);
        intent.putExtra("horizontalscrolling", true);
        intent.putExtra("docname", "PDF document name");
        URLHelp urlHelp = new URLHelp(context);
        String mainShareString = context.getResources().getString(R.string.url_socialshare_php);
        // The share endpoint is the configured API base URL with the social-share path resource
        // appended directly, with no separator added.
        String mainShareAPI = urlHelp.getAPIURL() + mainShareString;
        intent.putExtra("mainShareAPI", mainShareAPI);
        // The read event is logged before the guest check, so refused guest attempts are counted
        // too.
        FlurryAgent.logEvent("Read " + lots.getSKU());

        // Guests only see a login dialog, and no reader is started.
        if (BaseActivity.currentUser.getUserName().equals("GUEST")) {
            DialogUtilities.showSingleButtonDialog(context, "Login", "Please login to read epaper");
        } else {
            SharedPreferences sharedPreferences = context.getSharedPreferences("toggles", Context.MODE_PRIVATE);
            // The simple reader always uses the cache copy of the full edition. It ignores a
            // decrypted copy on external storage and ignores isFullDownload.
            File customPDF = new File(context.getCacheDir(), String.format("%s/draft/%s/Interactive_pdf/%s.PDF", lots.getReleaseDate(), lots.getID(), lots.getID()));
            // Logs file sizes and memory use for diagnostics before launching.
            AppUtils.INSTANCE.printFileSizeInfo(customPDF,settingFile);
            AppUtils.INSTANCE.printMemoryUsage(context);
            Runtime runtime = Runtime.getRuntime();
            long usedMemInMB=(runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
            long maxHeapSizeInMB=runtime.maxMemory() / 1048576L;
            // The "useSimpleReader" toggle defaults to false, so the MuPDF-based viewer is used
            // unless the user enabled it.
            if (sharedPreferences.getBoolean("useSimpleReader", false)) {
                Intent pdfViewIntent = new Intent(context, WebViewPDFActivity.class);
                // PDF file in the cache, passed to the activity
                WebViewPDFActivity.Companion.setUri(Uri.fromFile(customPDF));
                Log.d("data", "load shit " + Uri.fromFile(customPDF));
                // The URI is handed over through a static setter rather than an intent extra. The
                // activity is started only when the cached PDF exists, and otherwise a toast is
                // shown.
                if (customPDF.exists())
                    context.startActivity(pdfViewIntent);
                else
                    Toast.makeText(((BaseActivity) context), "Could not read the PDF<", Toast.LENGTH_SHORT).show();
            } else {
                // The static flag is set before startActivity, so the viewer sees it when it
                // starts.
                MuPDFActivity.firstTime = true;
                context.startActivity(intent);
                {
                    // A screen-view event is logged first, then a VIEW_ITEM event describing the
                    // edition.
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "ePaper Viewer");
                    mFirebaseAnalytics.logEvent("view_screen", bundle);
                }
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("item_list", "ePaper Viewer");
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, " ePaper");


                    // The item name joins title and date with a hyphen, for example title T and
                    // date D give "T-D".
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, lots.getTitle() + "-" + lots.getDate());
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, lots.getID());
                    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, lots.getTitle());
                    bundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, "ePaper");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
                }
            }
        }

        return true;

    }

    /**
     * Same flow as openMuPDF, for calls made while the viewer is already showing. The context must
     * be a SinChewMuActivity. Decryption failures only reach the log, and the launch uses
     * FLAG_ACTIVITY_CLEAR_TOP. The cache fallback path follows isFullDownload.
     */
    public static boolean openMuPDFFromSinChewMuActivity(final Context context, Lots lots, boolean isFullDownload, boolean clipCurrentPage) {
        ExternalStorageHelper externalStorage;
        externalStorage = ExternalStorageHelper.init(context);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(((SinChewMuActivity) context));
        String format;

        File downloadBorder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (isFullDownload) {
            format = String.format("%s/draft/%s/Interactive_pdf/%s.sc", lots.getReleaseDate(), lots.getID(), lots.getID());
        } else {
            format = String.format("%s/draft/%s/preview/%s.sc", lots.getReleaseDate(), lots.getID(), lots.getID());
        }
        String USE_EXTERNAL_STORAGE_FLAG = externalStorage.getUseExternalStorageFlag();
        String EXTERNAL_STORAGE_PATH = externalStorage.getExternalStoragePath();
        File file;
        if (USE_EXTERNAL_STORAGE_FLAG != null && USE_EXTERNAL_STORAGE_FLAG.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)) {
            file = new File(externalStorage.getExternalStoragePath(), format);
        } else {
            file = new File(downloadBorder, format);
        }

        //decrypt
        String splitFilePath = String.format("%s/draft/%s/Interactive_pdf/%s.PDF", lots.getReleaseDate(), lots.getID(), lots.getID());
        File splitFile = new File(context.getCacheDir(), splitFilePath);
        File secFile;
        if (USE_EXTERNAL_STORAGE_FLAG != null && USE_EXTERNAL_STORAGE_FLAG.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)) {
            secFile = new File(externalStorage.getExternalStoragePath(), splitFilePath);
        } else {
            secFile = new File(downloadBorder, splitFilePath);
        }

        if (secFile.exists() || splitFile.exists()) {
            //already decrypted
        } else {
            if (file.exists()) {
                Crypto crypto = new Crypto(new SharedPrefsBackedKeyChain(context), new SystemNativeCryptoLibrary());
                // As in openMuPDF, a missing native library ends the call silently before any
                // launch.
                if (!crypto.isAvailable()) {
                    return true;
                }
                InputStream inputStream = null;
                OutputStream outputStream = null;
                boolean decrypted = false;
                try {
                    FileInputStream fin = new FileInputStream(file);
                    inputStream = fin;
                    splitFile.getParentFile().mkdirs();
                    outputStream = new BufferedOutputStream(new FileOutputStream(splitFile));

                    inputStream = crypto.getCipherInputStream(fin, new Entity(lots.getReleaseDate() + lots.getID()));
                    byte[] buffer = new byte[1024];
                    int length = 0;
                    while ((length = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, length);
                    }
                    decrypted = true;
                } catch (KeyChainException e) {
                    // ignored
                    return true;
                } catch (CryptoInitializationException e) {
                    // None of these branches alerts the user. KeyChainException returns without
                    // logging anything, and the others print the stack trace before returning
                    // true.
                    e.printStackTrace();
                    return true;
                } catch (FileNotFoundException e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    e.printStackTrace();
                    return true;
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    e.printStackTrace();
                    return true;
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The partial cache file is deleted for the same reason as in openMuPDF, so a
                    // failed run is retried on the next call.
                    if (!decrypted) {
                        splitFile.delete();
                    }
                }
            }
        }
        //decrypt done

        String format_2;
        Log.d("MC_",	"Released book is --> "+lots.getReleaseDate()+	" on PDFUtilities");
        // With isFullDownload false, the cache fallback becomes "R/draft/42/preview/42.PDF" for
        // release date R and ID 42. The decryption above only writes the Interactive_pdf path.
        if(isFullDownload) {
            format_2 = String.format("%s/draft/%s/Interactive_pdf/%s.PDF", lots.getReleaseDate(), lots.getID(), lots.getID());
        }else{
            format_2 = String.format("%s/draft/%s/preview/%s.PDF", lots.getReleaseDate(), lots.getID(), lots.getID());
        }
        // The cache fallback is used only when no decrypted copy exists on the chosen storage.
        if(!secFile.exists()){
            secFile = new File(context.getCacheDir(), format_2);
        }

        final Uri uri = Uri.parse(secFile.getAbsolutePath());

        // obtain current system-wide setting for auto orientation
        int contentResolverValue = 0;
        try {
            contentResolverValue =
                    Settings.System.getInt(context.getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        final Intent intent = new Intent(context, SinChewMuActivity.class);

        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        // CLEAR_TOP makes a SinChewMuActivity already in the task come to the front, with the
        // activities above it finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        final File settingFile;
        if (USE_EXTERNAL_STORAGE_FLAG != null && USE_EXTERNAL_STORAGE_FLAG.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)) {
            settingFile = new File(externalStorage.getExternalStoragePath(), format);
        } else {
            settingFile = new File(downloadBorder, format);
        }

        SharedPreferences bookmarkImg = context.getSharedPreferences("favPage", Context.MODE_PRIVATE);
        int favPage = bookmarkImg.getInt("favPage", -1);
        if (favPage != -1) {
            intent.putExtra("favPage", bookmarkImg.getInt("favPage", -1));
            bookmarkImg.edit().clear().apply();
        }

        intent.putExtra("settingFilePath", settingFile.getAbsolutePath());
        intent.putExtra("bookID", lots.getID());
        intent.putExtra("bookInfo", lots.getLotsBundle());
        intent.putExtra("bookSKU", lots.getSKU());
        intent.putExtra("bookReleasedDate", lots.getReleaseDate());
        intent.putExtra("bookSection", lots.getTitle());
        intent.putExtra("sortID", lots.getArrangeid());
        intent.putExtra("articleID", lots.getArrangeid());
        // linkhighlight
        intent.putExtra("linkhighlight", true);

        // idleenabled
        intent.putExtra("idleenabled", false);
        intent.putExtra("horizontalscrolling", true);
        intent.putExtra("docname", "PDF document name");
        URLHelp urlHelp = new URLHelp(context);
        String mainShareString = context.getResources().getString(R.string.url_socialshare_php);
        String mainShareAPI = urlHelp.getAPIURL() + mainShareString;
        intent.putExtra("mainShareAPI", mainShareAPI);
        FlurryAgent.logEvent("Read " + lots.getSKU());

        // Guests get the login dialog here too, and no viewer is relaunched.
        if (BaseActivity.currentUser.getUserName().equals("GUEST")) {
            DialogUtilities.showSingleButtonDialog(context, "Login", "Please login to read epaper");
        } else {
            SharedPreferences sharedPreferences = context.getSharedPreferences("toggles", Context.MODE_PRIVATE);
            File customPDF = new File(context.getCacheDir(), String.format("%s/draft/%s/Interactive_pdf/%s.PDF", lots.getReleaseDate(), lots.getID(), lots.getID()));
            AppUtils.INSTANCE.printFileSizeInfo(customPDF,settingFile);
            AppUtils.INSTANCE.printMemoryUsage(context);
            Runtime runtime = Runtime.getRuntime();
            long usedMemInMB=(runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
            long maxHeapSizeInMB=runtime.maxMemory() / 1048576L;
            // The simple reader again reads only the full-edition cache path, independent of the
            // fallback chosen above.
            if (sharedPreferences.getBoolean("useSimpleReader", false)) {
                Intent pdfViewIntent = new Intent(context, WebViewPDFActivity.class);
                // PDF file in the cache, passed to the activity
                WebViewPDFActivity.Companion.setUri(Uri.fromFile(customPDF));
                Log.d("data", "load shit " + Uri.fromFile(customPDF));
                if (customPDF.exists())
                    context.startActivity(pdfViewIntent);
                else
                    Toast.makeText(((SinChewMuActivity) context), "Could not read the PDF<", Toast.LENGTH_SHORT).show();
            } else {
                // The flag is reset before every relaunch, just as in openMuPDF.
                MuPDFActivity.firstTime = true;
                context.startActivity(intent);
                {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "ePaper Viewer");
                    mFirebaseAnalytics.logEvent("view_screen", bundle);
                }
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("item_list", "ePaper Viewer");
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, " ePaper");


                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, lots.getTitle() + "-" + lots.getDate());
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, lots.getID());
                    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, lots.getTitle());
                    bundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, "ePaper");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
                }
            }
        }


        // Returns true on every path, as openMuPDF does.
        return true;

    }

    /**
     * The change_internal_title string is appended to the caller's message.
     */
    private static void alertChangeStorage(Context context, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message + context.getString(R.string.change_internal_title));
        // Not cancelable, so back or outside taps cannot dismiss it and the user must choose Yes
        // or No.
        builder.setCancelable(false);
        builder.setPositiveButton(
                "Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Yes runs the destructive switch, which deletes all downloaded books
                        // before changing storage.
                        changeStorageToInternal(context);
                    }
                });

        // No only closes the dialog and changes nothing.
        builder.setNegativeButton(
                "No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.show();
    }
    /**
     * Deletes every downloaded book first, then updates the storage setting through
     * ExternalStorageHelper. The final dialog then restarts the process so later path lookups use
     * the new storage.
     */
    private static void changeStorageToInternal(Context context){
        ExternalStorageHelper externalStorage;
        externalStorage = ExternalStorageHelper.init(context);

        // Delete files from original directory
        SettingFragment_right.deleteAllBook(context);

        // Set new directory
        String USE_EXTERNAL_STORAGE_FLAG = externalStorage.getUseExternalStorageFlag();
        String EXTERNAL_STORAGE_PATH = externalStorage.getExternalStoragePath();
        // A TRUE flag is passed to checkSecondaryStorage with true. Otherwise the helper is reset
        // before checkSecondaryStorage runs.
        if (USE_EXTERNAL_STORAGE_FLAG != null && USE_EXTERNAL_STORAGE_FLAG.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)) {
            ExternalStorageHelper.checkSecondaryStorage(context,true);
        } else {
            ExternalStorageHelper.reset(context);
            ExternalStorageHelper.checkSecondaryStorage(context);
        }

        // This dialog has only a confirm button, so the restart happens once the user taps it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.change_internal_title));
        builder.setPositiveButton(context.getString(R.string.storage_dialog_change_file_path_conform), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                //schedule a restart, then kill app
                Intent intent = new Intent(context, SplashScreenActivity.class);
                // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request
                // code, so only this restart is scheduled.
                PendingIntent activity = PendingIntent.getActivity(context, 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // The alarm is held by the system and outlives the process. After System.exit ends
                // the app, the splash screen is started about 10 milliseconds later.
                alarm.set(AlarmManager.RTC, System.currentTimeMillis() + 10, activity);
                System.exit(0);
            }
        });
        builder.show();
    }
    }
