/*
 * Tests the home screen with the contacts provider installed and the contacts permission granted
 * before the app starts, so names in the results come from Zoe, Anna and Max. openHome keeps the
 * home fragment in home; pickCountry, search and rows drive the country picker, the number field
 * and the result dialog. The quota is kept in SharedPreferenceManager: dailyQuery counts searches
 * and prevSearch holds the lock's end in epoch milliseconds, or 0 when no lock is set. The tests
 * set both directly to reach the lock, its expiry and the reward dialog, and also cover refused
 * input, searches with no loaded ad, the result actions and a closed countdown.
 */
package com.raldera.offshore.mobiletracker

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.raldera.offshore.mobiletracker.home.ActivityMap
import com.raldera.offshore.mobiletracker.home.FragmentHome
import com.raldera.offshore.mobiletracker.utility.SharedPreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Jobs 3 and 4: the home search, its quota and lock, and the actions of the result dialog. */
@RunWith(RobolectricTestRunner::class)
class HomeSearchTest : AppTest() {

    private lateinit var main: MainActivity
    private lateinit var home: FragmentHome

    @Before
    fun openHome() {
        Contacts.install()
        grant(Manifest.permission.READ_CONTACTS)
        main = startApp()
        // Home is the first destination, so the shown fragment is FragmentHome.
        home = shown(main) as FragmentHome
    }

    /** Opens the country picker, filters it and taps the first country left. */
    private fun pickCountry(filter: String, expected: Int) {
        home.rootView.findViewById<android.view.View>(R.id.rlCountryCode).performClick()
        val picker = latestDialog()
        val list = picker.findViewById<RecyclerView>(R.id.rv_drop_down)
        type(picker.findViewById<TextInputEditText>(R.id.et_search_drop_down_data), filter)
        idleUntil("the filtered countries") { list.adapter!!.itemCount == expected }
        tapRow(list, 0)
    }

    /** Types the number and taps Search; returns the result dialog once it shows. */
    private fun search(number: String): Dialog {
        // Counting the shown dialogs first lets the wait tell the new result dialog from an
        // earlier one.
        val before = ShadowDialog.getShownDialogs().size
        type(home.rootView.findViewById<EditText>(R.id.etMobile), number)
        home.rootView.findViewById<AppCompatButton>(R.id.btnSearch).performClick()
        idleUntil("the result dialog") { ShadowDialog.getShownDialogs().size > before && latestDialog().findViewById<RecyclerView>(R.id.rvResult) != null }
        return latestDialog()
    }

    /** The rows of the result dialog as shown: title, value, title, value... */
    private fun rows(dialog: Dialog): List<String> {
        val list = dialog.findViewById<RecyclerView>(R.id.rvResult)
        // Laying out down to the last row makes texts return every title and value pair.
        rowAt(list, list.adapter!!.itemCount - 1)
        return texts(list)
    }

    private fun freeSearchesUsed() = SharedPreferenceManager(main).dailyQuery

    @Test
    fun countryPickerFiltersAndSearchShowsTheNumbersDetails() {
        // "germ" leaves only Germany; tapping it sets the country name and the code +49.
        pickCountry("germ", 1)
        assertEquals("Germany", home.rootView.findViewById<TextView>(R.id.tvCountryName).text.toString())
        assertEquals("+49", home.rootView.findViewById<TextView>(R.id.tvCountryCode).text.toString())

        // The provider's lookup keeps only the digits of the last path segment, so the number
        // typed with a space still finds Max Mobile.
        val rows = rows(search("01512 3456789"))
        assertEquals(
            listOf("Name :", "Max Mobile", "Phone Number :", "01512 3456789", "Operator :", "T-Mobile",
                "Billable As :", "Not available", "Location :", "Germany", "Country :", "Germany"), rows
        )
        // A search clears the number field and counts as one free search.
        assertEquals("", home.rootView.findViewById<EditText>(R.id.etMobile).text.toString())
        assertEquals(1, freeSearchesUsed())
    }

    @Test
    fun emptyAndUnknownNumbersAreRefused() {
        // A number of spaces only counts as empty and gets the enter_mobile toast.
        type(home.rootView.findViewById(R.id.etMobile), "   ")
        home.rootView.findViewById<AppCompatButton>(R.id.btnSearch).performClick()
        assertEquals(main.getString(R.string.enter_mobile), lastToast())

        // "1234" passes the empty check, and the not_found toast comes after background work, so
        // it is waited for.
        type(home.rootView.findViewById(R.id.etMobile), "1234")
        home.rootView.findViewById<AppCompatButton>(R.id.btnSearch).performClick()
        idleUntil("the not-found message") { lastToast() == main.getString(R.string.not_found) }
    }

    @Test
    fun indianNumbersAreBillableAsMobile() {
        val rows = rows(search("98765 43210"))
        // Indexes 1, 5, 7 and 11 are the values for name, operator, billable as and country.
        assertEquals(listOf("Anna India", "Airtel", "Mobile Number", "India"), listOf(rows[1], rows[5], rows[7], rows[11]))
    }

    @Test
    fun fiveCountedSearchesLockTheSearchBehindTheRewardDialog() {
        val preferences = SharedPreferenceManager(main)
        // At 4, the next search is the fifth counted one.
        preferences.dailyQuery = 4
        search("9876543210").dismiss()
        assertEquals(5, preferences.dailyQuery)
        val lockEnd = preferences.prevSearch
        // The fifth search sets a lock between 11 and 12 hours ahead; a lock of exactly 12 hours,
        // read a few milliseconds later, is just under 12 hours and so within the range.
        assertTrue(lockEnd - System.currentTimeMillis() in 11 * 3600_000L..12 * 3600_000L)

        home.rootView.findViewById<AppCompatButton>(R.id.btnSearch).also {
            type(home.rootView.findViewById(R.id.etMobile), "9876543210")
            it.performClick()
        }
        val reward = latestDialog()
        // The timer shows the lock time left, with 10 or 11 hours, as in "11:59:58".
        assertTrue(reward.findViewById<TextView>(R.id.tvTimer).text.matches(Regex("1[01]:\\d+:\\d+")))
        assertTrue(reward.findViewById<ProgressBar>(R.id.progressBar).progress in 0..9)

        // Watching the video ad runs the search without counting it.
        reward.findViewById<AppCompatButton>(R.id.btnViewAd).performClick()
        idleUntil("the result dialog") { latestDialog().findViewById<RecyclerView>(R.id.rvResult) != null }
        // A search run through the video ad leaves dailyQuery at 5.
        assertEquals(5, preferences.dailyQuery)
    }

    /** Searches while the lock has the given time left; returns the reward dialog that opens. */
    private fun rewardDialog(lockLeft: Long): Dialog {
        // A dailyQuery of 5 with prevSearch in the future keeps the lock in force for lockLeft
        // milliseconds.
        SharedPreferenceManager(main).apply { dailyQuery = 5; prevSearch = System.currentTimeMillis() + lockLeft }
        type(home.rootView.findViewById(R.id.etMobile), "9876543210")
        home.rootView.findViewById<AppCompatButton>(R.id.btnSearch).performClick()
        return latestDialog()
    }

    @Test
    fun rewardDialogOffersPremium() {
        // With one hour of lock left, Buy leads to the premium destination.
        rewardDialog(3600_000L).findViewById<AppCompatButton>(R.id.btnBuy).performClick()
        idleUntil("the premium screen") { main.navController.currentDestination?.id == R.id.nav_menu_premium }
    }

    @Test
    fun searchesWithNoLoadedAdRunButAreNotCounted() {
        // The ad is waited for and then dropped to act as "no ad loaded"; the search still runs,
        // but dailyQuery stays at 0.
        idleUntil("the interstitial to load") { home.interstitial != null }
        home.interstitial = null
        search("9876543210")
        assertEquals(0, freeSearchesUsed())
    }

    @Test
    fun anExpiredLockResetsTheQuota() {
        val preferences = SharedPreferenceManager(main)
        preferences.dailyQuery = 5
        // The lock ended a second ago: the search resets the quota, counts itself as 1 and sets
        // prevSearch back to 0.
        preferences.prevSearch = System.currentTimeMillis() - 1000
        search("9876543210")
        assertEquals(1, preferences.dailyQuery)
        assertEquals(0L, preferences.prevSearch)
    }

    /**
     * The Places shadow makes Geocoder find India at 20.5, 78.9, which the map screen shows below.
     */
    @Test
    @Config(shadows = [Places::class])
    fun resultActionsMapCallAndMessage() {
        val result = search("9876543210")
        result.findViewById<AppCompatButton>(R.id.btnCall).performClick()
        // Without the permissions, both the call button and the map button only show a toast.
        assertEquals(main.getString(R.string.allow_permission), lastToast())
        result.findViewById<AppCompatButton>(R.id.btnMap).performClick()
        assertEquals(main.getString(R.string.allow_permission), lastToast())

        grant(Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        result.findViewById<AppCompatButton>(R.id.btnCall).performClick()
        val call = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        // The call starts at once with ACTION_CALL on a tel: URI of the plain number.
        assertEquals("tel:9876543210", call.data.toString())

        result.findViewById<AppCompatButton>(R.id.btnMessage).performClick()
        // The message intent carries the number in its "address" extra.
        assertEquals("9876543210", shadowOf(main).nextStartedActivity.getStringExtra("address"))

        result.findViewById<AppCompatButton>(R.id.btnMap).performClick()
        var map: Intent? = null
        // The map screen starts only after a background step, so its intent is polled for.
        idleUntil("the map screen") { map = shadowOf(main).nextStartedActivity; map != null }
        assertEquals(ActivityMap::class.java.name, map!!.component!!.className)
        // The location passed to the map is the number's country, India.
        assertEquals("India", map!!.getStringExtra("location"))

        val mapScreen = Robolectric.buildActivity(ActivityMap::class.java, map).setup().get()
        val mapView = mapScreen.findViewById<TextView>(R.id.mvSearch)
        // The map screen's text starts with the place and the coordinates from the Places table.
        idleUntil("the marker") { mapView.text.startsWith("India (20.5, 78.9)") }
        assertEquals(main.getString(R.string.map), mapScreen.findViewById<TextView>(R.id.tvActionbar).text.toString())
    }

    @Test
    fun aClosedRewardDialogStopsItsCountdown() {
        // The lock has three seconds left when the dialog is closed; five seconds later the dialog
        // count must not have grown.
        rewardDialog(3000L).findViewById<ImageView>(R.id.ivClose).performClick()
        val dialogs = ShadowDialog.getShownDialogs().size
        advance(5)
        settle()
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
    }
}
