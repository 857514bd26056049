/*
 * Checks that the two firescreen messages make the game log a Firebase Analytics event with its
 * parameters in a bundle. It reads the events from Robolectric's log under the FirebaseAnalytics
 * tag. SEND_FIRESCREEN takes an event name, one key and an int value. SEND_FIRESCREEN_2 takes a
 * name, a string pair and then a key and int pair.
 */
package com.evvolia.vslasher;

import static com.evvolia.vslasher.VslasherActivity.HANDLE_MESSAGE.SEND_FIRESCREEN;
import static com.evvolia.vslasher.VslasherActivity.HANDLE_MESSAGE.SEND_FIRESCREEN_2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvolia.utils.JNIManager;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirebaseEventTest {
    @Test
    public void firescreenMessagesLogTheEventWithItsBundle() {
        Phone.launch();
        JNIManager.sendMsg(SEND_FIRESCREEN.ordinal(), "stage_clear", "stage", 3);
        // Logs shop_buy with a string parameter item=sword and an int parameter count=2.
        JNIManager.sendMsg(SEND_FIRESCREEN_2.ordinal(), "shop_buy", "item", "sword", "count", 2);
        // An empty parameter name from the native game is a new String, not the literal "".
        JNIManager.sendMsg(SEND_FIRESCREEN_2.ordinal(), "shop_open", "item", "axe", new String(""), 5);
        Phone.idle();
        // Only the messages of this tag are kept, one per logged event.
        List<String> events = ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .map(log -> log.msg).collect(Collectors.toList());
        // All three messages log, including the one with the empty name.
        assertEquals(3, events.size());
        // The first bundle holds only stage=3.
        assertTrue(events.get(0), events.get(0).matches("Logging event: stage_clear, .*\\{stage=3}.*"));
        String shop = events.get(1);
        assertTrue(shop, shop.startsWith("Logging event: shop_buy, ") && shop.contains("item=sword")
                && shop.contains("count=2"));
        // The pair with the empty name is left out, so the bundle holds only item=axe.
        assertTrue(events.get(2), events.get(2).contains("{item=axe}"));
    }
}
