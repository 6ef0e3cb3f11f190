/*
 * Runs the home screen of a phone-number lookup. The user picks a country from the ISD code table
 * in the local database, which defaults to the device's current country, then types a number and
 * searches. Each search needs contacts permission and runs behind a free quota: while fewer than 5
 * searches are counted, an interstitial plays first; after that a reward dialog counts down a
 * 12-hour window and offers a video ad or the premium screen. A search sends the cleaned number
 * and the lowercase alpha3 to a Retrofit service. The first result opens a full-screen dialog with
 * the contact name, operator, number type and location, plus map, call and message buttons. The
 * country fields and the two ad references are state that many callbacks share, and onCreateView
 * must build the helpers and rootView before it loads ads or country data.
 */
package com.raldera.offshore.mobiletracker.home

import android.Manifest
import android.app.Dialog
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.database.Cursor
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.textfield.TextInputEditText
import com.nabinbhandari.android.permissions.PermissionHandler
import com.nabinbhandari.android.permissions.Permissions
import com.raldera.offshore.mobiletracker.R
import com.raldera.offshore.mobiletracker.api.APIClient
import com.raldera.offshore.mobiletracker.api.APIInterface
import com.raldera.offshore.mobiletracker.api.ResponseSearch
import com.raldera.offshore.mobiletracker.api.ResultDataModel
import com.raldera.offshore.mobiletracker.database.MobileTrackerDatabase
import com.raldera.offshore.mobiletracker.database.entitiy.ISDCodesEntity
import com.raldera.offshore.mobiletracker.home.adapter.CountryDropDownAdapter
import com.raldera.offshore.mobiletracker.home.adapter.ResultAdapter
import com.raldera.offshore.mobiletracker.utility.GlobalFunction
import com.raldera.offshore.mobiletracker.utility.RecyclerItemClickListener
import com.raldera.offshore.mobiletracker.utility.SharedPreferenceManager
import com.zplesac.connectionbuddy.ConnectionBuddy
import com.zplesac.connectionbuddy.interfaces.NetworkRequestCheckListener

import java.util.Calendar
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FragmentHome : Fragment() {
    lateinit var rootView: View
    lateinit var sharedPreferenceManager: SharedPreferenceManager
    lateinit var mobileTrackerDatabase: MobileTrackerDatabase
    lateinit var globalFunction: GlobalFunction
    /**
     * Replaced as a whole by getCurrentCountryData and handed to each new CountryDropDownAdapter.
     * The country picker opens only while this list is non-empty.
     */
    var isdCodesModel = mutableListOf<ISDCodesEntity>()
    /**
     * Rebuilt from scratch by each dialogResult and shared with that dialog's ResultAdapter.
     */
    val resultDataModel = mutableListOf<ResultDataModel>()
    lateinit var countryDropDownAdapter: CountryDropDownAdapter
    /**
     * The selected country, empty until getCurrentCountryData finds a match or the user picks one.
     * search sends alpha3 in lowercase, and alpha2 in lowercase names the flag drawable.
     */
    var countryCode = ""
    var countryName = ""
    var alpha2 = ""
    var alpha3 = ""
    /**
     * Captured by performAction just before each search. It is also the number shown in the
     * result, used for the contact lookup and passed to the call and message intents.
     */
    var mobile = ""
    /**
     * Set to true before a load starts and back to false in either load callback, so
     * initInterstitialAd does not start a second load while one is pending.
     */
    private var mAdIsLoading = false
    private var mAdIsLoadingVideo = false
    /**
     * Non-null only from onAdLoaded until the shown ad is dismissed or fails to show. A null value
     * makes the show methods run their action without an ad.
     */
    var interstitial: InterstitialAd? = null
    var interstitial_vid: InterstitialAd? = null
    /**
     * Kept as a field so both onDestroyView and the reward dialog's dismiss listener can cancel
     * the countdown.
     */
    private var rewardTimer: CountDownTimer? = null

    /**
     * Location permission is requested before the map screen opens from a result.
     */
    private var permissions = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
    )
    private var callPermissions = arrayOf(
        Manifest.permission.CALL_PHONE,
    )
    private var contactsPermissions = arrayOf(
        Manifest.permission.READ_CONTACTS,
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The helpers are built first because initInterstitialAd reads sharedPreferenceManager.
        // rootView is inflated before getCurrentCountryData, which writes into its views.
        globalFunction = GlobalFunction(activity!!)
        sharedPreferenceManager = SharedPreferenceManager(activity!!)
        mobileTrackerDatabase =
            MobileTrackerDatabase.getMobileTrackerDatabase(activity!!)
        rootView = inflater.inflate(R.layout.fragment_home, container, false)

        globalFunction.setThemeButtonColor(rootView.findViewById(R.id.btnSearch))

        //for interstitial Add
        initInterstitialAd()
        //get current country code,name,flag
        getCurrentCountryData()

        //dynamic banner ad
        val displayMetrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
        // The screen height in dp chooses the banner variant. For example, 1920 px at density 3 is
        // 640 dp, which is over 500, so true is passed.
        val screenHeightDp = globalFunction.convertPixelsToDp(displayMetrics.heightPixels.toFloat())
        if (screenHeightDp > 500) {
            globalFunction.loadDynamicBannerAd(true, rootView.findViewById(R.id.llDynamicAdview))
        } else {
            globalFunction.loadDynamicBannerAd(false, rootView.findViewById(R.id.llDynamicAdview))
        }

        rootView.findViewById<RelativeLayout>(R.id.rlCountryCode).setOnClickListener {
            if(isdCodesModel.size>0) {
                dialogCountry()
            }
        }
        rootView.findViewById<AppCompatButton>(R.id.btnSearch).setOnClickListener {
            // Contacts permission is required before searching because the result dialog looks up
            // a contact name for the number.
            Permissions.check(
                activity!!,
                contactsPermissions,
                null,
                null,
                object : PermissionHandler() {
                    override fun onGranted() {
                        var etMobile = requireView().findViewById<EditText>(R.id.etMobile)
                        if (etMobile.text.toString().trim().isEmpty()) {
                            globalFunction.showToast(getString(R.string.enter_mobile))
                        } else {
                            //check for unlimited access
                            if (sharedPreferenceManager.adUnlimited) {
                                performAction()
                            } else {
                                // prevSearch holds the end of the lockout window, or 0 when no
                                // window is open. Once the current time reaches it, both the
                                // window and the count reset. For example, if the 5th search ends
                                // at T, prevSearch is T+12h, and a search at T+13h starts again
                                // from 0.
                                var currentTime = System.currentTimeMillis()
                                val prevTime = sharedPreferenceManager.prevSearch
                                if (prevTime != 0L) {
                                    if (currentTime >= prevTime) {
                                        sharedPreferenceManager.prevSearch = 0
                                        sharedPreferenceManager.dailyQuery = 0
                                    }
                                }
                                // Under the limit, an interstitial plays and the search runs when
                                // it closes. At 5 or more, the reward dialog shows instead. The
                                // count itself rises only in showInterstitial's dismiss callback.
                                if (sharedPreferenceManager.dailyQuery < 5) {
                                    showInterstitial(0)
                                } else {
                                    dialogRewardAd()
                                }
                            }
                        }
                    }

                    override fun onDenied(
                        context: Context?,
                        deniedPermissions: java.util.ArrayList<String>?
                    ) {
                        super.onDenied(context, deniedPermissions)
                        globalFunction.showToast(getString(R.string.allow_permission))
                    }
                })
        }

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the ticks so they no longer update the reward dialog's views once this fragment's
        // view is gone.
        rewardTimer?.cancel()
    }

    fun performAction() {
        // Reads the input at the moment it runs, which may be after an ad has been dismissed, not
        // when the button was pressed.
        mobile = requireView().findViewById<EditText>(R.id.etMobile).text.toString().trim()
        search()
    }

    //select country  code data
    fun dialogCountry() {
        // Builds a filterable, searchable country list in a dialog; tapping a row copies that
        // country into the selection fields and the header views.
        var dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_drop_down)
        dialog.window!!.setBackgroundDrawableResource(R.color.transperent)
        globalFunction.setThemeDialogColor(dialog)
        dialog.window!!.attributes.windowAnimations = R.style.dialogAnimation
        dialog.window!!.setDimAmount(0.6f)

        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        // Width is the screen minus 20 dp. Height is 50 dp per row plus one extra 50 dp slot,
        // capped at 6 slots. For example, 3 countries give 200 dp, and 40 countries give 300 dp.
        lp.width = globalFunction.getScreenWidth() - globalFunction.convertDpToPixel(20f).toInt()
        if (isdCodesModel.size < 5) {
            lp.height = (globalFunction.convertDpToPixel(50f) * (isdCodesModel.size + 1)).toInt()
        } else {
            lp.height = (globalFunction.convertDpToPixel(50f) * (5 + 1)).toInt()
        }
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp
        var layoutManager = LinearLayoutManager(activity!!)
        // A new adapter is made each time the dialog opens. The field is reassigned because the
        // text watcher and click listener below read it.
        countryDropDownAdapter = CountryDropDownAdapter(activity!!, isdCodesModel, true)
        dialog.findViewById<RecyclerView>(R.id.rv_drop_down).layoutManager = layoutManager
        dialog.findViewById<RecyclerView>(R.id.rv_drop_down).adapter = countryDropDownAdapter
        dialog.findViewById<TextInputEditText>(R.id.et_search_drop_down_data).visibility =
            View.VISIBLE
        dialog.findViewById<TextInputEditText>(R.id.et_search_drop_down_data)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    // Re-filters on every edit, using the search field's full current text.
                    countryDropDownAdapter.getFilter()
                        .filter(dialog.findViewById<TextInputEditText>(R.id.et_search_drop_down_data).text.toString())
                }

            })
        dialog.findViewById<RecyclerView>(R.id.rv_drop_down).addOnItemTouchListener(
            RecyclerItemClickListener(
                activity!!,
                dialog.findViewById<RecyclerView>(R.id.rv_drop_down),
                object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(clickedView: View?, position: Int) {
                        // Rows are read through the adapter's getCountryData, so the position is
                        // resolved against the adapter's own data, not against isdCodesModel.
                        countryCode = countryDropDownAdapter.getCountryData(position).isdcode
                        countryName = countryDropDownAdapter.getCountryData(position).country
                        alpha2 = countryDropDownAdapter.getCountryData(position).alpha2
                        alpha3 = countryDropDownAdapter.getCountryData(position).alpha3

                        // Updates the same header views that getCurrentCountryData fills.
                        rootView.findViewById<TextView>(R.id.tvCountryCode).text =
                            "+$countryCode"
                        rootView.findViewById<TextView>(R.id.tvCountryName).text = countryName
                        rootView.findViewById<ImageView>(R.id.ivCountryFlag)
                            .setImageDrawable(
                                globalFunction.getDrawableFromName(
                                    alpha2.lowercase(
                                        Locale.getDefault()
                                    )
                                )
                            )
                        dialog.dismiss()
                    }

                    override fun onLongItemClick(clickedView: View?, position: Int) {

                    }

                }
            )
        )
        dialog.show()
    }

    //search api
    private fun search() {
        // The loader is hidden in both the response callback and the failure callback.
        globalFunction.show_loader()
        val apiService: APIInterface = APIClient.getClient()!!.create(APIInterface::class.java)
        // Removes dashes, parentheses, asterisks, hashes and spaces. For example, "(555) 123-4567"
        // becomes "5551234567". The display and contact lookup still use the unstripped mobile.
        val mobileNumber =
            mobile.replace("-", "").replace("(", "").replace(")", "").replace("*", "")
                .replace("#", "").replace(" ", "").trim()
        apiService.search(mobileNumber, alpha3.lowercase(Locale.getDefault()), "0987654321")
            .enqueue(object : Callback<ResponseSearch> {
                override fun onResponse(
                    call: Call<ResponseSearch>,
                    response: Response<ResponseSearch>
                ) {
                    globalFunction.hide_loader()
                    // Only HTTP 200 counts as success. Other codes go to handleFailure with that
                    // code, and transport failures use code 111.
                    if (response.code() == 200) {
                        var resultDataList = response.body()?.result!!
                        if (resultDataList.isNotEmpty()) {
                            // Only the first entry is shown. The input is cleared only when a
                            // result is found.
                            val resultData = resultDataList[0]
                            requireView().findViewById<EditText>(R.id.etMobile).setText("")
                            dialogResult(
                                "name",
                                mobile,
                                resultData.operator_name,
                                resultData.operator_state,
                                resultData.country_name,
                                resultData.alpha2
                            )
                        } else {
                            globalFunction.showToast(getString(R.string.not_found))
                        }
                    } else {
                        globalFunction.handleFailure(response.code(), "")
                    }
                }

                override fun onFailure(call: Call<ResponseSearch>, t: Throwable) {
                    t.printStackTrace()
                    globalFunction.hide_loader()
                    globalFunction.handleFailure(111, "")
                }
            })
    }

    /**
     * Shows one lookup result in a full-screen dialog with a flag, six labelled rows, a banner ad,
     * and map, call and message actions.
     */
    private fun dialogResult(
        name: String,
        phoneNumber: String,
        operator: String,
        location: String,
        country: String,
        alpha2: String
    ) {
        var dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_result)
        dialog.window!!.setBackgroundDrawableResource(R.color.transperent)

        val drawable =
            activity!!.getDrawable(R.drawable.corner_dialog) as GradientDrawable
        // Applies the theme colour to the rounded background with a stroke width of 0 before
        // installing it as the window background.
        drawable.setStroke(0, sharedPreferenceManager.themeColor)
        dialog.window!!.setBackgroundDrawable(drawable)
        dialog.window!!.attributes.windowAnimations = R.style.dialogAnimation
        dialog.window!!.setDimAmount(0.6f)

        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp

        globalFunction.setThemeButtonColor(dialog.findViewById(R.id.btnMap))
        globalFunction.setThemeButtonColor(dialog.findViewById(R.id.btnCall))
        globalFunction.setThemeButtonColor(dialog.findViewById(R.id.btnMessage))

        //dynamic banner ad
        val displayMetrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val screenHeightDp = globalFunction.convertPixelsToDp(displayMetrics.heightPixels.toFloat())
        if (screenHeightDp > 500) {
            globalFunction.loadDynamicBannerAd(
                true,
                dialog.findViewById(R.id.llDynamicAdviewDialog)
            )
        } else {
            globalFunction.loadDynamicBannerAd(
                false,
                dialog.findViewById(R.id.llDynamicAdviewDialog)
            )
        }

        // getIdentifier returns 0 when no drawable matches the lowercase alpha2. The exception
        // that follows is caught, so the dialog opens without a flag.
        try {
            val packageName = activity!!.applicationContext.packageName
            val resources: Resources = activity!!.applicationContext.resources
            val resourceId: Int = resources.getIdentifier(
                alpha2.lowercase(Locale.getDefault()),
                "drawable", packageName
            )
            dialog.findViewById<ImageView>(R.id.ivFlag).setImageDrawable(
                resources.getDrawable(
                    resourceId
                )
            )
        } catch (e: Exception) {

        }

        var mobileNumberType: String
        try {
            // Chooses the "billable as" text. India always gets Mobile Number. A location with ";"
            // gives the text before the first semicolon, so "Mobile;Delhi" gives "Mobile". A
            // location containing "mobile" or "geographic" (case-sensitive) gives Mobile Number.
            // Anything else gives an empty string.
            if (country == "India") {
                mobileNumberType = getString(R.string.Mobile_Number)
            } else if (location.contains(";")) {
                mobileNumberType = location.split(";")[0]
            } else if (location.contains("mobile") || location.contains("geographic")) {
                mobileNumberType = getString(R.string.Mobile_Number)
            } else {
                mobileNumberType = ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
            mobileNumberType = ""
        }
        // The contact lookup uses the number as the user typed it. It yields an empty string when
        // no contact matches.
        val name: String = getContactName(
            activity!!,
            phoneNumber
        )!!
        // Rows are cleared and re-added in a fixed order: name, phone, operator, billable type,
        // location, country.
        resultDataModel.clear()
        resultDataModel.add(ResultDataModel(getString(R.string.name), name))
        resultDataModel.add(ResultDataModel(getString(R.string.phone_number), phoneNumber))
        resultDataModel.add(ResultDataModel(getString(R.string.operator), operator))
        resultDataModel.add(ResultDataModel(getString(R.string.billable_as), mobileNumberType))
        resultDataModel.add(ResultDataModel(getString(R.string.location), location))
        resultDataModel.add(ResultDataModel(getString(R.string.country), country))
        var adapter = ResultAdapter(activity!!, resultDataModel)
        dialog.findViewById<RecyclerView>(R.id.rvResult).adapter = adapter

        dialog.findViewById<AppCompatButton>(R.id.btnMap).setOnClickListener {
            Permissions.check(
                activity!!,
                permissions,
                null,
                null,
                object : PermissionHandler() {
                    override fun onGranted() {
                        // Yields 1 or 2 with equal odds, so about half of the map opens go through
                        // an interstitial first, for users without unlimited ads.
                        if (1 + (Math.random() * 2).toInt() == 2 && !sharedPreferenceManager.adUnlimited) {
                            // Saved to the field because showInterstitial's callbacks open the map
                            // from _location, not from a parameter.
                            _location = location
                            showInterstitial(1)
                        } else {
                            var intent = Intent(activity!!, ActivityMap::class.java)
                            intent.putExtra("location", location)
                            startActivity(intent)
                        }
                    }

                    override fun onDenied(
                        context: Context?,
                        deniedPermissions: java.util.ArrayList<String>?
                    ) {
                        super.onDenied(context, deniedPermissions)
                        globalFunction.showToast(getString(R.string.allow_permission))
                    }
                })
        }
        dialog.findViewById<AppCompatButton>(R.id.btnCall).setOnClickListener {
            Permissions.check(
                activity!!,
                callPermissions,
                null,
                null,
                object : PermissionHandler() {
                    override fun onGranted() {
                        // Runs only after CALL_PHONE is granted; messaging below needs no
                        // permission check.
                        globalFunction.callIntent(phoneNumber)
                    }

                    override fun onDenied(
                        context: Context?,
                        deniedPermissions: java.util.ArrayList<String>?
                    ) {
                        super.onDenied(context, deniedPermissions)
                        globalFunction.showToast(getString(R.string.allow_permission))
                    }
                })
        }
        dialog.findViewById<AppCompatButton>(R.id.btnMessage).setOnClickListener {
            globalFunction.messageIntent(phoneNumber)
        }
        dialog.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Looks up a display name through the contacts PhoneLookup filter URI with the URL-encoded
     * number. Returns null if the query gives no cursor, an empty string if no row matches, and
     * otherwise the first row's name. The cursor is closed before returning.
     */
    fun getContactName(context: Context, phoneNumber: String?): String? {
        val cr: ContentResolver = context.getContentResolver()
        val uri = Uri.withAppendedPath(
            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
            Uri.encode(phoneNumber)
        )
        val cursor: Cursor? = cr.query(
            uri, arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME), null, null, null
        )
        if (cursor == null) {
            return null
        } else {
            var contactName = ""
            if (cursor.moveToFirst()) {
                contactName =
                    cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME))
            }
            if (!cursor.isClosed()) {
                cursor.close()
            }
            return contactName
        }
    }

    //get current country flag,name,isd code
    fun getCurrentCountryData() {
        isdCodesModel.clear()
        // Loads every ISD code, then looks up the device's current alpha2. If none matches, the
        // method returns early, leaving the selection fields empty and the header views unchanged.
        isdCodesModel = mobileTrackerDatabase.isdCodesDAO().getAllIsdCode() as MutableList<ISDCodesEntity>
        val isdCodesEntity =
            mobileTrackerDatabase.isdCodesDAO().getISDCodebyAlpha2(globalFunction.getCurrentalpha2())
                ?: return

        countryCode = isdCodesEntity.isdcode
        countryName = isdCodesEntity.country
        alpha2 = isdCodesEntity.alpha2
        alpha3 = isdCodesEntity.alpha3
        rootView.findViewById<TextView>(R.id.tvCountryCode).text = "+$countryCode"
        rootView.findViewById<TextView>(R.id.tvCountryName).text = countryName
        rootView.findViewById<ImageView>(R.id.ivCountryFlag).setImageDrawable(
            globalFunction.getDrawableFromName(
                alpha2.lowercase(
                    Locale.getDefault()
                )
            )
        )
    }

    //Reward Ad
    internal fun dialogRewardAd() {
        // Shows how long is left in the 12-hour lockout and lets the user watch a video ad or go
        // to the premium screen instead of waiting.
        var dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_reward)
        globalFunction.set_dialog_params(dialog)

        globalFunction.setThemeButtonColor(dialog.findViewById(R.id.btnViewAd))
        globalFunction.setThemeButtonColor(dialog.findViewById(R.id.btnBuy))
        globalFunction.setProgressBarColor(dialog.findViewById(R.id.progressBar))

        val prevTime = sharedPreferenceManager.prevSearch
        Log.d("prevTime->", "" + prevTime)
        val currentTime = System.currentTimeMillis()

        // Time left is prevTime minus now, split without zero padding. For example, 5,025,000 ms
        // gives 1 hour, 23 minutes and 45 seconds, shown as "1:23:45"; 5,000 ms shows "0:0:5".
        val hours = ((prevTime - currentTime) / (1000 * 60 * 60)).toInt()
        val minute = (((prevTime - currentTime) / (1000 * 60)) % 60).toInt()
        val second = (((prevTime - currentTime) / 1000) % 60).toInt()
        val different = (prevTime - currentTime)

        dialog.findViewById<TextView>(R.id.tvTimer).text = "$hours:$minute:$second"
        // The share of the 12-hour window still remaining, inverted so the bar shows elapsed time.
        // For example, 6 hours left gives 50 and progress 50, and 3 hours left gives 25 and
        // progress 75.
        val percentage = ((prevTime - currentTime) * 100) / (12 * 60 * 60 * 1000)
        dialog.findViewById<ProgressBar>(R.id.progressBar).progress = 100 - percentage.toInt()
        Log.d("percent->", "" + percentage)
        // Counts down the exact time remaining, recomputing the bar and text from the clock every
        // 100 ms instead of from millisUntilFinished.
        rewardTimer = object : CountDownTimer(different, 100) {
            override fun onTick(millisUntilFinished: Long) {
                val currentTime = System.currentTimeMillis()
                val percentage = ((prevTime - currentTime) * 100) / (12 * 60 * 60 * 1000)
                dialog.findViewById<ProgressBar>(R.id.progressBar).progress =
                    100 - percentage.toInt()

                val hours = ((prevTime - currentTime) / (1000 * 60 * 60)).toInt()
                val minute = (((prevTime - currentTime) / (1000 * 60)) % 60).toInt()
                val second = (((prevTime - currentTime) / 1000) % 60).toInt()

                dialog.findViewById<TextView>(R.id.tvTimer).text = "$hours:$minute:$second"
            }

            override fun onFinish() {
                // When the window runs out while the dialog is open, the video ad plays, the
                // search follows, and the timer text changes to the done string.
                showInterstitialVideo(0)
                dialog.findViewById<TextView>(R.id.tvTimer).text = getString(R.string.done)
            }

        }.start()
        // However the dialog is closed, its countdown stops with it.
        dialog.setOnDismissListener { rewardTimer?.cancel() }

        dialog.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<AppCompatButton>(R.id.btnViewAd).setOnClickListener {
            // Dismissing first also cancels the countdown through the dismiss listener. The video
            // path runs the search without changing dailyQuery or prevSearch.
            dialog.dismiss()
            showInterstitialVideo(0)
        }
        dialog.findViewById<AppCompatButton>(R.id.btnBuy).setOnClickListener {
            dialog.dismiss()
            // Navigates from rootView's nav controller to the premium destination.
            Navigation.findNavController(rootView).navigate(R.id.action_premium)
        }
        dialog.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    //Intersitial ad(interstitial&interstitial_vid)
    fun initInterstitialAd() {
        // Nothing is preloaded for users with unlimited access. Each ad type loads only if it is
        // neither loaded nor already loading.
        if (sharedPreferenceManager.adUnlimited == false) {
            if (!mAdIsLoading && interstitial == null) {
                mAdIsLoading = true
                loadAd()
            }
            if (!mAdIsLoadingVideo && interstitial_vid == null) {
                mAdIsLoadingVideo = true
                loadVideoAd()
            }
        }
    }

    /**
     * action 0 runs performAction and action 1 opens the map with _location. The action runs after
     * the ad is dismissed, after it fails to show, or at once when no ad was loaded.
     */
    internal fun showInterstitial(action: Int) {
        if (interstitial != null) {
            interstitial!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    println("Ad was dismissed.")
                    // The used ad is dropped and a new one starts loading right away, so the next
                    // search can show an ad.
                    interstitial = null
                    mAdIsLoading = true
                    loadAd()
                    // Only a dismissed interstitial counts toward the quota. The 5th one sets
                    // prevSearch to 12 hours from now, which opens the lockout that btnSearch
                    // later checks and resets.
                    sharedPreferenceManager.dailyQuery = sharedPreferenceManager.dailyQuery + 1
                    if (sharedPreferenceManager.dailyQuery == 5) {
                        val calendar = Calendar.getInstance()
                        calendar.add(Calendar.HOUR, 12)
                        sharedPreferenceManager.prevSearch = calendar.timeInMillis
                    }
                    if (action == 0) {
                        performAction()
                    } else if (action == 1) {
                        var intent = Intent(activity!!, ActivityMap::class.java)
                        intent.putExtra("location", _location)
                        startActivity(intent)
                    }
                }

                // The reference is cleared and the pending action runs as if no ad were loaded.
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    println("Ad failed to show.")
                    interstitial = null
                    if (action == 0) {
                        performAction()
                    } else if (action == 1) {
                        var intent = Intent(activity!!, ActivityMap::class.java)
                        intent.putExtra("location", _location)
                        startActivity(intent)
                    }
                }

                override fun onAdShowedFullScreenContent() {
                    println("Ad showed fullscreen content.")
                }
            }
            interstitial?.show(requireActivity())
        } else {
            // With no ad ready, a reload is attempted only if ConnectionBuddy reports a network
            // response. The action runs right away and the quota count is not raised.
            println("Ad wasn't loaded.")
            //load ad
            ConnectionBuddy.getInstance()
                .hasNetworkConnection(object : NetworkRequestCheckListener {
                    override fun onResponseObtained() {
                        mAdIsLoading = true
                        loadAd()
                    }

                    override fun onNoResponse() {

                    }
                })

            if (action == 0) {
                performAction()
            } else if (action == 1) {
                var intent = Intent(activity!!, ActivityMap::class.java)
                intent.putExtra("location", _location)
                startActivity(intent)
            }
        }
    }

    /**
     * Set by the map button just before showInterstitial(1) and read in its callbacks.
     */
    private var _location: String = ""

    /**
     * Same flow as showInterstitial but for the video slot. Only action 0 is handled, and it never
     * touches the quota or the lockout.
     */
    private fun showInterstitialVideo(action: Int) {
        if (interstitial_vid != null) {
            interstitial_vid!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    println("Ad was dismissed.")
                    interstitial_vid = null
                    mAdIsLoadingVideo = true
                    loadVideoAd()
                    if (action == 0) {
                        performAction()
                    }
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    println("Ad failed to show.")
                    interstitial_vid = null
                    if (action == 0) {
                        performAction()
                    }
                }

                override fun onAdShowedFullScreenContent() {
                    println("Ad showed fullscreen content.")
                }
            }
            interstitial_vid?.show(requireActivity())
        } else {
            println("Ad wasn't loaded.")
            //load ad
            ConnectionBuddy.getInstance()
                .hasNetworkConnection(object : NetworkRequestCheckListener {
                    override fun onResponseObtained() {
                        mAdIsLoadingVideo = true
                        loadVideoAd()
                    }

                    override fun onNoResponse() {

                    }
                })
            if (action == 0) {
                performAction()
            }
        }
    }

    //loadInterstitialAd
    private fun loadAd() {
        // The ad unit id comes from preferences. Either callback clears the loading flag, and a
        // failure also clears the reference and prints the domain, code and message.
        var adRequest = AdRequest.Builder().build()
        InterstitialAd.load(requireActivity(),
            sharedPreferenceManager.interstitial,
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    interstitial = null
                    mAdIsLoading = false
                    val error =
                        "domain: ${adError.domain}, code: ${adError.code}, " + "message: ${adError.message}"
                    println(error)
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    interstitial = interstitialAd
                    mAdIsLoading = false
                }
            }
        )
    }

    //loadInterstitialVideoAd
    private fun loadVideoAd() {
        var adRequest = AdRequest.Builder().build()
        // Loads an InterstitialAd like loadAd, but with rewardKey as the unit id, and fills
        // interstitial_vid.
        InterstitialAd.load(requireActivity(),
            sharedPreferenceManager.rewardKey,
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    interstitial_vid = null
                    mAdIsLoadingVideo = false
                    val error =
                        "domain: ${adError.domain}, code: ${adError.code}, " + "message: ${adError.message}"
                    println(error)
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    interstitial_vid = interstitialAd
                    mAdIsLoadingVideo = false
                }
            }
        )
    }
}
