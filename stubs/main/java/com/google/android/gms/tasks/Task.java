// Stand-in for gms Tasks' Task: play-services-tasks is served only as an AAR whose addOnCompleteListener(Activity, …) pulls in play-services-basement and androidx.fragment (three AAR trees for a Maven class path).
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** The outcome of work that the stand-ins finish at once; listeners run on the main thread. */
public class Task<TResult> {
    private final TResult mResult;
    private final Exception mException;

    protected Task(TResult result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    public boolean isComplete() {
        return true;
    }

    public boolean isSuccessful() {
        return mException == null;
    }

    public TResult getResult() {
        if (mException != null) throw new IllegalStateException(mException);
        return mResult;
    }

    public Exception getException() {
        return mException;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        return post(() -> listener.onComplete(this));
    }

    /** Dropped if the activity is destroyed before the listener's turn comes. */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return post(() -> {
            if (!activity.isDestroyed()) listener.onComplete(this);
        });
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return post(() -> {
            if (isSuccessful()) listener.onSuccess(mResult);
        });
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return post(() -> {
            if (!isSuccessful()) listener.onFailure(mException);
        });
    }

    private Task<TResult> post(Runnable call) {
        new Handler(Looper.getMainLooper()).post(call);
        return this;
    }
}
