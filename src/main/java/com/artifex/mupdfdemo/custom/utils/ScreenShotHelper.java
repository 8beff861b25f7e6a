/*
 * Thin accessors over AppPreference for screen-capture protection: an "SC_COUNT" capture counter,
 * a "LOCK_LOGIN" flag and a "REMAINING_TIME" value in milliseconds. There is also a helper that
 * deletes a file by path. Each call fetches the AppPreference instance again, so no state is
 * cached here.
 */
package com.artifex.mupdfdemo.custom.utils;

import android.content.Context;

import java.io.File;
import java.util.concurrent.TimeUnit;

import my.fireworks.pdfinteractive.utils.AppPreference;

public class ScreenShotHelper {

    public static int getScreenShotCount(Context context) {
        return AppPreference.Companion.getInstance(context).getInt("SC_COUNT", 0);
    }

    /**
     * Takes no value: it reads the stored count and writes it back plus one, so 5 becomes 6, which
     * moves showSCSWarning into its second tier.
     */
    public static void setScreenShotCount(Context context) {
        AppPreference.Companion.getInstance(context)
                .putInt("SC_COUNT", ScreenShotHelper.getScreenShotCount(context) + 1);
    }

    public static void setScreenShotCountToZero(Context context) {
        AppPreference.Companion.getInstance(context).putInt("SC_COUNT", 0);
    }

    public static void setLockLoginIn(Context context, Boolean status) {
        AppPreference.Companion.getInstance(context).putBoolean("LOCK_LOGIN", status);
    }

    /**
     * Returns the LOCK_LOGIN flag, or false if it was never set; showSCSWarning sets it to true on
     * lockout.
     */
    public static boolean getLoginStatus(Context context) {
        return AppPreference.Companion.getInstance(context).getBoolean("LOCK_LOGIN", false);
    }

    public static void setRemainingTime(Context context, long millis) {
        AppPreference.Companion.getInstance(context).putLong("REMAINING_TIME", millis);
    }

    /**
     * When nothing has been stored, the default is 10 minutes, that is 600000 ms.
     */
    public static long getRemainingTime(Context context) {
        return AppPreference.Companion.getInstance(context)
                .getLong("REMAINING_TIME", TimeUnit.MINUTES.toMillis(10));
    }

    /**
     * Deletes the file only if it exists. The result is printed rather than returned, so callers
     * cannot tell whether the deletion worked.
     */
    public static void deleteScreenSHot(String filePath) {
        // Get the screenshot file.
        File pdfFile = new File(filePath);
        // Delete the screenshot file if exists.
        if (pdfFile.exists()) {
            if (pdfFile.delete()) {
                System.out.println("file Deleted :" + filePath);
            } else {
                System.out.println("file not Deleted :" + filePath);
            }
        }
    }
}
