// Stand-in for play-services-tasks' OnCompleteListener: the real Play services artifacts are not on
// this class path, so the sign-in stand-ins hand back their own Task type.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
