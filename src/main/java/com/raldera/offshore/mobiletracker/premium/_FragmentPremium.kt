/*
 * Shows the app's in-app products in a list and lets the user buy them through Google Play
 * Billing. On view creation it builds a BillingClient, connects, and queries details for four
 * fixed SKUs. It fills premiumDataModel with one unpurchased entry per product returned, then
 * checks purchases the user already owns so those entries are flagged. A purchase goes from
 * purchase to initiatePurchase to launchBillingFlow, and Play reports the result to
 * onPurchasesUpdated, which feeds handlePurchases. billingClient is shared state, and purchase may
 * replace it with a new client when it is not ready.
 */
package com.raldera.offshore.mobiletracker.premium

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.raldera.offshore.mobiletracker.R
import com.raldera.offshore.mobiletracker.api.PremiumDataModel
import com.raldera.offshore.mobiletracker.premium.adapter.PremiumAdapter
import com.raldera.offshore.mobiletracker.utility.GlobalFunction
import com.raldera.offshore.mobiletracker.utility.Security
import java.io.IOException

/**
 * Each BillingClient built here registers this instance as its listener, so billing flow results
 * arrive in onPurchasesUpdated.
 */
class _FragmentPremium : Fragment(), PurchasesUpdatedListener {

    /**
     * These four IDs are queried together during setup; handlePurchases compares purchase SKUs
     * against the ids copied from the query results.
     */
    val SKU_INAPPITEM1 = "full_combo"

    val SKU_INAPPITEM2 = "ad_unlimited"

    val SKU_INAPPITEM3 = "theme_unlimited"

    val SKU_INAPPITEM4 = "unlimited_query"

    lateinit var rootView: View
    lateinit var globalFunction: GlobalFunction
    lateinit var premiumAdapter: PremiumAdapter
    /**
     * Cleared at the start of setupInappPurchase so that a repeated setup does not duplicate
     * entries; isPurchased starts false and only handlePurchases sets it to true.
     */
    var premiumDataModel: MutableList<PremiumDataModel> = mutableListOf()
    /**
     * Assigned in setupInappPurchase and reassigned in purchase when it is not ready; every method
     * uses whichever instance is current.
     */
    lateinit var billingClient: BillingClient
    lateinit var ackPurchase: AcknowledgePurchaseResponseListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        globalFunction = GlobalFunction(activity!!)
        rootView = inflater.inflate(R.layout.fragment_premium, container, false)
        val localeCountry = resources.configuration.locale
        Log.d("localeCountry->", "" + localeCountry.country)
        val rvPremium = rootView!!.findViewById<RecyclerView>(R.id.rvPremium)
        // premiumAdapter is lateinit, so it must already be assigned when this runs, or reading it
        // throws UninitializedPropertyAccessException.
        rvPremium.adapter = premiumAdapter

        // The connection and the queries are asynchronous, so the list is empty when the view is
        // returned and fills in later from the callbacks.
        setupInappPurchase()
        /***
         * Acknowledge a purchase
         */
        ackPurchase = AcknowledgePurchaseResponseListener { billingResult ->
            val responseCode = billingResult.responseCode
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                globalFunction.showToast(getString(R.string.item_purchased))
                // Recreating the activity rebuilds its views.
                activity!!.recreate()
            }
        }
        return rootView
    }

    fun setupInappPurchase() {
        premiumDataModel.clear()
        billingClient = BillingClient.newBuilder(activity!!)
            .enablePendingPurchases()
            .setListener(this)
            .build()

        //start the connection after initializing the billing client
        billingClient.startConnection(object : BillingClientStateListener {
            // Only an OK setup result goes on to the product query; any other result is ignored
            // without a message.
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val responseCode = billingResult.responseCode
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    val skuProcuctList = mutableListOf<String>()
                    skuProcuctList.add(SKU_INAPPITEM1)
                    skuProcuctList.add(SKU_INAPPITEM2)
                    skuProcuctList.add(SKU_INAPPITEM3)
                    skuProcuctList.add(SKU_INAPPITEM4)
                    val skuDetailsParams = SkuDetailsParams.newBuilder()
                    // INAPP limits the query to one-time products and excludes subscriptions.
                    skuDetailsParams.setSkusList(skuProcuctList).setType(BillingClient.SkuType.INAPP)
                    billingClient.querySkuDetailsAsync(
                        skuDetailsParams.build()
                    ) { billingResult, skuDetailsList ->
                        // Process the result.
                        val responseCode = billingResult.responseCode
                        val debugMessage = billingResult.debugMessage
                        when (responseCode) {
                            BillingClient.BillingResponseCode.OK -> {
                                // A null or empty list means none of the four IDs were found, and
                                // the else branch shows the not-found toast.
                                if (skuDetailsList != null && skuDetailsList.size > 0) {
                                    Log.d("skuDetailsList->", "" + skuDetailsList)
                                    for (i in skuDetailsList.indices) {
                                        // Entries are appended in the order skuDetailsList gives
                                        // them, each with isPurchased set to false.
                                        premiumDataModel.add(
                                            PremiumDataModel(
                                                skuDetailsList.get(i).sku,
                                                skuDetailsList.get(i).title,
                                                skuDetailsList.get(i).description,
                                                skuDetailsList.get(i).price,
                                                false
                                            )
                                        )
                                    }
                                    premiumAdapter.notifyDataSetChanged()

                                    /*** Check for already purchased products
                                     */
                                    val result = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
                                    val purchasesList = result.purchasesList
                                    if (purchasesList != null && purchasesList.size > 0) {
                                        handlePurchases(purchasesList)
                                    }
                                } else
                                    globalFunction.showToast(getString(R.string.purchase_item_not_found))
                            }
                            else -> {
                                // The error text is the error string followed directly by Play's
                                // debug message.
                                globalFunction.showToast("${getString(R.string.error)}${debugMessage}")
                            }
                        }
                    }
                }
            }

            // Nothing reconnects here; purchase checks isReady later and builds and connects a new
            // client if needed.
            override fun onBillingServiceDisconnected() {
            }
        })


        /***
         * Acknowledge a purchase
         */
        ackPurchase = AcknowledgePurchaseResponseListener { billingResult ->
            val responseCode = billingResult.responseCode
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                globalFunction.showToast(getString(R.string.item_purchased))
                activity!!.recreate()
            }
        }
    }

    fun handlePurchases(purchases: List<Purchase>) {
        // Each purchase is checked on its own, so one that fails verification does not stop the
        // others.
        for (i in purchases.indices) {
            val purchase = purchases.get(i)
            // A purchase whose JSON and signature do not verify against the app key is skipped and
            // flags nothing.
            if (!verifyValidSignature(purchase.originalJson, purchase.signature)) {
                continue
            }
            val skuIds = purchase.skus
            for (j in premiumDataModel.indices) {

                // The match uses contains, not equality, so an entry with id "ad_unlimited" would
                // also match a SKU such as "ad_unlimited_x". Pending purchases fail the state
                // check and stay unflagged.
                if (skuIds.any { it.contains(premiumDataModel.get(j).id) } && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    premiumDataModel.get(j).isPurchased = true
                }
            }
        }
        // The adapter is refreshed once after all purchases are processed, even when nothing
        // changed.
        premiumAdapter.notifyDataSetChanged()
    }

    private fun verifyValidSignature(signedData: String, signature: String): Boolean {
        return try {
            // The public key is read from a string resource; an IOException counts as a failed
            // check and returns false.
            val base64Key = getString(R.string.base64)
            Security.verifyPurchase(base64Key, signedData, signature)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * If the client is ready, the purchase starts at once; otherwise a new client connects first
     * and the purchase starts from its setup callback.
     */
    fun purchase(PRODUCT_ID: String) {

        if (billingClient.isReady) {
            initiatePurchase(PRODUCT_ID)
        } else {
            billingClient = BillingClient.newBuilder(activity!!).enablePendingPurchases()
                .setListener(this)
                .build()
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    // Any non-OK setup result shows the error string with Play's debug message,
                    // and no purchase starts.
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        initiatePurchase(PRODUCT_ID)
                    } else {
                        globalFunction.showToast("${getString(R.string.error)} ${billingResult.debugMessage}")
                    }

                }

                override fun onBillingServiceDisconnected() {

                }
            })
        }
    }

    private fun initiatePurchase(productId: String) {
        // The SKU is queried again because launchBillingFlow needs a SkuDetails object rather than
        // a product ID string.
        val skuList = mutableListOf<String>()
        skuList.add(productId)
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        billingClient.querySkuDetailsAsync(
            params.build()
        ) { billingResult, skuDetailsList ->
            val responseCode = billingResult.responseCode
            val debugMessage = billingResult.debugMessage
            when (responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    if (skuDetailsList != null && skuDetailsList.size > 0) {
                        // Only the first result is used; a query for one ID gives at most that
                        // product.
                        val flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetailsList.get(0))
                            .build()
                        // The outcome is not returned here; Play delivers it later to
                        // onPurchasesUpdated.
                        billingClient.launchBillingFlow(activity!!, flowParams)
                    } else {
                        globalFunction.showToast(getString(R.string.purchase_item_not_found))
                    }
                }
                else -> {
                    globalFunction.showToast("${getString(R.string.error)} ${debugMessage}")
                }
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // An OK result with a null purchase list shows the error toast instead of the
                // success message.
                if (purchases != null) {
                    handlePurchases(purchases)
                    globalFunction.showToast(getString(R.string.purchase_success))
                } else {
                    globalFunction.showToast("${getString(R.string.error)} ${debugMessage}")
                }
            }
            // Play refuses to sell an owned item, so the owned purchases are read again to flag
            // the entry in case the list had not marked it.
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                val result = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
                val purchasesList = result.purchasesList
                globalFunction.showToast(getString(R.string.already_purchased))
                if (purchasesList != null) {
                    handlePurchases(purchasesList)
                }
            }
            // A user cancel is ignored, with no toast.
            BillingClient.BillingResponseCode.USER_CANCELED -> {
            }
            else -> {
                // Every other response code shows the error string followed by the debug message.
                globalFunction.showToast("${getString(R.string.error)} ${debugMessage}")
            }
        }
    }
}
