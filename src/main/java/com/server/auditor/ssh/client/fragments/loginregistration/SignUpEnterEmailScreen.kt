/*
 * Hosts the sign-up email step. The "mode" and "isSkipEnabled" arguments seed
 * SignUpEnterEmailPresenter, typing and Continue feed the presenter, and Back is handed to the
 * presenter rather than popped directly. The presenter answers through EmailAuthenticationView
 * calls: navigateToSetupVault goes to the sign-in password step, navigateToSetupTalmeLioWithEmail
 * goes to the sign-up password step, and navigateToSetupTalmeLioByEmail shows an enterprise SSO
 * note. The help line, progress spinner and keyboard are the screen's other outputs.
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
import com.server.auditor.ssh.client.presenters.account.SignUpEnterEmailPresenter
import coroutines.launchFragmentCoroutine as launch
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import navargs.SignInEnterPasswordArgs
import navargs.SignUpEnterPasswordArgs

/**
 * The sign-up email step: the typed email is checked with the sync server; a free address goes on
 * to the sign-up password step, one that has an account with a password to the sign-in password
 * step.
 */
class SignUpEnterEmailScreen : MvpAppCompatFragment(), EmailAuthenticationView {

    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * IllegalStateException.
     */
    private var _binding: EnterEmailBinding? = null
    private val binding: EnterEmailBinding
        get() = _binding ?: throw IllegalStateException()

    /**
     * The third constructor value is fixed true, where the sign-in email step passes false.
     */
    private val presenter by moxyPresenter {
        SignUpEnterEmailPresenter(
            requireArguments().getInt("mode"),
            requireArguments().getBoolean("isSkipEnabled"),
            true,
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = EnterEmailBinding.inflate(inflater, container, false)
        // Unlike the sign-in step, listeners are wired as soon as the view is built, so input
        // reaches the presenter from the first keystroke.
        binding.emailEditText.doAfterTextChanged { presenter.onEmailChanged(it?.toString().orEmpty()) }
        binding.continueButton.setOnClickListener { presenter.checkSavedEmail() }
        // Back is routed through the presenter; popping the step happens in navigateBack.
        binding.backButton.setOnClickListener { presenter.onBackPressed() }
        return binding.root
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    override fun closeScreen(): Unit = launch {
        // The sign-up title is set only when the presenter calls closeScreen; until then the
        // layout's own title shows.
        binding.title.setText(R.string.sign_up_with_email)
    }

    override fun setSaveEnabled(enabled: Boolean): Unit = launch {
        binding.continueButton.isEnabled = enabled
    }

    override fun showErrorMessage(title: Int) = Unit

    override fun showHelp(helpItem: HelpItem?): Unit = launch {
        val text = helpItem?.toText(requireContext())
        binding.emailError.isVisible = text != null
        binding.emailError.text = text
    }

    private fun setProgress(visible: Boolean): Unit = launch {
        binding.progress.isVisible = visible
        // Continue stays disabled while the spinner shows and whenever the field is blank.
        binding.continueButton.isEnabled = !visible && !binding.emailEditText.text.isNullOrBlank()
    }

    /**
     * A null item hides the help line, clearing an earlier taken-email or SSO note.
     */
    override fun showWarning() = showHelp(null)

    override fun showEmailError() = setProgress(true)

    override fun showNextStep() = setProgress(false)

    /**
     * Shows the email-taken note under the field through a string resource item.
     */
    override fun showLoading() = showHelp(HelpItem.StringRes(R.string.sign_up_email_taken))

    override fun showKeyboard(): Unit = launch {
        KeyboardHelper.showKeyboard(binding.emailEditText)
    }

    override fun hideKeyboard(): Unit = launch {
        KeyboardHelper.hideKeyboard(binding.emailEditText)
    }

    override fun navigateToSetupVault(
        flowType: Int,
        emailAuth: EmailAuthentication,
        canSkip: Boolean,
        isNewUser: Boolean,
    ): Unit = launch {
        // Goes to the sign-in password step with the same fixed flags the sign-in screens use.
        findNavController().navigate(
            R.id.action_signUpEnterEmailScreen_to_signInEnterPasswordScreen,
            SignInEnterPasswordArgs(flowType, emailAuth, true, false).toBundle(),
        )
    }

    override fun navigateToSetupTalmeLioWithEmail(
        flowType: Int,
        emailAuth: EmailAuthentication,
        canSkip: Boolean,
        isNewUser: Boolean,
    ): Unit = launch {
        // isNewUser is forwarded to the sign-up password step, and the last flag is fixed true.
        findNavController().navigate(
            R.id.action_signUpEnterEmailScreen_to_signUpEnterPasswordScreen,
            SignUpEnterPasswordArgs(flowType, emailAuth, isNewUser, true).toBundle(),
        )
    }

    override fun navigateToSetupTalmeLioByEmail(
        flowType: Int,
        emailAuth: EmailAuthentication,
        canSkip: Boolean,
        isNewUser: Boolean,
    ) = showHelp(HelpItem.Text(getString(R.string.sign_in_enterprise_sso, emailAuth.email)))

    /**
     * Pops this step so the step before it shows again.
     */
    override fun navigateBack(): Unit = launch { findNavController().popBackStack() }

    // The sign-in email step's calls; the sign-up presenter makes none of them.
    override fun showSuccess(flowType: Int, isNewUser: Boolean, canSkip: Boolean) = Unit
    override fun showEmailAuthenticationDialog(title: Int, emailAuth: EmailAuthentication, isResendAction: Boolean, isCancelable: Boolean) = Unit
    override fun showEmailAuthenticationResult(title: Int, emailAuth: EmailAuthentication, isResendAction: Boolean, isCancelable: Boolean) = Unit
    override fun showEmailAuthenticationError(title: Int, emailAuth: EmailAuthentication, isResendAction: Boolean, isCancelable: Boolean) = Unit
    override fun showProgress() = Unit
    override fun hideProgress() = Unit
    override fun setLoading(loading: Boolean) = Unit
    override fun onSuccess() = Unit
    override fun onFailure() = Unit
    override fun resendCode() = Unit
    override fun confirmEmail() = Unit
    override fun cancel() = Unit
    override fun close() = Unit
}
