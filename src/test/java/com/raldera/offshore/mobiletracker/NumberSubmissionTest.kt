/*
 * Drives the number submission form reached through the drawer. It types into the mobile and
 * e-mail fields, taps submit and compares the last toast with the message expected for each pair.
 * Every invalid pair must be refused with its own message. The valid pair then has to reach the
 * server, whose reply is awaited, and both fields must be emptied afterwards.
 */
package com.raldera.offshore.mobiletracker

import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.raldera.offshore.mobiletracker.number_submission.FragmentNumberSubmission
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 8: number submission, its checks of mobile and e-mail, and the server's answer. */
@RunWith(RobolectricTestRunner::class)
class NumberSubmissionTest : AppTest() {

    @Test
    fun numberAndEmailAreCheckedThenSubmitted() {
        val main = startApp()
        openDrawerItem(main, R.id.nav_menu_number_submission)
        val root = (shown(main) as FragmentNumberSubmission).rootView
        assertEquals("+91", root.findViewById<TextView>(R.id.tvCountryCode).text.toString())
        val mobile = root.findViewById<EditText>(R.id.etMobile)
        val email = root.findViewById<EditText>(R.id.etEmail)
        val submit = root.findViewById<AppCompatButton>(R.id.btnSubmit)
        // Cases follow the order of the checks: a blank mobile, then nine digits, then ten digits
        // in parentheses, both refused. Ten digits with dashes pass as a mobile, so the blank
        // e-mail is reported next, then an e-mail with nothing after the @.
        val cases = listOf(
            Triple(" ", "", R.string.enter_mobile),
            Triple("98765-4321", "", R.string.enter_valid_mobile),
            Triple("(987) 654-3210", "", R.string.enter_valid_mobile),
            Triple("987-654-3210", " ", R.string.enter_email),
            Triple("9876543210", "someone@", R.string.enter_valid_email)
        )
        for ((number, address, message) in cases) {
            type(mobile, number)
            type(email, address)
            submit.performClick()
            assertEquals(number, main.getString(message), lastToast())
        }

        // The mobile field still holds 9876543210 from the last case.
        type(email, "someone@example.org")
        submit.performClick()
        idleUntil("the server's message") { lastToast() == "Thank you, +91 9876543210 has been submitted" }
        assertEquals("", mobile.text.toString())
        assertEquals("", email.text.toString())
    }
}
