/*
 * Connects a screen's layout to a Moxy presenter. Back presses, button clicks, retry signals and
 * account-link activity results go to the presenter, and the presenter's commands come back as
 * button state changes, snackbars, navigation or finishing the host activity. Each command body
 * runs inside launchInFragment(this), and the view binding exists only between onCreateView and
 * onDestroyView. Button clicks and retry listeners are not wired when the view is created; they
 * are wired only when the presenter calls showServiceUnavailable.
 */
package com.server.auditor.ssh.client.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.IntroductoryOfferFreeView
import com.server.auditor.ssh.client.contracts.IntroductoryOfferGranted
import com.server.auditor.ssh.client.presenters.IntroductoryOfferFreeForStudentsPresenter
import com.server.auditor.ssh.client.widget.ProgressButton
import coroutines.launchInFragment
import databinding.IntroductoryOfferFreeForStudentsScreenBinding
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import app.hostmenu.SnackbarHelper

class IntroductoryOfferFreeForStudentsScreen : MvpAppCompatFragment(), IntroductoryOfferFreeView {

    /**
     * Backing field for the binding; it is null before onCreateView and again after onDestroyView.
     */
    private var _binding: IntroductoryOfferFreeForStudentsScreenBinding? = null
    /**
     * Reading this outside that window throws IllegalStateException instead of returning null.
     */
    private val binding: IntroductoryOfferFreeForStudentsScreenBinding
        get() = _binding ?: throw IllegalStateException()

    /**
     * The presenter comes from Moxy's delegate, which calls this lambda to create it rather than
     * the fragment constructing it directly.
     */
    private val presenter: IntroductoryOfferFreeForStudentsPresenter by moxyPresenter {
        IntroductoryOfferFreeForStudentsPresenter()
    }

    // Result codes returned by the GitHub account linking screen
    private val activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        when (result.resultCode) {
            -99 -> presenter.onGitHubAccountAlreadyUsed()
            -2 -> presenter.onLinkGitHubAccountError()
            // RESULT_CANCELED is 0, so this also covers the link activity closing without setting
            // any result. Any code not listed, RESULT_OK included, is ignored.
            Activity.RESULT_CANCELED -> presenter.onGitHubAccessDenied()
            99 -> presenter.onGitHubLoginFailed()
        }
    }

    /**
     * Assigned in onAttach and removed in onDetach, so it is only touched while the fragment is
     * attached.
     */
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registering with this fragment as lifecycle owner means back presses reach the presenter
        // instead of the default back handling, and only while the fragment is at least started.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackPressed()
        }
        // Enabled explicitly so the presenter decides every back press from the start.
        onBackPressedCallback.isEnabled = true
    }

    override fun onDetach() {
        // Removed on detach so attaching the fragment again does not stack a second callback on
        // the dispatcher.
        onBackPressedCallback.remove()
        super.onDetach()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToParent is false because the fragment manager adds the returned view to the
        // container itself.
        _binding = IntroductoryOfferFreeForStudentsScreenBinding.inflate(inflater, container, false)
        setupInsets()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the view hierarchy. Any later command that reads binding
        // throws instead of touching a dead view.
        _binding = null
    }

    override fun setPrimaryButtonEnabled(isEnabled: Boolean) {
        launchInFragment(this) {
            binding.primaryButton.isEnabled = isEnabled
        }
    }

    override fun setSecondaryButtonEnabled(isEnabled: Boolean) {
        launchInFragment(this) {
            binding.secondaryButton.isEnabled = isEnabled
        }
    }

    /**
     * The when covers all three ProgressButton states, each mapped to the matching setter on the
     * primary button.
     */
    override fun setPrimaryButtonState(state: ProgressButton.ButtonState) {
        launchInFragment(this) {
            when (state) {
                ProgressButton.ButtonState.Complete -> binding.primaryButton.setCompleteButtonState()
                ProgressButton.ButtonState.Default -> binding.primaryButton.setDefaultButtonState()
                ProgressButton.ButtonState.Indeterminate -> binding.primaryButton.setIndeterminateButtonState()
            }
        }
    }

    override fun setSecondaryButtonState(state: ProgressButton.ButtonState) {
        launchInFragment(this) {
            when (state) {
                ProgressButton.ButtonState.Complete -> binding.secondaryButton.setCompleteButtonState()
                ProgressButton.ButtonState.Default -> binding.secondaryButton.setDefaultButtonState()
                ProgressButton.ButtonState.Indeterminate -> binding.secondaryButton.setIndeterminateButtonState()
            }
        }
    }

    /**
     * The result must be set before finish() so the caller receives this code rather than the
     * default.
     */
    override fun finishWithResult(resultCode: Int) {
        launchInFragment(this) {
            requireActivity().let { activity ->
                activity.setResult(resultCode)
                activity.finish()
            }
        }
    }

    private fun setupInsets() {
        // Pads the root by the system bars. For example, a 24px status bar and a 48px navigation
        // bar give top padding 24 and bottom padding 48, with left and right unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, windowInsets ->
            val statusBars = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars())
            view.setPadding(
                view.paddingLeft, statusBars.top, view.paddingRight,
                windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            )
            // The insets are returned unconsumed so child views can still react to them.
            windowInsets
        }
    }

    override fun openLinkGithubAccount(email: String) {
        launchInFragment(this) {
            // The email travels as an extra, and the activity's result code is handled by
            // activityLauncher.
            val intent = Intent(requireActivity(), LinkGitHubAccountActivity::class.java).apply {
                putExtra("LINK_GITHUB_ACCOUNT_USER_EMAIL_EXTRA", email)
            }
            activityLauncher.launch(intent)
        }
    }

    override fun showUnexpectedError() {
        launchInFragment(this) {
            val errorMessage = getString(R.string.unexpected_error)
            showMessage(errorMessage)
        }
    }

    /**
     * Two navigation actions lead to two different destinations: a service-unavailable screen here
     * and a network-error screen in openNetworkErrorScreen.
     */
    override fun showServiceUnavailableScreen() {
        launchInFragment(this) {
            val navDirections =
                IntroductoryOfferFreeForStudentsScreenDirections.actionIntroductoryOfferFreeForStudentsScreenToIntroductoryOfferServiceUnavailableScreen()
            findNavController().navigate(navDirections)
        }
    }

    override fun openNetworkErrorScreen() {
        launchInFragment(this) {
            val navDirections =
                IntroductoryOfferFreeForStudentsScreenDirections.actionIntroductoryOfferFreeForStudentsScreenToIntroductoryOfferNetworkErrorScreen()
            findNavController().navigate(navDirections)
        }
    }

    /**
     * This shows nothing by itself. It only enables button clicks and starts listening for retry
     * results coming back from the error screens.
     */
    override fun showServiceUnavailable() {
        launchInFragment(this) {
            bindClicks()
            subscribeToRetryResults()
        }
    }

    override fun showAccessDenied() {
        launchInFragment(this) {
            val errorMessage = getString(R.string.link_github_account_access_denied_error_message)
            showMessage(errorMessage)
        }
    }

    /**
     * The granted offer is passed as a navigation argument to the congratulations destination.
     */
    override fun showIntroductoryOfferGranted(introductoryOfferGranted: IntroductoryOfferGranted) {
        launchInFragment(this) {
            val navDirections =
                IntroductoryOfferFreeForStudentsScreenDirections.actionIntroductoryOfferFreeForStudentsScreenToIntroductoryOfferCongratulationsScreen(
                    introductoryOfferGranted
                )
            findNavController().navigate(navDirections)
        }
    }

    /**
     * Both error paths, unexpected error and access denied, end here with a snackbar on the
     * current view.
     */
    private fun showMessage(message: String) {
        launchInFragment(this) {
            SnackbarHelper.makeSnackbar(requireContext(), requireView(), message, 0).show()
        }
    }

    private fun bindClicks() {
        binding.primaryButton.setOnClickListener {
            presenter.onPrimaryButtonClicked()
        }
        binding.secondaryButton.setOnClickListener {
            presenter.onSecondaryButtonClicked()
        }
    }

    /**
     * Both listeners observe with viewLifecycleOwner, so they stop when the view is destroyed.
     */
    private fun subscribeToRetryResults() {
        subscribeToNetworkRetryResult()
        subscribeToServiceUnavailableResult()
    }

    private fun subscribeToNetworkRetryResult() {
        // The retry signal arrives through the current back stack entry's saved state, under a
        // fixed key.
        findNavController().currentBackStackEntry?.let { navBackStackEntry ->
            navBackStackEntry.savedStateHandle?.let { savedStateHandle ->
                savedStateHandle
                    .getLiveData<Boolean>("INTRODUCTORY_OFFER_NETWORK_ERROR_SCREEN_RETRY_RESULT_KEY")
                    .observe(viewLifecycleOwner) {
                        presenter.onRetryClicked()
                        // The key is cleared after handling so the same stored value is not
                        // delivered again and does not trigger a second retry.
                        savedStateHandle.remove<Boolean>("INTRODUCTORY_OFFER_NETWORK_ERROR_SCREEN_RETRY_RESULT_KEY")
                    }
            }
        }
    }

    private fun subscribeToServiceUnavailableResult() {
        findNavController().currentBackStackEntry?.let { navBackStackEntry ->
            navBackStackEntry.savedStateHandle?.let { savedStateHandle ->
                savedStateHandle
                    .getLiveData<Boolean>("INTRODUCTORY_OFFER_SERVICE_UNAVAILABLE_SCREEN_RETRY_RESULT_KEY")
                    .observe(viewLifecycleOwner) {
                        presenter.onRetryClicked()
                    }

                // Unlike the network retry handler, this removal runs once right after the
                // observer is attached, not each time a value arrives.
                savedStateHandle.remove<Boolean>("INTRODUCTORY_OFFER_SERVICE_UNAVAILABLE_SCREEN_RETRY_RESULT_KEY")
            }
        }
    }
}
