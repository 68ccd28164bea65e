package com.welbelia.sunalarm.model;

/**
 * Listener interface for in-app purchase actions.
 */
public interface InAppBillingListener {

    /**
     * Callback notifies the iabListener that the purchase succeeded.
     */
    public void onPurchaseSucceeded();

}
