package my.fireworks.pdfinteractive.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.Locale;

/**
 * Watches the media store for new screenshots while an activity is visible. Every change to the
 * external images is checked: the newest image is looked up and, when its path looks like a
 * screenshot, reported to the listener. Without the permission to read the images only the
 * denial is reported.
 */
public class ScreenshotDetectionDelegate {
    public interface ScreenshotDetectionListener {
        void onScreenCaptured(@NonNull String path);

        void onScreenCapturedWithDeniedPermission();
    }

    private final Activity activity;
    private final ScreenshotDetectionListener listener;
    private ContentObserver contentObserver;
    private String lastReportedPath;

    /**
     * Only keeps its arguments: it is created in a field initialiser, before the activity has a
     * context to use.
     */
    public ScreenshotDetectionDelegate(Activity activity, ScreenshotDetectionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void startScreenshotDetection() {
        if (contentObserver != null) return;
        contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                onImagesChanged();
            }
        };
        activity.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
    }

    public void stopScreenshotDetection() {
        if (contentObserver == null) return;
        activity.getContentResolver().unregisterContentObserver(contentObserver);
        contentObserver = null;
    }

    private void onImagesChanged() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            listener.onScreenCapturedWithDeniedPermission();
            return;
        }
        String path = getNewestImagePath();
        // One screenshot usually changes the store several times (insert, then update); it is
        // reported once.
        if (path != null && isScreenshotPath(path) && !path.equals(lastReportedPath)) {
            lastReportedPath = path;
            listener.onScreenCaptured(path);
        }
    }

    private String getNewestImagePath() {
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA},
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * Screenshots land in a "Screenshots" folder or carry "screenshot" in their name, whatever
     * the device's spelling ("Screenshot_", "screen_shot", "screen-shot").
     */
    private boolean isScreenshotPath(String path) {
        String lowerCasePath = path.toLowerCase(Locale.US);
        return lowerCasePath.contains("screenshot") || lowerCasePath.contains("screen_shot") || lowerCasePath.contains("screen-shot");
    }
}
