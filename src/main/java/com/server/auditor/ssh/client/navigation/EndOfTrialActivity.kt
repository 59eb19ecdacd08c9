package com.server.auditor.ssh.client.navigation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.IntentCompat
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.fragments.team.ExpiredTeamMemberScreen
import com.server.auditor.ssh.client.fragments.team.TeamTrialOwnerAwaitingDowngradeScreen
import com.server.auditor.ssh.client.fragments.trials.EndOfTrialScreen
import java.io.Serializable

/**
 * The end-of-trial screen: why it opened (an expired plan, an offer to go or try Premium, the
 * onboarding) and where the request came from, for its analytics.
 */
class EndOfTrialActivity : AppCompatActivity() {

    var reason: Serializable? = null
        private set
    var requestReason: Serializable? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        reason = IntentCompat.getSerializableExtra(intent, EXTRA_REASON, Serializable::class.java)
        requestReason = IntentCompat.getSerializableExtra(intent, EXTRA_REQUEST_REASON, Serializable::class.java)
        setContentView(R.layout.navigation_router_activity)

        val navController = (supportFragmentManager.findFragmentById(R.id.main_navigation_container) as NavHostFragment)
            .navController
        // teams: an expired team member sees their own screen instead of the plans
        if (savedInstanceState == null && reason == EndOfTrialReason.TeamMember) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.main_navigation_container, ExpiredTeamMemberScreen()).commitNow()
            return
        }
        // teamtrial: a team trial owner whose team waits to be downgraded sees the move of the team's data
        if (savedInstanceState == null && reason == EndOfTrialReason.AwaitingDowngrade) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.main_navigation_container, TeamTrialOwnerAwaitingDowngradeScreen()).commitNow()
            return
        }
        if (savedInstanceState == null) {
            // The plans screen starts the purchase flow; an expired plan shows it as the expired
            // screen, an offer to try or go Premium (or the onboarding) as the trial screen.
            val graph = navController.navInflater.inflate(R.navigation.purchase_flow)
            graph.setStartDestination(R.id.endOfTrialScreen)
            navController.setGraph(
                graph,
                bundleOf(EndOfTrialScreen.ARG_IS_TRIAL_SCREEN to (reason !is EndOfTrialReason))
            )
        }
    }

    /** Why an expired plan opens the screen. */
    enum class EndOfTrialReason { Trial, TeamMember, TeamOwner, AwaitingDowngrade }

    /** The offer the screen makes when opened from the app. */
    sealed class Mode : Serializable {
        data object GoPremium : Mode()
        data object TryPremium : Mode()
    }

    object LaunchMode {
        enum class Entry { ONBOARDING }
    }

    companion object {
        private const val EXTRA_REASON = "end_of_trial_reason"
        private const val EXTRA_REQUEST_REASON = "end_of_trial_request_reason"

        /** reason: an EndOfTrialReason, a Mode or a LaunchMode.Entry; requestReason: the analytics source. */
        @JvmStatic
        fun start(context: Context, reason: Serializable, requestReason: Serializable) {
            context.startActivity(
                Intent(context, EndOfTrialActivity::class.java)
                    .putExtra(EXTRA_REASON, reason)
                    .putExtra(EXTRA_REQUEST_REASON, requestReason)
            )
        }
    }
}
