/*
 * Callback interface whose implementer receives in-app purchase events as message strings,
 * argument-less notifications, or an index plus order id.
 */
package com.evvolia.googleinappv3;

public interface GooglePurchaseCallback {
    public void inappPriceInfo(String message);
    public void inappTryFailed();
    public void inappPending(String message);
    public void inappCosumeFailed();
    /**
     * number is the pids index.
     */
    public void purchaseConsumed(int number, String orderid);
}
