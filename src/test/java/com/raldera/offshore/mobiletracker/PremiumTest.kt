/*
 * Checks the premium screen against the BillingClient under stubs. products() opens the screen
 * from the drawer, waits until the adapter holds four items and calls rowAt for position 3,
 * because the tests then read views at positions 0 to 3. One test taps a price and expects an
 * error toast with the price left as it was. The other records full_combo through TestPurchases
 * before the start, then expects both unlock flags set and every row shown as purchased.
 */
package com.raldera.offshore.mobiletracker

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.TestPurchases
import com.raldera.offshore.mobiletracker.utility.SharedPreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 11: the four products from billing; purchases stay unpaid unless a test records one. */
@RunWith(RobolectricTestRunner::class)
class PremiumTest : AppTest() {

    private fun products(main: MainActivity): RecyclerView {
        openDrawerItem(main, R.id.nav_menu_premium)
        val list = shown(main).requireView().findViewById<RecyclerView>(R.id.rvPremium)
        idleUntil("the products") { list.adapter!!.itemCount == 4 }
        rowAt(list, 3)
        return list
    }

    @Test
    fun productsAreListedAndAPurchaseStaysUnpaid() {
        val main = startApp()
        val list = products(main)
        assertEquals(
            listOf("Full Combo", "No ads, unlimited searches and every theme", "$4.99"),
            texts(list).take(3)
        )
        // Row 1 is Remove Ads at $2.99. launchBillingFlow answers BILLING_UNAVAILABLE, so the row
        // must keep its price after the error toast.
        list.layoutManager!!.findViewByPosition(1)!!.findViewById<TextView>(R.id.tvPrice).performClick()
        idleUntil("the billing answer") { lastToast()?.startsWith(main.getString(R.string.error)) == true }
        assertEquals("$2.99", list.layoutManager!!.findViewByPosition(1)!!.findViewById<TextView>(R.id.tvPrice).text.toString())
    }

    @Test
    fun ownedProductsShowAsPurchasedAndUnlockTheApp() {
        TestPurchases.record("full_combo")
        val main = startApp()
        val preferences = SharedPreferenceManager(main)
        assertTrue(preferences.adUnlimited && preferences.themeUnlimited)
        val list = products(main)
        for (position in 0..3) {
            val price = list.layoutManager!!.findViewByPosition(position)!!.findViewById<TextView>(R.id.tvPrice)
            assertEquals(main.getString(R.string.purchased), price.text.toString())
        }
    }
}
