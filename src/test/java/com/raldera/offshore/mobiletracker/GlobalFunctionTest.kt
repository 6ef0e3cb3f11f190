/*
 * Checks GlobalFunction on a bare activity: handleFailure turns each listed response code into its
 * own toast and shows nothing for a code it does not list, and the time formatters print 12-hour
 * times with AM or PM.
 */
package com.raldera.offshore.mobiletracker

import android.app.Activity
import com.raldera.offshore.mobiletracker.utility.GlobalFunction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The failure messages that every web call rests on. */
@RunWith(RobolectricTestRunner::class)
class GlobalFunctionTest : AppTest() {

    @Test
    fun handleFailureTellsEachKnownCodeAndIgnoresOthers() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val global = GlobalFunction(activity)
        // 111 maps to the general failure toast, and each of the other codes maps to its own
        // message.
        val messages = mapOf(
            111 to R.string.toast_failure, 204 to R.string.toast_204, 400 to R.string.toast_400,
            404 to R.string.toast_404, 406 to R.string.toast_406, 500 to R.string.toast_500
        )
        for ((code, message) in messages) {
            global.handleFailure(code, "")
            assertEquals(activity.getString(message), lastToast())
        }
        // Resetting clears the toast history, so a null after 401 shows that this code raised no
        // toast, rather than the last toast from the loop.
        ShadowToast.reset()
        global.handleFailure(401, "")
        assertNull(lastToast())
    }

    @Test
    fun messageTimesKeepNoonInTheAfternoon() {
        val global = GlobalFunction(Robolectric.buildActivity(Activity::class.java).setup().get())
        // The hour 12 stays "12 PM" and the hour 00 becomes "12 AM".
        assertEquals("12:30 PM", global.formatMessageTime("2024-05-01 12:30:00"))
        assertEquals("2024-05-01 12:30 PM", global.formatMessageDateTime("2024-05-01 12:30:00"))
        assertEquals("2024-05-01 12:05 AM", global.formatMessageDateTime("2024-05-01 00:05:00"))
    }
}
