/*
 * Wraps the Play Billing client as one process-wide instance: getInstance sets the activity,
 * initialize builds the client and connects, and resetmSkuIdList followed by getSkuDetailsAsync
 * fills the product cache. purchase launches the flow for a cached product. Results of the flow
 * arrive in the PurchasesUpdatedListener and, like those of queryPurchases, pass through consume,
 * which is where the PurchaseListener hears the outcome. initialize must run before the other
 * methods, which use the client it builds, and after destroy only a new initialize brings billing
 * back.
 */
package com.evvolia.payment;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One billing connection for the process. Every purchase that comes back paid, from the purchase
 * flow or from queryPurchases, is consumed before PurchaseListener.onSuccess reports it, so each
 * is granted once; anything else reports onFail.
 */
public class PaymentManager {
    private static final String TAG = "PaymentManager";

    /** True once the billing connection is set up, false again after destroy(). */
    public static boolean bInitialized = false;
    /**
     * Created by the first getInstance and kept for the process; later calls change only its
     * activity.
     */
    private static PaymentManager _instance = null;

    /**
     * Replaced by every getInstance call, so purchase launches the flow from whichever activity
     * asked last.
     */
    private Activity _activity;
    /**
     * Built anew by each initialize; every other method uses it, so initialize must run first.
     */
    private BillingClient billingClient;
    private ProductDetailsResponseListener _detailsListener;
    private PurchaseListener _purchaseListener;
    /**
     * Product ids that getSkuDetailsAsync asks for; a private copy, so later changes to the
     * caller's list don't reach it.
     */
    private List<String> mSkuIdList = new ArrayList<>();
    /**
     * Details by product id from successful queries; purchase works only for ids found here.
     */
    private final Map<String, ProductDetails> mProductDetails = new HashMap<>();

    /** The activity given here is the one later calls use, e.g. to launch the purchase flow. */
    public static PaymentManager getInstance(Activity activity) {
        if (_instance == null) _instance = new PaymentManager();
        _instance._activity = activity;
        return _instance;
    }

    public void initialize(final BillingClientStateListener stateListener, ProductDetailsResponseListener detailsListener, PurchaseListener purchaseListener) {
        _detailsListener = detailsListener;
        _purchaseListener = purchaseListener;
        // Stays false until the new connection reports OK in onBillingSetupFinished.
        bInitialized = false;
        // Cleared so purchase can't use details fetched through an earlier client.
        mProductDetails.clear();
        billingClient = BillingClient.newBuilder(_activity)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
                        // Each purchase in an OK update is consumed on its own and reports its own
                        // outcome, e.g. two purchases give two listener calls.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                            for (Purchase purchase : purchases) consume(purchase);
                        } else {
                            // A cancel, an error, or OK with no list all end here with a single
                            // onFail.
                            Log.d(TAG, "purchase not made: " + billingResult.getResponseCode());
                            _purchaseListener.onFail();
                        }
                    }
                })
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // Any response other than OK leaves bInitialized false, but the caller's listener
                // hears every result.
                bInitialized = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                stateListener.onBillingSetupFinished(billingResult);
            }

            @Override
            public void onBillingServiceDisconnected() {
                bInitialized = false;
                stateListener.onBillingServiceDisconnected();
            }
        });
    }

    public void resetmSkuIdList(List<String> skuIdList) {
        mSkuIdList = new ArrayList<>(skuIdList);
    }

    /** Queries the in-app products of mSkuIdList and keeps their details for purchase(). */
    public void getSkuDetailsAsync() {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String sku : mSkuIdList) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull QueryProductDetailsResult queryProductDetailsResult) {
                        // The cache is filled only on OK, yet the caller's listener is called
                        // either way with the raw result; ids the store doesn't know get no entry.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && queryProductDetailsResult.getProductDetailsList() != null) {
                            for (ProductDetails details : queryProductDetailsResult.getProductDetailsList())
                                mProductDetails.put(details.getProductId(), details);
                        }
                        _detailsListener.onProductDetailsResponse(billingResult, queryProductDetailsResult);
                    }
                });
    }

    public void purchase(String productId) {
        ProductDetails details = mProductDetails.get(productId);
        // An id never queried, or not found by the store, fails here without any billing call.
        if (details == null) {
            Log.d(TAG, "no product details for " + productId);
            _purchaseListener.onFail();
            return;
        }
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build()))
                .build();
        // Only the launch is checked here; the outcome of the flow arrives later in
        // onPurchasesUpdated.
        BillingResult billingResult = billingClient.launchBillingFlow(_activity, params);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "purchase flow not launched: " + billingResult.getResponseCode());
            _purchaseListener.onFail();
        }
    }

    /** Consumes and reports the in-app purchases still owned, e.g. paid for before a crash. */
    public void queryPurchases() {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                        // A failed query is dropped without any listener call, and an empty list
                        // reports nothing either.
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
                        for (Purchase purchase : purchases) consume(purchase);
                    }
                });
    }

    public void destroy() {
        bInitialized = false;
        // The client is not started again; billing needs a new initialize after this.
        billingClient.endConnection();
    }

    private void consume(final Purchase purchase) {
        // Purchases not in PURCHASED state, such as PENDING ones, are not consumed and report
        // onFail.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            _purchaseListener.onFail();
            return;
        }
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // onSuccess is reached only after the consume succeeded, so a purchase
                            // is reported as granted only once its token is spent.
                            _purchaseListener.onSuccess(purchase);
                        } else {
                            Log.d(TAG, "consume failed: " + billingResult.getResponseCode());
                            _purchaseListener.onFail();
                        }
                    }
                });
    }
}
