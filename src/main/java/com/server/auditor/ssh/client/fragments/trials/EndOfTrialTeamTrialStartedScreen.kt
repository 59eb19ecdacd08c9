/*
 * Shows a full-screen confirmation that a team trial was granted, as a Moxy fragment implementing
 * EndOfTrialTeamTrialStartedView. The presenter is built lazily from the grantedUntilDate
 * navigation argument, and each view callback runs its UI work through FragmentCoroutineLauncher.
 * Back presses and the continue button report to the presenter instead of closing the screen
 * themselves, while onClose finishes the whole host activity. The binding exists only between
 * onCreateView and onDestroyView.
 */
package com.server.auditor.ssh.client.fragments.trials

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.navigation.fragment.navArgs
import args.EndOfTrialTeamTrialStartedScreenArgs
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.trials.EndOfTrialTeamTrialStartedView
import com.server.auditor.ssh.client.presenters.trials.EndOfTrialTeamTrialStartedScreenPresenter
import databinding.EndOfTrialTeamTrialStartedScreenBinding
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import coroutines.FragmentCoroutineLauncher

class EndOfTrialTeamTrialStartedScreen : MvpAppCompatFragment(), EndOfTrialTeamTrialStartedView {

    private var _binding: EndOfTrialTeamTrialStartedScreenBinding? = null
    /**
     * Throws when read outside the view lifecycle, so a callback arriving after onDestroyView
     * fails loudly instead of touching a stale view.
     */
    private val binding get() = _binding ?: throw IllegalStateException()
    private val navArgs: EndOfTrialTeamTrialStartedScreenArgs by navArgs()
    /**
     * moxyPresenter creates the presenter on first use, reading navArgs at that moment.
     */
    private val presenter by moxyPresenter { 
        EndOfTrialTeamTrialStartedScreenPresenter(
            navArgs.grantedUntilDate,
        )
    }
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    override fun startAnimation() {
        FragmentCoroutineLauncher.launch(this) {
            binding.animationView.playAnimation()
        }
    }

    /**
     * The continue listener is attached only here, so the button does nothing until the granted
     * day count arrives.
     */
    override fun onTrialGranted(days: Int) {
        FragmentCoroutineLauncher.launch(this) {
            updateTitle(days)
            setupButtons()
        }
    }

    override fun onClose() {
        FragmentCoroutineLauncher.launch(this) {
            requireActivity().finish()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Back is routed to the presenter's dismiss path; passing this ties the callback to the
        // fragment as lifecycle owner.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onDismissClicked()
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = EndOfTrialTeamTrialStartedScreenBinding.inflate(inflater, container, false)
        applyWindowInsets()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onDetach() {
        // Removed here so the activity's dispatcher keeps no callback for a detached fragment.
        onBackPressedCallback.remove()
        super.onDetach()
    }

    private fun applyWindowInsets() {
        // The root pads for the status bar and the bottom container for the navigation bar; both
        // listeners return the insets unconsumed so other views still get them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, windowInsets ->
            view.updatePadding(top = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top)
            windowInsets
        }
        ViewCompat.setOnApplyWindowInsetsListener(binding.bottomContainer) { view, windowInsets ->
            view.updatePadding(bottom = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom)
            windowInsets
        }
    }

    private fun updateTitle(days: Int) {
        // days is passed as the format argument of the title string resource.
        binding.titleText.text = getString(R.string.end_of_trial_team_trial_started_successfully_title, days)
    }

    private fun setupButtons() {
        with(binding) {
            continueButton.setOnClickListener {
                presenter.notifyTrialEnded()
            }
        }
    }
}
