/*
 * Decides when to prompt the user for a rating, keeping an enable flag, a next-reminder timestamp
 * and a growing step count in AppPreference. isTimeToShowRateDialog reads the flag and the
 * timestamp. setNextReminderTime pushes the timestamp forward and raises the step, and
 * setNeverShowRateDialog turns the prompt off.
 */
package com.cyvalor.starepaper.utils;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import my.fireworks.pdfinteractive.utils.AppPreference;

public class RateHelper {
    public static boolean isRateDialogShowEnabled(Context context)
    {
        // Until a value is stored, the default comes from DialogUtils.isRateEnabled.
        return AppPreference.Companion.getInstance(context).getBoolean("RATE", DialogUtils.isRateEnabled);
    }
    public static void setNeverShowRateDialog(Context context)
    {
        AppPreference.Companion.getInstance(context).putBoolean( "RATE",false);
    }
    public static void setNextReminderTime(Context context)
    {
        // The step starts at 1 and grows by one per call, so the gaps widen: the first call
        // schedules 7 minutes ahead, the second 14 and the third 21.
        int reminderStep = AppPreference.Companion.getInstance(context).getInt("ReminderStep", 1);
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.MINUTE, reminderStep * 7);
        long nextReminderDate = calendar.getTimeInMillis();
        AppPreference.Companion.getInstance(context).putLong("ReminderDate", nextReminderDate);
        reminderStep +=1;
        AppPreference.Companion.getInstance(context).putInt( "ReminderStep",reminderStep);
    }
    public static boolean isTimeToShowRateDialog(Context context) {
        if (!isRateDialogShowEnabled(context))
        {
            return false;
        }
        else
        {
            long reminderDate = AppPreference.Companion.getInstance(context).getLong("ReminderDate", 0);

            // Zero means no reminder was ever scheduled, so the first check shows the dialog right
            // away.
            if (reminderDate == 0)
            {
                return true;
            }

            Calendar calendar = GregorianCalendar.getInstance();
            calendar.setTime(new Date());
            long nowDate = calendar.getTimeInMillis();
            return nowDate > reminderDate;
        }
    }
}
