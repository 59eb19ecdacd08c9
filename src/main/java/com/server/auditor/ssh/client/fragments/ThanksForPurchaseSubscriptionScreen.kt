/*
 * Shows the screen that follows a subscription purchase and carries out the navigation its Moxy
 * presenter asks for. Inflation sets up the binding and window-inset padding. When the presenter
 * calls initView, the continue button is wired so a tap makes the presenter check the
 * subscription. The presenter then either opens the login activity's registration flow or closes
 * the flow. Back presses go to the presenter from attach until detach.
 */
package com.server.auditor.ssh.client.fragments

import android.content.Context
import android.content.Intent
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
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.account.AccountFlowView
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
import com.server.auditor.ssh.client.presenters.account.ThanksForPurchaseSubscriptionPresenter
import coroutines.FragmentCoroutineLauncher
import app.databinding.FragmentThanksForPurchaseSubscriptionBinding
import login.LoginFlowOptions
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class ThanksForPurchaseSubscriptionScreen : MvpAppCompatFragment(), AccountFlowView {

    /**
     * Built lazily by Moxy through onCreatePresenter, so the view talks only to this instance.
     */
    private val presenter by moxyPresenter(factory = ::onCreatePresenter)

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var binding: FragmentThanksForPurchaseSubscriptionBinding? = null
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    private fun onCreatePresenter(): ThanksForPurchaseSubscriptionPresenter {
        return ThanksForPurchaseSubscriptionPresenter()
    }

    /**
     * Throws if called outside that window, such as from a click or coroutine that runs after the
     * view is gone.
     */
    private fun getBinding(): FragmentThanksForPurchaseSubscriptionBinding = binding
        ?: throw IllegalStateException()

    private fun setupInsets() {
        // Status-bar height goes on the root as top padding, and navigation-bar height goes on the
        // bottom container as bottom padding. The screen content then stays clear of both system
        // bars.
        ViewCompat.setOnApplyWindowInsetsListener(getBinding().root, this::applyTopInsets)

        ViewCompat.setOnApplyWindowInsetsListener(
            getBinding().bottomContainer,
            this::applyBottomInsets
        )
    }

    private fun applyTopInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars())
        view.updatePadding(
            top = systemBarsInsets.top
        )

        return insets
    }

    private fun applyBottomInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
        view.updatePadding(
            bottom = systemBarsInsets.bottom
        )

        return insets
    }

    private fun setupClickListener() = with(getBinding()){
        continueButton.setOnClickListener(this@ThanksForPurchaseSubscriptionScreen::onContinueClick)
    }

    /**
     * Only asks the presenter to check the subscription; the resulting navigation comes back
     * through this view's interface.
     */
    private fun onContinueClick(view: View) = with(presenter) {
        checkSubscription()
    }

    override fun initView() {
        FragmentCoroutineLauncher.launch(this) {
            setupClickListener()
        }
    }

    /**
     * Registration is started with canAnonymous taken from needRegistration. Once the activity is
     * launched, this screen's flow is closed in the same coroutine.
     */
    override fun navigateToCreateAccountScreen(needRegistration: Boolean) {
        FragmentCoroutineLauncher.launch(this) {
            Intent(requireActivity(), LoginActivity::class.java).apply {
                action = "registrationFlowAction"
                val options = LoginFlowOptions.Builder(
                    chooseOption = 123,
                    isValidLicense = true,
                    canAnonymous = needRegistration
                )
                    .setFlag(false)
                    .build()
                putExtras(options.toBundle())
            }.also { intent ->
                startActivity(intent)
            }
            closeFlow()
        }
    }

    override fun closeFlow() {
        FragmentCoroutineLauncher.launch(this) {
            val navController = findNavController()
            // Pops everything up to and including endOfTrialScreen. The result is false when that
            // destination is not on the back stack.
            val isPopSuccess = navController.popBackStack(
                R.id.endOfTrialScreen,
                true
            )
            val currentBackStackEntry = navController.currentBackStackEntry
            // Stores the result on the entry that is on top after the pop, so the screen revealed
            // there can read it.
            currentBackStackEntry?.savedStateHandle?.set(
                "CHOOSE_PLAN_RESULT_CODE_KEY",
                true
            )
            // With nothing popped, there is no screen to return to, so the whole activity is
            // closed instead.
            if (!isPopSuccess) {
                requireActivity().finish()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Tied to this fragment's lifecycle and enabled at once, so system back is handled by the
        // presenter rather than by popping the back stack.
        onBackPressedCallback =
            requireActivity().onBackPressedDispatcher.addCallback(this) {
                presenter.onCloseClicked()
            }.apply { isEnabled = true }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentThanksForPurchaseSubscriptionBinding
            .inflate(inflater, container, false)
        setupInsets()
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        binding = null
    }

    override fun onDetach() {
        // Relies on onAttach having set the callback first, since the field is lateinit.
        onBackPressedCallback.remove()
        super.onDetach()
    }
}
