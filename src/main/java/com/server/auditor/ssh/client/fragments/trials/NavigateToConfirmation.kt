/*
 * Navigates from the end-of-trial screen to the confirmation destination, passing the target
 * action as the argument of the generated directions.
 */
package com.server.auditor.ssh.client.fragments.trials

import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.models.EndOfTeamTrialTargetAction

internal fun NavigateToConfirmation(endOfTeamTrialTargetAction: EndOfTeamTrialTargetAction, screen: EndOfTrialScreen) {
    screen.findNavController()
        .navigate(
            EndOfTrialScreenDirections.toConfirmation(endOfTeamTrialTargetAction)
        )
}
