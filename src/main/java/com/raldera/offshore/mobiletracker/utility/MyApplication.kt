package com.raldera.offshore.mobiletracker.utility

import android.app.Activity
import android.app.Application
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

/**
 * The application class. It keeps one app-open ad, loaded with the stored app-open key, which the
 * splash screen shows before the main screen.
 */
class MyApplication : Application() {

    private var appOpenAd: AppOpenAd? = null
    private var isLoadingAd = false

    interface OnShowAdCompleteListener {
        fun onShowAdComplete()
    }

    interface OnNotReadyListener {
        fun onNotReadyListner()
    }

    override fun onCreate() {
        super.onCreate()
        loadAd()
    }

    private fun loadAd() {
        if (isLoadingAd || appOpenAd != null) {
            return
        }
        isLoadingAd = true
        AppOpenAd.load(this, SharedPreferenceManager(this).appOpenKey, AdRequest.Builder().build(),
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    appOpenAd = ad
                    isLoadingAd = false
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    isLoadingAd = false
                }
            })
    }

    /**
     * Shows the loaded ad and reports completion once it is dismissed (or could not be shown).
     * With no ad ready it starts a load and reports that instead.
     */
    fun showAdIfAvailable(
        activity: Activity,
        onShowAdCompleteListener: OnShowAdCompleteListener,
        onNotReadyListener: OnNotReadyListener
    ) {
        val ad = appOpenAd
        if (ad == null) {
            loadAd()
            onNotReadyListener.onNotReadyListner()
            return
        }
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                appOpenAd = null
                onShowAdCompleteListener.onShowAdComplete()
                loadAd()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                appOpenAd = null
                onShowAdCompleteListener.onShowAdComplete()
                loadAd()
            }
        }
        ad.show(activity)
    }
}
