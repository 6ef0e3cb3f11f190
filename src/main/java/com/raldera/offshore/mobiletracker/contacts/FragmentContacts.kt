/*
 * Lists the device's phone contacts and, when one is tapped, looks up the number's operator, line
 * type, location and country through a Retrofit search call, then shows the result in a
 * full-screen dialog with map, call and message actions. Contacts are read from the contacts
 * provider on an AsyncTask into a list the adapter shares, and a text field filters that adapter.
 * Unless the ad-unlimited preference is set, lookups are counted in preferences: the first five
 * each go through an interstitial, then a countdown dialog offers a video ad or the premium
 * screen. The tapped position and map location are kept in fields so ad callbacks can resume the
 * pending action.
 */
package com.raldera.offshore.mobiletracker.contacts

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.AsyncTask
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
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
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
import com.raldera.offshore.mobiletracker.api.APIClient
import com.raldera.offshore.mobiletracker.api.APIInterface
import com.raldera.offshore.mobiletracker.api.ContactModel
import com.raldera.offshore.mobiletracker.api.ResponseSearch
import com.raldera.offshore.mobiletracker.api.ResultDataModel
import com.raldera.offshore.mobiletracker.contacts.adapter.ContactsAdapter
import com.raldera.offshore.mobiletracker.database.MobileTrackerDatabase
import com.raldera.offshore.mobiletracker.database.dao.ISDCodesDao
import com.raldera.offshore.mobiletracker.home.ActivityMap
import com.raldera.offshore.mobiletracker.home.adapter.ResultAdapter
import com.raldera.offshore.mobiletracker.utility.GlobalFunction
import com.raldera.offshore.mobiletracker.utility.RecyclerItemClickListener
import com.raldera.offshore.mobiletracker.utility.SharedPreferenceManager
import com.zplesac.connectionbuddy.ConnectionBuddy
import com.zplesac.connectionbuddy.interfaces.NetworkRequestCheckListener

import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FragmentContacts : Fragment() {

    /**
     * The same list instance is handed to ContactsAdapter in onCreateView, so filling or clearing
     * it here changes what the adapter shows once notifyDataSetChanged is called.
     */
    val contactModel = mutableListOf<ContactModel>()
    /**
     * Rows of the result dialog; cleared and refilled on each dialogResultContact call so rows
     * from earlier lookups never pile up.
     */
    val resultDataModel = mutableListOf<ResultDataModel>()
    private lateinit var contactsAdapter: ContactsAdapter
    lateinit var rootView: View
    lateinit var globalFunction: GlobalFunction
    lateinit var mobileTrackerDatabase: MobileTrackerDatabase
    lateinit var sharedPreferenceManager: SharedPreferenceManager
    /**
     * Location permissions, asked only when the map button in the result dialog is pressed.
     */
    private var permissions = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    )

    private var callPermissions = arrayOf(
        Manifest.permission.CALL_PHONE
    )

    /**
     * Checked once in onCreateView; the contacts load starts only after these are granted.
     */
    private var contactsPermissions = arrayOf(
        Manifest.permission.READ_CONTACTS,
        Manifest.permission.WRITE_CONTACTS,
    )
    /**
     * Lowercased and sent as the country code of every search; empty when the ISD codes table has
     * no row for the current alpha2.
     */
    var alpha3 = ""

    /**
     * Holds the tapped row so that an ad callback, which fires later, can run performActionContact
     * for the same contact.
     */
    private var _position: Int = 0
    fun get_position(): Int {
        return _position
    }

    fun set_position(position: Int) {
        this._position = position
    }

    /**
     * Map location saved before an interstitial is shown from the map button, and read back when
     * that ad is dismissed or fails.
     */
    private var _location: String = ""
    fun get_location(): String {
        return _location
    }

    fun set_location(location: String) {
        this._location = location
    }




    /**
     * True while a load is in flight; initInterstitialAd checks it together with a null ad before
     * starting another load.
     */
    private var mAdIsLoading : Boolean = false
    private var mAdIsLoadingVideo : Boolean = false
    /**
     * Loaded ad waiting to be shown; set to null once it is dismissed or fails to show, so a
     * non-null value means it is ready.
     */
    private var interstitial  : InterstitialAd? = null
    /**
     * Ad loaded with the reward key and shown from the reward dialog; it has its own loading flag,
     * separate from interstitial.
     */
    private var interstitial_vid  : InterstitialAd? = null
    /**
     * Kept as a field so both dismissal of the reward dialog and onDestroyView can cancel it.
     */
    private var rewardTimer: CountDownTimer? = null

    public fun getInterstitial(): InterstitialAd? {
        return interstitial
    }

    public fun setInterstitial(interstitial: InterstitialAd?) {
        this.interstitial = interstitial
    }


    public fun getInterstitial_vid(): InterstitialAd? {
        return interstitial_vid
    }

    public fun setInterstitial_vid(interstitial_vid: InterstitialAd?) {
        this.interstitial_vid = interstitial_vid
    }


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {


        // These two helpers are created first because the banner, database lookup, permission
        // handlers and click handler all use them.
        globalFunction = GlobalFunction(activity!!)
        sharedPreferenceManager = SharedPreferenceManager(activity!!)

        rootView = inflater.inflate(R.layout.fragment_contacts, container, false)
        // The adapter is attached while contactModel is still empty; GetAllContacts fills the list
        // later and refreshes it.
        contactsAdapter = ContactsAdapter(activity!!, contactModel)
        rootView.findViewById<RecyclerView>(R.id.rvContacts).adapter = contactsAdapter

        globalFunction.loadDynamicBannerAd(false,rootView.findViewById<LinearLayout>(R.id.llDynamicAdview))

        mobileTrackerDatabase = MobileTrackerDatabase.getMobileTrackerDatabase(activity!!)
        val iSDCodesDAO: ISDCodesDao = mobileTrackerDatabase.isdCodesDAO()
        // Maps the current alpha2 to its alpha3 through the ISD codes table; a missing row leaves
        // alpha3 empty.
        val iSDCodeEntity = iSDCodesDAO.getISDCodebyAlpha2(globalFunction.getCurrentalpha2())
        alpha3 = iSDCodeEntity?.alpha3 ?: ""


        // Starts both ad loads early so an ad may already be ready by the time a contact is
        // tapped.
        initInterstitialAd()

        Permissions.check(activity!!, contactsPermissions, null, null,
            object : PermissionHandler() {
                override fun onGranted() {

                    // When offline the task is not started, so the list stays empty and its views
                    // keep their layout visibility.
                    if (globalFunction.isConnectingToInternet()) {
                        GetAllContacts().execute()
                    }
                }


                override fun onDenied(
                    context: Context,
                    deniedPermissions: ArrayList<String>
                ) {
                    super.onDenied(context, deniedPermissions)
                    // Only this denied path reveals the no-data text; GetAllContacts hides it
                    // again when contacts are found.
                    rootView.findViewById<TextView>(R.id.tv_no_data).visibility = View.VISIBLE
                    globalFunction.showToast(getString(R.string.allow_permission))
                }
            }
        )

        rootView.findViewById<RecyclerView>(R.id.rvContacts).addOnItemTouchListener(
                RecyclerItemClickListener(activity!!, rootView.findViewById<RecyclerView>(R.id.rvContacts),
                    object : RecyclerItemClickListener.OnItemClickListener {
                        override fun onItemClick(view: View, position: Int) {

                            // Stored before any branching because the interstitial and reward
                            // paths read the position back later.
                            set_position(position)

                            // Premium users skip the quota entirely and search straight away.
                            val adUnlimited = sharedPreferenceManager.getAdUnlimited()
                            if (adUnlimited){
                                performActionContact(position)
                            }else{
                                var prev_search_time = sharedPreferenceManager.getPrevSearch()
                                val currentTime = System.currentTimeMillis()

                                // The stored time is the end of a 12-hour lock set in
                                // showInterstitial; once it has passed, both it and the counter
                                // reset. A zero time means no lock is pending, so the counter is
                                // left as it is.
                                if (prev_search_time != 0L && currentTime >= prev_search_time) {
                                    sharedPreferenceManager.setPrevSearch(0L)
                                    sharedPreferenceManager.setDailyQuery(0)
                                }

                                val dailyQuery = sharedPreferenceManager.getDailyQuery()
                                // Example: with a count of 3, the tap shows an interstitial whose
                                // dismissal raises the count to 4 and then searches; at 5 the
                                // reward dialog opens instead. The count rises only when an
                                // interstitial is dismissed.
                                if (dailyQuery < 5) {
                                    showInterstitial(0,get_position())
                                    return
                                }
                                else{
                                    dialogRewardAd()
                                }
                            }

                        }

                        override fun onLongItemClick(view: View?, position: Int) {

                        }
                    })
            )

        rootView.findViewById<EditText>(R.id.etContactName)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                // Filters on every edit through the adapter's Filter, reading the field's current
                // text rather than the Editable passed in.
                override fun afterTextChanged(s: Editable) {
                    contactsAdapter.filter.filter(rootView.findViewById<EditText>(R.id.etContactName).text.toString())
                }
            })

        return rootView

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops countdown ticks that would otherwise keep updating the reward dialog after the
        // fragment's view is gone.
        rewardTimer?.cancel()
    }

    /**
     * Name and phone are resolved through the adapter's getContactData for this position. Offline,
     * the tap does nothing and no loader is shown.
     */
    fun performActionContact(position: Int) {
        if (globalFunction.isConnectingToInternet()) {
            val phone = contactsAdapter.getContactData(position).phone
            search(phone, contactsAdapter.getContactData(position).name)
        }
    }

    /**
     * Fills contactModel with one entry per contact, called from GetAllContacts.doInBackground;
     * null id, name or photo columns become empty strings.
     */
    fun getContacts(){
        val contentResolver = activity!!.contentResolver
        val cursor = contentResolver.query(
                ContactsContract.Contacts.CONTENT_URI, // URI
                null, // projection
                null, // selection
                null, // selectionArgs
                null  // sortOrder
        )

        // A null or empty cursor adds nothing, so the list stays as onPreExecute cleared it.
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {

                val contactId =
                        cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)) ?: ""

                val name =
                        cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)) ?: ""

                val profile =
                        cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI)) ?: ""

                val hasNumber =
                        cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))

                var number = ""

                // Contacts without a phone number are still added, with an empty number.
                if (hasNumber > 0) {
                    val numberCursor = contentResolver.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, // URI
                            null, // projection
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", // selection
                            arrayOf(contactId), // selectionArgs
                            null  // sortOrder
                    )

                    // Each phone row overwrites number, so a contact with several numbers keeps
                    // the last one the cursor returns.
                    while (numberCursor!!.moveToNext()) {
                        number = numberCursor.getString(
                                numberCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                        )
                    }

                    numberCursor.close()
                }

                // Appends without any duplicate check; onPreExecute clears the list first so a
                // reload doesn't double it.
                contactModel.add(ContactModel(contactId, name, number,profile))
            }
        }
        cursor?.close()
    }

    /**
     * Runs getContacts in doInBackground, while onPreExecute and onPostExecute run on the UI
     * thread to show and hide the loader and update views. Its String result carries nothing; the
     * data travels through contactModel.
     */
    inner class GetAllContacts : AsyncTask<String, Void, String>() {

        override fun onPreExecute() {
            super.onPreExecute()
            globalFunction.show_loader()
            // Cleared before the background read starts, so a second run replaces the list instead
            // of adding to it.
            contactModel.clear()
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            Log.d("test->",""+contactModel.size)
            // With no contacts the search bar and list keep their layout visibility; the adapter
            // is still notified and the loader hidden.
            if (contactModel.size > 0) {

                if (contactModel.size > 1) {
                    // Sorts by name with String's natural order, which is case-sensitive, so "Zoe"
                    // comes before "adam".
                    contactModel.sortBy { it.name }
                }
                rootView.findViewById<LinearLayout>(R.id.llSearch).visibility = View.VISIBLE
                rootView.findViewById<RecyclerView>(R.id.rvContacts).visibility = View.VISIBLE
                rootView.findViewById<TextView>(R.id.tv_no_data).visibility = View.GONE
            }
            contactsAdapter.notifyDataSetChanged()
            globalFunction.hide_loader()
        }

        override fun doInBackground(vararg params: String?): String {
            getContacts()
            return ""
        }
    }

    /**
     * Cleans the number, sends it with the lowercased alpha3 as the country code, and handles the
     * reply asynchronously; the loader shown here is hidden in both callbacks.
     */
    private fun search(mobile: String, name: String) {
        globalFunction.show_loader()
        var responseCode = 0
        val retrofit = APIClient.getClient()!!
        val api = retrofit.create(APIInterface::class.java)
        val countrycode = alpha3.toLowerCase()
        // Example: "(555) 123-4567" becomes "5551234567"; a leading "+" is kept since it isn't
        // among the stripped characters.
        var searchNumber = mobile.replace("-","").replace("(","")
                .replace(")","").replace("*","")
                .replace("#","").replace(" ","")
        searchNumber = searchNumber.trim()
        val key_get = "YOUR_API_KEY"
        api.search(searchNumber, countrycode, key_get)
                .enqueue(object : Callback<ResponseSearch> {

                    override fun onResponse(
                            call: Call<ResponseSearch>,
                            response: Response<ResponseSearch>
                    ) {
                        globalFunction.hide_loader()
                        responseCode = response.code()
                        // Non-200 codes go to handleFailure with the HTTP code; network failures
                        // in onFailure use code 111 instead.
                        if (responseCode != 200) {
                            globalFunction.handleFailure(response.code(), "")
                            return
                        } else {
                            // Only the first result is shown; an empty list shows the not-found
                            // toast.
                            if (response.body()?.result!!.isNotEmpty()) {

                                val rdc = response.body()?.result!!.get(0)
                                // Passes the contact's original, unstripped number, so the dialog
                                // and its call and message actions use it as stored.
                                dialogResultContact(name,mobile,rdc.operator_name,rdc.operator_state,
                                        rdc.country_name,rdc.alpha2)
                            } else {
                                globalFunction.showToast(getString(R.string.not_found))
                            }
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
     * Builds a new full-screen dialog on each call; its button listeners capture the arguments, so
     * each dialog acts on its own lookup.
     */
    private fun dialogResultContact(name: String,phone_number: String,operator: String,location: String,
                             country : String,alpha2 : String?) {
        var dialog_full = Dialog(activity!!)
        dialog_full.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog_full.setContentView(R.layout.dialog_result)
        dialog_full.window!!.setBackgroundDrawableResource(R.color.transperent)
        dialog_full.window!!.setBackgroundDrawableResource(R.color.transperent)
        // With width 0 the theme colour goes on a stroke that draws no border; this drawable
        // becomes the window background, replacing the transparent colour set above.
        val shape = activity!!.getDrawable(R.drawable.corner_dialog) as GradientDrawable
        shape.setStroke(0, sharedPreferenceManager.getThemeColor())
        dialog_full.window!!.setBackgroundDrawable(shape)


        dialog_full.window!!.attributes.windowAnimations = R.style.dialogAnimation
        dialog_full.window!!.setDimAmount(0.6f)

        val lp = WindowManager.LayoutParams()
        // Copies the window's attributes so the animation and dim set above survive when size and
        // gravity are overwritten.
        lp.copyFrom(dialog_full.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        lp.gravity = Gravity.CENTER
        dialog_full.window!!.attributes = lp

        globalFunction.setThemeButtonColor(dialog_full.findViewById<AppCompatButton>(R.id.btnMap))
        globalFunction.setThemeButtonColor(dialog_full.findViewById<AppCompatButton>(R.id.btnCall))
        globalFunction.setThemeButtonColor(dialog_full.findViewById<AppCompatButton>(R.id.btnMessage))

        val displayMetrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val dpHeight = globalFunction.convertPixelsToDp(displayMetrics.heightPixels.toFloat())
        // Screens taller than 500, as returned by convertPixelsToDp, pass true to
        // loadDynamicBannerAd; shorter ones pass false.
        if (dpHeight > 500) {
            globalFunction.loadDynamicBannerAd(true,dialog_full.findViewById<LinearLayout>(R.id.llDynamicAdviewDialog))
        } else {
            globalFunction.loadDynamicBannerAd(false,dialog_full.findViewById<LinearLayout>(R.id.llDynamicAdviewDialog))
        }


        try {
            // Flag drawables are found by name from the lowercased alpha2, e.g. "US" looks up
            // drawable "us". If alpha2 is null or no drawable has that name, the exception is
            // swallowed and the flag keeps its layout image.
            val resourceId: Int = activity!!.getApplicationContext().getResources()
                    .getIdentifier(alpha2!!.toLowerCase(), "drawable",
                            activity!!.getApplicationContext().getPackageName())

            val image: Drawable = activity!!.getApplicationContext().getResources().getDrawable(resourceId)
            dialog_full.findViewById<ImageView>(R.id.ivFlag).setImageDrawable(image)
        } catch (e: Exception) {

        }


        var billable_as = ""
        try {
            // India always shows Mobile_Number; otherwise a ";"-separated location gives its first
            // part, a location mentioning mobile or geographic gives Mobile_Number, and anything
            // else leaves it empty.
            if (country.equals("India")) {
                billable_as = getString(R.string.Mobile_Number)
            } else if (location.contains(";")) {
                // location may list several types separated by ";", e.g. "geographic; mobile"
                val types = location.split(";").toTypedArray()
                // The first part is used raw and untranslated, leading and trailing spaces
                // included.
                billable_as = types[0]
            } else if (location.contains("mobile") || location.contains("geographic")) {
                billable_as = getString(R.string.Mobile_Number)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        resultDataModel.clear()
        // Six rows in fixed order, which ResultAdapter displays as label and value pairs.
        resultDataModel.add(ResultDataModel(getString(R.string.name), name))
        resultDataModel.add(ResultDataModel(getString(R.string.phone_number), phone_number))
        resultDataModel.add(ResultDataModel(getString(R.string.operator), operator))
        resultDataModel.add(ResultDataModel(getString(R.string.billable_as), billable_as))
        resultDataModel.add(ResultDataModel(getString(R.string.location), location))
        resultDataModel.add(ResultDataModel(getString(R.string.country), country))
        val resultAdapter = ResultAdapter(activity!!, resultDataModel)
        dialog_full.findViewById<RecyclerView>(R.id.rvResult).adapter = resultAdapter

        dialog_full.findViewById<AppCompatButton>(R.id.btnMap).setOnClickListener(View.OnClickListener {
            Permissions.check(activity!!, permissions, null, null,
                    object : PermissionHandler() {

                        override fun onGranted() {
                            // Picks 1 or 2: Math.random() * 2 lies in [0, 2), truncates to 0 or 1,
                            // then gains 1. So about half of granted map taps by non-premium users
                            // show an interstitial first.
                            val rand = (Math.random() * (2 - 1 + 1)).toInt() + 1
                            if (rand == 2 && !sharedPreferenceManager.getAdUnlimited()) {
                                // Saved because the ad callback opens the map later through
                                // get_location().
                                set_location(location)
                                // Position 0 is passed because action 1 only uses the stored
                                // location.
                                showInterstitial(1,0)
                            }else{
                                val intent = Intent(activity!!, ActivityMap::class.java)
                                intent.putExtra("location", location)
                                startActivity(intent)
                            }
                        }

                        override fun onDenied(
                                context: Context,
                                deniedPermissions: ArrayList<String>
                        ) {
                            super.onDenied(context, deniedPermissions)

                            globalFunction.showToast(getString(R.string.allow_permission))
                        }
                    }
            )
        })

        dialog_full.findViewById<AppCompatButton>(R.id.btnCall).setOnClickListener(View.OnClickListener {
            Permissions.check(activity!!, callPermissions, null, null,
                    object : PermissionHandler() {
                        override fun onGranted() {
                            // Dials the number as stored on the contact, not the stripped search
                            // form.
                            globalFunction.callIntent(phone_number)
                        }
                        override fun onDenied(
                                context: Context,
                                deniedPermissions: ArrayList<String>
                        ) {
                            super.onDenied(context, deniedPermissions)
                            globalFunction.showToast(getString(R.string.allow_permission))
                        }
                    })
        })
        dialog_full.findViewById<AppCompatButton>(R.id.btnMessage).setOnClickListener(View.OnClickListener {
            // No runtime permission is checked before handing the number to messageIntent.
            globalFunction.messageIntent(phone_number)
        })
        dialog_full.findViewById<ImageView>(R.id.ivClose).setOnClickListener(View.OnClickListener {
            dialog_full.dismiss()
        })

        dialog_full.show()
    }


    /**
     * Opened once the daily count has reached five; it counts down to the stored unlock time and
     * offers the video ad or the premium screen.
     */
    private fun dialogRewardAd() {
        val dialog_full = Dialog(activity!!)
        dialog_full.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog_full.setContentView(R.layout.dialog_reward)
        globalFunction.set_dialog_params(dialog_full)

        globalFunction.setThemeButtonColor(dialog_full.findViewById<AppCompatButton>(R.id.btnViewAd))
        globalFunction.setThemeButtonColor(dialog_full.findViewById<AppCompatButton>(R.id.btnBuy))
        globalFunction.setProgressBarColor(dialog_full.findViewById<ProgressBar>(R.id.progressBar))

        val prev_search_time = sharedPreferenceManager.getPrevSearch()
        Log.d("prevTime->",""+prev_search_time)
        val currentTime = System.currentTimeMillis()
        // Example: 5 h 30 m 15 s left is 19,815,000 ms, giving hours 5, minutes 330 % 60 = 30 and
        // seconds 19,815 % 60 = 15, shown unpadded as "5:30:15".
        val hours = (prev_search_time - currentTime) / (60 * 60 * 1000)
        val minutes = (prev_search_time - currentTime) / (60 * 1000) % 60;
        val seconds = (prev_search_time - currentTime) / 1000 % 60;

        val time = prev_search_time - currentTime
        dialog_full.findViewById<TextView>(R.id.tvTimer).setText("${hours}:${minutes}:${seconds}")

        // Share of the 12-hour lock still remaining, truncated by integer division; e.g. 3 hours
        // left gives 25, so the bar shows 75.
        val percent = (100 * time) / (12L * 60 * 60 * 1000L);
        dialog_full.findViewById<ProgressBar>(R.id.progressBar).setProgress(100 - percent.toInt())
        Log.d("percent->",""+percent)

        // Ticks every 100 ms but recomputes from the clock instead of millisUntilFinished, so the
        // text and bar follow wall time.
        rewardTimer = object : CountDownTimer(time, 100) {
            override fun onTick(millisUntilFinished: Long) {
                val currentTime = System.currentTimeMillis()
                val percent = (100 * (prev_search_time - currentTime)) / (12L * 60L * 60L * 1000L);
                dialog_full.findViewById<ProgressBar>(R.id.progressBar).setProgress(100 - percent.toInt())
                val hours = (prev_search_time - currentTime) / (60 * 60 * 1000)
                val minutes = (prev_search_time - currentTime) / (60 * 1000) % 60;
                val seconds = (prev_search_time - currentTime) / 1000 % 60;
                dialog_full.findViewById<TextView>(R.id.tvTimer).setText("${hours}:${minutes}:${seconds}")
            }

            // When the lock runs out while the dialog is open, the video ad is shown and the
            // stored contact searched without another tap; the counter itself is reset only by the
            // next tap's expiry check.
            override fun onFinish() {
                showInterstitialVideo(0,_position)
                dialog_full.findViewById<TextView>(R.id.tvTimer).setText(getString(R.string.done))
            }
        }.start()
        // However the dialog is closed, its countdown stops with it.
        dialog_full.setOnDismissListener { rewardTimer?.cancel() }


        dialog_full.findViewById<ImageView>(R.id.ivClose)
                .setOnClickListener(View.OnClickListener {
                    dialog_full.dismiss()
                })

        dialog_full.findViewById<AppCompatButton>(R.id.btnViewAd).setOnClickListener(View.OnClickListener {
            // Dismissing first cancels the countdown through the dismiss listener, so onFinish
            // can't fire a second video ad.
            dialog_full.dismiss()
            showInterstitialVideo(0,_position)
        })

        dialog_full.findViewById<AppCompatButton>(R.id.btnBuy).setOnClickListener(View.OnClickListener {
            dialog_full.dismiss()
            // Navigates from the fragment's root view, so that view must still belong to a
            // NavController host.
            Navigation.findNavController(rootView).navigate(R.id.action_premium)
        })

        dialog_full.findViewById<ImageView>(R.id.ivClose)
                .setOnClickListener(View.OnClickListener {
                    dialog_full.dismiss()
                })


        dialog_full.show()
    }


    /**
     * Does nothing for premium users; otherwise starts a load for each ad that is neither loaded
     * nor loading.
     */
    fun initInterstitialAd(){
        if (sharedPreferenceManager.getAdUnlimited()==false){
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
     * Action 0 resumes the contact search at the stored position and action 1 opens the map at the
     * stored location. The action runs after dismissal when an ad is shown, and at once when
     * showing fails or no ad is loaded.
     */
    fun showInterstitial(action: Int,_postition : Int){
        if (interstitial != null) {
            interstitial?.fullScreenContentCallback = object: FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    println("Ad was dismissed.")
                    interstitial = null
                    // Reloads at once so the next tap can get a fresh ad.
                    mAdIsLoading = true
                    loadAd()
                    // Only a dismissed interstitial counts toward the quota; when this raises the
                    // count from 4 to 5, the unlock time is set to now plus 12 hours.
                    sharedPreferenceManager.setDailyQuery(sharedPreferenceManager.getDailyQuery()+1)
                    if (sharedPreferenceManager.getDailyQuery()==5){
                        val calendar: Calendar = Calendar.getInstance()
                        calendar.add(Calendar.HOUR, 12)
                        sharedPreferenceManager.setPrevSearch(calendar.getTimeInMillis())
                    }

                    if (action==0){
                        performActionContact(get_position())
                    }else if (action==1){
                        val intent = Intent(activity!!, ActivityMap::class.java)
                        intent.putExtra("location", get_location())
                        startActivity(intent)
                    }
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when fullscreen content failed to show.
                    println("Ad failed to show.")
                    // A failed show drops the ad so the next call takes the not-loaded branch,
                    // and the action runs at once.
                    interstitial = null
                    if (action==0){
                        performActionContact(get_position())
                    }else if (action==1){
                        val intent = Intent(activity!!, ActivityMap::class.java)
                        intent.putExtra("location", get_location())
                        startActivity(intent)
                    }
                }

                override fun onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    println("Ad showed fullscreen content.")
                }
            }
            // requireActivity throws if the fragment is no longer attached to an activity.
            interstitial?.show(requireActivity())
        } else {
            println("Ad wasn't loaded.")

            // A reload starts only when the network check gets a response; otherwise nothing is
            // loaded and the next call checks again.
            ConnectionBuddy.getInstance().hasNetworkConnection(object  : NetworkRequestCheckListener {
                override fun onResponseObtained() {
                    mAdIsLoading = true
                    loadAd()
                }

                override fun onNoResponse() {

                }
            } )

            if (action==0){
                performActionContact(_position)
            }else if (action==1){
                val intent = Intent(activity!!, ActivityMap::class.java)
                intent.putExtra("location", _location)
                startActivity(intent)
            }
        }
    }

    /**
     * Same flow as showInterstitial for the reward-key ad, but only action 0 does anything and the
     * daily counter is never touched, so searches after this ad don't count toward the quota.
     */
    private fun showInterstitialVideo(action : Int, position : Int){
        if (interstitial_vid != null) {
            interstitial_vid?.fullScreenContentCallback = object: FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    println("Ad was dismissed.")
                    interstitial_vid = null
                    mAdIsLoadingVideo = true
                    loadVideoAd()
                    if (action==0){
                        performActionContact(position)
                    }
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when fullscreen content failed to show.
                    println("Ad failed to show.")
                    interstitial_vid = null
                    if (action==0){
                        performActionContact(position)
                    }
                }

                override fun onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    println("Ad showed fullscreen content.")
                }
            }
            interstitial_vid?.show(requireActivity())
        } else {
            println("Ad wasn't loaded.")

            ConnectionBuddy.getInstance().hasNetworkConnection(object  : NetworkRequestCheckListener {
                override fun onResponseObtained() {
                    mAdIsLoadingVideo = true
                    loadVideoAd()
                }

                override fun onNoResponse() {

                }
            } )

            if (action==0){
                performActionContact(position)
            }
        }
    }

    /**
     * Loads with the interstitial unit id from preferences; the result arrives in the callback. A
     * failure clears the loading flag so initInterstitialAd or a later not-loaded branch can
     * retry.
     */
    private fun loadAd() {
        var adRequest = AdRequest.Builder().build()
        InterstitialAd.load(requireActivity(), sharedPreferenceManager.getInterstitial(), adRequest,
                object  : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        // Handle the error
                        interstitial = null
                        mAdIsLoading = false
                        val error = "domain: ${adError.getDomain()}, code: ${adError.getCode()}, " +
                                "message: ${adError.getMessage()}"
                        println(error)
                    }

                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        interstitial = interstitialAd
                        mAdIsLoading = false
                    }
                })
    }


    /**
     * Same as loadAd but with the reward key, filling interstitial_vid and its own loading flag.
     */
    private fun loadVideoAd() {
        var adRequest = AdRequest.Builder().build()
        InterstitialAd.load(requireActivity(), sharedPreferenceManager.getRewardKey(), adRequest,
                object  : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        // Handle the error
                        interstitial_vid = null
                        mAdIsLoadingVideo = false
                        val error = "domain: ${adError.getDomain()}, code: ${adError.getCode()}, " +
                                "message: ${adError.getMessage()}"
                        println(error)
                    }

                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        interstitial_vid = interstitialAd
                        mAdIsLoadingVideo = false
                    }
                })
    }



}
