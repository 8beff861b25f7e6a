/*
 * Runs a TinyTask's Something on an AsyncTask worker thread and passes the outcome to its DoThis
 * callback on the main thread: ifOK gets the result, and ifNotOK gets either the caught exception
 * or a "task was cancelled" RuntimeException.
 */
package com.cyvalor.starepaper.downloadModule;

import android.os.AsyncTask;

public class GenericTask<T> extends AsyncTask<Void, Void, T> {

    private Something<T> something;

    private DoThis<T> callback;

    private Exception exception;

    public GenericTask(TinyTask<T> tinyTask) {
        this.something = tinyTask.getSomething();
        this.callback = tinyTask.getCallback();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected T doInBackground(Void... param) {
        try {
            return something.whichDoes();
        } catch (Exception exception) {
            this.exception = exception;
            // Null doubles as the failure result. onPostExecute tells the two cases apart by the
            // exception field, so a genuinely null result still reaches ifOK.
            return null;
        }
    }

    @Override
    protected void onPostExecute(T result) {
        if (!this.isCancelled()) {
            if (this.exception != null) {
                this.callback.ifNotOK(this.exception);
            } else {
                this.callback.ifOK(result);
            }
        } else {
            this.callback.ifNotOK(new RuntimeException("task was cancelled"));
        }
    }

    /**
     * AsyncTask calls this instead of onPostExecute after a cancel, and any partial result is
     * dropped.
     */
    @Override
    protected void onCancelled(T result) {
        this.callback.ifNotOK(new RuntimeException("task was cancelled"));
    }
}
