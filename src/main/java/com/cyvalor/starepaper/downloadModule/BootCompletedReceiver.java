/*
 * Re-creates the auto-download alarm through AlarmHelper on any broadcast it receives; the
 * intent's action is not checked.
 */
package com.cyvalor.starepaper.downloadModule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedReceiver extends BroadcastReceiver {

    public BootCompletedReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmHelper.createDownloadAlarm(context);
    }
}
