/*
 * Drives the sign-up screen where the user enters an email address. The trimmed input is kept in
 * the email field, which onEmailChanged writes. checkSavedEmail or onCaptchaResponse validates the
 * field locally, shows the validator's help item, and, if the address is valid, passes it to the
 * UsernameEmailChecker. The checker reports back through the CheckCallback methods this presenter
 * overrides. Each of those methods launches on presenterScope and calls showNextStep before its
 * own view command, such as navigating to a screen or showing an error.
 */
package com.server.auditor.ssh.client.presenters.account

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.account.EmailAuthenticationView
import com.server.auditor.ssh.client.help.HelpItem
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import signup.UsernameEmailChecker
import signup.UsernameEmailChecker.CheckCallback
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import app.accounts.EmailValidator
import sso.CheckEmailHasEnterpriseSSO as EmailCheckRepository
import app.analytics.AvoAnalytics
import app.analytics.KeyActionsContract
import app.di.ServiceLocator
import username.CheckUsernameApiRepository as UsernameCheckRepository

class SignUpEnterEmailPresenter(
    private val flowType: Int,
    private val canSkip: Boolean,
    private val isNewUser: Boolean
): MvpPresenter<EmailAuthenticationView>(), CheckCallback {

    /**
     * Used only in onFirstViewAttach, to record one screen view with the EMAIL source.
     */
    private val analytics = AvoAnalytics.getInstance()

    /**
     * Turns a checker failure into an error help item on the screen.
     */
    override fun showError(error: String) {
        presenterScope.launch {
            viewState.showNextStep()
            viewState.showHelp(HelpItem.Error(error))
        }
    }

    /**
     * Starts empty, so the first setSaveEnabled call in onFirstViewAttach disables saving until
     * onEmailChanged stores non-blank input.
     */
    private var email: String = ""
    private val emailValidator = EmailValidator()
    /**
     * Both repositories get the same API client factory and IO dispatcher from ServiceLocator.
     * Because this presenter is the checker's callback, results come back through the overridden
     * methods.
     */
    private val interactor =
            UsernameEmailChecker(
                    UsernameCheckRepository(
                            ServiceLocator.instance.compactSyncApiClientFactory,
                            ServiceLocator.instance.ioDispatcher),
                    EmailCheckRepository(
                            ServiceLocator.instance.compactSyncApiClientFactory,
                            ServiceLocator.instance.ioDispatcher),
                    this)

    /**
     * Navigates with the email the checker passed back, not with the email field.
     */
    override fun showServerError(email: String) {
        presenterScope.launch {
            viewState.showNextStep()
            viewState.navigateToSetupTalmeLioByEmail(flowType, EmailAuthentication(email), canSkip, isNewUser)
        }
    }

    /**
     * An invalid address only updates the help and starts no check. A valid one starts the check
     * in a separate coroutine, so this call returns without waiting for it.
     */
    private suspend fun validateAndCheckEmail(currentEmail: String, captchaResponse: String?) {
        val emailValidationResult = emailValidator.validate(currentEmail)
        viewState.showHelp(emailValidationResult.helpItem)
        if (emailValidationResult.isValid) {
            viewState.showWarning()
            viewState.showEmailError()
            presenterScope.launch {
                interactor.checkUsernameAndEmail(currentEmail, captchaResponse)
            }
        }
    }

    /**
     * Validates the stored field without a captcha token.
     */
    fun checkSavedEmail() {
        presenterScope.launch {
            validateAndCheckEmail(email, null)
        }
    }

    fun onEmailChanged(rawEmail: String) {
        presenterScope.launch {
            email = rawEmail.trim()
            viewState.setSaveEnabled(email.isNotBlank())
            // Clears any help left over from the last validation while the user edits.
            viewState.showHelp(null)
        }
    }

    fun resetInputState() {
        presenterScope.launch {
            viewState.showWarning()
            viewState.showKeyboard()
        }
    }

    /**
     * Same path as checkSavedEmail, except the captcha token is passed to the checker.
     */
    fun onCaptchaResponse(responseToken: String) {
        presenterScope.launch {
            validateAndCheckEmail(email, responseToken)
        }
    }

    /**
     * Reads the email field when the callback runs, so it reflects any edit made after the check
     * started.
     */
    override fun onValidated() {
        presenterScope.launch {
            viewState.showNextStep()
            // The address has no account yet: sign-up goes on to the password step.
            viewState.navigateToSetupTalmeLioWithEmail(flowType, EmailAuthentication(email), canSkip, isNewUser)
        }
    }

    fun showSignUpForm() {
        presenterScope.launch {
            viewState.showSuccess(flowType, isNewUser, canSkip)
        }
    }

    /**
     * Navigation uses the email argument passed back by the checker, the address that was checked.
     */
    override fun navigateNext(passwordRequired: Boolean, email: String) {
        presenterScope.launch {
            viewState.showNextStep()
            // Both branches pass the same flow type, skip flag and new-user flag. Only the
            // destination changes.
            if (passwordRequired) {
                // Navigate to setup vault logic
                viewState.navigateToSetupVault(flowType, EmailAuthentication(email), canSkip, isNewUser)
            } else {
                // Navigate to setup team vault with email logic
                viewState.navigateToSetupTalmeLioWithEmail(flowType, EmailAuthentication(email), canSkip, isNewUser)
            }
        }
    }

    /**
     * Runs on every attach, including after the view is recreated, unlike onFirstViewAttach, which
     * Moxy calls once per presenter.
     */
    override fun attachView(view: EmailAuthenticationView) {
        super.attachView(view)
        viewState.hideKeyboard()
    }

    fun onBackPressed() {
        presenterScope.launch {
            viewState.navigateBack()
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.closeScreen()
        viewState.setSaveEnabled(email.isNotBlank())
        viewState.showErrorMessage(flowType)
        analytics.trackSignUpScreenViewed(KeyActionsContract.Source.EMAIL)
    }

    override fun showUsernameTaken(username: String) {
        presenterScope.launch {
            viewState.showNextStep()
            viewState.showLoading()
        }
    }
}
