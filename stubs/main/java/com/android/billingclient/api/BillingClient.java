/*
 * Stand-in for Play Billing's BillingClient (com.android.billingclient:billing), which is not
 * served as a usable jar here. Instead of Google Play it asks TestStore, a store where nothing is
 * bought unless a test says so. Answers are posted to the main looper, as the library delivers
 * them; after endConnection none is delivered any more and calls answer SERVICE_DISCONNECTED.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final TestStore store;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean connected;
    private boolean ended;

    private BillingClient(TestStore store, PurchasesUpdatedListener listener) {
        this.store = store;
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            pendingPurchases = true;
            return this;
        }

        public BillingClient build() {
            if (listener == null || !pendingPurchases)
                throw new IllegalArgumentException("a purchases listener and pending purchases are required");
            return new BillingClient(TestStore.of(context), listener);
        }
    }

    /**
     * Setup here always reports OK once the main looper runs, and onBillingServiceDisconnected is
     * never called. The library instead reports how the connection to the Play Store actually
     * went.
     */
    public void startConnection(BillingClientStateListener listener) {
        post(() -> {
            connected = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        connected = false;
        ended = true;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        post(() -> {
            List<ProductDetails> found = new ArrayList<>();
            if (connected) {
                for (Map.Entry<String, String> product : store.catalogue.entrySet()) {
                    for (QueryProductDetailsParams.Product wanted : params.productList) {
                        if (wanted.productId.equals(product.getKey()) && wanted.productType.equals(ProductType.INAPP))
                            found.add(new ProductDetails(product.getKey(), ProductType.INAPP, product.getValue()));
                    }
                }
            }
            listener.onProductDetailsResponse(result(BillingResponseCode.OK), new QueryProductDetailsResult(found));
        });
    }

    /** The user pays only if a test said the next purchase is paid; otherwise the flow is cancelled. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        // No purchase screen is shown and the activity is ignored, unlike the library, which opens
        // Google Play's purchase UI. Only the first product in the list is bought.
        Purchase purchase = store.buy(params.productDetailsParamsList.get(0).productDetails.getProductId());
        post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                new BillingResult(purchase != null ? BillingResponseCode.OK : BillingResponseCode.USER_CANCELED),
                purchase != null ? Collections.singletonList(purchase) : null));
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        post(() -> {
            boolean consumed = connected && store.owned.remove(params.purchaseToken) != null;
            listener.onConsumeResponse(result(consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED),
                    params.purchaseToken);
        });
    }

    /**
     * The product type in params is ignored and every owned purchase is returned, while the
     * library returns only purchases of the requested type.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK),
                connected ? new ArrayList<>(store.owned.values()) : new ArrayList<>()));
    }

    /** code while connected, else SERVICE_DISCONNECTED. */
    private BillingResult result(int code) {
        return new BillingResult(connected ? code : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    private void post(Runnable answer) {
        main.post(() -> {
            if (!ended) answer.run();
        });
    }
}
