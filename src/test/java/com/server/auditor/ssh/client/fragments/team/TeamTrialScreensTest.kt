/*
 * Robolectric tests that render two end-of-trial fragments directly, with no navigation and no
 * server. show attaches a fragment to the content area of a freshly set-up EndOfTrialActivity and
 * idles the main looper so its views and click handlers are ready. Assertions then read the texts
 * and check whether the Continue click finishes the activity.
 */
package com.server.auditor.ssh.client.fragments.team

import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.trialpromo.KeyValueStore
import args.EndOfTrialTeamTrialStartedScreenArgs
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.fragments.trials.EndOfTrialTeamTrialStartedScreen
import com.server.auditor.ssh.client.models.EndOfTeamTrialTargetAction
import com.server.auditor.ssh.client.navigation.EndOfTrialActivity
import navargs.TeamSuccessfullyDeactivatedNavArgs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class TeamTrialScreensTest {

    private fun show(fragment: Fragment): EndOfTrialActivity {
        val activity = Robolectric.buildActivity(EndOfTrialActivity::class.java).setup().get()
        // commitNow attaches the fragment at once, so its views exist when show returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        ShadowLooper.idleMainLooper()
        return activity
    }

    private fun EndOfTrialActivity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    @Test
    fun teamTrialStartedScreenCountsTheDaysLeftAndContinueCloses() {
        // A trial end 14 days from now is expected to read as 13 days left.
        val until = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 14) }
        val activity = show(EndOfTrialTeamTrialStartedScreen().apply {
            arguments = EndOfTrialTeamTrialStartedScreenArgs(until).toBundle()
        })

        assertEquals("Your team trial has started: 13 days left", activity.text(R.id.title_text))
        activity.findViewById<Button>(R.id.continue_button)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun deactivatedScreenNamesThePlanAndOnlyTheStarterDowngradeIsStored() {
        // The store reads the flag whose value the Continue click of each deactivated screen is
        // checked against.
        val store = KeyValueStore(TermiusStorage.getInstance().insensitiveKeyValueRepository)
        fun deactivated(action: EndOfTeamTrialTargetAction) = show(TeamSuccessfullyDeactivatedScreen().apply {
            arguments = TeamSuccessfullyDeactivatedNavArgs(action).toBundle()
        })

        val pro = deactivated(EndOfTeamTrialTargetAction.DowngradeToProPlan)
        assertEquals("You have switched to the Pro plan", pro.text(R.id.title))
        pro.findViewById<Button>(R.id.continue_button)!!.performClick()
        ShadowLooper.idleMainLooper()
        // The Pro screen finishes the activity but leaves the flag unset; it runs first, while the
        // shared store is still false.
        assertEquals(listOf(true, false), listOf(pro.isFinishing, store.isShown()))

        val starter = deactivated(EndOfTeamTrialTargetAction.DowngradeToStarterPlan)
        assertEquals("You have switched to the Starter plan", starter.text(R.id.title))
        starter.findViewById<Button>(R.id.continue_button)!!.performClick()
        ShadowLooper.idleMainLooper()
        // Only the Starter screen's Continue sets the flag.
        assertEquals(listOf(true, true), listOf(starter.isFinishing, store.isShown()))
    }
}
