/*
 * Checks the app's start, the main screen and its drawer in Robolectric. Most tests begin with
 * startApp from AppTest and then drive MainActivity directly through drawer items, the header's
 * share icon and back presses, asserting on the action bar title, the checked menu item, started
 * intents, toasts and the values held by SharedPreferenceManager. The first test also reads the
 * ISD and STD tables through MobileTrackerDatabase. Two tests build SplashActivity themselves, to
 * cut the network or blank the app open key. One builds MainActivity with no splash, so nothing
 * has been stored.
 */
package com.raldera.offshore.mobiletracker

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.NetworkInfo.DetailedState
import android.widget.ImageView
import com.raldera.offshore.mobiletracker.database.MobileTrackerDatabase
import com.raldera.offshore.mobiletracker.utility.SharedPreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

/** Jobs 1, 2 and 15: the start through the splash, the main screen's drawer, ads on the way. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest : AppTest() {

    @Test
    fun splashFillsTheDatabaseStoresTheKeysAndOpensTheMainScreen() {
        val main = startApp()
        val database = MobileTrackerDatabase.getMobileTrackerDatabase(main)
        // Only a lower bound is pinned, so any ISD count above 200 passes.
        assertTrue(database.isdCodesDAO().getTotalIsdCode() > 200)
        assertEquals("Germany", database.isdCodesDAO().getISDCodebyAlpha2("DE")!!.country)
        // Index 0 must be Agra, so this also depends on the order in which getAllSTDCodes returns
        // its rows.
        assertEquals("Agra", database.stdCodesDAO().getAllSTDCodes()[0].city)
        val preferences = SharedPreferenceManager(main)
        assertEquals("stub-interstitial/0003", preferences.interstitial)
        assertEquals("stub-banner/0002", preferences.getBanner())
        // False here because no test purchase was recorded before this start.
        assertFalse(preferences.adUnlimited)
        assertEquals(main.getString(R.string.home), main.supportActionBar!!.title.toString())
        // containsAll allows any other text on the screen beside these two strings.
        assertTrue(texts(main).containsAll(listOf("India", "Ad")))
    }

    @Test
    fun drawerOpensEachDestinationWithItsTitleAndCheckedItem() {
        val main = startApp()
        // Home comes last, so the loop ends back on the home destination; each pair maps a drawer
        // id to the title that the action bar must then show.
        val destinations = listOf(
            R.id.nav_menu_contacts to R.string.contacts, R.id.nav_menu_isd to R.string.isd_codes,
            R.id.nav_menu_std to R.string.std_codes, R.id.nav_menu_number_submission to R.string.number_submission,
            R.id.nav_menu_theme to R.string.theme, R.id.nav_menu_premium to R.string.premium,
            R.id.nav_menu_aboutus to R.string.about_us, R.id.nav_menu_help to R.string.help,
            R.id.nav_menu_language to R.string.change_language, R.id.nav_menu_home to R.string.home
        )
        for ((id, title) in destinations) {
            openDrawerItem(main, id)
            assertEquals(main.getString(title), main.supportActionBar!!.title.toString())
            assertTrue(main.navView.menu.findItem(id).isChecked)
        }
        // Checked only after all ten openings. getColorForState falls back to 0 when the list has
        // no checked state, which fails unless the theme colour is 0.
        val themeColor = SharedPreferenceManager(main).themeColor
        assertEquals(themeColor, (main.toolbar.background as ColorDrawable).color)
        assertEquals(themeColor, main.navView.itemTextColor!!.getColorForState(intArrayOf(android.R.attr.state_checked), 0))
    }

    @Test
    fun headerSharesTheAppAndBackTwiceLeaves() {
        val main = startApp()
        main.headerView.findViewById<ImageView>(R.id.ivShare).performClick()
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real share intent, which sits in its EXTRA_INTENT extra.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(main.getString(R.string.invite_friends_share_other_message), share.getStringExtra(Intent.EXTRA_TEXT))

        // The first back press must only show the toast and keep the activity; the second finishes
        // it.
        main.onBackPressed()
        assertFalse(main.isFinishing)
        assertEquals(main.getString(R.string.backpress), lastToast())
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun someDrawerTapsShowAnInterstitialWhoseDismissalCounts() {
        val main = startApp()
        val preferences = SharedPreferenceManager(main)
        var taps = 0
        // Stops as soon as dailyQuery leaves 0, or after 40 taps, so an ad that is never shown
        // ends in a failed assertion rather than an endless loop. The assertion then demands that
        // exactly one dismissal was counted.
        while (preferences.dailyQuery == 0 && taps < 40) {
            idleUntil("the interstitial to load") { main.interstitial != null }
            // Even taps open Help and odd taps Home (tap 0 Help, tap 1 Home, tap 2 Help), so no
            // two taps in a row pick the same item.
            openDrawerItem(main, if (taps % 2 == 0) R.id.nav_menu_help else R.id.nav_menu_home)
            taps++
        }
        assertEquals(1, preferences.dailyQuery)
    }

    @Test
    fun offlineTheStoredCodesOpenTheMainScreen() {
        // A full start runs first so that the codes are stored before the network is cut.
        startApp()
        val app = RuntimeEnvironment.getApplication()
        // Both network types are given the DISCONNECTED state, with the isAvailable flag still
        // true.
        for (type in listOf(ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI)) {
            shadowOf(app.getSystemService(ConnectivityManager::class.java)).setNetworkInfo(
                type, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED)
            )
        }
        // setup drives the new splash through its lifecycle while offline; it must still start
        // MainActivity.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun anAppOpenAdThatNeverLoadsDelaysTheMainScreenOnlyBriefly() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val preferences = SharedPreferenceManager(splash)
        // Waits until the splash has stored a non-empty app open key, then blanks it.
        idleUntil("the keys") { preferences.appOpenKey.isNotEmpty() }
        preferences.appOpenKey = ""
        // Each check also advances the clock by advance(1), so the splash must start the next
        // activity once enough time has passed, even though no ad arrives.
        idleUntil("the main screen") { advance(1); shadowOf(splash).nextStartedActivity != null }
    }

    @Test
    fun withNoCodesStoredTheScreensStillOpen() {
        // As the splash leaves it when the code service fails on the first start.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Built without the splash, so no codes are stored. The home title must still be set, and
        // the two drawer items must open without throwing.
        assertEquals(main.getString(R.string.home), main.supportActionBar!!.title.toString())
        openDrawerItem(main, R.id.nav_menu_contacts)
        openDrawerItem(main, R.id.nav_menu_number_submission)
    }
}
