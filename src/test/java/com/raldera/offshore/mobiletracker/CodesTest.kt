/*
 * Drives the ISD and STD code screens through the whole app on Robolectric: each test starts the
 * app, opens a drawer destination, takes a page of its pager, types into the page's search field
 * and reads the filtered list and the result dialog as shown text. The private helpers search and
 * open hold the shared order of steps: type, wait for the adapter's row count, lay the list out
 * down to its last expected row, then tap the first row and wait for the dialog's result list.
 * Other tests cover how the filter uses threads, how interstitial ads affect the screens, and the
 * pagers after a return to their screen.
 */
package com.raldera.offshore.mobiletracker

import android.Manifest
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.TestPurchases
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.raldera.offshore.mobiletracker.home.ActivityMap
import com.raldera.offshore.mobiletracker.isd.FragmentByCountryCode
import com.raldera.offshore.mobiletracker.isd.FragmentByCountryName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 6 and 7: ISD codes by country name and code, STD codes by city name and code. */
@RunWith(RobolectricTestRunner::class)
class CodesTest : AppTest() {

    /** Types into the page's field; returns what the list then shows. One letter shows none. */
    private fun search(page: Fragment, field: Int, text: String, expected: Int): List<String> {
        // The list is looked up before typing, so the same view can be checked both after one
        // letter and after the full text.
        val list = page.requireView().findViewById<RecyclerView>(R.id.rv_drop_down)
        // The first letter alone must leave the list hidden; the full text is typed only after
        // that check.
        type(page.requireView().findViewById<EditText>(field), text.take(1))
        assertEquals(View.GONE, list.visibility)
        type(page.requireView().findViewById<EditText>(field), text)
        // The filter's result reaches the adapter through the main looper, so the row count is
        // polled instead of read at once.
        idleUntil("the filter") { list.adapter!!.itemCount == expected }
        // Laying out down to the last expected row makes every match a bound view, so texts reads
        // all of them and not only the rows already on screen.
        rowAt(list, expected - 1)
        return texts(list)
    }

    /** Taps the first row and returns the rows of the dialog that opens. */
    private fun open(page: Fragment): List<String> {
        tapRow(page.requireView().findViewById(R.id.rv_drop_down), 0)
        // The dialog is built only after the tap is handled on the looper, so its result list is
        // waited for before it is read.
        idleUntil("the dialog") { latestDialog().findViewById<RecyclerView>(R.id.rvResult) != null }
        val rows = latestDialog().findViewById<RecyclerView>(R.id.rvResult)
        // Laying out down to the last row makes texts return every title and value pair of the
        // dialog.
        rowAt(rows, rows.adapter!!.itemCount - 1)
        return texts(rows)
    }

    @Test
    fun isdCodesByCountryNameAndByCode() {
        val main = startApp()
        // Position 0 of this pager is the search by country name, and position 1 is the search by
        // code.
        val byName = pagerPage(main, R.id.nav_menu_isd, R.id.viewpagerISD, 0)
        // Each row shows a name and then its code, so a single match gives exactly two texts.
        assertEquals(listOf("Germany", "+49"), search(byName, R.id.etCountryName, "germany", 1))
        assertEquals(
            listOf("ISD Code :", "+49", "Country :", "Germany", "Alpha-2 :", "DE", "Alpha-3 :", "DEU"), open(byName)
        )
        latestDialog().dismiss()

        val byCode = pagerPage(main, R.id.nav_menu_isd, R.id.viewpagerISD, 1)
        // "49" matches both +49 and +249, so two rows are expected, in the order Germany and then
        // Sudan.
        assertEquals(listOf("Germany", "+49", "Sudan", "+249"), search(byCode, R.id.etCountryCode, "49", 2))
        assertEquals("+49", open(byCode)[1])
    }

    @Test
    fun stdCodesByCityNameAndByCode() {
        val main = startApp()
        val byName = pagerPage(main, R.id.nav_menu_std, R.id.viewpagerSTD, 0)
        // The list shows the STD code with a plus sign ("+011"), while the dialog below shows it
        // without one ("011").
        assertEquals(listOf("Delhi", "+011"), search(byName, R.id.etCityName, "delhi", 1))
        assertEquals(listOf("STD Code :", "011", "City :", "Delhi"), open(byName))
        latestDialog().dismiss()

        val byCode = pagerPage(main, R.id.nav_menu_std, R.id.viewpagerSTD, 1)
        // The page for search by code uses the same field id, etCityName, as the page for search
        // by name; "022" finds only Mumbai.
        assertEquals(listOf("Mumbai", "+022"), search(byCode, R.id.etCityName, "022", 1))
        // Index 3 is the value that follows "City :" in the dialog's rows.
        assertEquals("Mumbai", open(byCode)[3])
    }

    @Test
    fun filteredRowsChangeOnlyOnTheMainThread() {
        val main = startApp()
        val countries = pagerPage(main, R.id.nav_menu_isd, R.id.viewpagerISD, 0).requireView()
        // filterOnMainThread first runs performFiltering directly and checks that the row count
        // stays the same, then filters through the normal path.
        filterOnMainThread(countries.findViewById<RecyclerView>(R.id.rv_drop_down).adapter!!, "germany", 1)
        val cities = pagerPage(main, R.id.nav_menu_std, R.id.viewpagerSTD, 0).requireView()
        filterOnMainThread(cities.findViewById<RecyclerView>(R.id.rv_drop_down).adapter!!, "delhi", 1)
    }

    @Test
    fun aCountryWhoseAdFailsToShowStillOpens() {
        val main = startApp()
        val byName = pagerPage(main, R.id.nav_menu_isd, R.id.viewpagerISD, 0) as FragmentByCountryName
        // The page's own interstitial is loaded and shown before any search; the country dialog
        // must still open afterwards with +49.
        idleUntil("the interstitial to load") { byName.interstitial != null }
        byName.interstitial!!.show(main)
        search(byName, R.id.etCountryName, "germany", 1)
        assertEquals("+49", open(byName)[1])
    }

    @Test
    fun unlimitedAdsOpenTheMapWithNoAdLoaded() {
        // The purchase is recorded and the location permissions are granted before startApp, so
        // the app starts with both in place and the map button can start ActivityMap.
        TestPurchases.record("ad_unlimited")
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val main = startApp()
        val byName = pagerPage(main, R.id.nav_menu_isd, R.id.viewpagerISD, 0) as FragmentByCountryName
        search(byName, R.id.etCountryName, "germany", 1)
        open(byName)
        openMaps(main) { byName.interstitial }
        latestDialog().dismiss()
        val byCode = pagerPage(main, R.id.nav_menu_isd, R.id.viewpagerISD, 1) as FragmentByCountryCode
        search(byCode, R.id.etCountryCode, "49", 2)
        open(byCode)
        openMaps(main) { byCode.interstitial }
    }

    /** Taps the dialog's map button ten times: each opens the map, and no ad is loaded meanwhile. */
    private fun openMaps(main: MainActivity, interstitial: () -> InterstitialAd?) {
        // Ten taps check that every tap starts the map, not just the first one.
        repeat(10) {
            latestDialog().findViewById<AppCompatButton>(R.id.btnMap).performClick()
            // nextStartedActivity removes the intent it returns, so each pass of the loop sees the
            // activity started by its own tap.
            assertEquals(ActivityMap::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        // settle gives background work a second to arrive; a null interstitial after that means no
        // ad load came in.
        settle()
        assertNull(interstitial())
    }

    @Test
    fun codeScreensShowTheirPagesWhenReturnedTo() {
        val main = startApp()
        // Each drawer destination is paired with the id of the pager it holds.
        for ((screen, pager) in listOf(R.id.nav_menu_isd to R.id.viewpagerISD, R.id.nav_menu_std to R.id.viewpagerSTD)) {
            openDrawerItem(main, screen)
            leaveAndReturn(main, screen)
            // A count of 2 means both pages are attached again after leaving the screen and coming
            // back to it.
            assertEquals(2, shown(main).requireView().findViewById<ViewPager>(pager).childCount)
        }
    }
}
