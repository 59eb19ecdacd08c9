/*
 * Shows the internal error of the team vault setup in a Moxy fragment with view binding. The
 * buttons are wired in setupView, and the error text is shown or hidden as the presenter says.
 * Retry reports back to the previous screen through that screen's saved state instead of
 * navigating forward.
 */
package com.server.auditor.ssh.client.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.contracts.SetupTalmeLioInternalErrorView
import com.server.auditor.ssh.client.presenters.SetupTalmeLioInternalErrorPresenter
import databinding.SetupTeamVaultInternalErrorBinding
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * The team vault setup's internal error step: retry goes back to the entities to share, which
 * repeats its last request; close ends the flow.
 */
class SetupTalmeLioInternalErrorScreen : MvpAppCompatFragment(), SetupTalmeLioInternalErrorView {
    private var binding: SetupTeamVaultInternalErrorBinding? = null

    private val presenter by moxyPresenter { SetupTalmeLioInternalErrorPresenter() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = SetupTeamVaultInternalErrorBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun setupView() {
        val binding = binding ?: return
        binding.retryButton.setOnClickListener {
            presenter.onRetryClicked()
            with(findNavController()) {
                // The flag is written before the pop, while the previous entry is still the screen
                // to return to. With no previous entry nothing is written, but the pop still runs.
                previousBackStackEntry?.savedStateHandle?.set(RETRY_RESULT_KEY, true)
                popBackStack()
            }
        }
        binding.closeButton.setOnClickListener {
            requireActivity().apply {
                // The result code is set before finish, so the caller that started this activity
                // for a result receives 1002.
                setResult(1002)
                finish()
            }
        }
        presenter.showInternalError()
    }

    override fun showError() {
        binding?.errorMessage?.visibility = View.VISIBLE
    }

    override fun hideError() {
        binding?.errorMessage?.visibility = View.GONE
    }

    private companion object {
        /**
         * The previous screen must read the retry flag under this same key.
         */
        const val RETRY_RESULT_KEY = "SETUP_TEAM_VAULT_INTERNAL_ERROR_SCREEN_RETRY_RESULT_KEY"
    }
}
