/*
 * Collects a current two-factor code and has the presenter turn two-factor off, using the security
 * token from the "token" argument. Each edit of the code goes to onCodeEntered, and
 * setSubmitEnabled carries the presenter's answer back to the verify button. showProgress and
 * hideProgress bracket a request, and one of the show methods reports its outcome. Success
 * finishes the activity with RESULT_OK. showReauthRequired returns to the password step, and the
 * other failures leave the user here with a message.
 */
package com.server.auditor.ssh.client.navigation.totp

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.doAfterTextChanged
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.DisableTwoFactorAuthView
import com.server.auditor.ssh.client.presenters.totp.DisableTwoFactorAuthPresenter
import databinding.DisableTwoFactorAuthBinding
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/** Turns two-factor off with a current code; the flow ends with RESULT_OK. */
class DisableTwoFactorAuthScreen : MvpAppCompatFragment(), DisableTwoFactorAuthView {

    private var binding: DisableTwoFactorAuthBinding? = null

    private val presenter by moxyPresenter {
        // A missing token is passed as an empty string; the presenter is created once and kept
        // across configuration changes.
        DisableTwoFactorAuthPresenter(requireArguments().getString("token").orEmpty())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return DisableTwoFactorAuthBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun initView() {
        // Every change is reported, deletions included, so the presenter always sees the field as
        // it stands.
        binding?.codeInput?.doAfterTextChanged { presenter.onCodeEntered(it?.toString().orEmpty()) }
        binding?.verifyButton?.setOnClickListener { presenter.disableTwoFactor() }
    }

    override fun showInitialState() {
        // Starts disabled until the presenter reports a usable code.
        binding?.verifyButton?.isEnabled = false
        presenter.showCodeEntry()
    }

    override fun showCodeEntry() {
        binding?.codeInput?.requestFocus()
    }

    override fun setSubmitEnabled(enabled: Boolean) {
        binding?.verifyButton?.isEnabled = enabled
    }

    override fun showProgress() {
        binding?.progress?.visibility = View.VISIBLE
        binding?.verifyButton?.isEnabled = false
    }

    override fun hideProgress() {
        binding?.progress?.visibility = View.GONE
        // Re-enabled only if the field still holds non-blank text, e.g. after showCodeResent
        // empties the field the button stays disabled.
        binding?.verifyButton?.isEnabled = !binding?.codeInput?.text.isNullOrBlank()
    }

    override fun showTwoFactorDisabled() {
        requireActivity().setResult(Activity.RESULT_OK)
        requireActivity().finish()
    }

    override fun showError(message: String?) {
        binding?.errorText?.text = message
    }

    override fun showDisableFailed() {
        binding?.errorText?.setText(R.string.two_factor_error)
    }

    override fun showCodeError(errorCode: Int) {
        // The number given fills the throttle message's placeholder.
        binding?.errorText?.text = getString(R.string.two_factor_throttled, errorCode)
    }

    override fun showCodeResent() {
        binding?.codeInput?.text = null
    }

    override fun showNetworkError() {
        binding?.errorText?.setText(R.string.two_factor_network_error)
    }

    override fun showAuthError() {
        binding?.errorText?.setText(R.string.two_factor_token_expired)
    }

    /** The security token is no longer good: back to the password step. */
    override fun showReauthRequired() {
        // inclusive false keeps the password screen on the back stack, so it is shown rather than
        // removed.
        findNavController().popBackStack(R.id.configureTwoFactorAuthScreen, false)
    }
}
