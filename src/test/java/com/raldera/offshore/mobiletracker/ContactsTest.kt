/*
 * Checks the contacts screen against the Contacts provider from AppTest, which gives its three
 * people in the order Zoe, Anna, Max. The first test reads the list once it has loaded, filters it
 * by typing and through filterOnMainThread, then taps a row and reads the result dialog. The
 * second test starts with no provider and no permission. The third opens the reward dialog, closes
 * it and runs the clock to check that no further dialog appears.
 */
package com.raldera.offshore.mobiletracker

import android.Manifest
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.raldera.offshore.mobiletracker.contacts.FragmentContacts
import com.raldera.offshore.mobiletracker.utility.SharedPreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Job 5: the device contacts, sorted and filtered by name, each looked up with a tap. */
@RunWith(RobolectricTestRunner::class)
class ContactsTest : AppTest() {

    @Test
    fun contactsAreSortedFilteredAndLookedUp() {
        // The provider and the permissions are set before startApp, and the list then fills with
        // no further action, so the screen reads contacts when it opens.
        Contacts.install()
        grant(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        val main = startApp()
        openDrawerItem(main, R.id.nav_menu_contacts)
        val contacts = shown(main) as FragmentContacts
        val list = contacts.rootView.findViewById<RecyclerView>(R.id.rvContacts)
        idleUntil("the contacts") { list.adapter!!.itemCount == 3 }
        rowAt(list, 2)
        // The names come out sorted with a letter header before each one (A, M, Z), although the
        // provider gives Zoe first.
        assertEquals(
            listOf("A", "Anna India", "9876543210", "M", "Max Mobile", "015123456789", "Z", "Zoe Berlin", "03012345678"),
            texts(list)
        )

        val name = contacts.rootView.findViewById<EditText>(R.id.etContactName)
        // The upper-case "MA" matches "Max Mobile" only, so the name filter ignores case.
        type(name, "MA")
        idleUntil("the filter") { list.adapter!!.itemCount == 1 }
        rowAt(list, 0)
        assertEquals(listOf("M", "Max Mobile", "015123456789"), texts(list))
        type(name, "")
        idleUntil("the whole list") { list.adapter!!.itemCount == 3 }
        // After the field is cleared, the same filter is driven directly, both to one match and
        // back to all three.
        filterOnMainThread(list.adapter!!, "zoe", 1)
        filterOnMainThread(list.adapter!!, "", 3)

        // After sorting, row 0 is Anna India; the first six texts are her name, her number and the
        // operator Airtel, as title and value pairs.
        tapRow(list, 0)
        idleUntil("the result dialog") { latestDialog().findViewById<RecyclerView>(R.id.rvResult) != null }
        val rows = latestDialog().findViewById<RecyclerView>(R.id.rvResult)
        rowAt(rows, 5)
        assertEquals(listOf("Name :", "Anna India", "Phone Number :", "9876543210", "Operator :", "Airtel"), texts(rows).take(6))
    }

    @Test
    fun refusedPermissionShowsTheNoDataText() {
        // With no provider installed and no permission granted, the screen shows the no-data text
        // and a toast asking for the permission.
        val main = startApp()
        openDrawerItem(main, R.id.nav_menu_contacts)
        val contacts = shown(main) as FragmentContacts
        assertEquals(View.VISIBLE, contacts.rootView.findViewById<TextView>(R.id.tv_no_data).visibility)
        assertEquals(main.getString(R.string.allow_permission), lastToast())
    }

    @Test
    fun aClosedRewardDialogStopsItsCountdown() {
        Contacts.install()
        grant(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        val main = startApp()
        // A dailyQuery of 5 and a prevSearch three seconds ahead put the search behind the lock,
        // so the tap opens the reward dialog instead of a result.
        SharedPreferenceManager(main).apply { dailyQuery = 5; prevSearch = System.currentTimeMillis() + 3000L }
        openDrawerItem(main, R.id.nav_menu_contacts)
        val list = (shown(main) as FragmentContacts).rootView.findViewById<RecyclerView>(R.id.rvContacts)
        tapRow(list, 0)
        latestDialog().findViewById<ImageView>(R.id.ivClose).performClick()
        val dialogs = ShadowDialog.getShownDialogs().size
        // Five seconds runs the clock past the three-second lock end; the count of shown dialogs
        // must stay the same, so the closed dialog's countdown opens nothing.
        advance(5)
        settle()
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
    }
}
