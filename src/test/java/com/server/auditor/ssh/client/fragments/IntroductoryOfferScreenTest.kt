/*
 * Puts the introductory_offer_flow graph in a NavHostFragment inside a bare AppCompatActivity,
 * with no purchase or account set up. It then checks where each button takes the nav controller.
 * Both tests call openOffer before clicking, and click idles the main looper after each tap so
 * that navigation has finished before the assertions run.
 */
package com.server.auditor.ssh.client.fragments

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class IntroductoryOfferScreenTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * create() gives the host its graph. JUnit builds a new test instance for each test, so every
     * test gets its own host.
     */
    private val host = NavHostFragment.create(R.navigation.introductory_offer_flow)

    private fun click(id: Int) {
        activity.findViewById<View>(id)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun openOffer() {
        // The host gets a container of its own, as in a layout (a snackbar looks for the content view).
        val container = android.widget.FrameLayout(activity).apply { id = View.generateViewId() }
        activity.setContentView(container)
        // commitNow attaches the host synchronously, so navController is ready before the first
        // click.
        activity.supportFragmentManager.beginTransaction().add(container.id, host).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun freeTrialTheStoreCannotSellLeadsToTheSurveyWithoutUnlockingPro() {
        openOffer()

        click(R.id.trial_plan_button)
        // Picking the trial moves to the screen before the survey and does not turn on Pro.
        assertEquals(R.id.introductoryOfferBeforeSurveyScreen, host.navController.currentDestination?.id)
        assertFalse(AppStorage.getInstance().isProAccount)

        click(R.id.continue_button)
        assertEquals(R.id.introductoryOfferSurveyScreen, host.navController.currentDestination?.id)
    }

    @Test
    fun startingTheTrialWithNothingBoughtSaysTheSubscriptionWasNotRestored() {
        openOffer()

        // With nothing bought, starting the trial stays on the offer screen and shows a dialog.
        click(R.id.start_trial_button)

        assertEquals(R.id.introductoryOfferScreen, host.navController.currentDestination?.id)
        // The result is compared with true, so a null dialog fails the test just as a hidden one
        // does.
        assertEquals(true, ShadowDialog.getLatestDialog()?.isShowing)
    }
}
