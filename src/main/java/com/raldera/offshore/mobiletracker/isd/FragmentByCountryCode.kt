/*
 * Lets the user type a country dial code, filters a dropdown of ISD code rows loaded from the
 * local database, and opens a full-screen dialog with the tapped country's code, names, flag and a
 * map button. Interstitial ads sit between the tap and the dialog, and between the map button and
 * the map, unless the adUnlimited preference is set. The fields interstitial and mAdIsLoading are
 * shared by initInterstitialAd, showInterstitial and loadAd. The fields _position and _location
 * carry the pending action across the ad so it can finish once the ad closes.
 */
package com.raldera.offshore.mobiletracker.isd

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.nabinbhandari.android.permissions.PermissionHandler
import com.nabinbhandari.android.permissions.Permissions
import com.raldera.offshore.mobiletracker.R
import com.raldera.offshore.mobiletracker.api.ResultDataModel
import com.raldera.offshore.mobiletracker.database.MobileTrackerDatabase
import com.raldera.offshore.mobiletracker.database.entitiy.ISDCodesEntity
import com.raldera.offshore.mobiletracker.home.ActivityMap
import com.raldera.offshore.mobiletracker.home.adapter.CountryDropDownAdapter
import com.raldera.offshore.mobiletracker.home.adapter.ResultAdapter
import com.raldera.offshore.mobiletracker.utility.GlobalFunction
import com.raldera.offshore.mobiletracker.utility.RecyclerItemClickListener
import com.raldera.offshore.mobiletracker.utility.SharedPreferenceManager
import com.zplesac.connectionbuddy.ConnectionBuddy
import com.zplesac.connectionbuddy.interfaces.NetworkRequestCheckListener

import java.util.ArrayList
import java.util.Calendar

@Suppress("NAME_SHADOWING")
class FragmentByCountryCode : Fragment() {

    /**
     * Replaced by a fresh list from the DAO on each getCurrentCountryData call, and handed to the
     * dropdown adapter.
     */
    var isdCodesModel: MutableList<ISDCodesEntity> = ArrayList()
    /**
     * Assigned only at the end of onCreateView, but the text watcher and performAction only run
     * after the user acts, by which time it is set.
     */
    lateinit var countryDropDownAdapter: CountryDropDownAdapter
    lateinit var rootView: View
    lateinit var mobileTrackerDatabase: MobileTrackerDatabase

    /**
     * Reused for every dialog: cleared and refilled with exactly four label/value rows.
     */
    val resultDataModel: MutableList<ResultDataModel> = ArrayList()
    /**
     * Index of the last tapped dropdown row, kept so performAction can still read it after an
     * interstitial is dismissed.
     */
    var _position: Int = 0

    lateinit var globalFunction: GlobalFunction

    /**
     * Null whenever no ad is ready to show; set only by onAdLoaded.
     */
    var interstitial: InterstitialAd ?= null
    /**
     * Guards initInterstitialAd against starting a second load while one is pending; reset by both
     * load callbacks.
     */
    private var mAdIsLoading: Boolean = false

    lateinit var sharedPreferenceManager: SharedPreferenceManager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(
            R.layout.isd_by_country_code,
            container, false
        )

        // The repeated activity!! throws if the fragment is not attached to an activity.
        globalFunction = GlobalFunction(activity!!)
        mobileTrackerDatabase = MobileTrackerDatabase.getMobileTrackerDatabase(activity!!)

        sharedPreferenceManager = SharedPreferenceManager(activity!!)

        // The preference manager must exist before initInterstitialAd below, because that method
        // reads adUnlimited from it.
        globalFunction.setThemebgColor(rootView.findViewById(R.id.rv_drop_down))

        //initAds
        initInterstitialAd()

        rootView.findViewById<EditText>(R.id.etCountryCode).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    // The filter runs on every edit, including short input, so the list is already
                    // narrowed when the dropdown appears.
                    countryDropDownAdapter.filter.filter(rootView.findViewById<EditText>(R.id.etCountryCode).text.toString())
                    // The dropdown shows only from two characters on; for example, "9" hides it
                    // and "91" shows it.
                    if (s.toString().length >= 2) {
                        rootView.findViewById<RecyclerView>(R.id.rv_drop_down).visibility = View.VISIBLE
                    }else{
                        rootView.findViewById<RecyclerView>(R.id.rv_drop_down).visibility = View.GONE
                    }
                }
            })


        rootView.findViewById<RecyclerView>(R.id.rv_drop_down).addOnItemTouchListener(
            RecyclerItemClickListener(
                activity!!, rootView.findViewById<RecyclerView>(R.id.rv_drop_down),
                object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {

                        // Stored in a field because, on the ad path, performAction runs later from
                        // an ad callback.
                        _position = position
                        //Ads
                        val unlimited = sharedPreferenceManager.adUnlimited
                        // With unlimited set, the dialog opens directly and no ad is involved.
                        if(unlimited){
                            // country detail according to isd
                            performAction()
                        }else{
                            // Action 0 tells showInterstitial to open the result dialog after the
                            // ad, or at once if none is loaded.
                            showInterstitial(0)
                        }


                    }

                    override fun onLongItemClick(view: View?, position: Int) {
                    }

                })
        )

        // Runs after the listeners are attached and needs the database assigned above.
        getCurrentCountryData()

        return rootView
    }

    fun getCurrentCountryData(){
        isdCodesModel.clear()
        isdCodesModel = mobileTrackerDatabase.isdCodesDAO().getAllIsdCode() as MutableList<ISDCodesEntity>
        countryDropDownAdapter = CountryDropDownAdapter(activity!!, isdCodesModel, false)
        rootView.findViewById<RecyclerView>(R.id.rv_drop_down).adapter = countryDropDownAdapter
        // Hidden until the user types at least two characters.
        rootView.findViewById<RecyclerView>(R.id.rv_drop_down).visibility = View.GONE
    }
    /**
     * Both location permissions must be granted before the map can open from the dialog.
     */
    private var permissions: Array<String> = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    )

    /**
     * Country name handed to the map activity when it is opened from an ad callback; only written
     * on the ad path.
     */
    var _location = ""

    /**
     * Builds the result dialog, themes it, fills its list, and wires the map and close buttons.
     */
    private fun dialogResult(isdCode : String, country : String, alpha2 : String, alpha3 : String){
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_isd)
        dialog.window!!.setBackgroundDrawableResource(R.color.transperent)
        val drawable = activity!!.getDrawable(R.drawable.corner_dialog) as GradientDrawable
        drawable.setStroke(0, sharedPreferenceManager.themeColor)
        dialog.window!!.setBackgroundDrawable(drawable)
        dialog.window!!.attributes.windowAnimations = R.style.dialogAnimation
        dialog.window!!.setDimAmount(0.6f)
        val layoutParams = WindowManager.LayoutParams()
        // Starts from the window's current attributes so that only size and gravity change, making
        // the dialog fill the screen.
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.gravity = Gravity.CENTER
        dialog.window!!.attributes = layoutParams

        globalFunction.setThemeButtonColor(dialog.findViewById(R.id.btnMap))
        globalFunction.loadDynamicBannerAd(true,dialog.findViewById(R.id.llDynamicAdviewDialog))

        // The flag drawable is looked up by the lower-cased alpha-2 code, for example "IN" becomes
        // "in".
        dialog.findViewById<ImageView>(R.id.ivFlag)
            .setImageDrawable(globalFunction.getDrawableFromName(alpha2.toLowerCase()))

        // Clearing the field fires afterTextChanged, which resets the filter and hides the
        // dropdown because the length is 0.
        rootView.findViewById<EditText>(R.id.etCountryCode).setText("")

        resultDataModel.clear()
        // The ISD code is shown with a leading plus, for example "91" becomes "+91".
        resultDataModel.add(ResultDataModel(getString(R.string.isd_code),"+$isdCode"))
        resultDataModel.add(ResultDataModel(getString(R.string.country),country))
        resultDataModel.add(ResultDataModel(getString(R.string.alpha2),alpha2))
        resultDataModel.add(ResultDataModel(getString(R.string.alpha3),alpha3))

        val resultAdapter = ResultAdapter(activity!!, resultDataModel)
        dialog.findViewById<RecyclerView>(R.id.rvResult).adapter = resultAdapter

        dialog.findViewById<AppCompatButton>(R.id.btnMap)
            .setOnClickListener {
                Permissions.check(activity!!, permissions, null, null, object : PermissionHandler() {
                    override fun onGranted() {
                        // Randomly show an interstitial before opening the map, unless unlimited
                        // is set
                        if(((Math.random() * 2).toInt() + 1) == 2 && !sharedPreferenceManager.adUnlimited){
                            _location = country
                            showInterstitial(1)
                        }else{
                            // Either branch passes the same country name under the "location"
                            // extra.
                            startActivity(Intent(activity!!,ActivityMap::class.java).putExtra("location", country))
                        }
                    }

                    override fun onDenied(context: Context?, deniedPermissions: ArrayList<String?>?) {
                        super.onDenied(context, deniedPermissions)
                        globalFunction.showToast(getString(R.string.allow_permission))
                    }
                })

            }


        dialog.findViewById<ImageView>(R.id.ivClose)
            .setOnClickListener { dialog.dismiss() }

        dialog.show()
    }

    fun performAction(){
        // All four values are read from the adapter entry at the stored position, then passed on
        // to the dialog.
        val isdCodeNew = countryDropDownAdapter.getCountryData(_position).isdcode
        val countryName = countryDropDownAdapter.getCountryData(_position).country
        val alpha2 = countryDropDownAdapter.getCountryData(_position).alpha2
        val alpha3 = countryDropDownAdapter.getCountryData(_position).alpha3
        dialogResult(isdCodeNew,countryName,alpha2,alpha3)
    }

    //Ads
    fun initInterstitialAd(){
        val unlimited = sharedPreferenceManager.adUnlimited
        // With unlimited set, no ad is ever requested, so interstitial stays null.
        if(unlimited == false){
            if (!mAdIsLoading && interstitial == null) {
                mAdIsLoading = true
                loadAd()
            }
        }
    }
    //INTERSTITIAL ADS
    fun showInterstitial(action : Int) {
        // Show the ad if it's ready. Otherwise, reload the ad and continue.
        if (interstitial != null) {

            // The callback is set again on each show so it captures this call's action value.
            interstitial!!.fullScreenContentCallback = object: FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    println("Ad was dismissed.")
                    // Drops the used ad and starts loading the next one, setting the flag first as
                    // initInterstitialAd does.
                    interstitial = null
                    mAdIsLoading = true
                    loadAd()
                    // The count rises only when an ad is dismissed; at exactly 5 the cutoff is
                    // set, so counts 4 to 5 trigger it but 6 does not.
                    sharedPreferenceManager.dailyQuery = sharedPreferenceManager.dailyQuery + 1
                    if(sharedPreferenceManager.dailyQuery == 5){
                        val calendar = Calendar.getInstance()
                        // Calendar.HOUR adds 12 hours to the current time, and that instant is
                        // stored as prevSearch.
                        calendar.add(Calendar.HOUR, 12)
                        sharedPreferenceManager.prevSearch = calendar.timeInMillis
                    }

                    // Action 0 opens the result dialog; action 1 opens the map with the country
                    // stored in _location.
                    if(action == 0){
                        performAction()
                    }else if(action == 1){
                        startActivity(Intent(activity!!, ActivityMap::class.java).putExtra("location", _location))
                    }
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    println("Ad failed to show.")
                    // Don't forget to set the ad reference to null so you
                    // don't show the ad a second time.
                    interstitial = null
                    // The pending action still runs when the ad cannot be shown, so the user is
                    // never blocked by a failed ad.
                    if(action == 0){
                        performAction()
                    }else if(action == 1){
                        startActivity(Intent(activity!!, ActivityMap::class.java).putExtra("location", _location))
                    }
                }

                override fun onAdShowedFullScreenContent() {
                    println("Ad showed fullscreen content.")
                }
            }
            interstitial?.show(requireActivity())
        } else {
            println("Ad wasn't loaded.")
            // With no ad ready, a reload is tried only if the network check answers; onNoResponse
            // does nothing.
            ConnectionBuddy.getInstance().hasNetworkConnection(object : NetworkRequestCheckListener {
                override fun onResponseObtained() {
                    mAdIsLoading = true
                    loadAd()
                }

                override fun onNoResponse() {
                }

            })

            // The action runs at once here, without waiting for the network check or for the
            // reload.
            if(action == 0){
                performAction()
            }else if(action == 1){
                startActivity(Intent(activity!!, ActivityMap::class.java).putExtra("location", _location))
            }
        }
    }

    private fun loadAd() {
        val adRequest = AdRequest.Builder().build()
        // The ad unit id comes from preferences; the result arrives asynchronously in the
        // callbacks below.
        InterstitialAd.load(requireActivity(),
            sharedPreferenceManager.interstitial ,
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    interstitial = null
                    // Clearing the flag on failure lets a later initInterstitialAd or a missing-ad
                    // show start a new load.
                    mAdIsLoading = false
                    val error = "domain: ${adError.domain}, code: ${adError.code}, " +
                            "message: ${adError.message}"
                    println(error)
                }

                override fun onAdLoaded(ad: InterstitialAd) {
                    // Storing the ad is what lets the next showInterstitial call display it
                    // instead of skipping straight to the action.
                    interstitial = ad
                    mAdIsLoading = false
                }
            }
        )
    }



}
