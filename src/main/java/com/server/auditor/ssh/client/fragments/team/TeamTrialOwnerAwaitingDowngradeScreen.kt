/*
 * Shows the progress of the vault move through a nullable view binding that exists only between
 * onCreateView and onDestroyView. The presenter reports on the move by calling showLoading,
 * hideLoading, onVaultSetupSuccess or onVaultSetupFailed, and each of these changes the views
 * inside launchLifecycleAware. A Retry tap puts the progress text back and asks the presenter to
 * run the setup again. The success and failure callbacks end each attempt by choosing which button
 * becomes visible.
 */
package com.server.auditor.ssh.client.fragments.team

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.TeamTrialOwnerView
import com.server.auditor.ssh.client.presenters.team.TeamTrialOwnerAwaitingDowngradePresenter
import databinding.TeamTrialOwnerAwaitingDowngradeBinding
import extensions.launchLifecycleAware
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * The screen of a team trial owner whose team waits to be downgraded: the team's data moves to
 * the personal vault; Retry runs the move again after a failure, Continue closes the screen.
 */
class TeamTrialOwnerAwaitingDowngradeScreen : MvpAppCompatFragment(), TeamTrialOwnerView {

    /**
     * Null before onCreateView and after onDestroyView; read it through requireBinding.
     */
    private var binding: TeamTrialOwnerAwaitingDowngradeBinding? = null

    private val presenter by moxyPresenter { TeamTrialOwnerAwaitingDowngradePresenter() }

    /**
     * Throws IllegalStateException when no view exists.
     */
    private fun requireBinding() = binding ?: throw IllegalStateException()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = TeamTrialOwnerAwaitingDowngradeBinding.inflate(inflater, container, false)
        requireBinding().retryButton.setOnClickListener {
            // Hidden before the run starts so a second tap cannot launch another attempt;
            // onVaultSetupFailed shows it again.
            requireBinding().retryButton.isVisible = false
            requireBinding().message.setText(R.string.team_trial_owner_awaiting_downgrade_progress)
            presenter.launchVaultSetup()
        }
        // Finishes the whole activity rather than popping this fragment.
        requireBinding().continueButton.setOnClickListener { requireActivity().finish() }
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun showLoading() = launchLifecycleAware { requireBinding().loading.isVisible = true }

    override fun hideLoading() = launchLifecycleAware { requireBinding().loading.isVisible = false }

    /**
     * Hides the loading indicator itself, so success needs no separate hideLoading call.
     */
    override fun onVaultSetupSuccess() = launchLifecycleAware {
        requireBinding().loading.isVisible = false
        requireBinding().message.setText(R.string.team_trial_owner_awaiting_downgrade_done)
        requireBinding().continueButton.isVisible = true
    }

    override fun onVaultSetupFailed() = launchLifecycleAware {
        requireBinding().loading.isVisible = false
        requireBinding().message.setText(R.string.team_trial_owner_awaiting_downgrade_failed)
        requireBinding().retryButton.isVisible = true
    }
}
