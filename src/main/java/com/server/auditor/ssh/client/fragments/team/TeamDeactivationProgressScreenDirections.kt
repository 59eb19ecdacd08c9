/*
 * Each call builds a new NavDirections. The deactivated-screen action packs the chosen
 * EndOfTeamTrialTargetAction through TeamSuccessfullyDeactivatedNavArgs, the same arguments type
 * the downgrade dialog passes along. The oops action carries no arguments.
 */
package com.server.auditor.ssh.client.fragments.team

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.EndOfTeamTrialTargetAction
import navargs.TeamSuccessfullyDeactivatedNavArgs

/** Where the team deactivation progress goes: the deactivated screen with the owner's plan, or the oops screen. */
object TeamDeactivationProgressScreenDirections {

    fun actionToDeactivatedScreen(endOfTeamTrialTargetAction: EndOfTeamTrialTargetAction): NavDirections =
        object : NavDirections {
            override val actionId = R.id.action_teamDeactivationProgressScreen_to_teamSuccessfullyDeactivatedScreen
            // The Bundle is built once, when the object is created.
            override val arguments = TeamSuccessfullyDeactivatedNavArgs(endOfTeamTrialTargetAction).toBundle()
        }

    fun actionToEndOfTrialOopsScreen(): NavDirections =
        ActionOnlyNavDirections(R.id.action_teamDeactivationProgressScreen_to_endOfTrialOopsScreen)
}
