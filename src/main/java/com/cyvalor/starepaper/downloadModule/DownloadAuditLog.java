/*
 * Appends one timestamped line per call to a log file in the root of external storage, but only
 * while DEBUG is true. An IOException is printed and otherwise ignored.
 */
package com.cyvalor.starepaper.downloadModule;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DownloadAuditLog {

    private static String TAG = "DownloadAuditLog";
    private static boolean DEBUG = true;

    public static void log(String message) {
        if (!DEBUG) {
            return;
        }

        // The pattern puts no separators in the time, so 09:05:07 appears as 090507.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HHmmss");
        String currentDateTime = sdf.format(new Date());
        File file = new File(Environment.getExternalStorageDirectory() + "/fireworks.sinchew.downloadaudit.log");

        try {
            // The true argument opens the file in append mode, keeping earlier lines.
            FileWriter w = new FileWriter(file, true);

            try {
                w.write(currentDateTime + ":" + message + "\n");
                w.flush();
            } finally {
                w.close();
            }
        } catch (IOException e) {
            e.printStackTrace();

        }
    }



}
