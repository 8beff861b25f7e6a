/*
 * Schedules the daily auto-download alarm from the saved morning time, and tells whether the
 * current local time falls in the day window. createDownloadAlarm reads AutoDownloadSettingsHelper
 * and moves the morning time to tomorrow if it has already passed today. It then sets a repeating
 * wake-up alarm that broadcasts to MorningBroadcastReceiver; nothing is scheduled in the iOS-style
 * mode.
 */
package com.cyvalor.starepaper.downloadModule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cyvalor.starepaper.services.MorningBroadcastReceiver;
import com.cyvalor.starepaper.utils.AppUtils;

import java.util.Calendar;

public class AlarmHelper {

    public static void createDownloadAlarm(Context c) {
        if ( AppUtils.INSTANCE.getOnlyiOSWay()) {
            return;
        }

        AutoDownloadSettingsHelper settings = new AutoDownloadSettingsHelper(c);
        Log.d("Alarm", "SAuto download alarm");
        int morning_hour = settings.getMorningHour();
        int morning_minute = settings.getMorningMinute();
        int evening_hour = settings.getEveningHour();
        int evening_minute = settings.getEveningMinute();



        // Today at the morning hour and minute with seconds set to zero; the milliseconds stay
        // those of the current time.
        Calendar calendar1 = Calendar.getInstance();
        calendar1.set(Calendar.HOUR_OF_DAY, morning_hour);
        calendar1.set(Calendar.MINUTE, morning_minute);
        calendar1.set(Calendar.SECOND, 0);
        // A time at or before now is pushed one day ahead: with a 06:00 setting and the clock at
        // 07:15, the alarm first fires tomorrow at 06:00.
        if (Calendar.getInstance().after(calendar1) || Calendar.getInstance().equals(calendar1)) {
            calendar1.add(Calendar.DAY_OF_WEEK, 1);
        }

        // The evening time is computed the same way, but only calendar1 is passed to the alarm.
        Calendar calendar2 = Calendar.getInstance();
        calendar2.set(Calendar.HOUR_OF_DAY, evening_hour);
        calendar2.set(Calendar.MINUTE, evening_minute);
        calendar2.set(Calendar.SECOND, 0);
        if (Calendar.getInstance().after(calendar2) || Calendar.getInstance().equals(calendar2)) {
            calendar2.add(Calendar.DAY_OF_WEEK, 1);
        }

        long nTime1 = calendar1.getTimeInMillis();
        long nTime2 = calendar2.getTimeInMillis();
        long nNow = System.currentTimeMillis();

        // A fixed request code yields the same PendingIntent on every call, so rescheduling
        // replaces the earlier alarm instead of adding a second one.
        int requestCode = 234324243;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(c, requestCode, new Intent(c, MorningBroadcastReceiver.class), 0);
        AlarmManager alarmManager = (AlarmManager) c.getSystemService(c.ALARM_SERVICE);
        if(!AppUtils.INSTANCE.getOnlyiOSWay()) {
            // RTC_WAKEUP wakes the device at the wall-clock time, and INTERVAL_DAY repeats the
            // alarm every 24 hours.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nTime1, AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    public static boolean checkIsDay(){
        Calendar calDayTimeStart = Calendar.getInstance();
        calDayTimeStart.set(Calendar.HOUR_OF_DAY, 6);
        calDayTimeStart.set(Calendar.MINUTE, 0);
        calDayTimeStart.set(Calendar.SECOND, 0);

        Calendar calDayTimeEnd = Calendar.getInstance();
        calDayTimeEnd.set(Calendar.HOUR_OF_DAY, 18);
        calDayTimeEnd.set(Calendar.MINUTE, 30);
        calDayTimeEnd.set(Calendar.SECOND, 0);

        long nDayStart = calDayTimeStart.getTimeInMillis();
        long nDayEnd = calDayTimeEnd.getTimeInMillis();

        long nNow = System.currentTimeMillis();
        //if nNow between 6 to 18.30, its day time
        Calendar cal = Calendar.getInstance();
        // The start is inclusive and the end exclusive: 06:00:00 gives true and 18:30:00 gives
        // false.
        if( nNow >= nDayStart && nNow < nDayEnd){
            return true;
        }else{
            return false;
        }

    }



}
