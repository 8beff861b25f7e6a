// Stand-in for play-services-tasks' Task: the real Play services artifacts are not on this class
// path. This one is always already completed (with a result or an exception); listeners are called
// on the main looper, as the real one does for activity-scoped listeners.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    private Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** A completed, successful task (used by the other stand-ins). */
    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    /** A completed, failed task (used by the other stand-ins). */
    public static <T> Task<T> forException(Exception e) {
        return new Task<>(null, e);
    }

    /** Returns the result, or throws the failure if it is of the given type. */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exception != null) {
            if (exceptionType.isInstance(exception)) {
                throw exceptionType.cast(exception);
            }
            throw new IllegalStateException("Task failed", exception);
        }
        return result;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity == null || !activity.isDestroyed()) {
                    listener.onComplete(Task.this);
                }
            }
        });
        return this;
    }
}
