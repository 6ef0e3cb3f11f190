package com.raldera.offshore.mobiletracker

import android.app.Activity
import android.app.Dialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.location.Address
import android.location.Geocoder
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.ContactsContract
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Filterable
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.TestPurchases
import com.raldera.offshore.mobiletracker.database.MobileTrackerDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Locale

/**
 * What the tests share: a fresh database per test, running the main looper until background work
 * (the calls to the stub server) has answered, and starting the app as Android would.
 */
abstract class AppTest {

    /**
     * Retrofit calls back on the main thread only on Android, which it tells by java.vm.name.
     * OkHttp, which reads the same name, keeps its plain JVM platform: it is set up first, with
     * the machine's own name (kept aside, since each sandbox sets it up anew).
     */
    @Before
    fun androidRuntime() {
        val machine = System.getProperty("test.java.vm.name") ?: System.getProperty("java.vm.name")
        System.setProperty("test.java.vm.name", machine)
        System.setProperty("java.vm.name", machine)
        okhttp3.internal.platform.Platform.get()
        System.setProperty("java.vm.name", "Dalvik")
    }

    @Before
    fun freshDatabase() {
        val field = MobileTrackerDatabase::class.java.getDeclaredField("mobileTrackerDatabase")
        field.isAccessible = true
        (field.get(null) as MobileTrackerDatabase?)?.close()
        field.set(null, null)
    }

    @After
    fun closeDatabase() {
        freshDatabase()
        TestPurchases.clear()
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    fun idleUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /** Lets the clock of the main looper run on, as timers see it. */
    fun advance(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Launches the manifest's launcher activity and follows it to the main screen. */
    fun startApp(): MainActivity {
        val launcher = requireNotNull(
            RuntimeEnvironment.getApplication().packageManager
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID)
        )
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        var next: Intent? = null
        idleUntil("the splash to open the main screen") {
            advance(1)
            next = shadowOf(splash).nextStartedActivity
            next != null
        }
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    /** The text of every visible TextView under the view, in order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)

    fun grant(vararg permissions: String) =
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)

    /** The destination fragment that the main screen shows. */
    fun shown(main: MainActivity): Fragment =
        main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments[0]

    /** Taps a drawer item, as a person would. */
    fun openDrawerItem(main: MainActivity, id: Int) {
        main.navView.menu.performIdentifierAction(id, 0)
        idleUntil("the destination to open") { main.navController.currentDestination?.id == id }
    }

    /** Opens the destination and returns the page of its pager at the position. */
    fun pagerPage(main: MainActivity, destination: Int, pager: Int, position: Int): Fragment {
        openDrawerItem(main, destination)
        val viewPager = shown(main).requireView().findViewById<ViewPager>(pager)
        viewPager.currentItem = position
        val page = (viewPager.adapter as FragmentStatePagerAdapter).getItem(position)
        idleUntil("the page") { page.view != null }
        return page
    }

    /** Leaves the destination for home and comes back to it, to the same screen on the stack. */
    fun leaveAndReturn(main: MainActivity, destination: Int) {
        openDrawerItem(main, R.id.nav_menu_home)
        main.navController.popBackStack()
        idleUntil("the return") { main.navController.currentDestination?.id == destination }
    }

    fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Runs the main looper for a second, for background work that should not come. */
    fun settle() = repeat(20) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }

    /**
     * Filters the adapter's rows as its search field does. The filter's own thread may only work
     * out the result: the rows shown change when the main thread takes it.
     */
    fun filterOnMainThread(adapter: RecyclerView.Adapter<*>, query: String, expected: Int) {
        val filter = (adapter as Filterable).filter
        val shown = adapter.itemCount
        filter.javaClass.getDeclaredMethod("performFiltering", CharSequence::class.java)
            .apply { isAccessible = true }.invoke(filter, query)
        assertEquals(shown, adapter.itemCount)
        filter.filter(query)
        idleUntil("the filter") { adapter.itemCount == expected }
    }

    fun type(field: EditText, text: String) {
        field.setText(text)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lays the list out on a phone-sized screen and returns its row at the position. */
    fun rowAt(list: RecyclerView, position: Int): View {
        var row: View? = null
        idleUntil("row $position of the list") {
            list.measure(
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST)
            )
            list.layout(0, 0, list.measuredWidth, list.measuredHeight)
            row = list.layoutManager!!.findViewByPosition(position)
            row != null
        }
        return row!!
    }

    /** Taps the row of a list at the position, as a person would. */
    fun tapRow(list: RecyclerView, position: Int) {
        val row = rowAt(list, position)
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val time = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The device's place search, for the tests: Geocoder looks places up in a small table. */
    @Implements(Geocoder::class)
    class Places {
        @Implementation
        fun getFromLocationName(name: String, maxResults: Int): List<Address> =
            PLACES[name]?.let { (latitude, longitude) ->
                listOf(Address(Locale.ENGLISH).also { it.latitude = latitude; it.longitude = longitude })
            } ?: emptyList()

        companion object {
            val PLACES = mapOf("India" to (20.5 to 78.9), "Germany" to (51.1 to 10.4), "Delhi" to (28.6 to 77.2))
        }
    }

    /** The device's contacts, for the tests: a small contacts provider over a list. */
    class Contacts : ContentProvider() {
        override fun onCreate() = true

        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            val path = uri.pathSegments
            return when (path[0]) {
                "contacts" -> MatrixCursor(arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.PHOTO_URI, ContactsContract.Contacts.HAS_PHONE_NUMBER)).apply {
                    PEOPLE.forEachIndexed { i, (name, _) -> addRow(arrayOf<Any?>("$i", name, null, 1)) }
                }
                "data" -> MatrixCursor(arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER)).apply {
                    addRow(arrayOf<Any?>(PEOPLE[args!![0].toInt()].second))
                }
                else -> MatrixCursor(arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME)).apply {
                    PEOPLE.filter { it.second == path.last().filter(Char::isDigit) }.forEach { addRow(arrayOf<Any?>(it.first)) }
                }
            }
        }

        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

        companion object {
            /** Name and number of each contact, in the provider's own order. */
            val PEOPLE = listOf("Zoe Berlin" to "03012345678", "Anna India" to "9876543210", "Max Mobile" to "015123456789")

            fun install() {
                Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
            }
        }
    }
}
