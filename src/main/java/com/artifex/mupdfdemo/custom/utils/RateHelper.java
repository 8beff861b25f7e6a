/*
 * Decides when the rate dialog is due, using three values kept in AppPreference: a "RATE" on/off
 * flag, a "ReminderDate" timestamp in epoch milliseconds and a "ReminderStep" counter.
 * setNextReminderTime pushes the date further out on each call, and isTimeToShowRateDialog
 * compares that date with the current time.
 */
package com.artifex.mupdfdemo.custom.utils;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import my.fireworks.pdfinteractive.utils.AppPreference;

public class RateHelper {


    public static boolean isRateDialogShowEnabled(Context context) {
        // A saved value always wins; DialogUtils.isRateEnabled is only the fallback when nothing
        // has been stored yet.
        return AppPreference.Companion.getInstance(context).getBoolean("RATE", DialogUtils.isRateEnabled);
    }

    public static void setNeverShowRateDialog(Context context) {
        AppPreference.Companion.getInstance(context).putBoolean("RATE", false);
    }

    public static void setNextReminderTime(Context context) {
        int daysAfter = AppPreference.Companion.getInstance(context).getInt("ReminderStep", 1);

        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(new Date());
        // The delay is the step times 7 minutes: step 1 gives 7 minutes and stores step 2, the
        // next call gives 14 minutes, then 21.
        cal.add(Calendar.MINUTE, daysAfter * 7);

        AppPreference.Companion.getInstance(context).putLong("ReminderDate", cal.getTimeInMillis());
        AppPreference.Companion.getInstance(context).putInt("ReminderStep", daysAfter + 1);
    }

    public static boolean isTimeToShowRateDialog(Context context) {
        if (!isRateDialogShowEnabled(context)) {
            return false;
        }

        long reminderTime = AppPreference.Companion.getInstance(context).getLong("ReminderDate", 0);
        // A value of 0 means the prompt has never been postponed, so it is due right away.
        if (reminderTime == 0) {
            return true;
        }

        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(new Date());
        long now = cal.getTimeInMillis();

        return now > reminderTime;
    }


}
