package com.cyvalor.starepaper.utils;

import android.app.Activity;

import my.fireworks.pdfinteractive.utils.ScreenshotDetectionDelegate;

/**
 * The app's name for the reader's screenshot watcher: the detection itself is
 * ScreenshotDetectionDelegate's.
 */
public class ScreenShotDetection extends ScreenshotDetectionDelegate {
    public interface ScreenshotDetectionListener extends ScreenshotDetectionDelegate.ScreenshotDetectionListener {
    }

    public ScreenShotDetection(Activity activity, ScreenshotDetectionListener listener) {
        super(activity, listener);
    }
}
