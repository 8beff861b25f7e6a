// Stand-in for PRDownloader's DownloadRequest: the PRDownloader artifact is not served (see
// com.downloader.PRDownloader). start() runs an HTTP(S) GET with HttpURLConnection on a background
// executor and writes the body to dirPath/fileName (creating the folder; the body goes to
// fileName + ".temp" first and is renamed when complete). Progress, completion, error and cancel
// are reported on the main looper. A non-2xx answer or an IO error is reported as an Error and the
// partial file is deleted; cancel stops the transfer, deletes the partial file and calls onCancel.
// Ids are (url + dirPath + fileName).hashCode(), one int per target.
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.Progress;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {
    private static final String TAG = "PRDownloaderStub";
    private static final long PROGRESS_INTERVAL_MS = 100;
    private static final int NEW = 0, QUEUED = 1, RUNNING = 2, CANCELLING = 3, DONE = 4, FAILED = 5,
            CANCELLED = 6;

    private static final Map<DownloadRequest, Boolean> ACTIVE = new ConcurrentHashMap<>();
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "PRDownloader-stub");
        t.setDaemon(true);
        return t;
    });

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final int readTimeout;
    private final int connectTimeout;
    private final int downloadId;
    private final AtomicInteger state = new AtomicInteger(NEW);
    private volatile HttpURLConnection connection;
    private volatile Future<?> future;

    private OnStartOrResumeListener onStartOrResumeListener;
    private OnPauseListener onPauseListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;

    DownloadRequest(DownloadRequestBuilder b) {
        this.url = b.url;
        this.dirPath = b.dirPath;
        this.fileName = b.fileName;
        this.readTimeout = b.readTimeout;
        this.connectTimeout = b.connectTimeout;
        this.downloadId = (url + File.separator + dirPath + File.separator + fileName).hashCode();
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        this.onStartOrResumeListener = listener;
        return this;
    }

    /**
     * Unlike PRDownloader, where pausing a download calls this listener, nothing here pauses, so
     * it is stored but never called, and onStartOrResume below fires only once, when run() begins.
     */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        this.onPauseListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        this.onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        this.onProgressListener = listener;
        return this;
    }

    /** Queues the download and returns its id. */
    public int start(OnDownloadListener listener) {
        if (!state.compareAndSet(NEW, QUEUED)) {
            return downloadId;
        }
        this.onDownloadListener = listener;
        ACTIVE.put(this, Boolean.TRUE);
        future = EXECUTOR.submit(this::run);
        return downloadId;
    }

    // ---- called by com.downloader.PRDownloader ----

    public static void cancelById(int id) {
        for (DownloadRequest r : new ArrayList<>(ACTIVE.keySet())) {
            if (r.downloadId == id) r.cancel();
        }
    }

    /** No request here carries a tag (the builder has no setTag), so this cancels nothing. */
    public static void cancelByTag(Object tag) {
        Log.d(TAG, "cancel(tag " + tag + "): no download carries a tag");
    }

    public static void cancelEverything() {
        for (DownloadRequest r : new ArrayList<>(ACTIVE.keySet())) {
            r.cancel();
        }
    }

    // ---- internals ----

    private File target() {
        return new File(dirPath, fileName);
    }

    private File partial() {
        return new File(dirPath, fileName + ".temp");
    }

    private void cancel() {
        if (state.compareAndSet(QUEUED, CANCELLED)) {
            Future<?> f = future;
            if (f != null) f.cancel(false);
            ACTIVE.remove(this);
            partial().delete();
            post(() -> {
                if (onCancelListener != null) onCancelListener.onCancel();
            });
        } else if (state.compareAndSet(RUNNING, CANCELLING)) {
            HttpURLConnection c = connection;
            if (c != null) c.disconnect(); // unblocks a pending read; run() finishes the cancel
        }
    }

    private void run() {
        if (!state.compareAndSet(QUEUED, RUNNING)) return;
        post(() -> {
            if (onStartOrResumeListener != null) onStartOrResumeListener.onStartOrResume();
        });
        File out = partial();
        HttpURLConnection conn = null;
        try {
            URLConnection uc = new URL(url).openConnection();
            if (!(uc instanceof HttpURLConnection)) {
                throw new IOException("Not an HTTP(S) url: " + url);
            }
            conn = (HttpURLConnection) uc;
            connection = conn;
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setInstanceFollowRedirects(true);
            if (state.get() != RUNNING) {
                finishCancelled(out);
                return;
            }
            int code = conn.getResponseCode();
            if (code < 200 || code > 299) {
                String message = readAll(conn.getErrorStream());
                finishFailed(out, new Error(code, message, conn.getHeaderFields(), null));
                return;
            }
            final long total = conn.getContentLengthLong();
            File dir = out.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
                throw new IOException("Cannot create folder " + dir);
            }
            long done = 0;
            long lastReport = 0;
            try (InputStream in = conn.getInputStream(); OutputStream os = new FileOutputStream(out)) {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while (state.get() == RUNNING && (n = in.read(buffer)) != -1) {
                    os.write(buffer, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = now;
                        reportProgress(done, total);
                    }
                }
            }
            if (state.get() != RUNNING) {
                finishCancelled(out);
                return;
            }
            reportProgress(done, total >= 0 ? total : done);
            File complete = target();
            if (complete.exists() && !complete.delete()) {
                throw new IOException("Cannot replace " + complete);
            }
            if (!out.renameTo(complete)) {
                throw new IOException("Cannot rename " + out + " to " + complete);
            }
            if (state.compareAndSet(RUNNING, DONE)) {
                post(() -> {
                    if (onDownloadListener != null) onDownloadListener.onDownloadComplete();
                });
            } else {
                finishCancelled(complete);
            }
        } catch (IOException | RuntimeException e) {
            if (state.get() == CANCELLING) {
                finishCancelled(out);
            } else {
                finishFailed(out, new Error(-1, null, null, e));
            }
        } finally {
            if (conn != null) conn.disconnect();
            connection = null;
            ACTIVE.remove(this);
        }
    }

    private void reportProgress(long done, long total) {
        final Progress p = new Progress(done, total);
        post(() -> {
            int st = state.get();
            if (st != RUNNING && st != DONE) return;
            if (onProgressListener != null) onProgressListener.onProgress(p);
        });
    }

    private void finishCancelled(File out) {
        state.set(CANCELLED);
        out.delete();
        post(() -> {
            if (onCancelListener != null) onCancelListener.onCancel();
        });
    }

    private void finishFailed(File out, final Error error) {
        if (!state.compareAndSet(RUNNING, FAILED)) {
            finishCancelled(out);
            return;
        }
        out.delete();
        Log.d(TAG, "download " + downloadId + " failed: " + error);
        post(() -> {
            if (onDownloadListener != null) onDownloadListener.onError(error);
        });
    }

    private static String readAll(InputStream in) {
        if (in == null) return null;
        try (InputStream is = in) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) != -1 && bos.size() < 64 * 1024) {
                bos.write(buffer, 0, n);
            }
            return bos.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            return null;
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
