package com.evvolia.payment;

import com.android.billingclient.api.Purchase;

/**
 * Told once per purchase: onSuccess after it was paid for and consumed, onFail for any other
 * outcome.
 */
public interface PurchaseListener {
    public void onSuccess(Purchase purchase);
    public void onFail();
}
