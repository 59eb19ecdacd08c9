/*
 * Hosts the sign-in email step, reached from the sign-in chooser with a "mode" argument that seeds
 * SignInEnterEmailPresenter. Each text change goes to the presenter, and Continue asks it to
 * validate. The presenter answers through EmailAuthenticationView calls.
 * showEmailAuthenticationDialog navigates to the sign-in password step, while the error and result
 * calls show a no-account or enterprise SSO note under the field. The interface is shared with the
 * sign-up step, so many calls here only map onto the same progress or help handling.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.navigation.fragment.findNavController
import app.databinding.EnterEmailBinding
import app.hostmenu.KeyboardHelper
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.account.EmailAuthenticationView
import com.server.auditor.ssh.client.help.HelpItem
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import com.server.auditor.ssh.client.presenters.account.SignInEnterEmailPresenter
import coroutines.launchFragmentCoroutine as launch
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import navargs.SignInEnterPasswordArgs

/**
 * The sign-in email step: the typed email is checked with the sync server; an account with a
 * password goes on to the password step.
 */
class SignInEnterEmailScreen : MvpAppCompatFragment(), EmailAuthenticationView {

    /**
     * Non-null only while the view exists; the getter throws otherwise.
     */
    private var _binding: EnterEmailBinding? = null
    private val binding: EnterEmailBinding
        get() = _binding ?: throw IllegalStateException()

    /**
     * Only "mode" comes from the arguments; the two flags are fixed false here.
     */
    private val presenter by moxyPresenter {
        SignInEnterEmailPresenter(requireArguments().getInt("mode"), false, false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = EnterEmailBinding.inflate(inflater, container, false)
        // The layout is shared with the sign-up email step, so each screen sets its own title.
        binding.title.setText(R.string.sign_in_with_email)
        return binding.root
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    override fun onSuccess(): Unit = launch {
        // Listeners are wired only when the presenter calls onSuccess, so until then typing and
        // Continue reach no presenter.
        binding.emailEditText.doAfterTextChanged { presenter.onEmailChanged(it?.toString().orEmpty()) }
        binding.continueButton.setOnClickListener { presenter.onValidateEmail() }
        binding.backButton.setOnClickListener { findNavController().popBackStack() }
    }

    override fun setLoading(loading: Boolean): Unit = launch {
        binding.continueButton.isEnabled = loading
    }

    override fun showErrorMessage(title: Int) = Unit

    override fun showHelp(helpItem: HelpItem?): Unit = launch {
        // A null item hides the error line. A non-null item shows its text, for example the
        // no-account note built in showEmailAuthenticationError.
        val text = helpItem?.toText(requireContext())
        binding.emailError.isVisible = text != null
        binding.emailError.text = text
    }

    private fun setProgress(visible: Boolean): Unit = launch {
        binding.progress.isVisible = visible
        // Continue is enabled only when no progress shows and the field holds non-blank text. With
        // a blank field it stays disabled even when visible is false.
        binding.continueButton.isEnabled = !visible && !binding.emailEditText.text.isNullOrBlank()
    }

    override fun resendCode() = setProgress(true)

    override fun onFailure() = setProgress(true)

    override fun showProgress() = setProgress(false)

    override fun confirmEmail() = setProgress(false)

    override fun cancel() = setProgress(false)

    override fun hideProgress() = setProgress(false)

    override fun close(): Unit = launch {
        KeyboardHelper.hideKeyboard(binding.emailEditText)
    }

    override fun showEmailAuthenticationDialog(
        title: Int,
        emailAuth: EmailAuthentication,
        isResendAction: Boolean,
        isCancelable: Boolean,
    ): Unit = launch {
        // The presenter's title id fills the first slot of SignInEnterPasswordArgs, followed by
        // the email authentication and the fixed true and false flags.
        findNavController().navigate(
            R.id.action_signInEnterEmailScreen_to_signInEnterPasswordScreen,
            SignInEnterPasswordArgs(title, emailAuth, true, false).toBundle(),
        )
    }

    override fun showEmailAuthenticationError(
        title: Int,
        emailAuth: EmailAuthentication,
        isResendAction: Boolean,
        isCancelable: Boolean,
    ) = showHelp(HelpItem.Text(getString(R.string.sign_in_no_account, emailAuth.email)))

    /**
     * Shows the enterprise SSO note for the typed email rather than navigating.
     */
    override fun showEmailAuthenticationResult(
        title: Int,
        emailAuth: EmailAuthentication,
        isResendAction: Boolean,
        isCancelable: Boolean,
    ) = showHelp(HelpItem.Text(getString(R.string.sign_in_enterprise_sso, emailAuth.email)))

    // The sign-up email step's calls; the sign-in presenter makes none of them.
    override fun setSaveEnabled(enabled: Boolean) = setLoading(enabled)
    override fun showWarning() = Unit
    override fun showEmailError() = Unit
    override fun showLoading() = setProgress(true)
    override fun showNextStep() = setProgress(false)
    override fun showKeyboard() = Unit
    override fun hideKeyboard() = close()
    override fun showSuccess(flowType: Int, isNewUser: Boolean, canSkip: Boolean) = Unit
    override fun navigateToSetupVault(flowType: Int, emailAuth: EmailAuthentication, canSkip: Boolean, isNewUser: Boolean) = Unit
    override fun navigateToSetupTalmeLioWithEmail(flowType: Int, emailAuth: EmailAuthentication, canSkip: Boolean, isNewUser: Boolean) = Unit
    override fun navigateToSetupTalmeLioByEmail(flowType: Int, emailAuth: EmailAuthentication, canSkip: Boolean, isNewUser: Boolean) = Unit
    /**
     * Pops this step off the back stack, returning to the previous step.
     */
    override fun navigateBack(): Unit = launch { findNavController().popBackStack() }
    override fun closeScreen() = Unit
}
