/*
 * Reads the target plan from its arguments and picks the message to match. Continue navigates to
 * the deactivation progress screen with that same plan. Back has no listener, so it only dismisses
 * the dialog.
 */
package com.server.auditor.ssh.client.fragments.team

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.findNavController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.EndOfTeamTrialTargetAction
import navargs.TeamSuccessfullyDeactivatedNavArgs

/**
 * The end-of-trial screen's confirmation of the team trial owner's downgrade (EndOfTrialScreenDirections.toConfirmation):
 * Continue runs the team deactivation with the chosen plan, Back returns to the plans.
 */
class TeamDowngradeConfirmationDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val action = TeamSuccessfullyDeactivatedNavArgs.fromBundle(requireArguments()).endOfTeamTrialTargetAction
        // Only DowngradeToProPlan gets the Pro wording; every other action gets the Starter
        // wording.
        val message = if (action == EndOfTeamTrialTargetAction.DowngradeToProPlan) {
            R.string.team_downgrade_to_pro_confirmation
        } else {
            R.string.team_downgrade_to_starter_confirmation
        }
        return MaterialAlertDialogBuilder(requireContext())
            .setMessage(message)
            .setPositiveButton(R.string.billing_continue) { _, _ ->
                findNavController().navigate(
                    R.id.action_teamDowngradeConfirmationDialog_to_teamDeactivationProgressScreen,
                    TeamSuccessfullyDeactivatedNavArgs(action).toBundle()
                )
            }
            .setNegativeButton(R.string.back_to_plans, null)
            .create()
    }
}
