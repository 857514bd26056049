/*
 * Runs the activity under Robolectric against a fake billing store, drives it with game messages
 * and checks the strings the game side recorded in NativeGame.received. Each test adds products
 * and optionally a paid next purchase, launches, sends BUY_PACKAGE with a product index and reads
 * back the grants. Relaunching after destroy shows whether a purchase was left owned.
 */
package com.evvolia.payment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.TestStore;
import com.evvolia.utils.JNIManager;
import com.evvolia.vslasher.Phone;
import com.evvolia.vslasher.VslasherActivity;

import java.util.ArrayList;
import java.util.List;

import mygame.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** In-app purchases from the start: prices, buying, restoring and the end of the connection. */
@RunWith(RobolectricTestRunner.class)
public class InappPurchaseTest {
    /** VslasherActivity's pids, in its order. */
    private static final String[] PIDS = {"vslasher_ruby_3000", "vslasher_ruby_5000", "vslasher_ruby_10000",
            "vslasher_ruby_30000", "vslasher_ruby_50000", "vslasher_ruby_100000"};
    /**
     * Numeric message id for a buy request; sendMsg takes it together with the product index into
     * PIDS.
     */
    private static final int BUY_PACKAGE = Phone.id(VslasherActivity.HANDLE_MESSAGE.BUY_PACKAGE);

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clearReceived() {
        // The recorded calls are static and would outlive a test, so they are cleared before each
        // one.
        NativeGame.received.clear();
    }

    /** What the game received for BUY_PRICE (1) or BUY_PACKAGE (0). */
    private static List<String> received(String prefix) {
        List<String> calls = new ArrayList<>();
        for (String call : NativeGame.received) {
            if (call.startsWith(prefix)) calls.add(call);
        }
        return calls;
    }

    private static List<String> buys() {
        // Grants arrive as recvMsgIntChar with the product index and the order string, e.g.
        // recvMsgIntChar(0, 2, <order>).
        return received("recvMsgIntChar(0, ");
    }

    @Test
    public void pricesReachTheGameJoinedInPidOrder() {
        // Products are added last to first, so the expected string proves prices are joined in
        // PIDS order: index 0 gives $0.99 first, index 5 gives $5.99 last.
        for (int i = PIDS.length - 1; i >= 0; i--) TestStore.addProduct(app, PIDS[i], "$" + i + ".99");
        Phone.launch();
        assertEquals(List.of("recvMsgChar(1, $0.99|$1.99|$2.99|$3.99|$4.99|$5.99)"), received("recvMsgChar(1, "));
    }

    @Test
    public void oneProductMissingSendsNoPrices() {
        // Index 0 is left out, so even with five prices found no price message is sent at all.
        for (int i = 1; i < PIDS.length; i++) TestStore.addProduct(app, PIDS[i], "$" + i + ".99");
        Phone.launch();
        assertEquals(List.of(), received("recvMsgChar(1, "));
    }

    @Test
    public void paidPurchaseIsGrantedOnceAndConsumed() {
        TestStore.addProduct(app, PIDS[2], "$2.99");
        String order = TestStore.payNextPurchase(app);
        ActivityController<VslasherActivity> phone = Phone.launch();
        JNIManager.sendMsg(BUY_PACKAGE, 2);
        Phone.idle();
        // The order id comes from the paid purchase, so the grant carries both the index and the
        // purchase it spent.
        assertEquals(List.of("recvMsgIntChar(0, 2, " + order + ")"), buys());
        phone.pause().stop().destroy();
        // A relaunch queries owned purchases again; since the grant consumed it, the count stays
        // at one.
        Phone.launch(); // consumed: not restored
        assertEquals(1, buys().size());
    }

    @Test
    public void unpaidPurchaseGrantsNothing() {
        TestStore.addProduct(app, PIDS[2], "$2.99");
        Phone.launch();
        JNIManager.sendMsg(BUY_PACKAGE, 2);
        Phone.idle();
        assertEquals(List.of(), buys());
    }

    @Test
    public void productWithoutDetailsIsNotBought() {
        TestStore.addProduct(app, PIDS[2], "$2.99");
        String order = TestStore.payNextPurchase(app);
        Phone.launch();
        // Index 3 was never added, so no flow launches and nothing is granted.
        JNIManager.sendMsg(BUY_PACKAGE, 3);
        Phone.idle();
        assertEquals(List.of(), buys());
        JNIManager.sendMsg(BUY_PACKAGE, 2); // the paid purchase was not spent on index 3
        Phone.idle();
        assertEquals(List.of("recvMsgIntChar(0, 2, " + order + ")"), buys());
    }

    /** Pays for index 2 and destroys the activity before the purchase update is delivered. */
    private String buyAndDestroyBeforeTheUpdate() {
        TestStore.addProduct(app, PIDS[2], "$2.99");
        String order = TestStore.payNextPurchase(app);
        ActivityController<VslasherActivity> phone = Phone.launch();
        JNIManager.sendMsg(BUY_PACKAGE, 2);
        shadowOf(Looper.getMainLooper()).runOneTask(); // launches the flow; its update is queued
        // Destroying now, with the update still queued, ends the connection before the update is
        // delivered.
        phone.pause().stop().destroy();
        Phone.idle();
        return order;
    }

    @Test
    public void destroyEndsTheConnection() {
        buyAndDestroyBeforeTheUpdate();
        // The update queued before destroy grants nothing.
        assertEquals(List.of(), buys());
    }

    @Test
    public void purchaseLeftOwnedIsRestoredOnceAtTheNextStart() {
        String order = buyAndDestroyBeforeTheUpdate();
        ActivityController<VslasherActivity> phone = Phone.launch();
        // The next start restores the purchase left owned, once, with its order id.
        assertEquals(List.of("recvMsgIntChar(0, 2, " + order + ")"), buys());
        phone.pause().stop().destroy();
        Phone.launch(); // consumed: not restored again
        assertEquals(1, buys().size());
    }
}
