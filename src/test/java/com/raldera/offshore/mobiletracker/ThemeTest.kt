/*
 * Tests the theme screen's two pager pages: the primary colour at position 0 and the text colour
 * at 1. page() starts the app and returns the wanted page, and apply() taps a preset and confirms
 * in the dialog that follows. Primary and text colours are kept in SharedPreferenceManager and
 * must differ, so a tap that would make them equal gives a toast and nothing is applied. Recording
 * theme_unlimited before the start unlocks every preset and the add card, whose picked colour is
 * stored in the database. An applied colour restarts the app at SplashActivity.
 */
package com.raldera.offshore.mobiletracker

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.TestPurchases
import com.raldera.offshore.mobiletracker.database.MobileTrackerDatabase
import com.raldera.offshore.mobiletracker.utility.SharedPreferenceManager
import com.skydoves.colorpickerview.ColorPickerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 9 and 10: the primary and the text colour, presets, custom colours and the apply. */
@RunWith(RobolectricTestRunner::class)
class ThemeTest : AppTest() {

    /**
     * Set by page(), so every test calls page() before it uses main or restarted().
     */
    private lateinit var main: MainActivity

    private fun page(position: Int): Fragment {
        main = startApp()
        return pagerPage(main, R.id.nav_menu_theme, R.id.viewpagerTHEME, position)
    }

    private fun presets(page: Fragment) = presets(page.requireView())

    private fun presets(page: View) = page.findViewById<RecyclerView>(R.id.rvTheme)

    /** Taps a colour and applies it in the dialog that asks. */
    private fun apply(list: RecyclerView, position: Int) {
        tapRow(list, position)
        latestDialog().findViewById<AppCompatButton>(R.id.btnApply).performClick()
    }

    /**
     * Class name of the next activity started from main, or null when none was started.
     */
    private fun restarted() = shadowOf(main).nextStartedActivity?.component?.className

    @Test
    fun primaryColourOfTwoFreePresetsIsAppliedWithARestart() {
        val primary = page(0)
        val colours = main.resources.getIntArray(R.array.theme_color)
        // Without a purchase only two presets are offered, and the card for adding a colour is
        // hidden.
        assertEquals(2, presets(primary).adapter!!.itemCount)
        assertEquals(View.GONE, primary.requireView().findViewById<CardView>(R.id.cvAdd).visibility)
        apply(presets(primary), 1)
        assertEquals(colours[1], SharedPreferenceManager(main).themeColor)
        assertEquals(SplashActivity::class.java.name, restarted())
    }

    @Test
    fun primaryColourEqualToTheTextColourIsRefused() {
        val primary = page(0)
        val colours = main.resources.getIntArray(R.array.theme_color)
        // Making the text colour equal to primary preset 1 makes that tap clash. It must be
        // refused, and the stored theme colour stays at colours[0].
        SharedPreferenceManager(main).setTextColor(colours[1])
        tapRow(presets(primary), 1)
        assertEquals(main.getString(R.string.color_cannot_dame), lastToast())
        assertEquals(colours[0], SharedPreferenceManager(main).themeColor)
    }

    @Test
    fun boughtThemesOfferEveryPresetAndKeepCustomColours() {
        TestPurchases.record("theme_unlimited")
        val primary = page(0)
        assertEquals(main.resources.getIntArray(R.array.theme_color).size, presets(primary).adapter!!.itemCount)
        primary.requireView().findViewById<CardView>(R.id.cvAdd).performClick()
        val picker = latestDialog()
        // The true flag marks the pick as coming from the user, as a touch on the picker would.
        // Add then stores the colour.
        picker.findViewById<ColorPickerView>(R.id.colorPickerView).fireColorListener(0xFF123456.toInt(), true)
        picker.findViewById<AppCompatButton>(R.id.btnAdd).performClick()
        val custom = primary.requireView().findViewById<RecyclerView>(R.id.rvCustomTheme)
        assertEquals(1, custom.adapter!!.itemCount)
        // single() fails unless exactly one primary colour row is stored.
        val stored = MobileTrackerDatabase.getMobileTrackerDatabase(main).primaryColorDao().getAllPrimaryColor()
        assertEquals(0xFF123456.toInt(), stored.single().color_code)

        apply(custom, 0)
        assertEquals(0xFF123456.toInt(), SharedPreferenceManager(main).themeColor)
    }

    @Test
    fun textColourIsAppliedAndMayNotEqualTheThemeColour() {
        val text = page(1)
        val colours = main.resources.getIntArray(R.array.text_color)
        val preferences = SharedPreferenceManager(main)
        // With the theme colour equal to text preset 1, the tap must be refused without a restart.
        // Resetting the theme to theme_color[0] then lets the same row be applied.
        preferences.setThemeColor(colours[1])
        tapRow(presets(text), 1)
        assertEquals(main.getString(R.string.color_cannot_dame), lastToast())
        assertNull(restarted())

        preferences.setThemeColor(main.resources.getIntArray(R.array.theme_color)[0])
        apply(presets(text), 1)
        assertEquals(colours[1], preferences.textColor)
        assertEquals(SplashActivity::class.java.name, restarted())
    }

    @Test
    fun aReturnedToThemeScreenShowsEachPresetOnce() {
        TestPurchases.record("theme_unlimited")
        page(0)
        leaveAndReturn(main, R.id.nav_menu_theme)
        val pager = shown(main).requireView().findViewById<ViewPager>(R.id.viewpagerTHEME)
        // Each pager child holds one page's preset list. Comparing sorted counts with the two
        // array sizes fails if returning to the screen showed a page's presets twice, for example
        // a count of double the array size.
        val shownPresets = (0 until pager.childCount).map { presets(pager.getChildAt(it)).adapter!!.itemCount }
        val colours = listOf(R.array.theme_color, R.array.text_color).map { main.resources.getIntArray(it).size }
        assertEquals(colours.sorted(), shownPresets.sorted())
    }
}
