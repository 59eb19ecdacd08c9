/*
 * Moves the end-of-trial screen to the progress destination, carrying the given target action as
 * the navigation argument of the generated directions.
 */
package com.server.auditor.ssh.client.fragments.trials

import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.models.EndOfTeamTrialTargetAction

internal fun NavigateToProgress(endOfTeamTrialTargetAction: EndOfTeamTrialTargetAction, screen: EndOfTrialScreen) {
    screen.findNavController()
        .navigate(
            EndOfTrialScreenDirections.toProgress(endOfTeamTrialTargetAction)
        )
}
