/*
 * Runs a callback once if a banner slot stays visible and eligible for DELAY_MS but has still not
 * rendered. At most one timer task is pending at a time. Any change that hides the slot or makes
 * it ineligible cancels the task, and the next change back starts a fresh full delay.
 */
package com.evvolia.sdk.ads.admob;

import java.util.function.BooleanSupplier;

/** One delayed render check; it is cancelled whenever the slot stops being visible or eligible. */
final class BannerRenderCheck {
    interface Timer {
        void post(Runnable task, long delayMillis);
        void cancel(Runnable task);
    }

    static final long DELAY_MS = 1500L;

    private final Timer timer;
    private final BooleanSupplier eligible;
    private final BooleanSupplier rendered;
    private boolean closed;
    private boolean visible;
    private Runnable callback;
    private Runnable pending;

    BannerRenderCheck(
        Timer timer,
        BooleanSupplier eligible,
        BooleanSupplier rendered) {
        this.timer = timer; this.eligible = eligible; this.rendered = rendered;
    }

    void watch(Runnable callback) {
        if (closed) return;
        cancel();
        this.callback = callback;
        changed();
    }

    void visible(boolean value) { visible = value; changed(); }

    void changed() {
        if (closed || !visible || !eligible.getAsBoolean()) cancel();
        else if (callback != null && pending == null) {
            Runnable task = new Runnable() {
                @Override public void run() {
                    // A cancelled or superseded task may still fire; comparing with pending makes
                    // such a stale run do nothing.
                    if (pending != this) return;
                    pending = null;
                    if (closed || !visible || !eligible.getAsBoolean()) return;
                    // The callback is consumed before the render check, so it runs at most once
                    // per watch() call even when the banner has already rendered.
                    Runnable c = callback; callback = null;
                    if (!rendered.getAsBoolean() && c != null) c.run();
                }
            };
            pending = task;
            timer.post(task, DELAY_MS);
        }
    }

    private void cancel() {
        Runnable task = pending; pending = null;
        if (task != null) timer.cancel(task);
    }

    void close() { closed = true; callback = null; cancel(); }
}
