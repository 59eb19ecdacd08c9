/*
 * Shows a progress screen for starting a team trial at the end of a trial, with a Moxy presenter
 * built from the navigation arguments. The presenter drives the screen through the view methods,
 * and each one runs its UI work inside launchLifecycleAware. When the progress view reports full
 * progress, the fragment asks the presenter for the granted-until date, and showTrialStarted then
 * navigates on with that calendar. Back presses and a retry result arriving through the saved
 * state handle both hand control back to the presenter.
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
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import args.S3TreeNode
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.trials.EndOfTrialProgressView
import com.server.auditor.ssh.client.presenters.trials.EndOfTrialCreateTeamTrialProgressScreenPresenter
import databinding.EndOfTrialCreateTeamTrialProgressScreenBinding
import extensions.launchLifecycleAware
import insets.InsetsPadding
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import java.util.Calendar

class EndOfTrialCreateTeamTrialProgressScreen : MvpAppCompatFragment(), EndOfTrialProgressView {

    /**
     * Set in onAttach and removed in onDetach, so reading it before attach throws.
     */
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    /**
     * Non-null only between onCreateView and onDestroyView, and read through window.
     */
    private var binding: EndOfTrialCreateTeamTrialProgressScreenBinding? = null

    private val args: S3TreeNode by navArgs()

    /**
     * Built lazily on first access, so the navigation arguments and string resources must be
     * available by then; the invites are passed on as a list.
     */
    private val presenter by moxyPresenter {
        val defaultTeamName = getString(R.string.end_of_trial_create_team_trial_default_team_name)
        val invitations = args.invites.toList()
        val isFromInsights = args.isFromInsights
        val screenOpenSource = args.trialScreenOpenSource
        EndOfTrialCreateTeamTrialProgressScreenPresenter(defaultTeamName, invitations, isFromInsights, screenOpenSource)
    }

    private fun applyWindowInsets() {
        val windowInsetsPadding = InsetsPadding(
            WindowInsetsCompat.Type.systemBars(),
            WindowInsetsCompat.Type.ime()
        )
        // Pads the root for both system bars and the keyboard, so content is not drawn beneath
        // them.
        ViewCompat.setOnApplyWindowInsetsListener(window.root, windowInsetsPadding)
    }

    private fun applyTitle() {
        window.titleView.setText(R.string.processing_continuation_title)
    }

    private fun bindProgressCallback() {
        // Proceed only once the progress reaches its end.
        window.progressView.setCallback { progress ->
            if (progress == 1f) {
                // Clearing the callback first means a later report of 1f cannot call
                // showGrantedUntil a second time.
                window.progressView.setCallback(null)
                presenter.showGrantedUntil()
            }
        }
    }

    // EndOfTrialProgressView

    override fun startProgress() {
        // The title and the completion callback are set up together, so the callback is bound
        // before progress can complete.
        launchLifecycleAware {
            applyTitle()
            bindProgressCallback()
        }
    }

    override fun completeProgress() {
        launchLifecycleAware {
            // Setting 1f fires the callback from bindProgressCallback if it is still bound, which
            // leads to showGrantedUntil.
            window.progressView.setProgress(1f)
        }
    }

    override fun closeScreen() {
        launchLifecycleAware {
            requireActivity().finish()
        }
    }

    override fun showTrialStarted(grantedUntilCalendar: Calendar) {
        launchLifecycleAware {
            val action = EndOfTrialCreateTeamTrialProgressScreenDirections
                .actionEndOfTrialCreateTeamTrialProgressScreenToEndOfTrialCreateTeamTrialStartedScreen(grantedUntilCalendar)
            findNavController().navigate(action)
        }
    }

    override fun showOopsScreen() {
        launchLifecycleAware {
            val action = EndOfTrialCreateTeamTrialProgressScreenDirections
                .actionEndOfTrialCreateTeamTrialProgressScreenToEndOfTrialOopsScreen()
            findNavController().navigate(action)
        }
    }

    // Fragment

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Tied to this fragment's lifecycle, this callback replaces the default back navigation
        // with a retry request to the presenter.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onRetryClicked()
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        binding = EndOfTrialCreateTeamTrialProgressScreenBinding.inflate(inflater, container, false)
        applyWindowInsets()
        return window.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a current back stack entry, no retry observer is registered.
        val navBackStackEntry = findNavController().currentBackStackEntry ?: return
        navBackStackEntry.savedStateHandle.getLiveData<Any?>("retryLastRequestResultKey")
            .observe(viewLifecycleOwner) {
                presenter.dispatchProgressState()
                // Removing the key after handling keeps the same retry result from being acted on
                // again.
                navBackStackEntry.savedStateHandle.remove<Any?>("retryLastRequestResultKey")
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDetach() {
        // Unregisters the back handler so it no longer reaches this fragment's presenter.
        onBackPressedCallback.remove()
        super.onDetach()
    }

    private val window: EndOfTrialCreateTeamTrialProgressScreenBinding
        get() = binding ?: throw IllegalStateException()

    companion object
}
