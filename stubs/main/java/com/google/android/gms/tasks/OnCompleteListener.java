// Stand-in for gms Tasks' OnCompleteListener (play-services-tasks, served only as an AAR; see Task).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
