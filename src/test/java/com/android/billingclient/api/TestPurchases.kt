package com.android.billingclient.api

/** Test code only: records purchases in the billing stand-in, as if the user had paid. */
object TestPurchases {

    fun record(sku: String) {
        BillingClient.PURCHASES.add(Purchase("{\"productId\":\"$sku\",\"purchaseState\":1}", ""))
    }

    fun clear() = BillingClient.PURCHASES.clear()
}
