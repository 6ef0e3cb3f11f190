/*
 * Stand-in for Google Play Billing 4 (com.android.billingclient.api), which needs the Play Store.
 * It answers unpaid: no purchases, and a launched purchase is not completed. Only the members
 * that the app calls.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
