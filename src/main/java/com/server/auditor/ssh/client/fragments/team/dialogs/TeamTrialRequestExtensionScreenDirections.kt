/*
 * Builds the NavDirections for the three outcomes of the extension request screen. The two
 * outcomes that carry data wrap their bundle in an anonymous NavDirections.
 */
package com.server.auditor.ssh.client.fragments.team.dialogs

import androidx.core.os.bundleOf
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.server.auditor.ssh.client.R
import dh.TeamTrialExtendedArgs
import java.util.Calendar

/** Where the team trial extension request goes: extended, rejected (back to the plans) or oops. */
object TeamTrialRequestExtensionScreenDirections {

    /**
     * The oops screen needs no arguments, so an action-only direction is enough.
     */
    fun actionToEndOfTrialOopsScreen(): NavDirections =
        ActionOnlyNavDirections(R.id.action_teamTrialRequestExtensionScreen_to_endOfTrialOopsScreen)

    fun actionToSuccessfullyExtendedScreen(extendedDays: Int, trialDays: Int, extendedUntilDate: Calendar): NavDirections =
        object : NavDirections {
            override val actionId = R.id.action_teamTrialRequestExtensionScreen_to_teamTrialSuccessfullyExtendedScreen
            // The bundle comes from TeamTrialExtendedArgs, so its keys are whatever that class
            // writes.
            override val arguments = TeamTrialExtendedArgs(extendedDays, trialDays, extendedUntilDate).toBundle()
        }

    fun actionToExtensionRejectedScreen(requestId: Int): NavDirections =
        object : NavDirections {
            override val actionId = R.id.action_teamTrialRequestExtensionScreen_to_extensionRejected
            // The key "requestId" must match what the destination reads.
            override val arguments = bundleOf("requestId" to requestId)
        }
}
