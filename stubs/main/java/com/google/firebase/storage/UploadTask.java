// Stand-in for Firebase Storage's UploadTask (Google's servers, not served here): finished when putBytes returns.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    UploadTask(TaskSnapshot snapshot) {
        super(snapshot, null);
    }

    public static class TaskSnapshot {
        TaskSnapshot() { }
    }
}
