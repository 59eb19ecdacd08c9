/*
 * Shows team deactivation progress and hands its outcome to a Moxy presenter built from the
 * navigation argument's target action. The presenter drives the screen through the S3Tree
 * commands, and each command runs its UI work through launchOnStarted. showProgress sets the
 * title, hooks the progress view callback and starts watching for a retry result. showCompleted
 * fills the bar, and reaching full progress makes the fragment ask the presenter to check the
 * target action. The binding exists only between onCreateView and onDestroyView, and the
 * back-press callback only between onAttach and onDetach.
 */
package com.server.auditor.ssh.client.fragments.team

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

import databinding.TeamDeactivationProgressBinding

import navargs.TeamSuccessfullyDeactivatedNavArgs

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.teamtrial.S3Tree
import com.server.auditor.ssh.client.models.EndOfTeamTrialTargetAction
import com.server.auditor.ssh.client.presenters.team.TeamDeactivationProgressScreenPresenter

import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

import extensions.launchOnStarted

import insets.InsetsPadding

class TeamDeactivationProgressScreen : MvpAppCompatFragment(), S3Tree {

    /**
     * Null outside the view's lifetime, so requireBinding throws if a command touches the view
     * then.
     */
    private var binding: TeamDeactivationProgressBinding? = null
    private val navArgs: TeamSuccessfullyDeactivatedNavArgs by navArgs()
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    /**
     * Created lazily on first use, passing the target action from the navigation arguments to the
     * presenter.
     */
    private val presenter by moxyPresenter {
        val args = navArgs.endOfTeamTrialTargetAction
        TeamDeactivationProgressScreenPresenter(args)
    }

    private fun applyWindowInsets() {
        val insetsListener = InsetsPadding(
            WindowInsetsCompat.Type.systemBars(),
            WindowInsetsCompat.Type.ime()
        )
        ViewCompat.setOnApplyWindowInsetsListener(requireBinding().root, insetsListener)
    }

    private fun requireBinding() = binding ?: throw IllegalStateException()

    // Retries the last request when another screen posts a result under this key
    private fun observeRetryResult() {
        val currentBackStackEntry = findNavController().currentBackStackEntry
        currentBackStackEntry?.savedStateHandle
            ?.getLiveData<String>("retryLastRequestResultKey")
            ?.observe(viewLifecycleOwner) { result ->
                presenter.startDeactivation()
                // Removing the key stops the same stored result from calling startDeactivation
                // again when the LiveData is observed later.
                currentBackStackEntry.savedStateHandle.remove<String>("retryLastRequestResultKey")
            }
    }

    private fun startRetryObserving() {
        observeRetryResult()
    }

    private fun observeLoadingProgress() {
        with(requireBinding().progressView) {
            setCallback {
                onProgressChanged(it)
            }
        }
    }

    private fun onProgressChanged(progress: Float) {
        // Only an exact 1f triggers this, and clearing the callback first means checkTargetAction
        // runs once even if the view reports 1f again.
        if (progress == 1f) {
            requireBinding().progressView.setCallback(null)
            presenter.checkTargetAction()
        }
    }

    private fun setupTitle() {
        with(requireBinding().title) {
            text = getString(R.string.team_deactivation_progress_title)
        }
    }

    companion object {}

    override fun showTargetAction(teamTrialTargetAction: EndOfTeamTrialTargetAction) {
        // The target action is passed on unchanged to the deactivated screen.
        launchOnStarted {
            val direction = TeamDeactivationProgressScreenDirections.actionToDeactivatedScreen(teamTrialTargetAction)
            findNavController().navigate(direction)
        }
    }

    override fun showProgress() {
        launchOnStarted {
            setupTitle()
            observeLoadingProgress()
            startRetryObserving()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Because the callback is enabled, it takes the back press instead of the default pop and
        // only asks the presenter to release resources.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.releaseResources()
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = TeamDeactivationProgressBinding.inflate(
            inflater,
            container,
            false
        )
        // Must come after the binding is assigned, since requireBinding throws while it is null.
        applyWindowInsets()
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDetach() {
        // Removed here so the callback added in onAttach does not stay registered with the
        // activity's dispatcher.
        onBackPressedCallback.remove()
        super.onDetach()
    }

    override fun showError() {
        launchOnStarted {
            val direction = TeamDeactivationProgressScreenDirections.actionToEndOfTrialOopsScreen()
            findNavController().navigate(direction)
        }
    }

    override fun showCompleted() {
        launchOnStarted {
            // Full progress is the value onProgressChanged waits for before asking the presenter
            // for the target action.
            requireBinding().progressView.setProgress(1f)
        }
    }
}
