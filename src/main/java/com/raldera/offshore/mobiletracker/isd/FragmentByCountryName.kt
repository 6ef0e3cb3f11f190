/*
 * Lets the user type a country name, filters a dropdown of ISD code records read from the local
 * database, and opens a full-screen dialog with the chosen country's dialling code, name and
 * two-letter and three-letter codes, plus a button that opens a map. Users without unlimited ads
 * go through an interstitial ad first: showInterstitial shows a preloaded ad if one is cached and
 * runs the deferred action when it closes or fails to show; otherwise it runs the action at once
 * and starts a new load. The callbacks share _position, _location, interstitial and mAdIsLoading.
 * onCreateView must run first, because it assigns every lateinit field, and its final
 * getCurrentCountryData call builds the adapter that the text watcher and the item click listener
 * both read.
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
import android.widget.LinearLayout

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
import java.util.Locale

class FragmentByCountryName : Fragment() {
    lateinit var rootView: View
    lateinit var globalFunction: GlobalFunction
    lateinit var countryDropDownAdapter: CountryDropDownAdapter

    /**
     * Replaced by the database result in getCurrentCountryData and passed to the dropdown adapter.
     */
    var isdCodesModel: MutableList<ISDCodesEntity> = ArrayList()
    /**
     * Reused for every result dialog: cleared and refilled with exactly four label and value rows
     * each time.
     */
    val resultDataModel: MutableList<ResultDataModel> = ArrayList()
    lateinit var mobileTrackerDatabase: MobileTrackerDatabase
    lateinit var sharedPreferenceManager: SharedPreferenceManager
    /**
     * Both location permissions are requested together before the map screen is opened.
     */
    var permissions = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    )

    /**
     * Country name handed to the map screen when opening it is deferred behind an ad (actionType
     * 1).
     */
    var _location: String = ""
    /**
     * Row index of the last tapped dropdown item, read by performAction when the dialog is opened
     * now or after an ad.
     */
    var _position = 0
    /**
     * Holds a loaded ad ready to show; it is null when nothing is loaded or once the cached ad has
     * been used.
     */
    var interstitial: InterstitialAd? = null
    /**
     * Stops initInterstitialAd from starting a second load while one is in flight; either load
     * callback clears it.
     */
    private var mAdIsLoading = false
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.isd_by_country_name, container, false)
        // activity!! throws if the fragment is not attached, so this setup only works while it is.
        globalFunction = GlobalFunction(activity!!)
        mobileTrackerDatabase =
            MobileTrackerDatabase.getMobileTrackerDatabase(activity!!)
        sharedPreferenceManager = SharedPreferenceManager(activity!!)
        globalFunction.setThemebgColor(rootView.findViewById(R.id.rv_drop_down))
        initInterstitialAd()
        rootView.findViewById<EditText>(R.id.etCountryName)
            .addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun afterTextChanged(s: Editable) {
                    // The filter runs on every change, including below two characters, so the list
                    // is already narrowed by the time it becomes visible.
                    countryDropDownAdapter.filter.filter(rootView.findViewById<EditText>(R.id.etCountryName).text.toString())
                    // The suggestion list is only shown from two typed characters on
                    if (s.toString().length >= 2)
                        rootView.findViewById<View>(R.id.rv_drop_down).visibility =
                            View.VISIBLE
                    else
                        rootView.findViewById<View>(R.id.rv_drop_down).visibility =
                            View.GONE

                }
            })

        rootView.findViewById<RecyclerView>(R.id.rv_drop_down).addOnItemTouchListener(
            RecyclerItemClickListener(
                activity!!, rootView.findViewById(R.id
                    .rv_drop_down),
                object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View?, position: Int) {
                        _position = position
                        // Unlimited-ad users open the result dialog directly; everyone else goes
                        // through showInterstitial with action 0, which opens the dialog later.
                        if (sharedPreferenceManager.getAdUnlimited())
                            performAction()
                        else
                            showInterstitial(0)
                    }

                    override fun onLongItemClick(view: View?, position: Int) {}
                })

        )
        this.getCurrentCountryData()
        return rootView
    }

    /**
     * Reads all ISD records through the DAO on the calling thread, here the UI thread during
     * onCreateView, builds a new adapter over them and hides the dropdown until two characters are
     * typed.
     */
    fun getCurrentCountryData() {
        isdCodesModel.clear()
        isdCodesModel = mobileTrackerDatabase.isdCodesDAO().getAllIsdCode() as MutableList<ISDCodesEntity>
        countryDropDownAdapter =
            CountryDropDownAdapter(activity!!, isdCodesModel, true)
        rootView.findViewById<RecyclerView>(R.id.rv_drop_down).setAdapter(countryDropDownAdapter)
        rootView.findViewById<View>(R.id.rv_drop_down).visibility = View.GONE
    }

    private fun dialogResult(isdCode: String, country: String, alpha2: String, alpha3: String) {

        // Clearing the field fires afterTextChanged with an empty string, which resets the filter
        // and hides the dropdown behind the dialog.
        rootView.findViewById<EditText>(R.id.etCountryName).setText("")
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_isd)
        dialog.getWindow()!!.setBackgroundDrawableResource(R.color.transperent)


        val gradientDrawable = activity!!.getDrawable(R.drawable.corner_dialog) as GradientDrawable?
        gradientDrawable!!.setStroke(0, sharedPreferenceManager.getThemeColor())
        dialog.getWindow()!!.setBackgroundDrawable(gradientDrawable)
        dialog.getWindow()!!.attributes.windowAnimations =
            R.style.dialogAnimation
        dialog.getWindow()!!.setDimAmount(0.6f)

        // Copies the dialog's current window attributes and then forces full width and height,
        // centred, so the layout fills the screen.
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.getWindow()!!.getAttributes())
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        lp.gravity = Gravity.CENTER
        dialog.getWindow()!!.setAttributes(lp)

        globalFunction.setThemeButtonColor(dialog.findViewById<AppCompatButton>(R.id.btnMap))
        globalFunction.loadDynamicBannerAd(
            true,
            dialog.findViewById<LinearLayout>(R.id.llDynamicAdviewDialog)
        )
        // The flag is looked up by the lowercased two-letter code, for example "IN" becomes "in".
        dialog.findViewById<ImageView>(R.id.ivFlag).setImageDrawable(
            globalFunction.getDrawableFromName(alpha2.lowercase(Locale.getDefault()))
        )

        resultDataModel.clear()
        // The dialling code gets a leading plus, for example "91" is shown as "+91".
        resultDataModel.add(ResultDataModel(getString(R.string.isd_code), "+" + isdCode));
        resultDataModel.add(ResultDataModel(getString(R.string.country), country));
        resultDataModel.add(ResultDataModel(getString(R.string.alpha2), alpha2));
        resultDataModel.add(ResultDataModel(getString(R.string.alpha3), alpha3));


        val resultAdapter = ResultAdapter(activity!!, resultDataModel)
        dialog.findViewById<RecyclerView>(R.id.rvResult).setAdapter(resultAdapter)

        dialog.findViewById<AppCompatButton>(R.id.btnMap).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The permission check runs on every tap; onGranted is called whether the
                // permissions were just granted or already held.
                Permissions.check(activity!!, permissions, null, null,
                    object : PermissionHandler() {
                        override fun onGranted() {
                            // Roughly every second map opening goes through an interstitial ad,
                            // for users without unlimited ads
                            val rand = (Math.random() * 2).toInt() + 1
                            if (rand == 2 && !sharedPreferenceManager.getAdUnlimited()) {
                                _location = country
                                showInterstitial(1)
                            } else {
                                val intent = Intent(activity!!, ActivityMap::class.java)
                                // The map screen receives the country name under the "location"
                                // extra; the ad path passes the same value through _location.
                                intent.putExtra("location", country)
                                startActivity(intent)
                            }

                        }

                        override fun onDenied(
                            context: Context?,
                            deniedPermissions: ArrayList<String?>?
                        ) {
                            super.onDenied(context, deniedPermissions)
                            globalFunction.showToast(getString(R.string.allow_permission))

                        }
                    })
            }
        })

        dialog.findViewById<ImageView>(R.id.ivClose)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dialog.dismiss()
                }
            })
        dialog.show()
    }

    /**
     * Looks up the record at _position in the dropdown adapter and passes its dialling code,
     * country and both letter codes to dialogResult.
     */
    fun performAction() {
        val isdCode: String = countryDropDownAdapter.getCountryData(_position).isdcode
        val country: String = countryDropDownAdapter.getCountryData(_position).country
        val alpha2: String = countryDropDownAdapter.getCountryData(_position).alpha2
        val alpha3: String = countryDropDownAdapter.getCountryData(_position).alpha3

        this.dialogResult(
            isdCode,
            country,
            alpha2,
            alpha3
        )
    }

    /**
     * Starts a load only when ads are not unlimited, no load is running and no ad is already
     * cached.
     */
    fun initInterstitialAd() {
        if (sharedPreferenceManager.getAdUnlimited() == false && !mAdIsLoading && interstitial == null) {
            mAdIsLoading = true
            loadAd()
        }
    }

    /**
     * actionType 0 opens the result dialog for _position, 1 opens the map for _location, and any
     * other value only handles the ad.
     */
    internal fun showInterstitial(actionType: Int) {
        if (this.interstitial != null) {
            this.interstitial!!.setFullScreenContentCallback(object :
                FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    println("Ad was dismissed.")
                    // A shown ad cannot be shown again, so the reference is dropped and a new load
                    // starts before the deferred action runs.
                    interstitial = null
                    mAdIsLoading = true
                    loadAd()
                    // The daily query counter goes up only when an ad was actually shown and
                    // dismissed, not when it failed to show or no ad was loaded.
                    sharedPreferenceManager.setDailyQuery(sharedPreferenceManager.getDailyQuery() + 1)
                    // After five queries the next search is pushed twelve hours ahead
                    if (sharedPreferenceManager.getDailyQuery() == 5) {
                        val currentTime = Calendar.getInstance()
                        currentTime.add(Calendar.HOUR, 12)
                        sharedPreferenceManager.setPrevSearch(currentTime.getTimeInMillis())
                    }
                    // The deferred action runs once the ad closes or fails to show. It reads
                    // _position or _location, so callers must set those before calling
                    // showInterstitial.
                    if (actionType == 0)
                        performAction()
                    else if (actionType == 1) {
                        val intent = Intent(activity!!, ActivityMap::class.java)
                        intent.putExtra("location", _location)
                        startActivity(intent)
                    }
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    println("Ad failed to show.")
                    // A failed show drops the ad but starts no new load and leaves the daily
                    // counter unchanged.
                    interstitial = null
                    if (actionType == 0)
                        performAction()
                    else if (actionType == 1) {
                        val intent = Intent(activity!!, ActivityMap::class.java)
                        intent.putExtra("location", _location)
                        startActivity(intent)
                    }
                }

                override fun onAdShowedFullScreenContent() {
                    println("Ad showed fullscreen content.")
                }
            })
            this.interstitial!!.show(requireActivity())
        } else {
            println("Ad wasn't loaded.")
            // With no cached ad, the network check runs asynchronously and starts a load only if a
            // connection is found; the deferred action below does not wait for it.
            ConnectionBuddy.getInstance().hasNetworkConnection(object : NetworkRequestCheckListener {
                override fun onResponseObtained() {
                    mAdIsLoading = true
                    loadAd()
                }

                override fun onNoResponse() {

                }
            })


            if (actionType == 0)
                performAction()
            else if (actionType == 1) {
                val intent = Intent(activity!!, ActivityMap::class.java)
                intent.putExtra("location", _location)
                startActivity(intent)
            }
        }
    }

    /**
     * Requests an interstitial for the ad unit id stored in preferences; on success it caches the
     * ad, on failure it prints the domain, code and message, and both outcomes clear mAdIsLoading.
     */
    private fun loadAd() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            requireActivity(), sharedPreferenceManager.getInterstitial(), adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    interstitial = null
                    mAdIsLoading = false

                    val error =
                        "domain: " + adError.domain + ", code: " + adError.code + ", message: " + adError.message
                    println(error)
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    interstitial = interstitialAd
                    mAdIsLoading = false
                }
            })
    }
}
