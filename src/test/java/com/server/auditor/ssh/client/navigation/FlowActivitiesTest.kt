/*
 * Checks that two flow activities rebuild their arguments from the intents their static start
 * methods produce. startedFrom hands a throwaway Activity to a start lambda and returns the intent
 * it started. Each test builds the target activity from that intent and compares what it read back
 * with what was passed in.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.content.Intent
import app.analytics.KeyActionsContract
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.models.TypedEntityIdentifier
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FlowActivitiesTest {

    private fun startedFrom(start: (Activity) -> Unit): Intent {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        start(caller)
        return shadowOf(caller).nextStartedActivity
    }

    @Test
    fun sharingFlowOpensWithTheEntitiesToShare() {
        // The destination nests an Onboarding start holding one host identifier and a funnel id.
        val destination = NavigationPopUpWhenLargeActivity.NavigationDestination.SetupTalmeLioFlow(
            NavigationPopUpWhenLargeActivity.SetupTalmeLioFlowStartDestination.Onboarding(
                listOf(TypedEntityIdentifier(7L, HostDBModel::class.java)), "funnel-1"
            )
        )
        val intent = startedFrom { NavigationPopUpWhenLargeActivity.start(it, destination) }

        val opened = Robolectric.buildActivity(NavigationPopUpWhenLargeActivity::class.java, intent).setup().get()

        // Equality of the whole destination, entity list and funnel id included, shows they
        // survive the intent round trip.
        assertEquals(destination, opened.destination)
    }

    @Test
    fun endOfTrialScreenOpensWithItsOfferAndSource() {
        val intent = startedFrom {
            EndOfTrialActivity.start(it, EndOfTrialActivity.Mode.TryPremium, KeyActionsContract.EndOfTrialReason.TRY_PREMIUM_SCREEN)
        }

        val opened = Robolectric.buildActivity(EndOfTrialActivity::class.java, intent).setup().get()

        // The mode is read back as reason and the end-of-trial reason as requestReason.
        assertEquals(EndOfTrialActivity.Mode.TryPremium, opened.reason)
        assertEquals(KeyActionsContract.EndOfTrialReason.TRY_PREMIUM_SCREEN, opened.requestReason)
    }
}
