/*
 * Decides at launch how to reach MainActivity, and gets ad keys, dialling codes and purchase flags
 * ready first. onCreate counts the stored ISD and STD codes. When online, it calls getKeys, which
 * saves the ad keys. It then either goes on to setupInappPurchase, if codes are already stored, or
 * downloads them through isdAndStdCodes, which then calls setupInappPurchase. The purchase step
 * rebuilds four unlock flags from owned purchases, then either opens the main screen or starts
 * createTimer to try an app-open ad. totalIsd, totalStd and adWaits are the state shared across
 * these asynchronous callbacks, and setIntent ends every finished chain.
 */
package com.raldera.offshore.mobiletracker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.raldera.offshore.mobiletracker.api.APIClient
import com.raldera.offshore.mobiletracker.api.APIInterface
import com.raldera.offshore.mobiletracker.api.ResponseISD
import com.raldera.offshore.mobiletracker.api.ResponseKeys
import com.raldera.offshore.mobiletracker.database.MobileTrackerDatabase
import com.raldera.offshore.mobiletracker.database.entitiy.ISDCodesEntity
import com.raldera.offshore.mobiletracker.database.entitiy.STDCodesEntity
import com.raldera.offshore.mobiletracker.utility.GlobalFunction
import com.raldera.offshore.mobiletracker.utility.MyApplication
import com.raldera.offshore.mobiletracker.utility.SharedPreferenceManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Implements PurchasesUpdatedListener so that this activity can be passed to the BillingClient
 * builder's setListener.
 */
class SplashActivity : Activity(), PurchasesUpdatedListener {
    lateinit var globalFunction: GlobalFunction
    public lateinit var billingClient: BillingClient
    lateinit var sharedPreferenceManager: SharedPreferenceManager
    lateinit var mobileTrackerDatabase: MobileTrackerDatabase
    /**
     * Row counts read once in onCreate and not refreshed after a download. The callbacks use them
     * to choose between downloading codes and going straight to purchase setup.
     */
    var totalIsd: Int = 0
    var totalStd: Int = 0
    var totalprimary: Int = 0
    /**
     * Counts how often the ad was not ready and the timer was restarted. It is never reset, so the
     * limit holds for the life of this activity.
     */
    var adWaits: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash)
        globalFunction = GlobalFunction(this)

        sharedPreferenceManager = SharedPreferenceManager(this)
        mobileTrackerDatabase = MobileTrackerDatabase.getMobileTrackerDatabase(this)
        // These counts are read before any network call, so they describe only what was stored by
        // earlier launches.
        totalIsd = mobileTrackerDatabase.isdCodesDAO().getTotalIsdCode()
        totalStd = mobileTrackerDatabase.stdCodesDAO().getTotalSTDCode()
        totalprimary = mobileTrackerDatabase.primaryColorDao().getTotalPrimaryColor()
        Log.d("totalprimary->", totalprimary.toString())
        // Online, ad keys are fetched even when codes are already stored. The stored counts are
        // checked again inside getKeys' callbacks.
        if (globalFunction.isConnectingToInternet()) {
            getKeys()
        } else if (totalIsd > 0 && totalStd > 0) {
            // Offline, the stored codes are enough to open the main screen.
            setIntent()
        }
    }


    fun setupInappPurchase() {
        // All four flags are cleared before the query, so a product that queryPurchases no longer
        // returns as purchased does not stay unlocked.
        sharedPreferenceManager.setFullCombo(false)
        sharedPreferenceManager.setAdUnlimited(false)
        sharedPreferenceManager.setThemeUnlimited(false)
        sharedPreferenceManager.setUnlimitedSearch(false)
        billingClient =
            BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build()

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // On any other response code the purchase list is not read, so all flags stay
                // false for this launch.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    val result = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
                    val purchasesList: List<Purchase>? = result.getPurchasesList()
                    if (purchasesList != null && purchasesList.size > 0) {
                        for(i in purchasesList.indices)
                        {
                            // Pending or other non-PURCHASED entries unlock nothing.
                            if(purchasesList[i].purchaseState != Purchase.PurchaseState.PURCHASED)
                            {
                                continue
                            }
                            // For one purchase, only the first matching SKU in this chain counts.
                            // Flags are only ever set to true, so separate purchases add up. For
                            // example, owning ad_unlimited and theme_unlimited gives ad, theme and
                            // search unlimited, while full combo stays false.
                            if(purchasesList[i].skus.contains("full_combo"))
                            {
                                sharedPreferenceManager.setFullCombo(true)
                                sharedPreferenceManager.setAdUnlimited(true)
                                sharedPreferenceManager.setThemeUnlimited(true)
                                sharedPreferenceManager.setUnlimitedSearch(true)
                            }else if(purchasesList[i].skus.contains("ad_unlimited"))
                            {
                                sharedPreferenceManager.setAdUnlimited(true)
                                sharedPreferenceManager.setUnlimitedSearch(true)
                            }else if(purchasesList[i].skus.contains("theme_unlimited"))
                            {
                                sharedPreferenceManager.setThemeUnlimited(true)
                                sharedPreferenceManager.setUnlimitedSearch(true)
                            }else if(purchasesList[i].skus.contains("unlimited_query"))
                            {
                                sharedPreferenceManager.setUnlimitedSearch(true)
                            }
                        }
                    }
                    // Moves to the main thread, where the CountDownTimer's handler is created and
                    // the activity is started. Online always means waiting for an ad before the
                    // main screen opens.
                    runOnUiThread {
                        if (globalFunction.isConnectingToInternet()) {
                            createTimer(5L, application as MyApplication)
                        } else {
                            setIntent()
                        }
                    }


                } else {
                    runOnUiThread {
                        if (globalFunction.isConnectingToInternet()) {
                            createTimer(5L, application as MyApplication)
                        } else {
                            setIntent()
                        }
                    }
                }
            }

            // A lost billing connection also moves on, so the splash does not stop here.
            override fun onBillingServiceDisconnected() {
                runOnUiThread {
                    if (globalFunction.isConnectingToInternet()) {
                        createTimer(5L, application as MyApplication)
                    } else {
                        setIntent()
                    }
                }
            }
        })
    }


    /**
     * finishAffinity closes this activity and the ones below it in the task, so Back from
     * MainActivity does not return to the splash.
     */
    fun setIntent() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finishAffinity()
    }


    /**
     * Downloads the ISD and STD code lists into the database. On failure, a non-200 status or a
     * non-success body, it still calls setupInappPurchase so that the launch chain continues.
     */
    fun isdAndStdCodes() {
        globalFunction.show_loader()
        val client: Retrofit = APIClient.getClient()!!
        val api = client.create(APIInterface::class.java)

        val call = api.isdAndStdCodes()
        var responseCode: Int = 0
        call.enqueue(object : Callback<ResponseISD> {
            override fun onFailure(call: Call<ResponseISD>, t: Throwable) {
                t.printStackTrace()
                globalFunction.hide_loader()
                globalFunction.handleFailure(111, "")
                // A failed download still leads on to purchase setup and then the main screen.
                setupInappPurchase()

            }

            override fun onResponse(
                call: Call<ResponseISD>,
                response: Response<ResponseISD>
            ) {
                responseCode = response.code()
                if (responseCode == 200) {
                    if (response.body()?.status == "success") {
                        // Each ISD row takes its list position as its id, so a list of 3 gives ids
                        // 0, 1 and 2. The STD rows below also start at 0, in their own table.
                        for (i in 0 until response.body()?.isd_codes!!.size) {
                            val isdCodesModel = response.body()?.isd_codes!!.get(i)
                            mobileTrackerDatabase.isdCodesDAO().insertISDCode(
                                ISDCodesEntity(
                                    i,
                                    isdCodesModel.country,
                                    isdCodesModel.isdcode,
                                    isdCodesModel.alpha2,
                                    isdCodesModel.alpha3
                                )
                            )
                        }
                        // Logs only the stored ISD row count, after the inserts.
                        Log.d("testtt->",mobileTrackerDatabase.isdCodesDAO().getAllIsdCode().size.toString())
                        for (i in 0 until response.body()?.std_codes!!.size) {
                            val stdCodesModel = response.body()?.std_codes!!.get(i)
                            mobileTrackerDatabase.stdCodesDAO()
                                .insertSTDCodes(
                                    STDCodesEntity(
                                        i,
                                        stdCodesModel.city,
                                        stdCodesModel.stdcode
                                    )
                                )
                        }
                    }
                    // Reached for every 200 response, whether or not the status was success.
                    setupInappPurchase()
                    globalFunction.hide_loader()
                } else {
                    setupInappPurchase()
                    globalFunction.hide_loader()
                    // Error responses usually carry no body, so fall back to the HTTP status message
                    globalFunction.showToast(response.body()?.message ?: response.message())
                }
            }
        })
    }

    /**
     * Fetches the ad unit keys for this package name on the "android" platform. Whatever the
     * outcome, it then goes to purchase setup if codes are stored, or tries the code download if
     * they are not.
     */
    private fun getKeys() {
        globalFunction.show_loader()
        val clientKey: Retrofit = APIClient.getClientKey()!!
        val api = clientKey.create(APIInterface::class.java)
        var responseCode: Int = 0
        val packageName = this.packageName
        val callKey = api.getKeys(packageName, "android")
        callKey.enqueue(object : Callback<ResponseKeys> {
            override fun onFailure(call: Call<ResponseKeys>, t: Throwable) {
                t.printStackTrace()
                // Uses the counts from onCreate. Both must be above zero to skip the code
                // download.
                if (totalIsd > 0 && totalStd > 0) {
                    globalFunction.hide_loader()
                    setupInappPurchase()
                } else {
                    runOnUiThread {
                        if (globalFunction.isConnectingToInternet()) {
                            // The download is started only if a connection is still present.
                            isdAndStdCodes()
                        }
                    }
                }
                globalFunction.handleFailure(111, "")
            }

            override fun onResponse(
                call: Call<ResponseKeys>,
                response: Response<ResponseKeys>
            ) {
                responseCode = response.code()
                if (responseCode == 200) {
                    val responseKeys: ResponseKeys? = response.body()
                    val status = responseKeys?.status!!
                    // The six ad keys are overwritten only for a success status. Otherwise the
                    // values saved on earlier launches stay in place.
                    if (status.equals("success")) {
                        sharedPreferenceManager.setInterstitial(response.body()!!.key_data.interstitial_key)
                        sharedPreferenceManager.setRewardKey(response.body()!!.key_data.reward_key)
                        sharedPreferenceManager.setBanner(response.body()!!.key_data.banner_key)
                        sharedPreferenceManager.setAppId(response.body()!!.key_data.app_id)
                        sharedPreferenceManager.setAppOpenKey(response.body()!!.key_data.app_open_key)
                        sharedPreferenceManager.setNativeKey(response.body()!!.key_data.native_key)
                        // Called only after all six keys have been saved in this branch.
                        globalFunction.setDynamicAppId()
                    }
                    // The same branch as in onFailure, so the key result never blocks the rest of
                    // the launch.
                    if (totalIsd > 0 && totalStd > 0) {
                        globalFunction.hide_loader()
                        setupInappPurchase()
                    } else {
                        runOnUiThread {
                            if (globalFunction.isConnectingToInternet()) {
                                isdAndStdCodes()
                            }
                        }
                    }
                } else {
                    if (totalIsd > 0 && totalStd > 0) {
                        globalFunction.hide_loader()
                        setupInappPurchase()
                    } else {
                        runOnUiThread {
                            if (globalFunction.isConnectingToInternet()) {
                                isdAndStdCodes()
                            }
                        }
                    }
                }
            }
        })
    }


    /**
     * Left empty: entitlements here come only from queryPurchases in setupInappPurchase.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
    }

    /**
     * Waits seconds × 1000 ms, so 5L gives 5000 ms, and only then asks MyApplication to show an
     * ad. Every path out of onFinish either opens MainActivity or starts a fresh timer.
     */
    fun createTimer(seconds: Long, myApplication: MyApplication?) {
        // The variable is declared before the object is built so that the nested listeners can
        // refer to it through countDownTimer!!.
        var countDownTimer: CountDownTimer? = null
        countDownTimer = object : CountDownTimer(seconds * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                // With no application object, there is no ad attempt and the main screen opens at
                // once.
                if (myApplication == null) {
                    println("application_null")
                    countDownTimer!!.cancel()
                    setIntent()
                } else {
                    myApplication.showAdIfAvailable(this@SplashActivity,
                            object : MyApplication.OnShowAdCompleteListener {
                                override fun onShowAdComplete() {
                                    println("onShowAdComplete")
                                    countDownTimer!!.cancel()
                                    setIntent()
                                }
                            },
                            object : MyApplication.OnNotReadyListener {
                                // Worked trace: the first not-ready call compares 0 < 2, retries
                                // and leaves adWaits at 1. The second compares 1 < 2 and retries.
                                // The third compares 2 < 2 and opens MainActivity. That makes
                                // about three 5 s waits, roughly 15 s, at most.
                                override fun onNotReadyListner() {
                                    countDownTimer!!.cancel()
                                    runOnUiThread {
                                        // The ad is waited for twice more at most; offline, or
                                        // after that, the main screen opens without it.
                                        if (globalFunction.isConnectingToInternet() && adWaits++ < 2) {
                                            createTimer(5L, application as MyApplication)

                                        } else {
                                            setIntent()
                                        }
                                    }
                                }
                            })
                }
            }
        }
        // The countdown begins only here. onTick does nothing, so the 1000 ms interval has no
        // visible effect.
        countDownTimer!!.start()
    }
}
