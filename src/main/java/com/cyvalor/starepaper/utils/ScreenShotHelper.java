/*
 * Wraps AppPreference entries for a screenshot counter, a lock-login flag and a remaining-time
 * value, and deletes an image file by its path. The count methods share one key, so
 * setScreenShotCount reads the current count before writing it plus one.
 */
package com.cyvalor.starepaper.utils;

import android.content.Context;

import java.io.File;

import my.fireworks.pdfinteractive.utils.AppPreference;

public class ScreenShotHelper {
    public static int getScreenShotCount(Context  context)
    {
        return AppPreference.Companion.getInstance(context).getInt("SC_COUNT", 0);
    }

    public static void setScreenShotCount(Context  context)
    {
        AppPreference.Companion.getInstance(context).putInt( "SC_COUNT",  getScreenShotCount(context) + 1);
    }

    public static void setScreenShotCountToZero(Context  context)
    {
        AppPreference.Companion.getInstance(context).putInt( "SC_COUNT",  0);
    }

    public static void setLockLoginIn(Context context, Boolean isLockLoginIn)
    {
        AppPreference.Companion.getInstance(context).putBoolean("LOCK_LOGIN", isLockLoginIn);
    }

    public static boolean getLoginStatus(Context context)
    {
        return  AppPreference.Companion.getInstance(context).getBoolean("LOCK_LOGIN",  false);
    }

    public static void setRemainingTime(Context context,long remainingTime)
    {
        AppPreference.Companion.getInstance(context).putLong( "REMAINING_TIME",remainingTime);
    }

    public static long getRemainingTime(Context context)
    {
        // When nothing is stored the default is 10*60*1000 = 600000 ms, which is ten minutes.
        return  AppPreference.Companion.getInstance(context).getLong( "REMAINING_TIME",10*60*1000);
    }


    public static void deleteScreenSHot(String pathOfImage) {
        File fileToDelete = new File(pathOfImage);
        // A missing path does nothing and prints nothing; otherwise the result of delete is
        // printed to standard output.
        if (fileToDelete.exists()) {
            if (fileToDelete.delete()) {
                System.out.println("file Deleted :" + pathOfImage);
            } else {
                System.out.println("file not Deleted :" + pathOfImage);
            }
        }
    }

}
