package com.evvolia.vslasher;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import mygame.NativeGame;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts VslasherActivity as the phone does, and waits for what the native game receives. */
public final class Phone {
    private Phone() { }

    /** Created, started, resumed and window focused, with the main looper idle. */
    public static ActivityController<VslasherActivity> launch() {
        ActivityController<VslasherActivity> controller =
                Robolectric.buildActivity(VslasherActivity.class).setup();
        controller.windowFocusChanged(true);
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds; work on other threads gets about 5 s (counted
     * in tries: Robolectric's clock stands still in instrumented classes).
     */
    public static void await(BooleanSupplier condition) {
        int tries = 500;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (--tries < 0) fail("timed out; the game received " + NativeGame.received);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the game has received this call, as NativeGame writes it. */
    public static void awaitReceived(String call) {
        await(() -> NativeGame.received.contains(call));
    }

    public static int id(VslasherActivity.HANDLE_MESSAGE message) {
        return message.ordinal();
    }
}
