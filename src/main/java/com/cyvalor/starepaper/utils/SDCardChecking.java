/*
 * Tests whether the device's storage can hold app files. It writes a test file, encrypts it with
 * the Crypto library and decrypts it back, then repeats this on the external card when the storage
 * helper's flag selects that card. There are two entry paths. checkStorage and getStorageResult
 * use a PNG copied from the app's assets. checkStorageDownload instead starts a server download,
 * and checkStorageDownloadFlow runs the same round trip on the downloaded PDF and gives a
 * step-by-step report to the sCardResult callback. All steps share static File fields for the
 * internal and external original, encrypted and decrypted files; success is judged afterwards by
 * whether those files exist, and deleteAllTestFile removes them.
 */
package com.cyvalor.starepaper.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;

import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;
import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.downloadModule.ExternalStorageHelper;
import com.cyvalor.starepaper.downloadModule.GET;
import com.cyvalor.starepaper.ui.activity.BaseActivity;
import com.cyvalor.starepaper.ui.fragment.settings.SettingFragment_right;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Every member is static, so the files from one check stay in the fields until the next check
 * replaces them, and two checks running at once would overwrite each other's fields.
 */
public class SDCardChecking {


    /**
     * Indeterminate "Checking" spinner opened by checkStorageDownload and dismissed at the end of
     * checkStorageDownloadFlow; it stays null until the first download check.
     */
    static ProgressDialog progress;

    /**
     * Receives the report lines from checkStorageDownloadFlow. It is assigned only inside
     * checkStorageDownload, so a flow run before that finds it null and shows no dialog.
     */
    private static SDCardResult sCardResult;

    /**
     * Internal trio: the plain test file, set as a side effect of encryptFile or
     * encryptFileDownload, plus its encrypted and decrypted copies. getInternalStorageResult
     * requires all three to be non-null and to exist.
     */
    private static File originalFile;
    private static File encryptFile;
    private static File decryptFile;

    /**
     * External trio, filled by encryptEx or encryptExDownload and by the matching decrypt methods;
     * getExternalStorageResult checks these the same way as the internal trio.
     */
    private static File exOriginalFile;
    private static File exEncryptFile;
    private static File exDecryptFile;

    /**
     * Joined into the downloaded file's name, BOOK_NAME + BOOK_NAME_EXTRAN giving "9487.PDF". The
     * download-path encrypt methods receive BOOK_NAME, so the cipher file becomes "9487.sc" in the
     * same folder.
     */
    private static final String BOOK_NAME = "9487";
    private static final String BOOK_NAME_EXTRAN = ".PDF";

    private static String TAG = "ExpandableGridView";

    /**
     * Assigned by ExternalStorageHelper.init in the testExternalStorage methods. The ex* file
     * methods read its external path, so they run only after it is set, and finalResult skips the
     * flag check while it is still null.
     */
    private static ExternalStorageHelper storageHelper;

    /**
     * Holds the value GET.doGET returns for the test download.
     */
    public static long testID;

    /**
     * Callback through which checkStorageDownloadFlow hands over its report, one entry per step.
     */
    public interface SDCardResult {
        void Result(ArrayList<String> strResult);
    }

    //    test book_download flow
    public static void checkStorageDownload(final Context context) {

        String strBaseDownloadURL;

        URLHelp urlHelp = new URLHelp(context);

        // The final true makes the dialog indeterminate; the spinner stays up until
        // checkStorageDownloadFlow dismisses it.
        progress = ProgressDialog.show(context, null, "Checking", true);
        progress.show();

        strBaseDownloadURL = urlHelp.getBaseDownloadURL();
        // The cast requires the context to be a BaseActivity, otherwise a ClassCastException is
        // thrown. formatString fills the base download URL with the fixed argument.
        strBaseDownloadURL = ((BaseActivity) context).formatString(strBaseDownloadURL,
                new String[]{"9483"});


        // The folder and relative path passed here are the same segments that encryptFileDownload
        // later joins under the app's downloads directory when it looks for the file.
        testID = GET.doGET(context, strBaseDownloadURL, "2016-07-26", "/draft/9487/Interactive_pdf/" + BOOK_NAME + BOOK_NAME_EXTRAN);

        // Set after the download request has been made. Each report entry is placed on its own
        // line in the dialog message.
        sCardResult = new SDCardResult() {
            @Override
            public void Result(final ArrayList<String> strResult) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                String strMessage = "";
                for (int i = 0; i < strResult.size(); i++) {
                    strMessage += strResult.get(i) + "\n";
                }
                builder.setMessage(strMessage);


                // Sends the same text by email. The report body prepends device and app details to
                // the step lines built again from strResult.
                builder.setPositiveButton(context.getResources().getString(R.string.setting_send_report_to_sinchew_text),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String strMessage = "";

                                for (int i = 0; i < strResult.size(); i++) {
                                    strMessage += strResult.get(i) + "\n";
                                }
                                PackageInfo pInfo = null;
                                try {
                                    // Looks up this app's own package to read its versionName for
                                    // the report.
                                    pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                                String version = pInfo.versionName;

                                String strReportBody = "";

                                // The first two lines are blanks for the user to fill in by hand;
                                // model, OS release and app version are filled in automatically.
                                strReportBody =
                                        "UserName:(请自行填写)" + "\n" +
                                                "联络方式:(请自行填写)" + "\n" +
                                                "Device Model: " + Build.MODEL + "\n" +
                                                "Device Version: " + Build.VERSION.RELEASE + "\n" +
                                                "App Version:" + version + "\n" +
                                                "\n" + strMessage;
                                // ACTION_SENDTO with a mailto URI limits the chooser to email
                                // apps, and the recipients are carried in the URI rather than in
                                // an extra.
                                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                        "mailto", "support1@mail.example , support2@mail.example", null));
                                intent.putExtra(Intent.EXTRA_SUBJECT, "Memory card environment test");
                                intent.putExtra(Intent.EXTRA_TEXT, strReportBody);
                                context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.setting_send_report_to_sinchew_text)));
                                // The test files are deleted as soon as the chooser starts,
                                // whether or not the mail is sent; the report carries only text
                                // and paths, not attachments.
                                deleteAllTestFile();
                            }
                        });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling also removes the test files, so either button leaves no test
                        // data behind.
                        deleteAllTestFile();
                    }
                });
                builder.show();
            }
        };

    }

    /**
     * Builds a report from strFilePath and the files already on disk, runs the encrypt and decrypt
     * round trip internally and then externally, and delivers the lines to sCardResult.
     */
    public static void checkStorageDownloadFlow(Context context, String strFilePath) {
        ArrayList<String> strResult = new ArrayList<String>();

        // This first line is added without any check; strFilePath is only echoed into the report.
        strResult.add("Download from server : OK" + "\n" + strFilePath + "\n");

        try {
            // Any exception in the steps below ends the list early; the callback further down
            // still receives whatever lines were added up to that point.
            encryptFile = encryptFileDownload(context, BOOK_NAME);
            if (encryptFile.exists()) {
                strResult.add("encrypt file: OK" + "\n" + encryptFile.getAbsolutePath() + "\n");
            } else {
                strResult.add("encrypt file: FAIL" + "\n");
            }

            // Decrypts the cipher file just written. Comparing the decrypted file with the
            // original is left to the reader of the report; only existence is checked here.
            decryptFile = decrpyFileDownload(context, encryptFile);
            if (decryptFile.exists()) {
                strResult.add("decryptFile file: OK" + "\n" + decryptFile.getAbsolutePath() + "\n");
            } else {
                strResult.add("decryptFile file: FAIL" + "\n");
            }

            // Must come after encryptFileDownload, because originalFile is assigned as a side
            // effect of that call.
            ArrayList<String> externalResultInfo = testExternalStorageDownload(context, originalFile);
            strResult.addAll(externalResultInfo);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs on whatever thread called this method; the dialog is built inside the callback.
        if (sCardResult != null) {
            sCardResult.Result(strResult);
        }
        if (progress != null) {
            progress.dismiss();
        }
    }

    /**
     * 检测内置和外置存储卡的可用状态
     *
     * @param context      上下文
     */
    public static void checkStorage(Context context, boolean isFresh, boolean isCheckErrow) {
        // Copies sinchew.png from the assets into the app's external downloads directory first, so
        // that encryptFile finds an original to encrypt.
        copyAssets(context);
        try {
            // With the name "sinchew", the cipher file becomes sinchew.sc next to sinchew.png.
            encryptFile = encryptFile(context, "sinchew");
            try {
                // The result of exists() is discarded here; the real verdict is reached later by
                // finalResult reading the static file fields.
                encryptFile.exists();
            } catch (Exception e) {
                e.printStackTrace();
            }
            decryptFile = decrpyFile(context, encryptFile);
            decryptFile.exists();
            // Reuses originalFile, which encryptFile has just pointed at the copied PNG.
            testExternalStorage(context, originalFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //弹出有无可用提示窗口
        finalResult(context);
    }

    /**
     * Runs the asset round trip on both cards and returns a readable summary, and then leaves the
     * helper configured for the card chosen by isInside.
     */
    public static String getStorageResult(Context context, boolean isInside) {
        String strResultInfo = "";
        copyAssets(context);
        // The helper is reset and re-checked before the test; at the end it is done again, this
        // time passing isInside so that the chosen card applies afterwards.
        ExternalStorageHelper.reset(context);
        ExternalStorageHelper.checkSecondaryStorage(context);
        try {
            encryptFile = encryptFile(context, "sinchew");
            encryptFile.exists();
            decryptFile = decrpyFile(context, encryptFile);
            decryptFile.exists();
            testExternalStorage(context, originalFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String strStorageSelected = "";
        // Only names the card in use for the first summary line; the test itself runs the same way
        // for both values.
        if (isInside) {
            strStorageSelected = "内置储存卡";
        } else {
            strStorageSelected = "外置储存卡";
        }
        // Each flag becomes an available or unavailable label; both results are read from the
        // static fields filled just above.
        String inside = getInternalStorageResult() ? "可用" : "不可用";
        String outside = getExternalStorageResult() ? "可用" : "不可用";
        String strInside = "内置储存卡" + " ： " + inside;
        String strOutside = "外置储存卡" + " ： " + outside;
        String strReadMe = "";

        // Example: with isInside true and the internal check failing, the last line advises
        // switching to the external card. With isInside false and the external check failing, it
        // advises the internal card. When the selected card passes, the last line is empty.
        strReadMe = "当前使用" + " ： " + strStorageSelected + "\n" + "\n" +
                strInside + "\n" +
                strOutside + "\n" +
                (!getInternalStorageResult() && isInside ? "无法使用内置储存卡存储文件，建议更换外置储存卡" :
                        (!getExternalStorageResult() && !isInside ? "无法使用外置储存卡存储文件，建议更换内置储存卡" : ""));
        ExternalStorageHelper.reset(context);
        ExternalStorageHelper.checkSecondaryStorage(context, isInside);

        return strReadMe;
    }

    /**
     * True only when all three internal files are non-null and exist. A null from an unavailable
     * crypto library, or a file deleted by deleteAllTestFile, gives false.
     */
    private static boolean getInternalStorageResult() {
        if (originalFile == null || encryptFile == null || decryptFile == null) {
            return false;
        }
        if (originalFile.exists() && encryptFile.exists() && decryptFile.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Same test for the external trio; the fields keep their last values when testExternalStorage
     * skipped the external step.
     */
    private static boolean getExternalStorageResult() {
        if (exOriginalFile == null || exEncryptFile == null || exDecryptFile == null) {
            return false;
        }
        if (exOriginalFile.exists() && exEncryptFile.exists() && exDecryptFile.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Shows a prompt only when the external card is selected by the helper's flag and its round
     * trip failed; the internal result does not affect the dialog.
     */
    private static void finalResult(final Context context) {
        // Its return value is discarded, so this call changes nothing.
        getInternalStorageResult();
        boolean isExternalAvailable = getExternalStorageResult();
        String strStorageFlag = "";
        // Without a helper the flag stays empty, the condition below fails and no prompt appears.
        if (storageHelper != null) {
            strStorageFlag = storageHelper.getUseExternalStorageFlag();
            storageHelper.getExternalStoragePath();
        }
        if (!isExternalAvailable && (strStorageFlag != null && strStorageFlag.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Not cancelable, so the user must choose between switching cards and trying again.
            builder.setCancelable(false);
            builder.setMessage("The system cannot save the file to your external memory card.");
            builder.setPositiveButton("Switch to internal memory card", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                    // Second dialog confirming the path change, built from the
                    // setting_change_path_layout view.
                    builder1.setView(LayoutInflater.from(context).inflate(R.layout.setting_change_path_layout, null));
                    builder1.setCancelable(false);
                    builder1.setNegativeButton(R.string.storage_dialog_change_file_path_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Re-runs checkStorage, which ends in finalResult again; the prompt
                            // therefore repeats until the external card passes or the user
                            // switches.
                            checkStorage(context, true, true);
                        }
                    });
                    builder1.setPositiveButton(R.string.storage_dialog_change_file_path_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes all books before switching. Passing true matches what
                            // getStorageResult passes when isInside is true.
                            SettingFragment_right.deleteAllBook(context);
                            ExternalStorageHelper.checkSecondaryStorage(context, true);
                        }
                    });
                    builder1.show();
                }
            });
            builder.setNegativeButton("Try again", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The retry works because checkStorage first calls copyAssets again and so
                    // recreates the original that was deleted below.
                    checkStorage(context, true, true);
                }
            });
            builder.show();
        }
        // Runs right after show() returns, without waiting for a button, so the test files are
        // gone before the user answers the prompt.
        deleteAllTestFile();
    }

    /**
     * Deletes each non-null test file. The fields keep their File references, so later existence
     * checks see missing files and return false.
     */
    private static void deleteAllTestFile() {
        if (encryptFile != null) {
            encryptFile.delete();
        }
        if (decryptFile != null) {
            decryptFile.delete();
        }
        if (originalFile != null) {
            originalFile.delete();
        }
        if (exOriginalFile != null) {
            exOriginalFile.delete();
        }
        if (exEncryptFile != null) {
            exEncryptFile.delete();
        }
        if (exDecryptFile != null) {
            exDecryptFile.delete();
        }
    }

    /**
     * Does the external round trip only when the helper's flag equals USE_EXTERNAL_STORAGE_TRUE;
     * otherwise the ex* fields are left unchanged.
     */
    private static void testExternalStorage(Context context, File original) throws Exception {
        ExternalStorageHelper.checkSecondaryStorage(context);

        // Stored in the shared field because encryptEx, decrpyFileEx and finalResult all read it.
        storageHelper = ExternalStorageHelper.init(context);
        String flag = storageHelper.getUseExternalStorageFlag();
        if (flag != null && flag.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)) {
            // encryptEx then looks for sinchew.png under the helper's external path, so this step
            // must put the file there for the round trip to find it.
            ExternalStorageHelper.moveFileToExternalStorage(original.getAbsolutePath(), context, true);
            try {
                exEncryptFile = encryptEx(context, "sinchew");
                exEncryptFile.exists();
                exDecryptFile = decrpyFileEx(context, exEncryptFile);
                exDecryptFile.exists();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the encrypted file's check passes but the crypto library is unavailable,
     * or when an unexpected exception occurs. After key chain, initialisation or file-not-found
     * errors it still returns the target path, so the caller's existence check decides the result.
     */
    private static File decrpyFileEx(Context context, File encryptFile) {
        File decryptFile = null;
        if (encryptFile.exists()) {
            Crypto crypto = new Crypto(
                    new SharedPrefsBackedKeyChain(context),
                    new SystemNativeCryptoLibrary());

            // Check for whether the crypto functionality is available
            // This might fail if Android does not load libaries correctly.
            if (!crypto.isAvailable()) {
                return null;
            }
            try {
                FileInputStream fis = new FileInputStream(encryptFile);
                // Written under the helper's external path, next to where encryptEx reads the
                // original.
                decryptFile = new File(storageHelper.getExternalStoragePath(), "sinchew_decrpy.png");
                OutputStream fos = new BufferedOutputStream(new FileOutputStream(decryptFile));
                // Decrypts with the same key chain and Entity that encryptEx used; any other
                // Entity would make reading fail.
                InputStream inputStream = crypto.getCipherInputStream(
                        fis,
                        new Entity("abc"));
                // read in pieces of n bytes and write the decrypted data to the out stream
                byte[] buffer = new byte[1024];
                int bytesRead;
                // Copies the decrypted stream in 1024-byte chunks until read returns -1.
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, bytesRead);
                }
                inputStream.close();
                fos.close();
            } catch (KeyChainException e) {
                e.printStackTrace();
            } catch (CryptoInitializationException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return decryptFile;
    }

    /**
     * Points exOriginalFile at sinchew.png on the external path, and puts the cipher file, named
     * orgFileName plus ".sc", in the same folder.
     */
    private static File encryptEx(Context context, String orgFileName) {
        Crypto crypto = new Crypto(
                new SharedPrefsBackedKeyChain(context),
                new SystemNativeCryptoLibrary());
        // Check for whether the crypto functionality is available
        // This might fail if Android does not load libaries correctly.
        if (!crypto.isAvailable()) {
            return null;
        }
        exOriginalFile = new File(storageHelper.getExternalStoragePath(), "sinchew.png");
        File encryptFile = null;
        // This path is returned even when the original is missing, in which case no cipher file is
        // written and the caller's exists() check reports false.
        encryptFile = new File(exOriginalFile.getParentFile(), orgFileName + ".sc");

        if (exOriginalFile.exists()) {
            try {
                RandomAccessFile f = new RandomAccessFile(exOriginalFile.getAbsolutePath(), "r");
                // Reads the whole file into memory in one array; the long length is cast to int.
                byte[] b = new byte[(int) f.length()];
                f.read(b);
                f.close();

                // Check for whether the crypto functionality is available
                // This might fail if Android does not load libaries correctly.
                if (!crypto.isAvailable()) {
                    return null;
                }
                // Closing the cipher stream flushes it and writes its trailing data, so an
                // unclosed stream would leave a file that cannot be decrypted.
                OutputStream fileStream = new BufferedOutputStream(
                        new FileOutputStream(encryptFile));
                OutputStream outputStream = crypto.getCipherOutputStream(
                        fileStream,
                        new Entity("abc"));
                // Write plaintext to ciphertext
                outputStream.write(b);
                // Always close output stream to flush buffers and finish writing data.
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return encryptFile;
    }


    /**
     * Download variant of testExternalStorage. It collects a report line for the move and for each
     * round-trip step instead of only setting fields.
     */
    private static ArrayList<String> testExternalStorageDownload(Context context, File original) throws Exception {
        ArrayList<String> strResult = new ArrayList<String>();
        ExternalStorageHelper.checkSecondaryStorage(context);

        storageHelper = ExternalStorageHelper.init(context);
        String flag = storageHelper.getUseExternalStorageFlag();
        if (flag != null && flag.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)) {
            // The string returned by moveFileToExternalStorage is added to the report as is.
            String result = ExternalStorageHelper.moveFileToExternalStorage(original.getAbsolutePath(), context, true);
            strResult.add(result);
            try {
                exEncryptFile = encryptExDownload(context, BOOK_NAME);
                if (exEncryptFile.exists()) {
                    strResult.add("exEncryptFile file: OK" + "\n" + exEncryptFile.getAbsolutePath() + "\n");
                } else {
                    strResult.add("exEncryptFile file: FAIL" + "\n");
                }

                exDecryptFile = decrpyFileExDownload(context, exEncryptFile);
                if (exDecryptFile.exists()) {
                    strResult.add("exDecryptFile file: OK" + "\n" + exDecryptFile.getAbsolutePath());
                } else {
                    strResult.add("exDecryptFile file: FAIL" + "\n");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Reached when the helper's flag does not select external storage, so the external
            // steps never run.
            strResult.add("testExternalStorage: FAIL" + "\n" + "cant detect external sdcard");
        }

        return strResult;
    }

    /**
     * Same return rules as decrpyFileEx, but it writes the decrypted PDF inside the downloaded
     * folder structure on the external path.
     */
    private static File decrpyFileExDownload(Context context, File encryptFile) {
        File decryptFile = null;
        if (encryptFile.exists()) {
            Crypto crypto = new Crypto(
                    new SharedPrefsBackedKeyChain(context),
                    new SystemNativeCryptoLibrary());

            // Check for whether the crypto functionality is available
            // This might fail if Android does not load libaries correctly.
            if (!crypto.isAvailable()) {
                return null;
            }
            try {
                FileInputStream fis = new FileInputStream(encryptFile);
                // The name differs from the internal decrypted file's name; both are deleted
                // through exDecryptFile and decryptFile.
                decryptFile = new File(storageHelper.getExternalStoragePath(),
                        "2016-07-26/draft/9487/Interactive_pdf/9487_decrpty.PDF");
                OutputStream fos = new BufferedOutputStream(new FileOutputStream(decryptFile));
                InputStream inputStream = crypto.getCipherInputStream(
                        fis,
                        new Entity("abc"));
                // read in pieces of n bytes and write the decrypted data to the out stream
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, bytesRead);
                }
                inputStream.close();
                fos.close();
            } catch (KeyChainException e) {
                e.printStackTrace();
            } catch (CryptoInitializationException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return decryptFile;
    }

    /**
     * Looks for the downloaded PDF at the same relative path under the external path. The cipher
     * file goes next to it as BOOK_NAME plus ".sc".
     */
    private static File encryptExDownload(Context context, String orgFileName) {
        Crypto crypto = new Crypto(
                new SharedPrefsBackedKeyChain(context),
                new SystemNativeCryptoLibrary());
        // Check for whether the crypto functionality is available
        // This might fail if Android does not load libaries correctly.
        if (!crypto.isAvailable()) {
            return null;
        }
        exOriginalFile = new File(storageHelper.getExternalStoragePath(),
                "2016-07-26/draft/9487/Interactive_pdf/" + BOOK_NAME + BOOK_NAME_EXTRAN);
        File encryptFile = null;
        encryptFile = new File(exOriginalFile.getParentFile(), orgFileName + ".sc");

        if (exOriginalFile.exists()) {
            try {
                RandomAccessFile f = new RandomAccessFile(exOriginalFile.getAbsolutePath(), "r");
                // Whole-file read; for the downloaded PDF the entire book is held in memory at
                // once.
                byte[] b = new byte[(int) f.length()];
                f.read(b);
                f.close();

                // Check for whether the crypto functionality is available
                // This might fail if Android does not load libaries correctly.
                if (!crypto.isAvailable()) {
                    return null;
                }
                OutputStream fileStream = new BufferedOutputStream(
                        new FileOutputStream(encryptFile));
                OutputStream outputStream = crypto.getCipherOutputStream(
                        fileStream,
                        new Entity("abc"));
                // Write plaintext to ciphertext
                outputStream.write(b);
                // Always close output stream to flush buffers and finish writing data.
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return encryptFile;
    }


    /**
     * Copies sinchew.png from the APK assets into the app-specific external downloads directory,
     * replacing any earlier copy.
     */
    private static void copyAssets(Context context) {
        AssetManager assetManager = context.getAssets();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open("sinchew.png");
            File outFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "sinchew.png");
            // Returns false when the file already exists, and FileOutputStream truncates it
            // anyway, so a stale copy is overwritten.
            outFile.createNewFile();
            out = new FileOutputStream(outFile);
            copyFile(in, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Streams are closed in finally even when the copy fails; errors during close are
            // ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until end of stream; it does not close either stream, so the
     * caller must close them.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Internal download counterpart of decrpyFileEx: it writes the decrypted PDF under the app's
     * external downloads directory with the same return rules.
     */
    private static File decrpyFileDownload(Context context, File encryptFile) {
        File decryptFile = null;
        if (encryptFile.exists()) {
            Crypto crypto = new Crypto(
                    new SharedPrefsBackedKeyChain(context),
                    new SystemNativeCryptoLibrary());

            // Check for whether the crypto functionality is available
            // This might fail if Android does not load libaries correctly.
            if (!crypto.isAvailable()) {
                return null;
            }
            try {
                FileInputStream fis = new FileInputStream(encryptFile);
                decryptFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                        "2016-07-26/draft/9487/Interactive_pdf/9487_decrpy.PDF");
                OutputStream fos = new BufferedOutputStream(new FileOutputStream(decryptFile));
                InputStream inputStream = crypto.getCipherInputStream(
                        fis,
                        new Entity("abc"));
                // read in pieces of n bytes and write the decrypted data to the out stream
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, bytesRead);
                }
                inputStream.close();
                fos.close();
            } catch (KeyChainException e) {
                e.printStackTrace();
            } catch (CryptoInitializationException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return decryptFile;
    }

    //encrpy file from filePath
    private static File encryptFileDownload(Context context, String orgFileName) throws Exception {
        // The key chain is backed by shared preferences, so the key survives between runs, and
        // decrpyFileDownload builds its Crypto from the same source.
        Crypto crypto = new Crypto(
                new SharedPrefsBackedKeyChain(context),
                new SystemNativeCryptoLibrary());
        // Check for whether the crypto functionality is available
        // This might fail if Android does not load libaries correctly.
        if (!crypto.isAvailable()) {
            return null;
        }
        File orgFileDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Assigns the shared field so that checkStorageDownloadFlow can later pass the original to
        // testExternalStorageDownload.
        originalFile = new File(orgFileDir, "2016-07-26/draft/9487/Interactive_pdf/" + BOOK_NAME + BOOK_NAME_EXTRAN);
        File encryptFile = null;
        encryptFile = new File(originalFile.getParentFile(), orgFileName + ".sc");

        // When the download has not arrived yet, the cipher path is still returned but no file is
        // written, which the report shows as FAIL.
        if (originalFile.exists()) {
            try {
                RandomAccessFile f = new RandomAccessFile(originalFile.getAbsolutePath(), "r");
                byte[] b = new byte[(int) f.length()];
                f.read(b);
                f.close();

                // Check for whether the crypto functionality is available
                // This might fail if Android does not load libaries correctly.
                if (!crypto.isAvailable()) {
                    return null;
                }
                OutputStream fileStream = new BufferedOutputStream(
                        new FileOutputStream(encryptFile));
                OutputStream outputStream = crypto.getCipherOutputStream(
                        fileStream,
                        new Entity("abc"));
                // Write plaintext to ciphertext
                outputStream.write(b);
                // Always close output stream to flush buffers and finish writing data.
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return encryptFile;
    }

    /**
     * Decrypts the asset test cipher into sinchew_decrpy.png in the internal downloads directory;
     * it returns null on an unavailable library or an unexpected exception.
     */
    private static File decrpyFile(Context context, File encryptFile) {
        File decryptFile = null;
        if (encryptFile.exists()) {
            Crypto crypto = new Crypto(
                    new SharedPrefsBackedKeyChain(context),
                    new SystemNativeCryptoLibrary());

            // Check for whether the crypto functionality is available
            // This might fail if Android does not load libaries correctly.
            if (!crypto.isAvailable()) {
                return null;
            }
            try {
                FileInputStream fis = new FileInputStream(encryptFile);
                decryptFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                        "sinchew_decrpy.png");
                OutputStream fos = new BufferedOutputStream(new FileOutputStream(decryptFile));
                InputStream inputStream = crypto.getCipherInputStream(
                        fis,
                        new Entity("abc"));
                // read in pieces of n bytes and write the decrypted data to the out stream
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, bytesRead);
                }
                inputStream.close();
                fos.close();
            } catch (KeyChainException e) {
                e.printStackTrace();
            } catch (CryptoInitializationException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return decryptFile;
    }

    private static File encryptFile(Context context, String orgFileName) throws Exception {
        Crypto crypto = new Crypto(
                new SharedPrefsBackedKeyChain(context),
                new SystemNativeCryptoLibrary());
        // Check for whether the crypto functionality is available
        // This might fail if Android does not load libaries correctly.
        try {
            // Unlike the other encrypt methods, an exception from the availability check is caught
            // here and turned into a null return.
            if (!crypto.isAvailable()) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        File orgFileDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Assigns the shared originalFile; checkStorage and getStorageResult rely on this before
        // they call testExternalStorage.
        originalFile = new File(orgFileDir, "sinchew.png");
        File encryptFile = null;
        encryptFile = new File(originalFile.getParentFile(), orgFileName + ".sc");

        if (originalFile.exists()) {
            try {
                // Reads the copied PNG in full; if copyAssets failed and the file is absent, this
                // whole block is skipped.
                RandomAccessFile f = new RandomAccessFile(originalFile.getAbsolutePath(), "r");
                byte[] b = new byte[(int) f.length()];
                f.read(b);
                f.close();

                // Check for whether the crypto functionality is available
                // This might fail if Android does not load libaries correctly.
                if (!crypto.isAvailable()) {
                    return null;
                }
                OutputStream fileStream = new BufferedOutputStream(
                        new FileOutputStream(encryptFile));
                OutputStream outputStream = crypto.getCipherOutputStream(
                        fileStream,
                        new Entity("abc"));
                // Write plaintext to ciphertext
                outputStream.write(b);
                // Always close output stream to flush buffers and finish writing data.
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return encryptFile;
    }
}
