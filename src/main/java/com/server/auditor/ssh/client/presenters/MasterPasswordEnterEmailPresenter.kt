package com.server.auditor.ssh.client.presenters

import app.accounts.EmailValidator
import app.di.ServiceLocator
import com.server.auditor.ssh.client.contracts.AuthView
import com.server.auditor.ssh.client.help.HelpItem
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import com.server.auditor.ssh.client.models.account.EnterpriseSingleSignOnAuthentication
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import signup.UsernameEmailChecker
import sso.CheckEmailHasEnterpriseSSO
import username.CheckUsernameApiRepository

/**
 * The email step of the master password flow, opened when the sync server no longer takes the
 * stored API key: the signed-in email is filled in; Next checks it (with a reCAPTCHA token) and an
 * account with a password goes on to the password step. Logging out instead wipes the account.
 */
class MasterPasswordEnterEmailPresenter(
    private var email: String,
) : MvpPresenter<AuthView>(), UsernameEmailChecker.CheckCallback {

    private val emailValidator = EmailValidator()
    private val checker = UsernameEmailChecker(
        CheckUsernameApiRepository(ServiceLocator.compactSyncApiClientFactory, ServiceLocator.ioDispatcher),
        CheckEmailHasEnterpriseSSO(ServiceLocator.compactSyncApiClientFactory, ServiceLocator.ioDispatcher),
        this,
    )
    private val logoutInteractor = ServiceLocator.syncManager

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.showSocialLogin()
        viewState.showPasswordError(email)
        viewState.setLoginEnabled(email.isNotBlank())
    }

    fun onEmailChanged(rawEmail: String) {
        presenterScope.launch {
            email = rawEmail.trim()
            viewState.setLoginEnabled(email.isNotBlank())
            viewState.showHelp(null)
        }
    }

    /** A valid email is checked with a reCAPTCHA token, which the view asks for. */
    fun onNextButtonClicked() {
        presenterScope.launch {
            val result = emailValidator.validate(email)
            viewState.showHelp(result.helpItem)
            if (result.isValid) {
                viewState.hidePinCode()
                viewState.showGoogleLogin()
                viewState.hideLoginForm()
            }
        }
    }

    fun onRecaptchaTokenReceived(token: String) {
        presenterScope.launch {
            checker.checkUsernameAndEmail(email, token)
        }
    }

    fun onRecaptchaFailed() {
        presenterScope.launch {
            viewState.showFacebookLogin()
            viewState.showPinCode()
        }
    }

    /** The company sign-in page returned its token: the password step signs in through single sign-on. */
    fun onSsoTokenReceived(token: String) {
        presenterScope.launch {
            viewState.showFacebookLogin()
            if (token.isBlank()) {
                viewState.showPinCode()
            } else {
                viewState.showAuthentication(EnterpriseSingleSignOnAuthentication(email))
            }
        }
    }

    fun onSsoError(errorCode: Int?) {
        presenterScope.launch {
            viewState.showFacebookLogin()
            // A plain cancel (no result at all) shows nothing.
            if (errorCode != null) {
                viewState.showPinCode()
            }
        }
    }

    fun onLogoutButtonClicked() {
        presenterScope.launch {
            viewState.showForgotPassword()
        }
    }

    fun onLogoutConfirmationResult(confirmed: Boolean) {
        if (!confirmed) return
        presenterScope.launch {
            viewState.showGoogleLogin()
            logoutInteractor.logout(false)
            viewState.showFacebookLogin()
            viewState.showLoginForm()
        }
    }

    /** Back leaves the flow only through logout: the account cannot be used without its password. */
    fun onBackPressed() {
        presenterScope.launch {
            viewState.showForgotPassword()
        }
    }

    override fun navigateNext(passwordRequired: Boolean, username: String) {
        presenterScope.launch {
            viewState.showFacebookLogin()
            if (passwordRequired) {
                viewState.showAuthentication(EmailAuthentication(email))
            } else {
                viewState.hideRegistration()
            }
        }
    }

    override fun onValidated() {
        presenterScope.launch {
            viewState.showFacebookLogin()
            viewState.hideRegistration()
        }
    }

    override fun showServerError(username: String) {
        presenterScope.launch {
            viewState.showFacebookLogin()
            viewState.showLoadingState()
        }
    }

    override fun showError(message: String) {
        presenterScope.launch {
            viewState.showFacebookLogin()
            viewState.showHelp(HelpItem.Error(message))
        }
    }

    override fun showUsernameTaken(username: String) {
        presenterScope.launch {
            viewState.showFacebookLogin()
            viewState.showRegistration()
        }
    }
}
