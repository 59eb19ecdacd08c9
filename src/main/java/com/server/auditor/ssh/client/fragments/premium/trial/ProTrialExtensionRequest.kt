/*
 * Hosts a slide-to-confirm screen for requesting a trial extension and hands every decision to a
 * Moxy presenter. Finishing the slide, pressing back, or getting a retry result from the
 * navigation back stack each becomes a presenter call. The presenter answers through the
 * ProTrialExtensionView methods: navigating to the success, end-of-trial or rejected screens,
 * showing a snackbar, filling the slider, or finishing the activity. Each of these answers runs
 * inside launchInFragmentScope. The view binding exists only between onCreateView and
 * onDestroyView.
 */
package com.server.auditor.ssh.client.fragments.premium.trial

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.NavBackStackEntry
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.ProTrialExtensionView
import com.server.auditor.ssh.client.presenters.premium.trial.ProTrialExtensionRequestPresenter
import databinding.ProTrialExtensionRequestBinding
import app.lifecycle.launch as launchInFragmentScope
import app.hostmenu.SnackbarHelper
import insets.InsetsPadding
import java.util.Calendar
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class ProTrialExtensionRequest : MvpAppCompatFragment(), ProTrialExtensionView {

    companion object

    private var binding: ProTrialExtensionRequestBinding? = null

    private val presenterDelegate =
        moxyPresenter { ProTrialExtensionRequestPresenter() }

    private val presenter by presenterDelegate

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    /**
     * Throws when the binding is null, so it may only be used while the view exists.
     */
    private val binding_ get() = binding ?: throw IllegalStateException()

    private fun applyWindowInsets() {
        val insetsPadding = InsetsPadding(
            WindowInsetsCompat.Type.systemBars(),
            WindowInsetsCompat.Type.ime()
        )
        // The root is padded for both the system bars and the on-screen keyboard.
        ViewCompat.setOnApplyWindowInsetsListener(binding_.root, insetsPadding)
    }

    private fun bindSlideCallback() {
        // The slider has no listener until the presenter calls showProgressAnimation, so sliding
        // earlier sends nothing.
        binding_.slideView.setCallback { onSlideProgress(it) }
    }

    // The request is sent once the slider reaches the end
    private fun onSlideProgress(progress: Float) {
        if (progress == 1f) {
            // Clearing the listener first means later progress events at 1f cannot call
            // onSlideCompleted a second time.
            binding_.slideView.setCallback(null)
            presenter.onSlideCompleted()
        }
    }

    private fun handleBackPressed() {
        presenter.onBackPressed()
    }

    private fun onRetryResult(
        backStackEntry: NavBackStackEntry,
        result: Any,
    ) {
        presenter.onRetryLastRequest()
        // Removing the key stops the stored result from reaching a new observer, such as one added
        // after the view is recreated, and retrying again.
        backStackEntry.savedStateHandle.remove<Any>("retryLastRequestResultKey")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Passing this ties the callback to the fragment's lifecycle, and onDetach also removes
        // it, so back presses reach the presenter only while the fragment is attached.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            handleBackPressed()
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = ProTrialExtensionRequestBinding.inflate(inflater, container, false)
        applyWindowInsets()
        return binding_.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed views are not kept; binding_ throws from here on.
        binding = null
    }

    override fun onDetach() {
        onBackPressedCallback.remove()
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Watches this destination's saved state for a retry result that another screen writes
        // there; the observer stops with the view lifecycle.
        findNavController().currentBackStackEntry?.let { backStackEntry ->
            backStackEntry
                .savedStateHandle
                .getLiveData<Any>("retryLastRequestResultKey")
                .observe(viewLifecycleOwner) {
                    onRetryResult(backStackEntry, it)
                }
        }
    }

    override fun onTrialExtended(extendedUntilDate: Calendar) {
        launchInFragmentScope {
            val action = ProTrialExtensionRequestDirections.successfullyExtended(
                extendedUntilDate
            )
            findNavController().navigate(action)
        }
    }

    override fun showProgressAnimation() {
        launchInFragmentScope {
            bindSlideCallback()
        }
    }

    override fun completeProgress() {
        launchInFragmentScope {
            binding_.slideView.setProgress(1f)
        }
    }

    override fun finishActivity() {
        launchInFragmentScope {
            requireActivity().finish()
        }
    }

    override fun showNotAllowedMessage() {
        launchInFragmentScope {
            // If the view is already gone, no snackbar is shown.
            view?.let {
                SnackbarHelper.makeSnackbar(
                    it.context,
                    it,
                    getString(R.string.pro_trial_extension_not_allowed),
                    0
                ).show()
            }
        }
    }

    override fun navigateToEndOfTrialScreen() {
        launchInFragmentScope {
            val action = ProTrialExtensionRequestDirections.endOfTrialOopsScreen()
            findNavController().navigate(action)
        }
    }

    override fun navigateToRejectedScreen() {
        launchInFragmentScope {
            val action = ProTrialExtensionRequestDirections.extensionRejectedScreen()
            findNavController().navigate(action)
        }
    }
}
