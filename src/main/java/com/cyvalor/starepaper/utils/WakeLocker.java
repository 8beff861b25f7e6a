/*
 * Keeps one static screen wake lock: acquire releases any lock it already holds and takes a new
 * one that turns the screen on, and release lets the current lock go.
 */
package com.cyvalor.starepaper.utils;

import android.content.Context;
import android.os.PowerManager;

public abstract class WakeLocker {
    private static PowerManager.WakeLock wakeLock;

    /**
     * Acquire screen on wake lock
     */
    public static void acquire(Context context) {
        if (wakeLock != null) {
            wakeLock.release();
        }

        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);

        wakeLock = pm.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE, "WakeLock");

        // The timeout of 600000 ms, which is ten minutes, ends the lock even if release is never
        // called.
        wakeLock.acquire(600000);
    }

    public static void release() {
        if (wakeLock != null)
            wakeLock.release();
        wakeLock = null;
    }

}
