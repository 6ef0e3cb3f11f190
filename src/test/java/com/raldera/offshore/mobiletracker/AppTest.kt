package com.raldera.offshore.mobiletracker

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.raldera.offshore.mobiletracker.database.MobileTrackerDatabase
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * What the tests share: a fresh database per test, running the main looper until background work
 * (the calls to the stub server) has answered, and starting the app as Android would.
 */
abstract class AppTest {

    @Before
    fun freshDatabase() {
        val field = MobileTrackerDatabase::class.java.getDeclaredField("mobileTrackerDatabase")
        field.isAccessible = true
        (field.get(null) as MobileTrackerDatabase?)?.close()
        field.set(null, null)
    }

    @After
    fun closeDatabase() = freshDatabase()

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
            org.robolectric.RuntimeEnvironment.getApplication().packageManager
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
}
