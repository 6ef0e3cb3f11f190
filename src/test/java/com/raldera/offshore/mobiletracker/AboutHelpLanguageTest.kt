/*
 * Robolectric tests that start the app, open the about, help and language entries from the
 * navigation drawer and check what each screen shows. They also check which intent or activity
 * each button starts. Started intents are read back in order, so each click is followed by reading
 * its own intent before the next click.
 */
package com.raldera.offshore.mobiletracker

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import com.raldera.offshore.mobiletracker.about.ActivityMoreFromUs
import com.raldera.offshore.mobiletracker.utility.SharedPreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 12, 13 and 14: about, help and language. */
@RunWith(RobolectricTestRunner::class)
class AboutHelpLanguageTest : AppTest() {

    @Test
    fun aboutShowsTheVersionAndOpensRateShareFeedbackAndMore() {
        val main = startApp()
        openDrawerItem(main, R.id.nav_menu_aboutus)
        val about = shown(main).requireView()
        // Fixed version text; a version change must also update the feedback subject checked
        // below.
        assertEquals("Version 4.5", about.findViewById<TextView>(R.id.tvVersion).text.toString())

        about.findViewById<View>(R.id.llRate).performClick()
        // Rate opens the Play Store details URI for this app's own id.
        assertEquals("market://details?id=" + BuildConfig.APPLICATION_ID, shadowOf(main).nextStartedActivity.data.toString())
        about.findViewById<View>(R.id.llShare).performClick()
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).nextStartedActivity.action)
        about.findViewById<View>(R.id.llFeedback).performClick()
        // Feedback starts a chooser whose wrapped email intent sits in EXTRA_INTENT; that intent's
        // URI, without the scheme, must equal feedback_url.
        val email = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(main.getString(R.string.feedback_url), email.data!!.schemeSpecificPart)
        assertEquals("Mobile Tracker(v4.5)", email.getStringExtra(Intent.EXTRA_SUBJECT))

        about.findViewById<View>(R.id.tvMore).performClick()
        val more = shadowOf(main).nextStartedActivity
        assertEquals(ActivityMoreFromUs::class.java.name, more.component!!.className)
        // The page is built from the exact intent the click started, then checked for its title
        // and the URL its WebView loaded.
        val page = Robolectric.buildActivity(ActivityMoreFromUs::class.java, more).setup().get()
        assertEquals(main.getString(R.string.more_from_us), page.findViewById<TextView>(R.id.tvActionbar).text.toString())
        assertEquals(main.getString(R.string.morefromus_url), shadowOf(page.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun helpListsItsEntriesAndOpensNumberSubmission() {
        val main = startApp()
        openDrawerItem(main, R.id.nav_menu_help)
        val help = shown(main).requireView()
        val entries = main.resources.getStringArray(R.array.help_array)
        val list = help.findViewById<RecyclerView>(R.id.rvHelp)
        rowAt(list, 0)
        assertEquals(entries[0], texts(list)[0])
        // One row per entry of help_array.
        assertEquals(entries.size, list.adapter!!.itemCount)
        help.findViewById<AppCompatButton>(R.id.btnSubmitNumber).performClick()
        // Waits until the navigation controller reaches the destination, since the move may not
        // have run when performClick returns.
        idleUntil("number submission") { main.navController.currentDestination?.id == R.id.nav_menu_number_submission }
    }

    @Test
    fun aChangedLanguageIsStoredAndTheAppRestartsInIt() {
        var main = startApp()
        openDrawerItem(main, R.id.nav_menu_language)
        val list = shown(main).requireView().findViewById<RecyclerView>(R.id.rvLanguage)
        rowAt(list, 1)
        // Two languages, with row 0, English, ticked to match the stored default of "en".
        assertEquals(listOf("English", "Español"), texts(list))
        assertEquals(View.VISIBLE, list.layoutManager!!.findViewByPosition(0)!!.findViewById<View>(R.id.ivTick).visibility)

        // Tapping Español opens a dialog; pressing Apply stores "es" and restarts the app from
        // SplashActivity.
        tapRow(list, 1)
        latestDialog().findViewById<AppCompatButton>(R.id.btnApply).performClick()
        assertEquals("es", SharedPreferenceManager(main).language)
        assertEquals(SplashActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // A fresh start reads the stored "es", so the home title reads "Inicio".
        main = startApp()
        assertEquals("Inicio", main.supportActionBar!!.title.toString())
    }
}
