/*
 * A fragment that lets the user type a city name, filters a dropdown of STD codes read from the
 * local database, and shows a full-screen dialog with the chosen STD code and city plus a button
 * that opens ActivityMap. Unless getAdUnlimited is true, a tap goes through showInterstitial with
 * action 0 (result dialog) or 1 (map). Once the ad is dismissed, fails to show or is not loaded,
 * the same action still runs. _position and _location carry the chosen row and city across the ad.
 * The interstitial reference and mAdIsLoading flag are shared by initInterstitialAd,
 * showInterstitial and loadAd.
 */
package com.raldera.offshore.mobiletracker.std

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
import com.raldera.offshore.mobiletracker.database.entitiy.STDCodesEntity
import com.raldera.offshore.mobiletracker.home.ActivityMap
import com.raldera.offshore.mobiletracker.home.adapter.CityDropDownAdapter
import com.raldera.offshore.mobiletracker.home.adapter.ResultAdapter
import com.raldera.offshore.mobiletracker.utility.GlobalFunction
import com.raldera.offshore.mobiletracker.utility.RecyclerItemClickListener
import com.raldera.offshore.mobiletracker.utility.SharedPreferenceManager
import com.zplesac.connectionbuddy.ConnectionBuddy
import com.zplesac.connectionbuddy.interfaces.NetworkRequestCheckListener

import java.util.Calendar

class FragmentByCityCode : Fragment() {

    /**
     * Replaced wholesale by getCurrentCountryData with the DAO result, which is also the list
     * handed to cityDropDownAdapter.
     */
    var stdCodesModel: MutableList<STDCodesEntity> = ArrayList()
    lateinit var rootView: View
    lateinit var mobileTrackerDatabase: MobileTrackerDatabase
    lateinit var cityDropDownAdapter: CityDropDownAdapter
    /**
     * Reused for every dialog; dialogResult clears it and adds exactly two rows, STD code then
     * city.
     */
    val resultDataModel: MutableList<ResultDataModel> = ArrayList()
    lateinit var sharedPreferenceManager: SharedPreferenceManager
    var interstitial: InterstitialAd? = null
    /**
     * Set to true just before each loadAd call and back to false in either load callback;
     * initInterstitialAd checks it together with interstitial == null before starting a load.
     */
    private var mAdIsLoading: Boolean = false
    /**
     * Adapter position of the tapped dropdown row, kept here because performAction may only run
     * after an interstitial is dismissed.
     */
    var _position = 0
    lateinit var globalFunction: GlobalFunction
    /**
     * Both location permissions are checked together before the map opens.
     */
    private var permissions = arrayOf(
        android.Manifest.permission.ACCESS_COARSE_LOCATION,
        android.Manifest.permission.ACCESS_FINE_LOCATION
    )
    /**
     * City waiting for the map intent while an interstitial is on screen; set only on the ad path
     * in onGranted.
     */
    var _location = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {

        rootView = inflater.inflate(R.layout.std_by_city_code, container, false)
        // The activity!! calls throw if the fragment is not attached when the view is created.
        globalFunction = GlobalFunction(activity!!)
        mobileTrackerDatabase =
            MobileTrackerDatabase.getMobileTrackerDatabase(activity!!)
        sharedPreferenceManager = SharedPreferenceManager(activity!!)

        globalFunction.setThemebgColor(rootView.findViewById<RecyclerView>(R.id.rv_drop_down))
        // Must come after sharedPreferenceManager is set, since the ad-free flag and the ad unit
        // id are read from it.
        initInterstitialAd()

        rootView.findViewById<EditText>(R.id.etCityName)
            .addTextChangedListener(object : TextWatcher {

                override fun afterTextChanged(s: Editable?) {
                    // The filter runs on every edit, but the list is shown only from two
                    // characters: "D" keeps it hidden, "De" shows it.
                    cityDropDownAdapter.filter.filter(
                        rootView.findViewById<EditText>(R.id.etCityName).text.toString()
                    )
                    if (s.toString().length >= 2) {
                        rootView.findViewById<RecyclerView>(R.id.rv_drop_down).visibility =
                            View.VISIBLE
                    } else {
                        rootView.findViewById<RecyclerView>(R.id.rv_drop_down).visibility =
                            View.GONE
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
        rootView.findViewById<RecyclerView>(R.id.rv_drop_down).addOnItemTouchListener(
            RecyclerItemClickListener(activity!!,
                rootView.findViewById(R.id.rv_drop_down),
                object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        // Saved before any ad is shown so the dismiss or failure callback can
                        // still find the row.
                        _position = position
                        // Ad-free users go straight to the result dialog; everyone else passes
                        // through showInterstitial with action 0.
                        if (sharedPreferenceManager.getAdUnlimited()) {
                            performAction()
                        } else {
                            showInterstitial(0)
                        }

                    }

                    override fun onLongItemClick(view: View, position: Int) {
                    }
                })
        )

        // Creates cityDropDownAdapter, which the text watcher above uses; the watcher only fires
        // on later edits, so the lateinit adapter is set by then.
        getCurrentCountryData()


        return rootView
    }

    fun getCurrentCountryData() {

        stdCodesModel.clear()
        // The DAO result is cast to a mutable list and becomes the new stdCodesModel; the adapter
        // is rebuilt around it.
        stdCodesModel = mobileTrackerDatabase.stdCodesDAO().getAllSTDCodes() as MutableList<STDCodesEntity>
        cityDropDownAdapter = CityDropDownAdapter(
            activity!!,
            stdCodesModel,
            true
        )
        rootView.findViewById<RecyclerView>(R.id.rv_drop_down).adapter = cityDropDownAdapter
        // Stays hidden until the user has typed at least two characters.
        rootView.findViewById<RecyclerView>(R.id.rv_drop_down).visibility = View.GONE
    }

    private fun dialogResult(stdCode: String, city: String) {

        // Clearing the field fires afterTextChanged with empty text, which resets the filter and
        // hides the dropdown behind the dialog.
        rootView.findViewById<EditText>(R.id.etCityName).setText("")

        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_std)
        dialog.window!!
            .setBackgroundDrawableResource(R.color.transperent)

        // The rounded drawable with a zero-width stroke in the theme colour replaces the
        // transparent background set just above.
        val shape = activity!!.getDrawable(R.drawable.corner_dialog) as GradientDrawable
        shape.setStroke(0, sharedPreferenceManager.getThemeColor())
        dialog.window!!.setBackgroundDrawable(shape)

        dialog.window!!.attributes.windowAnimations = R.style.dialogAnimation
        dialog.window!!.setDimAmount(0.6f)
        val window = dialog.window
        // Copying the current attributes keeps the animation set above while only size and gravity
        // change, so the dialog fills the screen.
        val wlp = WindowManager.LayoutParams()
        wlp.copyFrom(window!!.attributes)
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT
        wlp.gravity = Gravity.CENTER
        window.attributes = wlp

        globalFunction.setThemeButtonColor(
            dialog.findViewById(R.id.btnMap) as AppCompatButton
        )
        globalFunction.loadDynamicBannerAd(
            true,
            dialog.findViewById(R.id.llDynamicAdview) as LinearLayout
        )

        resultDataModel.clear()
        resultDataModel.add(ResultDataModel(getString(R.string.std_code), stdCode))

        resultDataModel.add(ResultDataModel(getString(R.string.city), city))
        val rvCityAdapter = ResultAdapter(
            activity!!,
            resultDataModel
        )

        dialog.findViewById<RecyclerView>(R.id.rvResult).adapter = rvCityAdapter
        dialog.findViewById<AppCompatButton>(R.id.btnMap)
            .setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View?) {

                    // The library asks for permissions only when needed; onGranted runs once both
                    // location permissions are held.
                    Permissions.check(activity!!,
                        permissions,
                        null,
                        null,
                        object : PermissionHandler() {
                            override fun onGranted() {
                                // Roughly every second time an interstitial is shown before the map opens
                                val rand = (Math.random() * 2).toInt() + 1
                                // Math.random() is in [0, 1), so rand is 1 or 2. The city is
                                // stored in _location because with an ad the map is opened later
                                // from the dismiss callback.
                                if (rand == 2 && !sharedPreferenceManager.getAdUnlimited()) {
                                    _location = city
                                    showInterstitial(1)
                                } else {
                                    val i = Intent(
                                        activity!!,
                                        ActivityMap::class.java
                                    )
                                    i.putExtra("location", city)
                                    startActivity(i)

                                }

                            }

                            override fun onDenied(
                                context: Context?,
                                deniedPermissions: java.util.ArrayList<String?>
                            ) {
                                super.onDenied(context, deniedPermissions)
                                // Shown after the library's default denial handling; the map is
                                // not opened.
                                globalFunction.showToast(getString(R.string.allow_permission));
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

    fun performAction() {

        // Looks up the stored row twice, once for the code and once for the city, then builds the
        // dialog from them.
        val stdCode = cityDropDownAdapter.getCityData(_position).stdcode
        dialogResult(
            stdCode,
            cityDropDownAdapter.getCityData(_position).city
        )
    }

    /**
     * Does nothing for ad-free users, while a load is in progress, or when an ad is already
     * waiting.
     */
    fun initInterstitialAd() {
        if (sharedPreferenceManager.getAdUnlimited() == false) {
            if (!mAdIsLoading && interstitial == null) {
                mAdIsLoading = true
                loadAd()
            }
        }
    }

    /**
     * Action 0 opens the result dialog for _position and action 1 opens the map for _location;
     * every branch ends by running that action, so a missing or broken ad never stops the user.
     */
    fun showInterstitial(action: Int) {
        if (interstitial != null) {
            // The callback is attached before show so that dismissal and failure are both caught
            // for this particular ad and action.
            interstitial!!.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    println("Ad was dismissed.")
                    // A shown interstitial cannot be shown again, so the reference is dropped and
                    // a fresh load starts right away.
                    interstitial = null
                    mAdIsLoading = true
                    loadAd()
                    // The daily counter grows only here, on a dismissed ad; because the check
                    // below uses ==, going from 4 to 5 stores the time once, and counts of 6 or
                    // more leave it unchanged.
                    sharedPreferenceManager.setDailyQuery(sharedPreferenceManager.getDailyQuery() + 1)
                    // On the fifth query, store a search time 12 hours from now
                    if (sharedPreferenceManager.getDailyQuery() == 5) {
                        val calNow: Calendar = Calendar.getInstance()
                        calNow.add(Calendar.HOUR, 12)
                        sharedPreferenceManager.setPrevSearch(calNow.timeInMillis)
                    }
                    if (action == 0) {
                        performAction()
                    } else if (action == 1) {
                        val i = Intent(
                            activity!!,
                            ActivityMap::class.java
                        )
                        i.putExtra("location", _location)
                        startActivity(i)
                    }
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    println("Ad failed to show.")
                    // Unlike the dismiss path, no new load starts here; the next showInterstitial
                    // call that finds no ad tries to reload.
                    interstitial = null
                    if (action == 0) {
                        performAction()
                    } else if (action == 1) {
                        val i = Intent(activity!!, ActivityMap::class.java)
                        i.putExtra("location", _location)
                        startActivity(i)
                    }
                }

                override fun onAdShowedFullScreenContent() {
                    println("Ad showed fullscreen content.")
                }
            })
            // Uses requireActivity, which throws if the fragment is detached.
            interstitial?.show(requireActivity())
        } else {
            println("Ad wasn't loaded.")
            // A new load is tried only when the connectivity check gets a response; the action
            // below runs at once without waiting for that check.
            ConnectionBuddy.getInstance().hasNetworkConnection(object :
                NetworkRequestCheckListener {
                override fun onResponseObtained() {
                    mAdIsLoading = true
                    loadAd()
                }

                override fun onNoResponse() {

                }

            })
            // Runs even though no ad was shown, so the tap still leads to the dialog or the map.
            if (action == 0) {
                performAction()
            } else if (action == 1) {
                val i =
                    Intent(activity!!, ActivityMap::class.java)
                i.putExtra("location", _location)
                startActivity(i)

            }

        }
    }

    private fun loadAd() {
        // A default request with no extra targeting.
        val adRequest: AdRequest = AdRequest.Builder().build()

        InterstitialAd.load(
            requireActivity(),
            sharedPreferenceManager.getInterstitial(),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // A failed load clears both fields, so a later initInterstitialAd or the no-ad
                    // branch of showInterstitial may try again; the error is only printed.
                    interstitial = null
                    mAdIsLoading = false
                    val error = (
                            "domain: " + loadAdError.domain + ", code: " + loadAdError.code + ", message: " + loadAdError.message)
                    println(error)
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {

                    // The loaded ad waits here until the next showInterstitial call uses it.
                    interstitial = interstitialAd
                    mAdIsLoading = false

                }
            }
        )
    }
}
