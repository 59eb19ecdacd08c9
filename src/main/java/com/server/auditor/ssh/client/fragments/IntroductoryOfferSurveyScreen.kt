/*
 * Runs a survey screen whose Moxy presenter drives it: the fragment forwards back presses and
 * answers from the nested survey pages to the presenter, then carries out whatever view command
 * the presenter sends back. Page answers arrive as LiveData on the saved state handle of the
 * survey flow graph's back stack entry. Retry signals arrive on this screen's own entry. These
 * observers are set up only when the presenter calls showInitialState, which needs the view to
 * exist. Each view command runs inside launch and either updates the three progress bars, shows or
 * hides a progress dialog, navigates to another screen, or finishes the activity.
 */
package com.server.auditor.ssh.client.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.IntroductoryOfferGranted
import com.server.auditor.ssh.client.contracts.IntroductoryOfferSurvey
import com.server.auditor.ssh.client.contracts.IntroductoryOfferSurveyView
import com.server.auditor.ssh.client.presenters.IntroductoryOfferSurveyScreenPresenter
import databinding.IntroductoryOfferSurveyBinding
import app.lannovio.CustomAlertDialogBuilder
import app.lifecycle.launch
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class IntroductoryOfferSurveyScreen : MvpAppCompatFragment(), IntroductoryOfferSurveyView {

    private var bindingOrNull: IntroductoryOfferSurveyBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any access outside that span throws, so
     * view commands must not reach it after the view is gone.
     */
    private val binding get() = bindingOrNull ?: throw IllegalStateException()

    private val presenter: IntroductoryOfferSurveyScreenPresenter by moxyPresenter {
        IntroductoryOfferSurveyScreenPresenter()
    }

    private lateinit var backPressedCallback: OnBackPressedCallback

    /**
     * Built on first access with requireContext, so it needs an attached fragment at that moment;
     * later calls reuse the same dialog.
     */
    private val progressDialog: AlertDialog by lazy {
        CustomAlertDialogBuilder(requireContext())
            .setMessage(R.string.processing_continuation_title)
            .create()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registering with this fragment as lifecycle owner routes the system back press to the
        // presenter instead of the default pop, and only while the fragment is started.
        backPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackClicked()
        }

        backPressedCallback.isEnabled = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // The layout is inflated without attaching it to the container; the fragment manager adds
        // the returned root itself.
        bindingOrNull = IntroductoryOfferSurveyBinding.inflate(inflater, container, false)

        return binding.root.apply { setupInsets() }
    }

    private fun observeSurveyResults() {
        // The nav controller is looked up from the nested container view, not this fragment,
        // because the survey pages write their answers to the flow graph's entry in that inner
        // controller.
        val firstSurveyPageSavedStateHandle =
            Navigation.findNavController(binding.surveyContainerView)
                .getBackStackEntry(R.id.introductory_offer_survey_flow)
                .savedStateHandle

        firstSurveyPageSavedStateHandle
            .getLiveData<IntroductoryOfferSurvey.AppUsageType>("APP_USAGE_SURVEY_SCREEN_RESULT_KEY")
            .observe(viewLifecycleOwner) { presenter.onAppUsageSelected(it) }

        firstSurveyPageSavedStateHandle
            .getLiveData<IntroductoryOfferSurvey.ManageDevices>("MANAGE_DEVICES_SURVEY_SCREEN_RESULT_KEY")
            .observe(viewLifecycleOwner) { presenter.onManageDevicesSelected(it) }

        firstSurveyPageSavedStateHandle
            .getLiveData<IntroductoryOfferSurvey.NeededTools>("NEEDED_TOOLS_SURVEY_SCREEN_RESULT_KEY")
            .observe(viewLifecycleOwner) { presenter.onNeededToolsSelected(it) }
    }

    private fun observeRetryResult() {
        findNavController().currentBackStackEntry?.savedStateHandle?.let { savedStateHandle ->
            savedStateHandle
                .getLiveData<Unit>("INTRODUCTORY_OFFER_NETWORK_ERROR_SCREEN_RETRY_RESULT_KEY")
                .observe(viewLifecycleOwner) {
                    // The retry flag is removed after handling so that a later observer on this
                    // key does not receive the stale value again.
                    presenter.onRetryClicked()
                    savedStateHandle.remove<Unit>("INTRODUCTORY_OFFER_NETWORK_ERROR_SCREEN_RETRY_RESULT_KEY")
                }
        }
    }

    private fun observeServiceUnavailableResult() {
        findNavController().currentBackStackEntry?.savedStateHandle?.let { savedStateHandle ->
            savedStateHandle
                .getLiveData<Unit>("INTRODUCTORY_OFFER_SERVICE_UNAVAILABLE_SCREEN_RETRY_RESULT_KEY")
                .observe(viewLifecycleOwner) {
                    presenter.onRetryClicked()
                }
            savedStateHandle.remove<Unit>("INTRODUCTORY_OFFER_SERVICE_UNAVAILABLE_SCREEN_RETRY_RESULT_KEY")
        }
    }

    private fun setupInsets() {
        // Pads the root by the status bar height at the top and the navigation bar height at the
        // bottom. The insets are returned unconsumed, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view: View, insets: WindowInsetsCompat ->
            view.updatePadding(
                top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top,
                bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            )
            return@setOnApplyWindowInsetsListener insets
        }
    }

    /**
     * The presenter's value becomes the maximum of the first bar, not its current position. The
     * next two methods do the same for the second and third bars.
     */
    override fun setFirstPageProgress(progress: Int) {
        launch { binding.firstProgressBar.max = progress }
    }

    override fun setSecondPageProgress(progress: Int) {
        launch { binding.secondProgressBar.max = progress }
    }

    override fun setThirdPageProgress(progress: Int) {
        launch { binding.thirdProgressBar.max = progress }
    }

    override fun setAppUsageProgress(progress: Int) {
        // Moves the first bar to the given value with animation. The second and third bars are
        // moved by the next two methods.
        launch { binding.firstProgressBar.setProgress(progress, true) }
    }

    override fun setManageDevicesProgress(progress: Int) {
        launch { binding.secondProgressBar.setProgress(progress, true) }
    }

    override fun setProgress(progress: Int) {
        launch { binding.thirdProgressBar.setProgress(progress, true) }
    }

    /**
     * Pops this screen from the navigation stack; the presenter triggers it, for example after a
     * back press.
     */
    override fun goBack() {
        launch {
            findNavController().navigateUp()
        }
    }

    override fun showError() {
        launch {
            findNavController().navigate(
                IntroductoryOfferSurveyScreenDirections.actionIntroductoryOfferSurveyScreenToIntroductoryOfferNetworkErrorScreen()
            )
        }
    }

    override fun showOfferGranted(introductoryOfferGranted: IntroductoryOfferGranted) {
        launch {
            findNavController().navigate(
                IntroductoryOfferSurveyScreenDirections.actionIntroductoryOfferSurveyScreenToCongratulationsScreen(
                    introductoryOfferGranted
                )
            )
        }
    }

    override fun showEducationStep() {
        launch {
            findNavController().navigate(
                IntroductoryOfferSurveyScreenDirections.actionIntroductoryOfferSurveyScreenToFreeForStudentsScreen()
            )
        }
    }

    override fun showOfferUnavailable() {
        launch {
            findNavController().navigate(
                IntroductoryOfferSurveyScreenDirections.actionIntroductoryOfferSurveyScreenToServiceUnavailableScreen()
            )
        }
    }

    override fun showInitialState() {
        launch {
            observeSurveyResults()
            observeRetryResult()
            observeServiceUnavailableResult()
        }
    }

    override fun close() {
        launch {
            requireActivity().apply {
                // The result code is set before finish so that the launching activity receives it
                // with the closing result.
                setResult(103)
                finish()
            }
        }
    }

    override fun showProgress() {
        // The isShowing checks here and in hideProgress make repeated show or hide calls harmless.
        launch { if (!progressDialog.isShowing) progressDialog.show() }
    }

    override fun hideProgress() {
        launch { if (progressDialog.isShowing) progressDialog.dismiss() }
    }

    override fun onDetach() {
        // Detaches the back handler so a fragment that is leaving no longer intercepts back
        // presses.
        backPressedCallback.remove()
        super.onDetach()
    }

    override fun onDestroyView() {
        // The dialog is dismissed while the view still exists so its window does not outlive the
        // screen. The binding is cleared only after super returns.
        if (progressDialog.isShowing) progressDialog.dismiss()
        super.onDestroyView()
        bindingOrNull = null
    }
}
