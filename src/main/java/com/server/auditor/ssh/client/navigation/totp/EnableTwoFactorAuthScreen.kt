/*
 * Takes the code that proves a new second factor and has the presenter verify it with the security
 * token from the "token" argument. The fragment implements the general SyncSettingsView contract,
 * so the presenter reaches it through that interface's method names. showPageNumber fills the
 * throttle message, showNextStep and clearInput end the flow with RESULT_OK, and hideDialog pops
 * one screen. openSettings and closeScreen finish the activity without a result.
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
import com.server.auditor.ssh.client.contracts.SyncSettingsView
import com.server.auditor.ssh.client.presenters.totp.EnableTwoFactorAuthPresenter
import databinding.EnableTwoFactorAuthBinding
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * The last step of setting two-factor up: a code from the app (or the text message) proves the
 * set-up, and the flow ends with RESULT_OK.
 */
class EnableTwoFactorAuthScreen : MvpAppCompatFragment(), SyncSettingsView {

    private var binding: EnableTwoFactorAuthBinding? = null

    private val presenter by moxyPresenter {
        // A missing token becomes an empty string; the presenter is kept across configuration
        // changes.
        EnableTwoFactorAuthPresenter(requireArguments().getString("token").orEmpty())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return EnableTwoFactorAuthBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun initView() {
        binding?.codeInput?.doAfterTextChanged { presenter.onCodeEntered(it?.toString().orEmpty()) }
        binding?.verifyButton?.setOnClickListener { presenter.requestVerification() }
        // Disabled at set-up, since no code has been typed yet.
        binding?.verifyButton?.isEnabled = false
    }

    override fun showSuccess() {
        // Only hides the spinner; the button state is left to the presenter's other calls.
        binding?.progress?.visibility = View.GONE
    }

    /** The verify button follows whether a code is entered. */
    override fun setRefreshing(value: Boolean) {
        binding?.verifyButton?.isEnabled = value
    }

    override fun showMessage(message: String?) {
        binding?.errorText?.text = message
    }

    override fun showProgress() {
        binding?.progress?.visibility = View.VISIBLE
        binding?.verifyButton?.isEnabled = false
    }

    override fun dismissActions() {
        binding?.progress?.visibility = View.GONE
        // Re-enables verify only when the field still holds non-blank text.
        binding?.verifyButton?.isEnabled = !binding?.codeInput?.text.isNullOrBlank()
    }

    /** Two-factor is on: the code is spent, and the flow ends. */
    override fun clearInput() {
        // Emptying the field fires the text watcher with an empty code before the activity
        // finishes.
        binding?.codeInput?.text = null
        requireActivity().setResult(Activity.RESULT_OK)
        requireActivity().finish()
    }

    override fun showNextStep() {
        clearInput()
    }

    /** The server wants the set-up done again: back to the choice of provider. */
    override fun showLoading() {
        findNavController().popBackStack(R.id.chooseTwoFactorProviderScreen, false)
    }

    override fun showPageNumber(pageNumber: Int) {
        // The number fills the throttle message's placeholder.
        binding?.errorText?.text = getString(R.string.two_factor_throttled, pageNumber)
    }

    override fun showError() {
        binding?.errorText?.setText(R.string.two_factor_token_expired)
    }

    override fun showUnexpectedError() {
        binding?.errorText?.setText(R.string.two_factor_error)
    }

    override fun hideDialog() {
        // Pops only this screen, back to whichever step opened it.
        findNavController().popBackStack()
    }

    override fun showEmptyState() {
        binding?.errorText?.text = null
    }

    override fun openSettings() {
        // Finishes without setResult, so the caller sees RESULT_CANCELED; closeScreen behaves the
        // same.
        requireActivity().finish()
    }

    override fun refreshList() {
        binding?.codeInput?.text = null
    }

    override fun closeScreen() {
        requireActivity().finish()
    }
}
