/*
 * Runs background work on AsyncTask as soon as the object is built and passes the result to a
 * weakly held DoThis callback. The result is dropped if the callback has been collected or, when a
 * time limit is set, if the work took longer than maxMillis.
 */
package com.cyvalor.starepaper.downloadModule;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public abstract class Task<T> extends AsyncTask<Void, Void, T> {

    private WeakReference<DoThis> mCallback;
    private long mStartTime;
    private long mMaxMillis;

    public Task(DoThis callback, long maxMillis) {
        mCallback = new WeakReference<>(callback);
        mStartTime = System.currentTimeMillis();
        mMaxMillis = maxMillis;
        execute();
    }

    public Task(DoThis callback) {
        mCallback = new WeakReference<>(callback);
        // A negative limit turns the time check off, so this constructor needs no start time.
        mMaxMillis = -1;
        execute();
    }

    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);

        if(mMaxMillis < 0 || System.currentTimeMillis() - mStartTime < mMaxMillis) {
            DoThis dt = mCallback.get();
            if(null != dt) {
                dt.ifOK(result);
            }
        }
    }

}
