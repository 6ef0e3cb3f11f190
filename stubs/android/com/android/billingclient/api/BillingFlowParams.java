/*
 * Stand-in for Google Play Billing 4 (com.android.billingclient.api), which needs the Play Store.
 * It answers unpaid: no purchases, and a launched purchase is not completed. Only the members
 * that the app calls.
 */
package com.android.billingclient.api;

public class BillingFlowParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
