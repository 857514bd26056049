/*
 * Watches the app's Activity lifecycle to tell FullscreenPresentation whether the host can present
 * and which other activities come and go in its task. The host is any instance in the initial
 * Activity's task with the same class, so a recreated instance takes over. It counts as ready
 * while it is resumed, not destroyed, not finishing and has window focus. Other activities in the
 * task get a token and are reported as ad or other activities when created and destroyed. A
 * recovery request waits for the main looper to go idle, then refreshes readiness and lets the
 * presentation confirm a loss.
 */
package com.evvolia.sdk.ads.admob;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

final class FullscreenActivityMonitor implements Application.ActivityLifecycleCallbacks,
    ViewTreeObserver.OnWindowFocusChangeListener, MessageQueue.IdleHandler, AutoCloseable {
    private static final String AD_ACTIVITY =
        "com.google.android.libraries.ads.mobile.sdk.common.AdActivity";
    private final Application application;
    private final int task;
    private final String hostClass;
    private final FullscreenPresentation presentation;
    /**
     * Weak keys mean a token never keeps a destroyed activity alive; the token stands for that
     * activity in calls to the presentation.
     */
    private final Map<Activity, Object> tokens = new WeakHashMap<>();
    private WeakReference<Activity> host = new WeakReference<>(null);
    private WeakReference<ViewTreeObserver> observer = new WeakReference<>(null);
    private boolean closed;
    private boolean registered;
    private MessageQueue idleQueue;
    private boolean idlePending;

    FullscreenActivityMonitor(Activity initial, Runnable hostLost) {
        this.application = initial.getApplication();
        this.task = initial.getTaskId();
        this.hostClass = initial.getClass().getName();
        this.presentation = new FullscreenPresentation(this::requestRecovery, hostLost);
        try {
            // Set before registering so the close() in the failure path also tries to unregister;
            // the failure is rethrown after cleanup.
            registered = true;
            application.registerActivityLifecycleCallbacks(this);
            watch(initial);
        } catch (RuntimeException | Error failure) {
            close();
            throw failure;
        }
    }

    /**
     * A negative task id matches nothing, so no activity then counts as host or as a sibling.
     */
    private boolean sameTask(Activity activity) { return task >= 0 && activity.getTaskId() == task; }
    private boolean isHost(Activity activity) {
        return sameTask(activity) && activity.getClass().getName().equals(hostClass);
    }

    private boolean isAd(Activity activity) {
        return activity.getClass().getName().equals(AD_ACTIVITY);
    }

    private void watch(Activity activity) {
        // Dropping the previous host first keeps only one focus listener in use at a time.
        unwatch();
        host = new WeakReference<>(activity);
        // A resumed host counts as resumed until it is paused.
        resumed = true;
        ViewTreeObserver value = activity.getWindow().getDecorView().getViewTreeObserver();
        observer = new WeakReference<>(value);
        value.addOnWindowFocusChangeListener(this);
        update();
    }

    private boolean resumed;

    private void unwatch() {
        cancelIdle();
        ViewTreeObserver value = observer.get();
        observer.clear();
        host.clear(); resumed = false;
        if (value != null && value.isAlive()) value.removeOnWindowFocusChangeListener(this);
        presentation.hostReady(false);
    }

    private void update() {
        Activity activity = host.get();
        boolean ready = !closed && resumed && activity != null && isHost(activity)
            && !activity.isDestroyed() && !activity.isFinishing() && activity.hasWindowFocus();
        // A pending recovery is dropped as soon as the host stops being ready.
        if (!ready) cancelIdle();
        presentation.hostReady(ready);
    }

    private void requestRecovery() {
        // idlePending limits repeated requests to one queued idle handler.
        if (closed || idlePending) return;
        try {
            MessageQueue queue = Looper.getMainLooper().getQueue();
            idleQueue = queue; idlePending = true; queue.addIdleHandler(this);
        } catch (RuntimeException | LinkageError lost) {
            cancelIdle();
        }
    }

    private void cancelIdle() {
        MessageQueue queue = idleQueue;
        idleQueue = null; idlePending = false;
        if (queue != null) try { queue.removeIdleHandler(this); }
        catch (RuntimeException | LinkageError ignored) {}
    }

    /**
     * Returning false removes the handler after one run; update() comes first so confirmLoss sees
     * the current readiness.
     */
    @Override public boolean queueIdle() {
        try {
            if (closed || !idlePending) return false;
            update();
            presentation.confirmLoss();
        } finally { idleQueue = null; idlePending = false; }
        return false;
    }

    @Override public void onActivityCreated(Activity activity, Bundle saved) {
        if (closed || !sameTask(activity) || isHost(activity)) return;
        Object token = new Object();
        // A second create for an activity that is already tracked keeps the first token.
        if (tokens.containsKey(activity)) return;
        // A new activity in the task cancels any pending recovery check.
        cancelIdle();
        tokens.put(activity, token);
        if (isAd(activity)) presentation.adCreated(token);
        else presentation.otherCreated(token);
    }

    @Override public void onActivityResumed(Activity activity) {
        if (!closed && isHost(activity)) watch(activity);
    }
    @Override public void onActivityPaused(Activity activity) {
        if (host.get() == activity) unwatch();
    }
    @Override public void onActivityDestroyed(Activity activity) {
        if (closed) return;
        if (host.get() == activity) unwatch();
        Object token = tokens.remove(activity);
        if (token == null) return;
        // The presentation also learns whether this destroy is part of a configuration change.
        if (isAd(activity)) presentation.adDestroyed(token, activity.isChangingConfigurations());
        else presentation.otherDestroyed(token, activity.isChangingConfigurations());
    }
    /**
     * The focus flag is ignored; update() rereads hasWindowFocus on the host.
     */
    @Override public void onWindowFocusChanged(boolean ignored) { update(); }
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}

    @Override public void close() {
        if (closed) return;
        // Set first so the created, resumed and destroyed callbacks and queueIdle do nothing from
        // here on.
        closed = true;
        cancelIdle();
        presentation.close();
        tokens.clear();
        unwatch();
        if (registered) {
            registered = false;
            application.unregisterActivityLifecycleCallbacks(this);
        }
    }
}
