/*
 * Stand-in for the native game (libMyGame.so, C++), which can't be had here: a Robolectric shadow
 * of JNIManager's native methods that records, in order, each call the game receives, and prints it.
 */
package mygame;

import com.evvolia.utils.JNIManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JNIManager.class)
public class NativeGame {
    /** Each call as "method(id, args...)", in the order the game received them. */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<>());

    static void receive(String call) {
        received.add(call);
        System.out.println("game received " + call);
    }

    @Implementation
    protected static void recvMsg(int i) {
        receive("recvMsg(" + i + ")");
    }

    @Implementation
    protected static void recvMsgInt(int i, int arg1) {
        receive("recvMsgInt(" + i + ", " + arg1 + ")");
    }

    @Implementation
    protected static void recvMsgChar(int i, String arg1) {
        receive("recvMsgChar(" + i + ", " + arg1 + ")");
    }

    @Implementation
    protected static void recvMsgIntChar(int i, int arg1, String arg2) {
        receive("recvMsgIntChar(" + i + ", " + arg1 + ", " + arg2 + ")");
    }

    @Implementation
    protected static void callbackAchievement(String str) {
        receive("callbackAchievement(" + str + ")");
    }
}
