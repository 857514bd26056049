/*
 * Stand-in for the Cocos2d-x engine's helper (org.cocos2dx.lib): the engine's activity, and events
 * run for the engine through its view.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    private static Activity sActivity = null;

    static void init(Activity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static void runOnGLThread(Runnable runnable) {
        ((Cocos2dxActivity) sActivity).getGLSurfaceView().queueEvent(runnable);
    }
}
