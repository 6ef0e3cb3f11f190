/*
 * Hosts the app's drawer, toolbar and fragment navigation, and shows interstitial ads between
 * drawer selections. onCreate builds the helpers, drawer header and NavController, then starts the
 * first ad load. onResume recolors the toolbar and drawer items from the stored theme colors. A
 * drawer selection either shows the held interstitial and then navigates, or navigates straight
 * away, through selectMenu. The ad state lives in interstitial and mAdIsLoading: loadAd fills or
 * clears them, and a dismissed or missing ad starts a new load so that one is usually ready, while
 * each dismissal also bumps a stored daily counter.
 */
package com.raldera.offshore.mobiletracker

import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.navigation.NavigationView
import com.raldera.offshore.mobiletracker.database.MobileTrackerDatabase
import com.raldera.offshore.mobiletracker.utility.GlobalFunction
import com.raldera.offshore.mobiletracker.utility.SharedPreferenceManager
import com.zplesac.connectionbuddy.ConnectionBuddy
import com.zplesac.connectionbuddy.interfaces.NetworkRequestCheckListener
import java.util.Calendar

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Lists the ten top-level destinations, which show the drawer toggle instead of an up arrow,
     * and is reused by onSupportNavigateUp.
     */
    private lateinit var appBarConfiguration: AppBarConfiguration
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    /**
     * Armed by the first back press and cleared by a delayed task after 2000 ms, so only a second
     * press inside that window closes the activity.
     */
    var doubleBackToExitPressedOnce = false
    lateinit var headerView: View
    lateinit var mobileTrackerDatabase: MobileTrackerDatabase
    lateinit var sharedPreferenceManager: SharedPreferenceManager
    lateinit var globalFunction: GlobalFunction
    /**
     * Holds the loaded ad ready to show, and is null before a load succeeds or after the ad is
     * dismissed or fails to show.
     */
    var interstitial: InterstitialAd? = null
    /**
     * Stays true while a load request is pending, so initInterstitialAd does not start a second
     * request on top of it.
     */
    private var mAdIsLoading: Boolean = false
    lateinit var navController: NavController
    lateinit var toolbar: Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // These helpers must exist before onResume and the ad callbacks run, because both read
        // colors, counters and the ad unit from them.
        mobileTrackerDatabase = MobileTrackerDatabase.getMobileTrackerDatabase(this)
        sharedPreferenceManager = SharedPreferenceManager(this)
        globalFunction = GlobalFunction(this)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        drawerLayout = findViewById(R.id.drawer_layout)

         navView = findViewById(R.id.nav_view)
        // The header is inflated and added by hand, so headerView keeps a reference that is used
        // to find ivShare here and viewSeperator in onResume.
        headerView = LayoutInflater.from(this).inflate(R.layout.nav_header_main,navView,false)
        navView.addHeaderView(headerView)

        headerView.findViewById<ImageView>(R.id.ivShare)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    globalFunction.shareApp()
                }
            })

        navController = findNavController(R.id.nav_host_fragment)
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        appBarConfiguration = AppBarConfiguration.Builder(
                setOf(
                        R.id.nav_menu_home,
                        R.id.nav_menu_contacts,
                        R.id.nav_menu_isd,
                        R.id.nav_menu_std,
                        R.id.nav_menu_number_submission,
                        R.id.nav_menu_theme,
                        R.id.nav_menu_premium,
                        R.id.nav_menu_aboutus,
                        R.id.nav_menu_help,
                        R.id.nav_menu_language
                )
        )
                .setOpenableLayout(drawerLayout)
                .setFallbackOnNavigateUpListener{ false }
                .build()

        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)
        // This replaces the listener set by setupWithNavController, so every drawer tap goes
        // through onNavigationItemSelected and the ad logic instead of default navigation.
        navView.setNavigationItemSelectedListener(this)

//################### MobileAds ###################
        initInterstitialAd()
    }

    /**
     * On a top-level destination navigateUp opens the drawer, elsewhere it pops the back stack,
     * and only when it returns false does the default up handling run.
     */
    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        return navController.navigateUp(appBarConfiguration)
                || super.onSupportNavigateUp()
    }

    override fun onResume() {
        super.onResume()
        // Colors are read again from preferences on each resume, so a stored theme change shows
        // the next time the activity resumes.
        toolbar.setTitleTextColor(sharedPreferenceManager.getTextColor())
        toolbar.setBackgroundColor(sharedPreferenceManager.getThemeColor())
        globalFunction.setThemebgColor(headerView.findViewById<View>(R.id.viewSeperator))

        // ColorStateList picks the first matching entry, so unchecked items (the negated state)
        // get black and the checked item gets the theme color.
        val states: Array<IntArray> = arrayOf(intArrayOf(-android.R.attr.state_checked), intArrayOf(android.R.attr.state_checked))

        val colors = intArrayOf(ContextCompat.getColor(this, R.color.black), sharedPreferenceManager.getThemeColor())

        val myList = ColorStateList(states, colors)
        navView.itemTextColor = myList
        navView.itemIconTintList = myList
    }

    /**
     * An open drawer takes priority, so that back press only closes the drawer and does not count
     * toward exiting.
     */
    override fun onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            if (doubleBackToExitPressedOnce) {
                finish()
                return
            }
            doubleBackToExitPressedOnce = true
            val message = getString(R.string.backpress)
            globalFunction.makeToast(message)
            // Handler() is bound to the current thread's looper, so the reset runs on the main
            // thread 2000 ms after the first press.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    doubleBackToExitPressedOnce = false
                }
            }, 2000)
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // Roughly every second selection shows an interstitial first
        val rnum = (Math.random() * 2).toInt() + 1

        // rnum is 1 or 2, for example Math.random() 0.73 gives 1.46, which truncates to 1 and
        // becomes 2 after adding one, so the ad branch runs.
        if(rnum==2)
        {
            // show only starts the ad, and selectMenu runs at once, so the destination opens
            // behind it; with no ad held, this call only requests a new load.
            showInterstitial(id)
            selectMenu(id)
        }
        else {
            selectMenu(id)
        }
        // Returning true marks the tapped item as the selected one.
        return true
    }


    //#######################MobileAds Code############################

    public fun initInterstitialAd() {
        // When unlimited mode is stored as true, no ad is ever requested from here.
        if (sharedPreferenceManager.getAdUnlimited() == false) {
            if (!mAdIsLoading && interstitial == null) {
                mAdIsLoading = true
                loadAd()
            }
        }
    }

    /**
     * Callbacks are attached just before show, so dismissal handling always refers to this
     * activity's current ad state.
     */
    private fun showInterstitial(action: Int) {

        if (interstitial != null) {
            interstitial?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    println("Ad was dismissed.")
                    // Don't forget to set the ad reference to null so you
                    // don't show the ad a second time.
                    interstitial = null
                    // The flag is set before loadAd, so an initInterstitialAd call in the meantime
                    // does not start a duplicate request.
                    mAdIsLoading = true
                    loadAd()
                    // The counter rises once per dismissed ad, and only when it reaches exactly 5
                    // is a time 12 hours ahead stored, for example a dismissal at 08:00 stores
                    // 20:00 in milliseconds.
                    sharedPreferenceManager.setDailyQuery(sharedPreferenceManager.getDailyQuery() + 1)
                    if (sharedPreferenceManager.getDailyQuery() == 5) {
                        val calendar = Calendar.getInstance()
                        calendar.add(Calendar.HOUR, 12)
                        sharedPreferenceManager.setPrevSearch(calendar.timeInMillis)
                    }
                }

                // The ad is dropped without a new load here, so the next showInterstitial call
                // finds it null and requests another.
                override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
                    println("Ad failed to show.")
                    // Don't forget to set the ad reference to null so you
                    // don't show the ad a second time.
                    interstitial = null
                }

                override fun onAdShowedFullScreenContent() {
                    println("Ad showed fullscreen content.")
                }
            }
            interstitial?.show(this)
        } else {
            println("Ad wasn't loaded.")
            // A new load is requested only when the network check gets a response, and with no
            // response nothing happens until a later selection.
            ConnectionBuddy.getInstance().hasNetworkConnection(object : NetworkRequestCheckListener {
                override fun onResponseObtained() {
                    mAdIsLoading = true
                    loadAd()
                }

                override fun onNoResponse() {

                }
            })
        }
    }

    /**
     * The ad unit id comes from preferences, and the result arrives asynchronously, with both
     * callbacks clearing mAdIsLoading.
     */
    private fun loadAd() {

        // Request a new ad if one isn't already loaded.
        var adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this, sharedPreferenceManager.getInterstitial(), adRequest,
                object : InterstitialAdLoadCallback() {
                    // Clearing both fields lets either initInterstitialAd or showInterstitial
                    // start a fresh attempt later.
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        interstitial = null
                        mAdIsLoading = false
                        val error = "domain: ${adError.domain}, code: ${adError.code}, " + "message: ${adError.message}"

                        println(error)
                    }

                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        // The ad is only stored, and it is shown on a later showInterstitial call.
                        interstitial = interstitialAd
                        mAdIsLoading = false
                    }
                })
    }



    /**
     * Each id sets the title, checks the drawer item at a fixed index and navigates, so the index
     * order must match the menu resource order; an unknown id only closes the drawer.
     */
    fun selectMenu(action: Int) {
        if (action == R.id.nav_menu_home) {
            supportActionBar!!.title = getString(R.string.home)
            val navView = findViewById<NavigationView>(R.id.nav_view)
            navView.menu.getItem(0).isChecked = true
            navController.navigate(R.id.nav_menu_home)
        } else if (action == R.id.nav_menu_contacts) {
            supportActionBar!!.title = getString(R.string.contacts)
            val navView = findViewById<NavigationView>(R.id.nav_view)
            navView.menu.getItem(1).isChecked = true
            navController.navigate(R.id.nav_menu_contacts)
        } else if (action == R.id.nav_menu_isd) {
            supportActionBar!!.title = getString(R.string.isd_codes)
            val navView = findViewById<NavigationView>(R.id.nav_view)
            navView.menu.getItem(2).isChecked = true
            navController.navigate(R.id.nav_menu_isd)
        } else if (action == R.id.nav_menu_std) {
            supportActionBar!!.title = getString(R.string.std_codes)
            val navView = findViewById<NavigationView>(R.id.nav_view)
            navView.menu.getItem(3).isChecked = true
            navController.navigate(R.id.nav_menu_std)
        } else if (action == R.id.nav_menu_number_submission) {
            supportActionBar!!.title = getString(R.string.number_submission)
            val navView = findViewById<NavigationView>(R.id.nav_view)
            navView.menu.getItem(4).isChecked = true
            navController.navigate(R.id.nav_menu_number_submission)
        } else if (action == R.id.nav_menu_theme) {
            supportActionBar!!.title = getString(R.string.theme)
            val navView = findViewById<NavigationView>(R.id.nav_view)
            navView.menu.getItem(5).isChecked = true
            navController.navigate(R.id.nav_menu_theme)
        } else if (action == R.id.nav_menu_premium) {
            supportActionBar!!.title = getString(R.string.premium)
            val navView = findViewById<NavigationView>(R.id.nav_view)
            navView.menu.getItem(6).isChecked = true
            navController.navigate(R.id.nav_menu_premium)
        } else if (action == R.id.nav_menu_aboutus) {
            supportActionBar!!.title = getString(R.string.about_us)
            val navView = findViewById<NavigationView>(R.id.nav_view)
            navView.menu.getItem(7).isChecked = true
            navController.navigate(R.id.nav_menu_aboutus)
        } else if (action == R.id.nav_menu_help) {
            supportActionBar!!.title = getString(R.string.help)
            val navView = findViewById<NavigationView>(R.id.nav_view)
            navView.menu.getItem(8).isChecked = true
            navController.navigate(R.id.nav_menu_help)
        } else if (action == R.id.nav_menu_language) {
            supportActionBar!!.title = getString(R.string.change_language)
            val navView = findViewById<NavigationView>(R.id.nav_view)
            navView.menu.getItem(9).isChecked = true
            navController.navigate(R.id.nav_menu_language)
        }

        // Closing after navigating hides the drawer for taps from the drawer, and the check avoids
        // closing it when it is already shut.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        }
    }


}
