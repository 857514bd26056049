/*
 * Stand-in for the native game's side of VslasherActivity: records nativeSetClassName with the
 * other calls the game receives (see NativeGame).
 */
package mygame;

import com.evvolia.vslasher.VslasherActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(VslasherActivity.class)
public class NativeGameActivity extends ShadowActivity {
    @Implementation
    protected static void nativeSetClassName(String name) {
        NativeGame.receive("nativeSetClassName(" + name + ")");
    }
}
