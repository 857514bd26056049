// Stand-in for gms Tasks' Tasks (play-services-tasks, served only as an AAR; see Task): makes the finished tasks the other stand-ins return.
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() { }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task<>(null, e);
    }
}
