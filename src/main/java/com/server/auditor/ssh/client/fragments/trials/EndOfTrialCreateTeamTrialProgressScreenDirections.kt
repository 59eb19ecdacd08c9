/*
 * Wraps the two exits of the team trial creation progress screen into NavDirections; only the
 * started screen gets arguments.
 */
package com.server.auditor.ssh.client.fragments.trials

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import args.EndOfTrialTeamTrialStartedScreenArgs
import com.server.auditor.ssh.client.R
import navargs.BundleNavDirections
import java.util.Calendar

/** Navigation out of the team trial creation: to the trial's start, or to the error screen. */
object EndOfTrialCreateTeamTrialProgressScreenDirections {

    /**
     * The granted-until date goes in through EndOfTrialTeamTrialStartedScreenArgs, and
     * BundleNavDirections carries that bundle with the action id.
     */
    fun actionEndOfTrialCreateTeamTrialProgressScreenToEndOfTrialCreateTeamTrialStartedScreen(
        grantedUntilDate: Calendar,
    ): NavDirections = BundleNavDirections(
        R.id.action_endOfTrialCreateTeamTrialProgressScreen_to_endOfTrialTeamTrialStartedScreen,
        EndOfTrialTeamTrialStartedScreenArgs(grantedUntilDate).toBundle(),
    )

    /**
     * The oops screen needs no arguments.
     */
    fun actionEndOfTrialCreateTeamTrialProgressScreenToEndOfTrialOopsScreen(): NavDirections =
        ActionOnlyNavDirections(R.id.action_endOfTrialCreateTeamTrialProgressScreen_to_endOfTrialOopsScreen)
}
