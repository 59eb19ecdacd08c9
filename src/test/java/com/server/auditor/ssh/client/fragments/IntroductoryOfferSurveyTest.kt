/*
 * Checks the introductory survey, which holds its pages in its own nested nav graph. openSurvey
 * attaches a NavHostFragment to the activity's content view and starts the offer graph at the
 * survey screen. surveyPage reads the inner page from the controller found on
 * survey_container_view. Each answered or skipped page fills one of three progress bars. Finishing
 * all three pages closes the activity with a result code and clears the offer flag.
 */
package com.server.auditor.ssh.client.fragments

import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import app.accounts.IntroductoryOfferPreferences
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class IntroductoryOfferSurveyTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun click(id: Int) {
        activity.findViewById<View>(id)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun progress(id: Int) = activity.findViewById<ProgressBar>(id)!!.progress

    private fun openSurvey() {
        val host = NavHostFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        // The inflated graph's start destination is changed before it is set, so the flow opens
        // directly on the survey.
        host.navController.graph = host.navController.navInflater.inflate(R.navigation.introductory_offer_flow)
            .apply { setStartDestination(R.id.introductoryOfferSurveyScreen) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun surveyPage() =
        Navigation.findNavController(activity.findViewById<View>(R.id.survey_container_view)!!).currentDestination?.id

    @Test
    fun answeredPagesFillTheSurveyProgressAndLeadToTheNextPage() {
        openSurvey()
        // Continue stays disabled until an answer is checked.
        assertFalse(activity.findViewById<View>(R.id.continue_button)!!.isEnabled)

        click(R.id.work_check_box)
        click(R.id.continue_button)
        // One answered page fills the first bar to 100 and moves on to the device page.
        assertEquals(100, progress(R.id.first_progress_bar))
        assertEquals(R.id.manageDevicesSurveyScreen, surveyPage())

        click(R.id.skip_button)
        assertEquals(100, progress(R.id.second_progress_bar))
        assertEquals(R.id.neededToolsSurveyScreen, surveyPage())
    }

    @Test
    fun aCompletedSurveyEndsTheOfferForAnAccountNotOnTheStarterPlan() {
        // The flag is set to true first, so the final assertion shows that finishing the survey
        // cleared it.
        val offer = IntroductoryOfferPreferences(TermiusStorage.getInstance()).apply { setIntroductoryOfferFlowNeeded(true) }
        openSurvey()

        // Three skips get through all three pages.
        repeat(3) { click(R.id.skip_button) }
        assertEquals(100, progress(R.id.third_progress_bar))
        // Advancing the looper's clock by 700 ms lets delayed work run. After that, the loop polls
        // for up to 5 s of real time until the activity is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        val deadline = System.currentTimeMillis() + 5_000
        while (!activity.isFinishing && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertTrue(activity.isFinishing)
        // A finished survey closes the activity with result code 103.
        assertEquals(103, shadowOf(activity).resultCode)
        assertFalse(offer.isIntroductoryOfferFlowNeeded())
    }
}
