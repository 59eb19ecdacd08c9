/*
 * Checks showEndOfTrialIfExpired, which decides from an expired subscription type and a trial
 * promo store whether to start EndOfTrialActivity. gate builds a fresh activity for each call, so
 * each check sees only the intent that call started, and it asserts that the returned flag matches
 * whether the end-of-trial activity was started.
 */
package com.server.auditor.ssh.client.navigation

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.di.KeyValueRepository
import app.trialpromo.KeyValueStore
import com.server.auditor.ssh.client.models.ExpiredSubscriptionScreenType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EndOfTrialNavigationTest {

    /**
     * A key-value store named end_of_trial_test holds the promo state that setStarterPlan changes
     * below.
     */
    private val trialPromo = KeyValueStore(KeyValueRepository(RuntimeEnvironment.getApplication(), "end_of_trial_test"))

    /** Whether the gate says it opened the end-of-trial screen; checks that it really started it. */
    private fun gate(type: ExpiredSubscriptionScreenType): Boolean {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val shown = showEndOfTrialIfExpired(activity, type, trialPromo)
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivity?.component?.className
        assertEquals(shown, started == EndOfTrialActivity::class.java.name)
        return shown
    }

    @Test
    fun expiredPlanOpensTheEndOfTrialScreenUntilThePromoWasShown() {
        // Before the promo state changes, ExpiredProPaid opens the screen and UndefinedType does
        // not.
        assertTrue(gate(ExpiredSubscriptionScreenType.ExpiredProPaid))
        assertFalse(gate(ExpiredSubscriptionScreenType.UndefinedType))

        trialPromo.setStarterPlan()

        // After setStarterPlan, ExpiredProTrial no longer opens the screen while ExpiredTeamMember
        // still does.
        assertFalse(gate(ExpiredSubscriptionScreenType.ExpiredProTrial))
        assertTrue(gate(ExpiredSubscriptionScreenType.ExpiredTeamMember))
    }
}
