/*
 * Shows the confirmation screen after a team trial ends, with a title chosen by the plan the user
 * moved to. The presenter is built from the navigation argument and drives the view through
 * showScreen and finishActivity. The continue button and the back button both report to the
 * presenter instead of navigating here. Window insets pad the top of the root and the bottom of
 * the button container so content clears the system bars.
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
import androidx.navigation.fragment.navArgs
import app.databinding.TeamSuccessfullyDeactivatedBinding
import navargs.TeamSuccessfullyDeactivatedNavArgs
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.teamtrial.TeamSuccessfullyDeactivatedView
import com.server.auditor.ssh.client.models.EndOfTeamTrialTargetAction
import com.server.auditor.ssh.client.presenters.team.TeamSuccessfullyDeactivatedScreenPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import app.lifecycle.launch

class TeamSuccessfullyDeactivatedScreen : MvpAppCompatFragment(), TeamSuccessfullyDeactivatedView {

    private var _binding: TeamSuccessfullyDeactivatedBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws.
     */
    private val binding: TeamSuccessfullyDeactivatedBinding
        get() = _binding ?: throw IllegalStateException()

    private val args: TeamSuccessfullyDeactivatedNavArgs by navArgs()

    /**
     * The presenter is created from the navigation argument, so that argument must be present when
     * the presenter is first requested.
     */
    private val presenter: TeamSuccessfullyDeactivatedScreenPresenter by moxyPresenter {
        providePresenter()
    }

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    private fun providePresenter(): TeamSuccessfullyDeactivatedScreenPresenter {
        val endOfTeamTrialTargetAction = args.endOfTeamTrialTargetAction
        return TeamSuccessfullyDeactivatedScreenPresenter(endOfTeamTrialTargetAction)
    }

    private fun setUpInsets() {
        // The root takes the status bar height as top padding, and the bottom container takes the
        // navigation bar height as bottom padding.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, ::applyTopPadding)
        ViewCompat.setOnApplyWindowInsetsListener(binding.bottomContainer, ::applyBottomPadding)
    }

    private fun applyTopPadding(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
        // Sets the top padding rather than adding to it, so repeated inset dispatches do not
        // stack. The other three sides keep their current padding.
        view.setPadding(view.paddingLeft, statusBarHeight, view.paddingRight, view.paddingBottom)
        return insets
    }

    private fun applyBottomPadding(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val navigationBarHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, navigationBarHeight)
        return insets
    }

    private fun setUpClickListeners() {
        binding.continueButton.setOnClickListener {
            presenter.onTargetActionClick()
        }
    }

    private fun showTargetAction(targetAction: EndOfTeamTrialTargetAction) {
        // Both buy options and the Pro downgrade share one title, so choosing the yearly plan
        // shows the Pro message. Only the Starter downgrade shows a different title.
        binding.title.text = when (targetAction) {
            is EndOfTeamTrialTargetAction.BuyProMonthlyPlan -> R.string.you_have_switched_to_pro_plan
            is EndOfTeamTrialTargetAction.BuyProYearlyPlan -> R.string.you_have_switched_to_pro_plan
            EndOfTeamTrialTargetAction.DowngradeToProPlan -> R.string.you_have_switched_to_pro_plan
            EndOfTeamTrialTargetAction.DowngradeToStarterPlan -> R.string.you_have_switched_to_starter_plan
        }.let(::getString)
    }

    // region View

    override fun onAttach(context: Context) {
        super.onAttach(context)
        requireActivity().onBackPressedDispatcher.run {
            // Registered with this fragment as lifecycle owner, so a back press calls the
            // presenter's dismissal handler instead of the default back behaviour.
            onBackPressedCallback = addCallback(this@TeamSuccessfullyDeactivatedScreen) {
                presenter.onTeamTrialDismissed()
            }
            onBackPressedCallback.isEnabled = true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Must run before setUpInsets, which reads the binding.
        _binding = TeamSuccessfullyDeactivatedBinding.inflate(layoutInflater, container, false)

        setUpInsets()

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun finishActivity() {
        launch {
            requireActivity().finish()
        }
    }

    /**
     * The click listener is attached only here, so the continue button does nothing until the
     * presenter calls showScreen.
     */
    override fun showScreen(teamTrialTargetAction: EndOfTeamTrialTargetAction) {
        launch {
            showTargetAction(teamTrialTargetAction)
            setUpClickListeners()
        }
    }

    override fun onDetach() {
        // Pairs with the registration in onAttach, which must have run first for this lateinit
        // field to be set.
        onBackPressedCallback.remove()
        super.onDetach()
    }

    // endregion

}
