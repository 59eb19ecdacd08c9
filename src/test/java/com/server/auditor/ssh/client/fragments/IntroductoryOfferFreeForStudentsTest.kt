/*
 * Runs the end-of-offer flow for a Free account whose address ends in .edu, against a live
 * SyncServer. Shared TermiusStorage is pointed at the server and given the account's key and user
 * type. The test then starts the flow from a caller activity and builds the activity that the
 * caller launched. It clicks through the plan, survey and student-offer screens, and checks the
 * result code and the cleared flow flag. Two local helpers keep the main looper moving: click
 * idles it once, and waitFor polls until a condition holds.
 */
package com.server.auditor.ssh.client.fragments

import android.app.Activity
import android.os.Looper
import android.view.View
import app.accounts.IntroductoryOfferPreferences
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.navigation.NavigationPopUpWhenLargeFinishHandlerActivity
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import settings.SyncApiSettings
import syncserver.SyncServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class IntroductoryOfferFreeForStudentsTest {

    private val server = SyncServer().apply { start(0) }

    @After
    fun stopServer() = server.stop()

    @Test
    fun educationAnswerLeadsToTheStudentOfferWhichAnEduAddressGets() {
        // Registering a .edu address is what makes the server treat the account as a student.
        val token = server.register("ada@school.edu")
        val preferences = IntroductoryOfferPreferences(TermiusStorage.getInstance())
        TermiusStorage.getInstance().apply {
            SyncApiSettings(this).baseUrl = server.baseUrl()
            apiKey = ApiKey("ada@school.edu", token, null, null)
            // commit() writes the user type synchronously, so it is stored before any activity
            // reads it.
            sharedPreferences().edit().putString("key_account_user_type", "Free").commit()
        }
        preferences.setIntroductoryOfferFlowNeeded(true)
        // This application-wide flag is cleared before the launch and again at the end, so its
        // value does not carry into another test.
        TermiusApplication.setIntroductoryOfferEndFlowShowing(false)
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        IntroductoryOfferPreferences.Companion(null).showIntroductoryOfferEndFlow(caller)
        // The intent the caller started is used to build the flow activity.
        val activity = Robolectric.buildActivity(NavigationPopUpWhenLargeFinishHandlerActivity::class.java, shadowOf(caller).nextStartedActivity)
            .setup().get()
        fun click(id: Int) {
            activity.findViewById<View>(id)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        // waitFor checks for up to 10 s of real time. Each round advances the looper's clock by
        // 100 ms and sleeps 20 ms so that background threads can finish. On timeout it returns
        // quietly, and the next click or assertion fails instead.
        fun waitFor(done: () -> Boolean) {
            val deadline = System.currentTimeMillis() + 10_000
            while (!done() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(20)
            }
        }
        shadowOf(Looper.getMainLooper()).idle()

        // The store can't sell the trial: the offer goes on to the survey.
        click(R.id.trial_plan_button)
        // The education answer sits between two continue clicks. The two skips after it pass over
        // the remaining survey pages.
        click(R.id.continue_button)
        click(R.id.education_check_box)
        click(R.id.continue_button)
        click(R.id.skip_button)
        click(R.id.skip_button)
        // The primary button is created only after the app has heard back from the server, so a
        // plain idle is not enough here.
        waitFor { activity.findViewById<View>(R.id.primary_button) != null }

        click(R.id.primary_button)
        waitFor { activity.isFinishing }
        assertTrue(activity.isFinishing)
        // The flow finishes with result code 102 and turns off the offer-needed flag.
        assertEquals(102, shadowOf(activity).resultCode)
        assertFalse(preferences.isIntroductoryOfferFlowNeeded())
        TermiusApplication.setIntroductoryOfferEndFlowShowing(false)
    }
}
