/*
 * TEST-ONLY part of the Play Billing stand-in (see BillingClient): the store Google Play would be,
 * kept per Application so tests don't leak into each other. Nothing is in its catalogue and
 * nothing is bought unless a test's own call says so; only tests call addProduct and
 * payNextPurchase, never the app.
 */
package com.android.billingclient.api;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public final class TestStore {
    private static final Map<Context, TestStore> stores = new WeakHashMap<>();

    /** Product id to formatted price, in the order the products were added. */
    final Map<String, String> catalogue = new LinkedHashMap<>();
    /** Purchase token to the purchase, owned until consumed. */
    final Map<String, Purchase> owned = new LinkedHashMap<>();
    private String nextOrderId;
    private int orders;

    static synchronized TestStore of(Context context) {
        return stores.computeIfAbsent(context.getApplicationContext(), app -> new TestStore());
    }

    /** Test-only: puts a one-time product in the catalogue of this app's store. */
    public static void addProduct(Context context, String productId, String formattedPrice) {
        of(context).catalogue.put(productId, formattedPrice);
    }

    /** Test-only: the next launched purchase is paid for; returns the order id it will get. */
    public static String payNextPurchase(Context context) {
        TestStore store = of(context);
        store.nextOrderId = "GPA." + (3300 + ++store.orders);
        return store.nextOrderId;
    }

    /** The purchase, owned from now on, if the next purchase was paid for; else null. */
    Purchase buy(String productId) {
        if (nextOrderId == null) return null;
        Purchase purchase = new Purchase(productId, nextOrderId, UUID.randomUUID().toString());
        nextOrderId = null;
        owned.put(purchase.getPurchaseToken(), purchase);
        return purchase;
    }
}
