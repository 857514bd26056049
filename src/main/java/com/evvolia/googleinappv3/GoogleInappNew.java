/*
 * Bridges a fixed, ordered list of product ids to the shared PaymentManager and reports results by
 * index through GooglePurchaseCallback. The constructor starts PaymentManager with three
 * listeners. Once billing setup succeeds, the first hands over the ids and asks for purchases and
 * product details. The second turns prices into one pipe-joined string in id order, and the third
 * maps each bought product back to its index. purchase() and destroy() forward to PaymentManager
 * only while PaymentManager.bInitialized is set and do nothing otherwise.
 */
package com.evvolia.googleinappv3;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.evvolia.payment.PaymentManager;
import com.evvolia.payment.PurchaseListener;

import java.util.Arrays;
import java.util.List;

public class GoogleInappNew {
	private static final boolean DEBUG_ON = false;

    private Activity _activity;
    private String[] _pids;
    private GooglePurchaseCallback _googleCallback;
	private PaymentManager paymentManager;

    /**
     * The listeners capture this same pids array, so its order defines the indices passed to the
     * callbacks and accepted by purchase().
     */
    public GoogleInappNew(String[] pids, Activity activity, GooglePurchaseCallback googleCallback) {
        _activity = activity;
        _pids = pids;
        _googleCallback = googleCallback;
        PaymentManager.getInstance(_activity).initialize(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
				// On any response code other than OK, neither purchases nor product details are
				// requested.
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					// The BillingClient is ready. You can query purchases and product details here.
					PaymentManager.getInstance(_activity).resetmSkuIdList(Arrays.asList(pids));
					PaymentManager.getInstance(_activity).queryPurchases();
					PaymentManager.getInstance(_activity).getSkuDetailsAsync();
				}
            }

			@Override
            public void onBillingServiceDisconnected() {

            }
        }, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull QueryProductDetailsResult queryProductDetailsResult) {
                List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
                    // Slot i receives the formatted price of pids[i]. For example, with pids
                    // {"a","b"} priced "$1" and "$2", the string built below is "$1|$2".
                    String[] priceArray = new String[pids.length];
                    for (ProductDetails sd : productDetailsList) {
						// Only one-time products that carry offer details contribute, so any other
						// product type leaves its slot null. The break below fills only the first
						// matching slot when an id appears twice.
						if (sd.getProductType().equals(BillingClient.ProductType.INAPP) && sd.getOneTimePurchaseOfferDetails() != null) {
                            String price = sd.getOneTimePurchaseOfferDetails().getFormattedPrice();
                            for (int i = 0; i < pids.length; i++) {
                                if (sd.getProductId().equals(pids[i])) {
                                    priceArray[i] = price;
                                    break;
                                }
                            }
                        }
                    }
                    for (int i = 0; i < pids.length; i++) {
                        // A single id without a non-empty price suppresses the whole report, so
                        // inappPriceInfo is never called with a partial list.
                        if (priceArray[i] == null || priceArray[i].length() == 0) return;
                    }
                    String priceStr = "";
                    for (int i = 0; i < pids.length; i++) {
                        if (i == 0) priceStr = priceArray[i];
                        else priceStr += "|" + priceArray[i];
                    }
                    _googleCallback.inappPriceInfo(priceStr);
                }
            }
        }, new PurchaseListener() {

            @Override
            public void onSuccess(Purchase purchase) {
                try {
                    // A purchase may hold several products, and each one is reported with the
                    // purchase's order id under the index of its first equal id. Products absent
                    // from pids are skipped.
                    for (String s : purchase.getProducts()) {
                        int i = 0;
                        for (;i < pids.length;i ++) {
                            if (s.equals(pids[i])) {
                                _googleCallback.purchaseConsumed(i, purchase.getOrderId());
                                break;
                            }
                        }
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * itemIdx must be a valid index into the pids array given to the constructor.
     */
    public void purchase(int itemIdx) {
		if (PaymentManager.bInitialized) {
			PaymentManager.getInstance(_activity).purchase(_pids[itemIdx]);
		}
    }

    public void destroy() {
		if (PaymentManager.bInitialized) {
			PaymentManager.getInstance(_activity).destroy();
		}
    }

    private void debugPrint(String message) {
    }
}
