/*
 * Stand-in for Google Play Billing 4 (com.android.billingclient.api), which needs the Play Store.
 * It answers unpaid: no purchases, and a launched purchase is not completed. Only the members
 * that the app calls.
 */
package com.android.billingclient.api;

public final class BillingResult {

    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
