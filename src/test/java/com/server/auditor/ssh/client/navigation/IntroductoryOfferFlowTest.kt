/*
 * Tests three parts of the introductory offer flow: the congratulation screen after a granted
 * trial, the cancel button of the service-unavailable screen, and the guard that lets the offer
 * end flow start only once. A shared caller activity records the intents started by the
 * IntroductoryOfferPreferences companion. Screens are either built from those intents or added to
 * bare activities, and the main looper is drained after each action. The showing flag lives on the
 * application class as static state, so the last test resets it before and after.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.accounts.IntroductoryOfferPreferences
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.fragments.IntroductoryOfferServiceUnavailableScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IntroductoryOfferFlowTest {

    /**
     * JUnit makes a new instance per test, so this caller only collects intents from the current
     * test.
     */
    private val caller = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** The Java companion, stateless (Kotlin reads `IntroductoryOfferPreferences.Companion` as its class). */
    private val offers = IntroductoryOfferPreferences.Companion(null)

    @Test
    fun grantedTrialIsCongratulatedAndContinueClosesTheFlow() {
        // The call returns true and starts an intent with action CONGRATULATION_SCREEN, which is
        // then used to build the finish-handler activity.
        assertTrue(offers.showIntroductoryOfferFlow(caller))
        val intent = shadowOf(caller).nextStartedActivity
        assertEquals("CONGRATULATION_SCREEN", intent.action)

        val activity = Robolectric.buildActivity(NavigationPopUpWhenLargeFinishHandlerActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        // Title and description must match the string resources exactly.
        assertEquals(activity.getString(R.string.you_ve_got_full_termius_access), activity.findViewById<TextView>(R.id.title)!!.text.toString())
        assertEquals(
            activity.getString(R.string.no_need_to_cancel_in_advance_switch_to_a_free_starter_plan_afterwards),
            activity.findViewById<TextView>(R.id.description)!!.text.toString()
        )
        // Continue must finish the activity with RESULT_OK.
        activity.findViewById<TextView>(R.id.continue_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun decliningWhenTheServiceIsUnavailableEndsTheOfferForGood() {
        val preferences = IntroductoryOfferPreferences(TermiusStorage.getInstance())
        // Set to true first, so the assertion below shows that the cancel button cleared it.
        preferences.setIntroductoryOfferFlowNeeded(true)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, IntroductoryOfferServiceUnavailableScreen()).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        activity.findViewById<TextView>(R.id.cancel_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(preferences.isIntroductoryOfferFlowNeeded())
        assertTrue(activity.isFinishing)
        // 103 is compared as the raw result code the screen sets on cancel.
        assertEquals(103, shadowOf(activity).resultCode)
    }

    @Test
    fun offerFlowStartsOnceWhileItIsShowing() {
        // The flag is static, so it is cleared first in case an earlier test left it set.
        TermiusApplication.setIntroductoryOfferEndFlowShowing(false)
        offers.showIntroductoryOfferEndFlow(caller)
        assertEquals("INTRODUCTORY_OFFER_FLOW", shadowOf(caller).nextStartedActivity.action)

        // A second call while the flow is marked as showing starts nothing; nextStartedActivity is
        // null because the first intent was already consumed.
        offers.showIntroductoryOfferEndFlow(caller)
        assertNull(shadowOf(caller).nextStartedActivity)
        // Cleared again so later tests start with the flow not showing.
        TermiusApplication.setIntroductoryOfferEndFlowShowing(false)
    }
}
