package com.evvolia.sdk.ads.admob;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Tracks the ad Activities and other Activities of a presentation to detect
 * when it ended without a vendor terminal callback.
 */
final class FullscreenPresentation {
    private final Set<Object> ads = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Set<Object> others = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Runnable candidate;
    private final Runnable lost;
    private boolean observed;
    private boolean terminalDestroy;
    private boolean hostReady;
    private boolean closed;
    private int replacements;
    private int recreations;

    FullscreenPresentation(Runnable candidate, Runnable lost) {
        this.candidate = candidate;
        this.lost = lost;
    }

    void adCreated(Object ad) {
        if (closed || !ads.add(ad)) return;
        observed = true;
        // A newly created ad Activity settles one pending replacement.
        if (replacements > 0) replacements--;
    }

    void adDestroyed(Object ad, boolean mayReplace) {
        if (closed || !ads.remove(ad)) return;
        // An Activity that may be recreated counts as pending rather than as a final teardown.
        if (mayReplace) replacements++;
        else terminalDestroy = true;
        evaluate();
    }

    void otherCreated(Object activity) {
        // A newly created other Activity settles one pending recreation.
        if (!closed && others.add(activity) && recreations > 0) recreations--;
    }

    void otherDestroyed(Object activity, boolean recreate) {
        // An Activity being recreated counts as pending until its new instance is created.
        if (others.remove(activity) && recreate) recreations++;
        evaluate();
    }

    void hostReady(boolean ready) {
        hostReady = ready;
        evaluate();
    }

    private boolean eligible() {
        // Loss is a candidate only after an ad Activity was seen and finally destroyed, with none
        // left or pending, no other presentation Activities left or pending, and the host ready.
        return !closed && observed && terminalDestroy && ads.isEmpty()
                && replacements == 0 && others.isEmpty() && recreations == 0 && hostReady;
    }

    private void evaluate() {
        if (eligible()) candidate.run();
    }

    void confirmLoss() {
        // The condition is rechecked because it may have changed since the candidate callback.
        // Closing first means lost runs at most once.
        if (!eligible()) return;
        close();
        lost.run();
    }

    void close() {
        closed = true;
        ads.clear();
        others.clear();
    }
}
