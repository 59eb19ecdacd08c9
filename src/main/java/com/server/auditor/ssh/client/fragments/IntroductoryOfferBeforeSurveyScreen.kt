/*
 * Shows the introductory-offer screen that comes before the survey and passes its events to a Moxy
 * presenter. The presenter is built with the back-navigation flag from the navigation arguments.
 * Back presses and Continue taps go to the presenter, which answers through onViewReady,
 * onNavigateBack and openSurvey. The binding exists only between onCreateView and onDestroyView,
 * and the back callback only between onAttach and onDetach.
 */
package com.server.auditor.ssh.client.fragments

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
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.server.auditor.ssh.client.contracts.IntroductoryOfferBeforeSurveyView
import com.server.auditor.ssh.client.presenters.IntroductoryOfferBeforeSurveyPresenter
import app.databinding.IntroductoryOfferBeforeSurveyBinding
import app.lifecycle.launch
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import app.navigation.IntroductoryOfferBeforeSurveyDirections
import app.navigation.IntroductoryOfferBeforeSurveyScreenArgs

class IntroductoryOfferBeforeSurveyScreen : MvpAppCompatFragment(), IntroductoryOfferBeforeSurveyView {

    private val navArgs: IntroductoryOfferBeforeSurveyScreenArgs by navArgs()
    private val presenter: IntroductoryOfferBeforeSurveyPresenter by moxyPresenter {
        IntroductoryOfferBeforeSurveyPresenter(navArgs.isAllowBackNavigation)
    }

    private lateinit var onBackPressedCallback: OnBackPressedCallback
    private var _binding: IntroductoryOfferBeforeSurveyBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView, so view access outside that
     * window fails at once instead of touching a dead view.
     */
    private val binding get() = _binding ?: throw IllegalStateException()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered with this fragment as lifecycle owner and enabled at once, so system back
        // goes to the presenter instead of popping the back stack; the presenter decides whether
        // onNavigateBack follows.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.handleBack()
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = IntroductoryOfferBeforeSurveyBinding.inflate(inflater, container, false)
        applyWindowInsets()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the destroyed view hierarchy is not held while the fragment instance outlives
        // it.
        _binding = null
    }

    /**
     * The click listener is attached only when the presenter reports readiness, not in
     * onCreateView.
     */
    override fun onViewReady() {
        launch {
            setupClickListener()
        }
    }

    override fun onNavigateBack() {
        launch {
            findNavController().navigateUp()
        }
    }

    override fun openSurvey() {
        launch {
            val direction = IntroductoryOfferBeforeSurveyDirections.actionIntroductoryOfferBeforeSurveyToIntroductoryOfferSurvey()
            findNavController().navigate(direction)
        }
    }

    override fun onDetach() {
        onBackPressedCallback.remove()
        super.onDetach()
    }

    /**
     * Top padding follows the system bars and bottom padding follows only the keyboard. For
     * example, a 24 px status bar and a 300 px keyboard give padding 24 and 300. The insets are
     * returned unconsumed so child views still receive them.
     */
    private fun applyWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val top = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
            val bottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            view.updatePadding(top = top, bottom = bottom)
            insets
        }
    }

    private fun setupClickListener() {
        binding.continueButton.setOnClickListener {
            presenter.onContinueClick()
        }
    }
}
