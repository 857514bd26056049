// Stand-in for gms Tasks' OnSuccessListener (play-services-tasks, served only as an AAR; see Task).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
