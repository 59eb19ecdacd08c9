package com.server.auditor.ssh.client.fragments.trials

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import app.lifecycle.launch
import com.server.auditor.ssh.client.contracts.trials.EndOfTrialOopsView
import com.server.auditor.ssh.client.presenters.premium.trial.EndOfTrialOopsScreenPresenter
import databinding.EndOfTrialOopsScreenBinding
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * Tells that a purchase, restore or team trial request did not go through: "Try again" goes back
 * and repeats the last request of the screen before, "Close" ends the flow.
 */
class EndOfTrialOopsScreen : MvpAppCompatFragment(), EndOfTrialOopsView {

    private var _binding: EndOfTrialOopsScreenBinding? = null
    private val binding: EndOfTrialOopsScreenBinding
        get() = _binding ?: throw IllegalStateException()

    private val presenter by moxyPresenter { EndOfTrialOopsScreenPresenter() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = EndOfTrialOopsScreenBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun showFirstAttach() = launch {
        binding.retryButton.setOnClickListener { presenter.onUpgradeClicked() }
        binding.closeButton.setOnClickListener { presenter.onTrialEndedShown() }
    }.let { }

    override fun showTrialEnded() = launch {
        requireActivity().finish()
    }.let { }

    override fun showUpgrade() = launch {
        val navController = findNavController()
        navController.previousBackStackEntry?.savedStateHandle?.set(RETRY_LAST_REQUEST_RESULT_KEY, true)
        navController.popBackStack()
    }.let { }

    companion object {
        /** The screen before watches this key to repeat its last request. */
        const val RETRY_LAST_REQUEST_RESULT_KEY = "retryLastRequestResultKey"
    }
}
