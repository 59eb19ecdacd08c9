/*
 * Turns the typed account password into a security token, then sends the flow to the step that
 * matches its action argument. requestToken starts the request, and SecurityTokenController
 * answers through the SecurityTokenCallback methods, which either show a message or call
 * presenter.showAction. That leads to showAction(action), which reads the token now held by the
 * shared SecurityTokenApiRepo and navigates with it. For that reason, the controller and
 * showAction must use the same repo instance. finishAuthSetup and close end the activity with and
 * without RESULT_OK.
 */
package com.server.auditor.ssh.client.navigation.totp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.account.SecurityTokenController
import app.di.ServiceLocator
import app.interactor.ObtainSecurityTokenInteractor
import app.repository.SecurityTokenApiRepo
import app.sync.keys.BytesToTextUtil
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.ConfigureTwoFactorAuthView
import com.server.auditor.ssh.client.presenters.ConfigureTwoFactorAuthPresenter
import databinding.ConfigureTwoFactorAuthBinding
import kotlinx.coroutines.launch
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * The first step of the two-factor flow: the account password buys a security token
 * (SecurityTokenController), then the flow's action goes on to set two-factor up or turn it off.
 */
class ConfigureTwoFactorAuthScreen : MvpAppCompatFragment(), ConfigureTwoFactorAuthView,
    SecurityTokenController.SecurityTokenCallback {

    private var binding: ConfigureTwoFactorAuthBinding? = null

    /**
     * With no action argument, the screen defaults to the enable path.
     */
    private val action: String by lazy { requireArguments().getString("action") ?: "actionTwoFactorEnable" }

    private val presenter by moxyPresenter { ConfigureTwoFactorAuthPresenter(action) }

    /**
     * One repo instance is shared, so the token the controller stores is the one showAction later
     * reads.
     */
    private val securityTokenApiRepo = SecurityTokenApiRepo(ServiceLocator.syncApiClientFactory, ServiceLocator.ioDispatcher)

    /**
     * Built with the fragment as its callback before any view exists, so the callbacks reach the
     * view only through binding?. and do nothing once the view is gone.
     */
    private val securityTokenController = SecurityTokenController(
        securityTokenApiRepo,
        ObtainSecurityTokenInteractor(securityTokenApiRepo),
        TermiusStorage.getInstance(),
        this
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ConfigureTwoFactorAuthBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun showContent() {
        // A boolean argument swaps the title when a team requires two-factor; otherwise the
        // layout's title stays.
        if (requireArguments().getBoolean("teamRequiresTwoFactor")) {
            binding?.title?.setText(R.string.two_factor_team_required)
        }
        binding?.continueButton?.setOnClickListener { requestToken() }
    }

    private fun requestToken() {
        // An empty field is sent as an empty string; nothing here stops the request.
        val password = binding?.passwordEditText?.text?.toString().orEmpty()
        // Clears the previous error before the new attempt.
        binding?.errorText?.text = null
        binding?.progress?.visibility = View.VISIBLE
        viewLifecycleOwner.lifecycleScope.launch {
            // The password is passed both as bytes and as text. The call runs in the view's
            // lifecycle scope, so leaving the screen cancels it.
            securityTokenController.requestSecurityToken(BytesToTextUtil.toBytes(password), password)
        }
    }

    override fun onSecurityTokenSuccess() {
        // Only success hides the spinner here; the error callbacks hide it through showMessage,
        // directly or via the presenter's error path.
        binding?.progress?.visibility = View.GONE
        presenter.showAction()
    }

    override fun onSecurityTokenIsBlocked(remainingSeconds: Int?) {
        // A null wait time is shown as 0 in the throttle message.
        showMessage(getString(R.string.two_factor_throttled, remainingSeconds ?: 0))
    }

    override fun onSecurityTokenInvalidPassword(message: String) {
        showMessage(message)
    }

    override fun onSecurityTokenNetworkError() {
        showMessage(getString(R.string.two_factor_network_error))
    }

    override fun onSecurityTokenMinimalVersionError() {
        presenter.showError()
    }

    override fun onSecurityTokenFailed() {
        presenter.showError()
    }

    private fun showMessage(message: String) {
        binding?.progress?.visibility = View.GONE
        binding?.errorText?.text = message
    }

    /** Turning off goes to the code step at once; setting up first picks how codes come. */
    override fun showAction(action: String) {
        // Without a stored token, nothing is navigated and the presenter shows the error instead.
        val token = securityTokenApiRepo.token ?: return presenter.showError()
        val args = bundleOf("action" to action, "token" to token)
        // Any action string other than "actionTwoFactorDisable", including the default, goes to
        // the provider choice.
        if (action == "actionTwoFactorDisable") {
            findNavController().navigate(R.id.action_configure_to_disable, args)
        } else {
            findNavController().navigate(R.id.action_configure_to_choose_provider, args)
        }
    }

    override fun showErrorMessage() {
        showMessage(getString(R.string.two_factor_error))
    }

    override fun finishAuthSetup() {
        // RESULT_OK tells the calling activity that set-up finished; close finishes without it, so
        // the caller sees RESULT_CANCELED.
        requireActivity().setResult(android.app.Activity.RESULT_OK)
        requireActivity().finish()
    }

    override fun close() {
        requireActivity().finish()
    }
}
