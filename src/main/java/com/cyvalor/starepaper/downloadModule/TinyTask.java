package com.cyvalor.starepaper.downloadModule;

import android.os.AsyncTask;

/**
 * Builder for a small background job: perform names the work, whenDone the callback, and go runs
 * the work through a GenericTask on the thread pool. The callback is called on the main thread.
 */
public class TinyTask<T> {

    private Something<T> something;

    private DoThis<T> callback;

    private TinyTask(Something<T> something) {
        this.something = something;
    }

    public static <T> TinyTask<T> perform(Something<T> something) {
        return new TinyTask<T>(something);
    }

    public TinyTask<T> whenDone(DoThis<T> callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Starts the work. Each call starts a new run of the same work and callback.
     */
    public void go() {
        new GenericTask<T>(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public Something<T> getSomething() {
        return something;
    }

    public DoThis<T> getCallback() {
        return callback;
    }
}
