/*
 * Navigates the end-of-trial screen to the promo-extension destination, forwarding the boolean
 * flag and the target action unchanged as navigation arguments.
 */
package com.server.auditor.ssh.client.fragments.trials

import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.models.EndOfTeamTrialTargetAction

internal fun NavigateToPromoExtension(flag: Boolean, endOfTeamTrialTargetAction: EndOfTeamTrialTargetAction, screen: EndOfTrialScreen) {
    screen.findNavController()
        .navigate(
            EndOfTrialScreenDirections.toPromoExtension(flag, endOfTeamTrialTargetAction)
        )
}
