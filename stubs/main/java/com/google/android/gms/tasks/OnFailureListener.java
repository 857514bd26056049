// Stand-in for gms Tasks' OnFailureListener (play-services-tasks, served only as an AAR; see Task).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
