/*
 * Lists the app's premium in-app products and tracks which ones are owned, using Google Play
 * Billing. On view creation the fragment connects a BillingClient and asks for details of four
 * fixed one-time SKUs. It fills the shared premiumDataModel list that PremiumAdapter displays,
 * then queries existing purchases so handlePurchases can flag owned rows. The public purchase
 * method reconnects if needed and hands off to initiatePurchase, which launches the billing flow.
 * The outcome arrives later in onPurchasesUpdated, which goes back through handlePurchases to
 * update the flags and refresh the list.
 */
package com.raldera.offshore.mobiletracker.premium

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.raldera.offshore.mobiletracker.R
import com.raldera.offshore.mobiletracker.api.PremiumDataModel
import com.raldera.offshore.mobiletracker.premium.adapter.PremiumAdapter
import com.raldera.offshore.mobiletracker.utility.GlobalFunction

class FragmentPremium : Fragment(), PurchasesUpdatedListener {

    lateinit var rootView: View
    /**
     * Handed to PremiumAdapter at creation, then filled in place by the SKU query and flagged in
     * place by handlePurchases, so the adapter and fragment work on this same instance.
     */
    var premiumDataModel: MutableList<PremiumDataModel> = ArrayList()
    lateinit var premiumAdapter: PremiumAdapter
    /**
     * Lateinit: it is first assigned in setupInappPurchase, and purchase may replace it with a new
     * client when this one is not ready.
     */
    lateinit var billingClient: BillingClient
    lateinit var globalFunction: GlobalFunction

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        globalFunction = GlobalFunction(activity!!)

        rootView = inflater.inflate(R.layout.fragment_premium, container, false)

        // Built over the still-empty list; rows appear only after the SKU detail callback fills it
        // and calls notifyDataSetChanged.
        premiumAdapter = PremiumAdapter(activity!!, premiumDataModel, this)

        rootView.findViewById<RecyclerView>(R.id.rvPremium).adapter = premiumAdapter

        val llDynamicAdview = rootView.findViewById<LinearLayout>(R.id.llDynamicAdview)
        globalFunction.loadDynamicBannerAd(true, llDynamicAdview)
        // Hidden in the SKU detail callback once the returned products have been added to the
        // list.
        globalFunction.show_loader()
        setupInappPurchase()

        return rootView
    }

    fun setupInappPurchase() {
        // Cleared first so that running setup again does not append a second copy of every
        // product.
        premiumDataModel.clear()
        billingClient =
            BillingClient.newBuilder(activity!!).enablePendingPurchases()
                .setListener(this).build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // All four product ids are requested in one call as INAPP, that is, one-time
                    // products rather than subscriptions.
                    val allSkuList: MutableList<String> = ArrayList()
                    allSkuList.add("full_combo")
                    allSkuList.add("ad_unlimited")
                    allSkuList.add("theme_unlimited")
                    allSkuList.add("unlimited_query")
                    val params = SkuDetailsParams.newBuilder()
                    params.setSkusList(allSkuList).setType(BillingClient.SkuType.INAPP)

                    billingClient.querySkuDetailsAsync(params.build(),
                        object : SkuDetailsResponseListener {
                            override fun onSkuDetailsResponse(
                                billingResult: BillingResult,
                                skuDetailsList: List<SkuDetails>?
                            ) {
                                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                    if (skuDetailsList != null && skuDetailsList.size > 0) {
                                        Log.d("skuDetailsList->", "" + skuDetailsList)
                                        // One row per returned detail, in the order the service
                                        // returns them; isPurchased starts false and is corrected
                                        // afterwards by handlePurchases.
                                        for (i in skuDetailsList.indices) {
                                            premiumDataModel.add(
                                                PremiumDataModel(
                                                    skuDetailsList[i].sku,
                                                    skuDetailsList[i].title,
                                                    skuDetailsList[i].description,
                                                    skuDetailsList[i].price,
                                                    false
                                                )
                                            )
                                        }
                                        globalFunction.hide_loader()
                                        // The adapter refresh is posted to the UI thread, because
                                        // list views must be changed there.
                                        activity!!.runOnUiThread(object : Runnable {
                                            override fun run() {
                                                premiumAdapter.notifyDataSetChanged()

                                                // Owned purchases are read only after the rows
                                                // exist; flagging them any earlier would act on an
                                                // empty list.
                                                val purchaseResult =
                                                    billingClient.queryPurchases(BillingClient.SkuType.INAPP)
                                                val purchases = purchaseResult.purchasesList
                                                if (purchases != null && purchases.size > 0) {
                                                    handlePurchases(purchases)
                                                }
                                            }
                                        })
                                    } else {
                                        globalFunction.showToast(getString(R.string.purchase_item_not_found))
                                    }
                                } else {
                                    globalFunction.showToast(
                                        getString(R.string.error) + billingResult.debugMessage)
                                }
                            }
                        })
                }
            }
            // No reconnect is tried here; purchase instead builds a new client when the current
            // one reports it is not ready.
            override fun onBillingServiceDisconnected() {

            }
        })
    }

    /**
     * Only purchases with purchaseState 1 count, and the else-if chain means the first match
     * decides. full_combo flags every row; ad_unlimited flags only itself; theme_unlimited and
     * unlimited_query each flag themselves plus ad_unlimited. For example, one purchase of
     * theme_unlimited marks the ad_unlimited and theme_unlimited rows, and leaves full_combo and
     * unlimited_query false. Flags are only ever set to true, never cleared, so calling this again
     * with the same purchases changes nothing.
     */
    fun handlePurchases(purchases: List<Purchase>) {
        for (i in purchases.indices) {
            val currentPurchase = purchases[i]
            // skus holds the product ids covered by this purchase, so contains tests whether a
            // given id is among them.
            val skuType = currentPurchase.skus
            if (skuType.contains("full_combo") && currentPurchase.purchaseState == 1) {
                for (i in premiumDataModel.indices) {
                    premiumDataModel[i].isPurchased = true
                }
            } else if (skuType.contains("ad_unlimited") && currentPurchase.purchaseState == 1) {
                for (i in premiumDataModel.indices) {
                    if (premiumDataModel[i].id == "ad_unlimited") {
                        premiumDataModel[i].isPurchased = true
                    }
                }
            } else if (skuType.contains("theme_unlimited") && currentPurchase.purchaseState == 1) {
                for (i in premiumDataModel.indices) {
                    if (premiumDataModel[i].id == "ad_unlimited"
                        || premiumDataModel[i].id == "theme_unlimited"
                    ) {
                        premiumDataModel[i].isPurchased = true
                    }
                }
            } else if (skuType.contains("unlimited_query") && currentPurchase.purchaseState == 1) {
                for (i in premiumDataModel.indices) {
                    if (premiumDataModel[i].id == "ad_unlimited"
                        || premiumDataModel[i].id == "unlimited_query"
                    ) {
                        premiumDataModel[i].isPurchased = true
                    }
                }
            }
        }
        // One refresh after every purchase has been processed; an empty list still triggers it.
        premiumAdapter.notifyDataSetChanged()
    }

    /**
     * When the client is ready, buying starts at once. Otherwise a fresh client with this fragment
     * as listener replaces the field, and buying starts only if its setup returns OK.
     */
    fun purchase(PRODUCT_ID: String) {
        if (billingClient.isReady) {
            initiatePurchase(PRODUCT_ID)
        } else {
            billingClient = BillingClient.newBuilder(activity!!)
                .enablePendingPurchases().setListener(this).build()
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        initiatePurchase(PRODUCT_ID)
                    } else {
                        globalFunction.showToast(getString(R.string.error) + " " + billingResult.debugMessage)
                    }
                }

                override fun onBillingServiceDisconnected() {}
            })
        }
    }

    /**
     * Looks up details for the single given id and launches the flow with the first match. The
     * purchase outcome does not return here; it arrives asynchronously in onPurchasesUpdated.
     */
    private fun initiatePurchase(s: String) {
        val skuList: MutableList<String> = ArrayList()
        skuList.add(s)
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        billingClient.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                if (skuDetailsList != null && skuDetailsList.size > 0) {
                    val flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetailsList[0])
                        .build()
                    // The billing flow needs a live activity to show its purchase screen.
                    billingClient.launchBillingFlow(activity!!, flowParams)
                } else {
                    globalFunction.showToast(getString(R.string.purchase_item_not_found))
                }
            } else {
                globalFunction.showToast(getString(R.string.error) + " " + billingResult.debugMessage)
            }
        }
    }

    /**
     * Outcomes are handled in order. OK with a list marks the rows and confirms success;
     * ITEM_ALREADY_OWNED re-reads the owned purchases to restore flags; USER_CANCELED is silent;
     * any other code shows the debug message. An OK code with a null list matches none of the
     * first three branches and so reaches the error toast.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
            && purchases != null
        ) {
            handlePurchases(purchases)
            globalFunction.showToast(getString(R.string.purchase_success))
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            val purchaseResult =
                billingClient.queryPurchases(BillingClient.SkuType.INAPP)
            // This local shadows the parameter; the owned items come from the client's purchase
            // query, not from the callback argument.
            val purchases = purchaseResult.purchasesList
            globalFunction.showToast(getString(R.string.already_purchased))
            if (purchases != null) {
                handlePurchases(purchases)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // user cancelled the flow: nothing to report
        } else {
            globalFunction.showToast(getString(R.string.error) + " " + billingResult.debugMessage)
        }
    }
}
