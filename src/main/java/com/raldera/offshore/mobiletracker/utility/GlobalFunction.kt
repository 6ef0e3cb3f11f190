/*
 * Shared helpers for one Activity: screen and density maths, a full-screen loading dialog,
 * keyboard hiding, toasts for service error codes, connectivity and geocoder lookups, date and
 * Base64 conversion, themed backgrounds and colours, expand and collapse animations, intents,
 * banner ads and locale setup. The Activity constructor must be used before nearly every method,
 * since it sets the activity, the preference manager, the geocoder, the typeface cache and the
 * loader. Theme colours, language, banner unit and app id are all read from
 * SharedPreferenceManager each time they are needed, so a changed preference is picked up on the
 * next call.
 */
package com.raldera.offshore.mobiletracker.utility

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.location.Address
import android.location.Geocoder
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Base64
import android.util.DisplayMetrics
import android.util.Log
import android.util.LruCache
import android.util.Patterns
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.Transformation
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.maps.model.LatLng
import com.raldera.offshore.mobiletracker.R
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class GlobalFunction {

    /**
     * Holds at most three typefaces keyed by asset name, because the LruCache counts each entry as
     * one; it stays null after the no-argument constructor.
     */
    var mCache: LruCache<String,Typeface>? = null
    lateinit var activity: Activity
    lateinit var geocoder: Geocoder
    lateinit var dialogLoader: Dialog
    lateinit var sharedPreferenceManager: SharedPreferenceManager

    /**
     * Leaves every lateinit field unset, so any method that touches activity, geocoder or
     * sharedPreferenceManager throws UninitializedPropertyAccessException on an instance built
     * this way.
     */
    constructor()

    constructor(activity: Activity) {
        this.activity = activity
        // The preference manager must exist before setLanguage and the status bar colour below,
        // since both read from it.
        sharedPreferenceManager = SharedPreferenceManager(activity)
        // Replaces every other system UI flag on the decor view with the light status bar flag,
        // which draws dark status icons.
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setLanguage()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            activity.window.statusBarColor = sharedPreferenceManager.getThemeColor()
        }
        geocoder = Geocoder(activity, Locale.getDefault())

        mCache = LruCache(3)

        // The loader dialog is built once here, so show_loader and hide_loader only toggle this
        // single instance.
        init_loader()
        hideKeyboard(activity)
    }

    fun getScreenWidth(): Int {
        val displayMetrics =
            DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.widthPixels
    }

    fun getScreenHeight(): Int {
        val displayMetrics =
            DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.heightPixels
    }

    fun convertPixelsToDp(px: Float): Float {
        // Divides by density relative to the 160 dpi baseline: at 480 dpi the factor is 3, so 60
        // px becomes 20 dp.
        return px / (activity.resources.displayMetrics.densityDpi / 160f)
    }

    fun convertDpToPixel(dp: Float): Float {
        // Same factor the other way: at 480 dpi, 20 dp becomes 60 px; callers truncate the Float
        // with toInt.
        return dp * (activity.resources.displayMetrics.densityDpi / 160f)
    }

    fun showToast(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Loads a font from assets and installs it in place of a static Typeface field, changing that
     * default for the whole process.
     */
    fun setDefaultFont(
        context: Context,
        staticTypefaceFieldName: String?, fontAssetName: String?
    ) {
        val regular =
            Typeface.createFromAsset(context.assets, fontAssetName)
        replaceFont(staticTypefaceFieldName, regular)
    }

    fun replaceFont(
        staticTypefaceFieldName: String?,
        newTypeface: Typeface?
    ) {
        // Reflection reaches the private static field by name; a null or unknown name, or a denied
        // access, is caught and only printed.
        try {
            val staticField = Typeface::class.java
                .getDeclaredField(staticTypefaceFieldName!!)
            staticField.isAccessible = true
            staticField[null] = newTypeface
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getTypeface(filename: String): Typeface? {
        // Throws if the cache is null, which happens after the no-argument constructor; a miss
        // loads from assets and stores it, possibly evicting the least recently used of three.
        var tf = mCache!!.get(filename)
        if (tf == null) {
            tf = Typeface.createFromAsset(activity.assets, filename)
            mCache!!.put(filename, tf)
        }
        return tf
    }

    /**
     * The color argument is a colour resource id, not a colour value; SRC_IN keeps the image's
     * alpha and replaces its colour.
     */
    fun setTintColor(imageView: ImageView, color: Int) {
        imageView.setColorFilter(
            ContextCompat.getColor(
                activity,
                color
            ), PorterDuff.Mode.SRC_IN
        )
    }

    fun set_tintcolor(imageView: ImageView, color: Int) {
        imageView.setColorFilter(
            ContextCompat.getColor(
                activity,
                color
            ), PorterDuff.Mode.SRC_IN
        )
    }

    /**
     *
     * init Loader
     */
    fun init_loader() {
        // Builds a non-cancellable, untitled, full-screen dialog with a transparent background and
        // 60% dim, so the user cannot dismiss it by back press or touch.
        dialogLoader = Dialog(activity)
        dialogLoader.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogLoader.setContentView(R.layout.dialog_loader)
        dialogLoader.setCancelable(false)
        dialogLoader.setCanceledOnTouchOutside(false)
        dialogLoader.window!!.setBackgroundDrawableResource(R.color.transperent)
        dialogLoader.window!!.attributes.windowAnimations = R.style.dialogAnimation
        dialogLoader.window!!.setDimAmount(0.6f)
        val lp =
            WindowManager.LayoutParams()
        // Starts from the window's current attributes so only width and height change to
        // MATCH_PARENT.
        lp.copyFrom(dialogLoader.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        dialogLoader.window!!.attributes = lp
        val progressBar: ProgressBar =
            dialogLoader.findViewById(R.id.progressBar)
        // The progress bar is looked up inside the dialog layout, so dialog_loader must contain a
        // view with id progressBar.
        progressBar.indeterminateDrawable =
            activity.getDrawable(R.drawable.progressbar)
    }

    fun show_loader() {
        // The isInitialized guard makes this a no-op on an instance made by the no-argument
        // constructor; the isShowing check keeps repeated calls from showing twice.
        if (::dialogLoader.isInitialized) {
            if (!dialogLoader.isShowing) {
                hideKeyboard(activity)
                dialogLoader.show()
            }
        }

    }

    fun hide_loader() {
        // Only dismisses when initialised and visible, so calling it without a matching
        // show_loader is harmless.
        if (::dialogLoader.isInitialized) {
            if (dialogLoader.isShowing) {
                dialogLoader.dismiss()
            }
        }

    }

    fun hideKeyboard(activity: Activity) {
        val imm =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view = activity.currentFocus
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            // A new detached View has no window token, so when nothing is focused the hide request
            // carries a null token.
            view = View(activity)
        }
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     *
     * Handle Web Service Failure
     */
    fun handleFailure(responseCode: Int, errorBody: String) {
        // Maps a code to a localised toast; 111 is treated as a network failure, and any code not
        // listed here shows nothing and the error body is not displayed.
        when(responseCode){
            /* Network Failure */
            111 -> {
                val msg = activity.getString(R.string.toast_failure)
                makeToast(msg)
            }

            /* Handle Success With Empty Json Object */
            204 -> {
                val msg = activity.getString(R.string.toast_204)
                makeToast(msg)
            }

            /* Handle Bad Request */
            400 -> {
                val msg = activity.getString(R.string.toast_400)
                makeToast(msg)
            }

            /* URL not Found */
            404 -> {
                val msg = activity.getString(R.string.toast_404)
                makeToast(msg)
            }

            /* URL not Acceptable */
            406 -> {
                val msg = activity.getString(R.string.toast_406)
                makeToast(msg)
            }

            /* Server Error */
            500 -> {
                val msg = activity.getString(R.string.toast_500)
                makeToast(msg)
            }
        }
    }

    fun makeToast(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }

    /* Get Network Connection Status */
    fun isConnectingToInternet(): Boolean {
        val connectivity =
            activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = connectivity.allNetworkInfo
        var status = false
        for (anInfo in info) {
            if (anInfo.state == NetworkInfo.State.CONNECTED) {
                status = true
            }
        }
        if (!status) {
            val sorry = activity.getString(R.string.no_internet)
            showToast(sorry)
        }
        return status
    }

    fun getDeviceId(): String {
        // Reads the ANDROID_ID setting; when it is empty, a fixed string of twelve zeros is
        // returned instead.
        var deviceId: String = Settings.Secure.getString(
            activity.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        if (deviceId.equals("", ignoreCase = true)) deviceId = "000000000000"
        return deviceId
    }

    /*
     * getting app version name
     */
    fun getAppVersionName(): String {
        var versionName = ""
        // A lookup failure is printed and the empty string is returned, so callers must accept ""
        // as a version name.
        try {
            versionName = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return versionName
    }

    fun isValidPhoneNumber(phoneNumber: CharSequence): Boolean {
        // Hyphens are stripped before the length check: "987-654-3210" becomes "9876543210", which
        // has 10 characters and then goes to the PHONE pattern; any other length is rejected
        // before matching.
        val target: CharSequence = phoneNumber.toString().replace("-", "")
        return if (target.length != 10) {
            false
        } else {
            Patterns.PHONE.matcher(target).matches()
        }
    }

    fun isValidMail(email: String?): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    fun isMinLength(view: EditText): Boolean {
        val value = view.text.toString()
        // Trims before counting, so "  ab " has length 2 and fails the minimum of 3.
        return value.trim().length >= 3
    }

    fun getLocation(gpsTracker: GPSTracker): String {
        var location = ""
        // Returns "" when the tracker cannot supply a location, when the geocoder returns no
        // address or throws, or when all three fields are empty.
        if (gpsTracker.canGetLocation()) {
            val latitude = gpsTracker.latitude
            val longitude = gpsTracker.longitude
            try {
                val listAddresses =
                    geocoder.getFromLocation(latitude, longitude, 1)
                if (listAddresses != null && listAddresses.size > 0) {
                    // Picks the first non-empty field of the single best match in the order
                    // locality, then sub-admin area, then the first address line.
                    if (listAddresses[0].locality != null && listAddresses[0].locality != ""
                    ) {
                        location = listAddresses[0].locality
                    } else if (listAddresses[0].subAdminArea != null && listAddresses[0].subAdminArea != ""
                    ) {
                        location = listAddresses[0].subAdminArea
                    } else if (listAddresses[0].getAddressLine(0) != null && listAddresses[0].getAddressLine(
                            0
                        ) != ""
                    ) {
                        location = listAddresses[0].getAddressLine(0)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return location
    }

    fun loadGlideImage(imgUrl: String, imageView: ImageView, view: View) {
        // Glide is bound to the activity, so the request follows that activity's lifecycle; the
        // view argument is not used here.
        Glide.with(activity)
            .load(imgUrl)
            .into(imageView)
    }

    /**
     * Parses with a 12-hour input pattern and outputs month name, day and year; any parse failure
     * is printed and "" is returned.
     */
    fun formatMessageDate(date: String): String {
        var format = ""
        val iFormat =
            SimpleDateFormat("yyyy-MM-dd hh:mm:ss")
        val oFormat =
            SimpleDateFormat("MMM dd,yyyy")
        val parsed: Date
        try {
            parsed = iFormat.parse(date)
            format = oFormat.format(parsed)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return format
    }

    /**
     * Same input pattern as formatMessageDate, but outputs the full weekday name in the default
     * locale, or "" when parsing fails.
     */
    fun formatMessageDay(date: String): String {
        var format = ""
        val iFormat =
            SimpleDateFormat("yyyy-MM-dd hh:mm:ss")
        val oFormat =
            SimpleDateFormat("EEEE")
        var parsed: Date
        try {
            parsed = iFormat.parse(date)
            format = oFormat.format(parsed)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return format
    }

    /**
     * Parses a 24-hour time and outputs 12-hour time with a marker: a time part of 14:05:00 comes
     * out as 02:05 PM in an English locale.
     */
    fun formatMessageTime(date: String): String {
        var format = ""
        val iFormat =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val oFormat = SimpleDateFormat("hh:mm aa")
        val parsed: Date
        try {
            parsed = iFormat.parse(date)
            format = oFormat.format(parsed)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return format
    }

    fun getFileMimeType(url: String): String? {
        // Returns null when the URL yields no extension known to MimeTypeMap.
        var type: String? = null
        val extension =
            MimeTypeMap.getFileExtensionFromUrl(url)
        if (extension != null) {
            type =
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        }
        return type
    }

    /**
     * Keeps the date as yyyy-MM-dd and converts the 24-hour time to 12-hour with AM/PM, returning
     * "" when parsing fails.
     */
    fun formatMessageDateTime(date: String): String {
        var format = ""
        val iFormat =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val oFormat =
            SimpleDateFormat("yyyy-MM-dd hh:mm aa")
        val parsed: Date
        try {
            parsed = iFormat.parse(date)
            format = oFormat.format(parsed)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return format
    }

    fun encode64(input: String): String {
        // Empty input skips encoding and returns ""; Base64.DEFAULT wraps long output into lines
        // and ends it with a newline.
        var base64 = ""
        if (input.length > 0) {
            base64 =
                Base64.encode(input.toByteArray(), Base64.DEFAULT).toString(charset("UTF-8"))
        }
        return base64
    }

    fun decode64(input: String): String {
        // Empty input returns ""; malformed Base64 throws IllegalArgumentException, which is not
        // caught here.
        var base64 = ""
        if (input.length > 0) {
            base64 =
                Base64.decode(input, Base64.DEFAULT).toString(charset("UTF-8"))
        }
        return base64
    }

    fun setDialogParams(
        dialog: Dialog,
        isSqure: Boolean = false
    ) {
        // This transparent background is replaced at once by the themed dialog drawable set in the
        // next call.
        dialog.window!!.setBackgroundDrawableResource(R.color.transperent)

            setThemeDialogColor(dialog)

        dialog.window!!.attributes.windowAnimations = R.style.dialogAnimation
        dialog.window!!.setDimAmount(0.9f)
        val lp =
            WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        // Leaves a 20 dp total margin: on a 1080 px screen at density factor 3, width is 1080 - 60
        // = 1020 px.
        lp.width = getScreenWidth() - convertDpToPixel(20f).toInt()
        if (isSqure){
            // A square dialog uses the same value for height as for width, so both are 1020 px in
            // the example above.
            lp.height = getScreenWidth() - convertDpToPixel(20f).toInt()
        }else{
            lp.height =
                WindowManager.LayoutParams.WRAP_CONTENT
        }

        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp
    }

    /**
     * Like setDialogParams with isSqure false, but with a 60 dp margin (1080 - 180 = 900 px at
     * factor 3) and a lighter 0.6 dim.
     */
    fun set_dialog_params(dialog: Dialog) {
        dialog.window!!.setBackgroundDrawableResource(R.color.transperent)
        setThemeDialogColor(dialog)
        dialog.window!!.attributes.windowAnimations = R.style.dialogAnimation
        dialog.window!!.setDimAmount(0.6f)
        val lp =
            WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = getScreenWidth() - convertDpToPixel(60f).toInt()
        lp.height =
            WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp
    }


    fun expand(v: View) {
        // Measures at the parent's exact width with unbounded height to find the height the
        // content would need when fully shown.
        val matchParentMeasureSpec = View.MeasureSpec.makeMeasureSpec(
            (v.parent as View).width, View.MeasureSpec.EXACTLY
        )
        val wrapContentMeasureSpec =
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        v.measure(
            matchParentMeasureSpec,
            wrapContentMeasureSpec
        )
        val targetHeight = v.measuredHeight

        // The height is set to 1 before the view becomes visible, so the first frame starts from
        // an almost closed state.
        v.layoutParams.height = 1
        v.visibility = View.VISIBLE
        val animation: Animation = object : Animation() {
            override fun applyTransformation(
                interpolatedTime: Float,
                t: Transformation
            ) {
                // Height grows linearly with interpolated time, and on the last frame becomes
                // WRAP_CONTENT so later content changes can still resize the view.
                v.layoutParams.height =
                    if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (targetHeight * interpolatedTime).toInt()
                v.requestLayout()
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }

        // Expansion speed of 1dp/ms
        animation.duration = (targetHeight / v.context.resources.displayMetrics.density).toLong()
        v.startAnimation(animation)
    }

    fun collapse(v: View) {
        // Uses the height from the last measure pass, so the view should already be laid out
        // before collapsing.
        val initialHeight = v.measuredHeight
        val animation: Animation = object : Animation() {
            override fun applyTransformation(
                interpolatedTime: Float,
                t: Transformation
            ) {
                // On the final frame the view is hidden with GONE instead of setting height to 0.
                if (interpolatedTime == 1f) {
                    v.visibility = View.GONE
                } else {
                    v.layoutParams.height =
                        initialHeight - (initialHeight * interpolatedTime).toInt()
                    v.requestLayout()
                }
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }
        // Collapse speed of 1dp/ms
        animation.duration = (initialHeight / v.context.resources.displayMetrics.density).toLong()
        v.startAnimation(animation)
    }

    fun callIntent(mobile: String) {
        // ACTION_CALL dials at once and needs the CALL_PHONE permission; without it startActivity
        // throws a SecurityException.
        val intent =
            Intent(Intent.ACTION_CALL)
        intent.data = Uri.parse("tel:$mobile")
        activity.startActivity(intent)
    }

    fun emailIntent(email: String) {
        // SENDTO with a mailto URI limits the chooser to email apps, and the chooser title is the
        // fixed text shown here.
        val intent = Intent(
            Intent.ACTION_SENDTO, Uri.parse(
                "mailto:$email"
            )
        )
        activity.startActivity(Intent.createChooser(intent, "Chooser Title"))
    }

    fun messageIntent(mobile: String) {
        // Opens the SMS app through the MIME type with the number in the address extra rather than
        // in a URI.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.type = "vnd.android-dir/mms-sms"
        intent.putExtra("address", mobile)
        activity.startActivity(intent)
    }

    /**
     * Returns the coordinates of the first geocoded match, or LatLng(0.0, 0.0) when the result is
     * null or empty or an IOException occurs; other exceptions reach the caller.
     */
    fun getLocationFromAddress(strAddress: String): LatLng {
        val coder =
            Geocoder(activity)
        val address: List<Address?>?
        var latLng: LatLng = LatLng(0.0, 0.0)
        try {
            // May throw an IOException
            address = coder.getFromLocationName(strAddress, 1)
            if (address == null) {
                return LatLng(0.0, 0.0)
            }
            if (address.size > 0) {
                val location = address[0]
                val lat: Double = location!!.getLatitude()
                val lng: Double = location.getLongitude()
                latLng = LatLng(lat, lng)
            }
        } catch (ex: IOException) {
            latLng = LatLng(0.0, 0.0)
            ex.printStackTrace()
        }
        return latLng
    }

    fun getDrawableFromName(imageId: String): Drawable {
        return try {
            val res = activity.applicationContext.resources
            // An unknown name makes getIdentifier return 0, so getDrawable throws and the catch
            // returns the warning drawable.
            res.getDrawable(
                res.getIdentifier(
                    imageId, "drawable", activity
                        .applicationContext.packageName
                )
            )
        } catch (e: Exception) {
            activity.getDrawable(R.drawable.ic__warning)!!
        }
    }

    /**
     * Returns the country code of the current configuration locale, falling back to "IN" when it
     * is empty.
     */
    fun getCurrentalpha2(): String = activity.resources.configuration.locale.country.ifEmpty { "IN" }

    fun setThemeButtonColor(btn: AppCompatButton){
        // The shared corner_button drawable is wrapped so the theme tint can be applied, then the
        // text colour comes from preferences too.
        val drawable =
            AppCompatResources.getDrawable(activity, R.drawable.corner_button)
        val wrappedDrawable =
            DrawableCompat.wrap(drawable!!)
        DrawableCompat.setTint(wrappedDrawable, sharedPreferenceManager.getThemeColor())
        btn.background = wrappedDrawable
        btn.setTextColor(sharedPreferenceManager.getTextColor())
    }

    fun setThemeViewColor(view: View){
        val drawable =
            AppCompatResources.getDrawable(activity, R.drawable.corner_button)
        val wrappedDrawable =
            DrawableCompat.wrap(drawable!!)
        DrawableCompat.setTint(wrappedDrawable, sharedPreferenceManager.getThemeColor())
        view.background = wrappedDrawable
    }

    fun setThemeDialogColor(dialog: Dialog){
        // The cast requires corner_dialog to inflate as a GradientDrawable; its outline is set to
        // a 2 px stroke in the theme colour.
        val drawable =
            (activity.getDrawable(R.drawable.corner_dialog) as GradientDrawable)
        drawable.setStroke(2,sharedPreferenceManager.getThemeColor())
        dialog.window!!.setBackgroundDrawable(drawable)
    }

    fun setThemeTextviewbgColor(textView: TextView){
        val drawable =(activity.getDrawable(R.drawable.corner_dialog) as GradientDrawable)
        drawable.setStroke(2,sharedPreferenceManager.getThemeColor())
        textView.background = drawable
    }

    fun setThemebgColor(view: View){
        val drawable =
            (activity.getDrawable(R.drawable.corner_dialog) as GradientDrawable)
        drawable.setStroke(2,sharedPreferenceManager.getThemeColor())
        view.background = drawable
    }

    fun setThemeCardColor(cardView: CardView){
        cardView.setCardBackgroundColor(sharedPreferenceManager.getThemeColor())
    }

    fun setThemeTextColor(textView: TextView){
        textView.setTextColor(sharedPreferenceManager.getTextColor())
    }

    fun setThemeColor(view: View){
        view.setBackgroundColor(sharedPreferenceManager.getThemeColor())
    }

    fun setProgressBarColor(progressBar: ProgressBar){
        // Both the circular background and the reward_progress drawable get the same theme tint,
        // so the track and the progress share one colour.
        val drawable =
            AppCompatResources.getDrawable(activity, R.drawable.circular_shape)
        val wrappedDrawable =
            DrawableCompat.wrap(drawable!!)
        DrawableCompat.setTint(wrappedDrawable, sharedPreferenceManager.getThemeColor())
        progressBar.background = wrappedDrawable


        val drawable_pro =
            AppCompatResources.getDrawable(activity, R.drawable.reward_progress)
        val wrappedDrawable_pro =
            DrawableCompat.wrap(drawable_pro!!)
        DrawableCompat.setTint(wrappedDrawable_pro, sharedPreferenceManager.getThemeColor())
        progressBar.progressDrawable = wrappedDrawable_pro
    }

    fun loadDynamicBannerAd(isLargeAd: Boolean, llDynamicAdview: LinearLayout) {
        // A new AdView is created and appended on each call, so calling this twice adds two ads to
        // the layout.
        val mAdView = AdView(activity)
        if (isLargeAd) {
            // MEDIUM_RECTANGLE is used when a large ad is requested, otherwise the standard banner
            // size.
            mAdView.adSize = AdSize.MEDIUM_RECTANGLE
        } else {
            mAdView.adSize = AdSize.BANNER
        }
        mAdView.adUnitId = sharedPreferenceManager.getBanner()
        llDynamicAdview.addView(mAdView)

        val adRequest: AdRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
    }



    fun setLanguage() {
        val conf =
            activity.resources.configuration
        // The stored language is lowercased into a Locale; a null value from preferences throws
        // because of the non-null assertion.
        conf.setLocale(Locale(sharedPreferenceManager.getLanguage()!!.toLowerCase()))
        // Updates the activity's resources in place so strings loaded afterwards use the chosen
        // locale.
        activity.resources.updateConfiguration(conf, activity.resources.displayMetrics)
    }

    fun shareApp(){
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        val shareBody = activity.resources.getString(R.string.invite_friends_share_other_message)
        intent.putExtra(
            Intent.EXTRA_TEXT,
            shareBody
        )
        intent.type = "text/plain"
        // A null title lets the system use its default chooser heading.
        val shareIntent =
            Intent.createChooser(intent, null)
        activity.startActivity(shareIntent)
    }

    fun setDynamicAppId() {
        try {
            // Reads the application meta-data bundle, then writes the preference app id under the
            // ads APPLICATION_ID key of that bundle; a missing package or a null bundle is caught
            // and logged.
            val ai: ApplicationInfo = activity.getPackageManager().getApplicationInfo(
                activity.getPackageName(),
                PackageManager.GET_META_DATA
            )
            val bundle: Bundle? = ai.metaData
            bundle!!.getString("com.google.android.gms.ads.APPLICATION_ID")
            var metaData: Bundle =
                ai.metaData
            metaData.putString(
                "com.google.android.gms.ads.APPLICATION_ID",
                sharedPreferenceManager.getAppId()
            )
            bundle.getString("com.google.android.gms.ads.APPLICATION_ID")
        } catch (e: java.lang.Exception) {
            Log.e("error->", "Failed to load meta-data, NameNotFound: " + e.message)
        }
    }

}
