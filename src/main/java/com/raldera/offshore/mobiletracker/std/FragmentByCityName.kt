/*
 * Lets the user look up STD codes by typing a city name, shows a result dialog for the chosen row,
 * and can open a map for that city, with interstitial ads placed before some of these steps.
 * onCreateView loads every STD code row from the local database into a filtering drop-down
 * adapter. Typing filters that adapter, and the list appears once two characters are entered. A
 * tap stores the row index in _position, then either calls performAction at once or goes through
 * showInterstitial, which runs the pending action after the ad closes, fails to show, or when no
 * ad is loaded. loadAd fills the interstitial field asynchronously.
 */
package com.raldera.offshore.mobiletracker.std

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
import com.raldera.offshore.mobiletracker.database.entitiy.STDCodesEntity
import com.raldera.offshore.mobiletracker.home.ActivityMap
import com.raldera.offshore.mobiletracker.home.adapter.CityDropDownAdapter
import com.raldera.offshore.mobiletracker.home.adapter.ResultAdapter
import com.raldera.offshore.mobiletracker.utility.GlobalFunction
import com.raldera.offshore.mobiletracker.utility.RecyclerItemClickListener
import com.raldera.offshore.mobiletracker.utility.SharedPreferenceManager
import com.zplesac.connectionbuddy.ConnectionBuddy
import com.zplesac.connectionbuddy.interfaces.NetworkRequestCheckListener

import java.util.ArrayList
import java.util.Calendar

class FragmentByCityName : Fragment() {
    lateinit var globalFunction: GlobalFunction
    /**
     * getCurrentCountryData replaces this list with every row from the STD code table, and the
     * drop-down adapter is built from it.
     */
    var stdCodesModel: MutableList<STDCodesEntity> = arrayListOf()
    lateinit var cityDropDownAdapter: CityDropDownAdapter

    lateinit var rootView: View
    lateinit var mobileTrackerDatabase: MobileTrackerDatabase
    lateinit var sharedPreferenceManager: SharedPreferenceManager
    /**
     * Rows shown in the result dialog; dialogResult clears them and refills them with exactly two
     * label/value pairs each time.
     */
    val resultDataModel: MutableList<ResultDataModel> = arrayListOf()

    /**
     * Index of the last tapped drop-down row, kept so performAction can read it back through
     * cityDropDownAdapter after an ad finishes.
     */
    var _position: Int = 0

    /**
     * Both location permissions are requested together before the map is opened from the result
     * dialog.
     */
    private var permissions = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    )
    /**
     * City saved before an interstitial that comes ahead of the map, so the ad callbacks can pass
     * it to ActivityMap.
     */
    var _location: String = ""

    /**
     * Null until loadAd's callback delivers an ad; it is set back to null when an ad is dismissed
     * or fails to show, so a shown ad is not reused.
     */
    var interstitial: InterstitialAd? = null
    /**
     * True while a load request is outstanding; initInterstitialAd checks it so it does not start
     * a second load.
     */
    private var mAdIsLoading = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.std_by_city_name, container, false)

        // These helpers must be set before the listeners and getCurrentCountryData below use them;
        // activity!! throws if the fragment is not attached.
        globalFunction = GlobalFunction(activity!!)
        mobileTrackerDatabase = MobileTrackerDatabase.getMobileTrackerDatabase(activity!!)
        sharedPreferenceManager = SharedPreferenceManager(activity!!)
        var rv_drop_down = rootView.findViewById<RecyclerView>(R.id.rv_drop_down)
        globalFunction.setThemebgColor(rv_drop_down)

        // Starts fetching an ad early so one may be ready when the user taps a city; it does
        // nothing for adUnlimited users.
        initInterstitialAd()

        rootView.findViewById<EditText>(R.id.etCityName).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Every edit re-filters the adapter with the full field text, but the list stays
            // hidden under two characters: "a" filters yet shows nothing, while "ab" shows the
            // matches.
            override fun afterTextChanged(s: Editable?) {
                cityDropDownAdapter.filter.filter(
                    rootView.findViewById<EditText>(R.id.etCityName).text.toString()
                )

                if (s.toString().length >= 2) {
                    rootView.findViewById<RecyclerView>(R.id.rv_drop_down).visibility =
                        View.VISIBLE
                } else {
                    rootView.findViewById<RecyclerView>(R.id.rv_drop_down).visibility = View.GONE
                }
            }
        })


        rootView.findViewById<RecyclerView>(R.id.rv_drop_down)
            .addOnItemTouchListener(
                RecyclerItemClickListener(
                    activity!!, rootView.findViewById<RecyclerView>(R.id.rv_drop_down),
                    object : RecyclerItemClickListener.OnItemClickListener {
                        // The index is saved here because the dialog may be opened later from an
                        // ad callback rather than from this method.
                        override fun onItemClick(view: View, position: Int) {
                            _position = position
                            val adUnlimited = sharedPreferenceManager.adUnlimited
                            if (adUnlimited) {
                                performAction()
                            } else {
                                showInterstitial(0)
                            }
                        }

                        override fun onLongItemClick(view: View, position: Int) {}
                    })
            )

        // Creates cityDropDownAdapter, which the text watcher and performAction rely on; it runs
        // before the view is returned, so the adapter exists before any edit reaches the watcher.
        getCurrentCountryData()

        return rootView
    }

    fun getCurrentCountryData() {
        stdCodesModel.clear()
        stdCodesModel =
            mobileTrackerDatabase.stdCodesDAO().getAllSTDCodes() as MutableList<STDCodesEntity>

        cityDropDownAdapter = CityDropDownAdapter(activity!!, stdCodesModel, true)
        rootView.findViewById<RecyclerView>(R.id.rv_drop_down).adapter = cityDropDownAdapter
        // The list starts hidden, and the text watcher reveals it once two characters are typed.
        rootView.findViewById<RecyclerView>(R.id.rv_drop_down).visibility = View.GONE
    }

    private fun dialogResult(stdCode: String, city: String) {
        // Clearing the search field runs the watcher again, which filters with an empty string and
        // hides the drop-down.
        rootView.findViewById<EditText>(R.id.etCityName).setText("")
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_std)
        dialog.window!!.setBackgroundDrawableResource(R.color.transperent)

        // The dialog background is cast to GradientDrawable so a stroke of width 0 in the theme
        // color can be set on it before it becomes the window background.
        val stroke: GradientDrawable =
            activity!!.getDrawable(R.drawable.corner_dialog) as GradientDrawable
        stroke.setStroke(0, sharedPreferenceManager.themeColor)
        dialog.window!!.setBackgroundDrawable((stroke))

        dialog.window!!.attributes.windowAnimations = R.style.dialogAnimation
        dialog.window!!.setDimAmount(0.6f)
        val lp = WindowManager.LayoutParams()
        // Copying the current attributes keeps the animation and dim amount set above while the
        // window is made full screen and centred.
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp

        var btnMap = dialog.findViewById<AppCompatButton>(R.id.btnMap)
        globalFunction.setThemeButtonColor(btnMap)

        var llDynamicAdview = dialog.findViewById<LinearLayout>(R.id.llDynamicAdview)
        globalFunction.loadDynamicBannerAd(true, llDynamicAdview)

        resultDataModel.clear();
        resultDataModel.add(ResultDataModel(getString(R.string.std_code), stdCode))
        resultDataModel.add(ResultDataModel(getString(R.string.city), city))

        val adapter = ResultAdapter(activity!!, resultDataModel)
        dialog.findViewById<RecyclerView>(R.id.rvResult).adapter = adapter

        dialog.findViewById<AppCompatButton>(R.id.btnMap).setOnClickListener {
            // Permissions are checked on each map tap; the map opens only from onGranted, and a
            // denial shows a toast instead.
            Permissions.check(
                activity!!,
                permissions,
                null,
                null,
                object : PermissionHandler() {
                    override fun onGranted() {
                        // Math.random() * 2 + 1 lies in [1, 3), so toInt() gives 1 or 2 with about
                        // equal chance. About half the map opens go through an interstitial first,
                        // for users without unlimited ads.
                        var num =
                            Math.random() * 2 + 1
                        // On the ad path the saved _location carries the city into the ad
                        // callbacks; otherwise the map opens at once with the city.
                        if (num.toInt() == 2 && !sharedPreferenceManager.adUnlimited) {
                            _location = city
                            showInterstitial(1)
                        } else {
                            val intent = Intent(activity!!, ActivityMap::class.java)
                            intent.putExtra("location", city)
                            startActivity(intent)
                        }


                    }

                    override fun onDenied(context: Context?, deniedPermissions: ArrayList<String>?) {
                        super.onDenied(context, deniedPermissions)
                        globalFunction.showToast(getString(R.string.allow_permission))
                    }
                })
        }

        dialog.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    fun performAction() {
        // Reads the row at the saved index from the adapter twice, once for the code and once for
        // the city.
        var stdcode = cityDropDownAdapter.getCityData(_position).stdcode
        dialogResult(stdcode, cityDropDownAdapter.getCityData(_position).city)
    }

    fun initInterstitialAd() {
        // Ad-free users never start a load; for others a load starts only when none is running and
        // no ad is held.
        if (sharedPreferenceManager.adUnlimited == false)
            if (!mAdIsLoading && interstitial == null) {
                mAdIsLoading = true
                loadAd()
            }
    }

    /**
     * action 0 opens the result dialog for _position, and action 1 opens ActivityMap with
     * _location. Each branch below runs the same action, whether the ad is dismissed, fails to
     * show, or was never loaded.
     */
    fun showInterstitial(action: Int) {
        if (interstitial != null) {
            // The callback is set right before show, so it captures this call's action.
            interstitial?.setFullScreenContentCallback(object:FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    println("Ad was dismissed.")
                    // Clearing the field and starting a new load here prepares an ad for the next
                    // tap.
                    interstitial = null
                    mAdIsLoading = true
                    loadAd()
                    // Counts dismissed ads. When the count reaches exactly 5, prevSearch is set to
                    // 12 hours from now; for example, a dismissal at 09:00 stores 21:00 in
                    // milliseconds. Later counts such as 6 leave it unchanged.
                    sharedPreferenceManager.dailyQuery = sharedPreferenceManager.dailyQuery+1
                    if(sharedPreferenceManager.dailyQuery==5) {
                        val date = Calendar.getInstance()
                        date.add(Calendar.HOUR, 12)
                        sharedPreferenceManager.prevSearch = date.timeInMillis
                    }



                    // The pending action runs once the ad is dismissed (or fails to show), using
                    // the _position or _location saved before the ad was shown.
                    if(action==0){
                        performAction()
                    }else if(action==1){


                        val intent = Intent(activity!!, ActivityMap::class.java)
                        intent.putExtra("location", _location)
                        startActivity(intent)

                    }

                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    println("Ad failed to show.")
                    // Unlike a dismissal, this path starts no new load and leaves the daily count
                    // unchanged.
                    interstitial = null
                    if(action==0){
                        performAction()
                    }else if(action==1){
                        val intent = Intent(activity!!, ActivityMap::class.java)
                        intent.putExtra("location", _location)
                        startActivity(intent)
                    }

                }

                override fun onAdShowedFullScreenContent() {
                    println("Ad showed fullscreen content.")
                }
            })
            interstitial?.show(requireActivity())
        }else{
            println("Ad wasn't loaded.")
            // With no ad loaded, a new load starts only if the network check gets a response, and
            // the pending action below runs at once without waiting for it.
            ConnectionBuddy.getInstance()
                .hasNetworkConnection(object : NetworkRequestCheckListener{
                    override fun onNoResponse() {

                    }

                    override fun onResponseObtained() {
                        mAdIsLoading = true
                        loadAd()

                    }
                }
            )

            if(action==0){
                performAction()
            }else if(action==1){


                val intent = Intent(activity!!, ActivityMap::class.java)
                intent.putExtra("location", _location)
                startActivity(intent)

            }

        }
    }
    /**
     * Uses the ad unit ID stored in preferences. The result arrives asynchronously, so
     * interstitial stays null until onAdLoaded, and any showInterstitial call before then takes
     * the no-ad path.
     */
    private fun loadAd() {
        val adRequest = AdRequest.Builder().build()


        // requireActivity throws if the fragment is detached when a load is started.
        InterstitialAd.load(requireActivity(), sharedPreferenceManager.interstitial, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                // The interstitialAd reference will be null until
                // an ad is loaded.
                interstitial = interstitialAd
                mAdIsLoading = false

            }

            // On failure the field and flag are reset so a later initInterstitialAd or a no-ad
            // showInterstitial can try again; the error is only printed.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Handle the error
                interstitial = null
                mAdIsLoading = false

                val error =
                    "domain: ${adError.domain}, code: ${adError.code}, message: ${adError.message}"
                println(error)


            }
        })
    }

}
