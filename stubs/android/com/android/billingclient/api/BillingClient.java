/*
 * Stand-in for Google Play Billing 4 (com.android.billingclient.api), which needs the Play Store.
 * It answers unpaid: no purchases, and a launched purchase is not completed. Only the members
 * that the app calls.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_ALREADY_OWNED = 7;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
    }

    /** The products that the store offers: id, title, description, price. */
    private static final String[][] CATALOGUE = {
        {"full_combo", "Full Combo", "No ads, unlimited searches and every theme", "$4.99"},
        {"ad_unlimited", "Remove Ads", "No ads and unlimited searches", "$2.99"},
        {"theme_unlimited", "Unlimited Themes", "Every theme colour and your own colours", "$1.99"},
        {"unlimited_query", "Unlimited Searches", "Search without the daily limit", "$1.99"},
    };

    /** The purchases that this device owns. Nothing in the app adds to it: unpaid. */
    static final List<Purchase> PURCHASES = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds even with no listener and without enablePendingPurchases; the Play Billing 4
         * builder throws IllegalArgumentException in both cases.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Always reports OK on the next main-looper turn and never calls onBillingServiceDisconnected,
     * whereas the real client binds to the Play Store service and can fail.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(PURCHASES));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String[] product : CATALOGUE) {
            if (params.getSkusList().contains(product[0])) {
                details.add(new SkuDetails(product[0], product[1], product[2], product[3]));
            }
        }
        // Details come from the fixed catalogue, and the product type is ignored.
        main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult result = new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Billing is not available here");
        main.post(() -> listener.onPurchasesUpdated(result, null));
        return result;
    }
}
