/*
 * Presenter for an email entry screen: it keeps the trimmed email the user typed, validates it on
 * request (with or without a response token) and, if it is valid, passes it to a
 * UsernameEmailChecker built in init. That checker reports back through the CheckCallback
 * overrides here, and each override posts its view commands inside presenterScope. The
 * constructor's flow type and its invitation and new-account flags are forwarded unchanged into
 * every result command. onFirstViewAttach sets the initial view state and logs the email auth
 * method.
 */
package com.server.auditor.ssh.client.presenters.account

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.account.EmailAuthenticationView
import com.server.auditor.ssh.client.help.HelpItem
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import signup.UsernameEmailChecker
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import app.accounts.EmailValidator
import sso.CheckEmailHasEnterpriseSSO as EmailSsoRepository
import app.analytics.AvoAnalytics
import app.analytics.KeyActionsContract
import app.di.ServiceLocator
import username.CheckUsernameApiRepository as UsernameApiRepository

class SignInEnterEmailPresenter(
    private val flowType: Int,
    private val isNewAccount: Boolean,
    private val isInvitation: Boolean
) : MvpPresenter<EmailAuthenticationView>(), UsernameEmailChecker.CheckCallback {

    /**
     * Holds the trimmed input and starts empty, so validating before any onEmailChanged call
     * validates the empty string.
     */
    private var email = ""
    /**
     * Analytics singleton, used once in onFirstViewAttach.
     */
    private val emailRepository = AvoAnalytics.getInstance()
    private val emailValidator = EmailValidator()

    private val interactor: UsernameEmailChecker

    init {
        val serviceLocator = ServiceLocator
        // Passing this as the callback routes every check result back to the override methods of
        // this presenter.
        interactor = UsernameEmailChecker(
            UsernameApiRepository(
                serviceLocator.compactSyncApiClientFactory,
                serviceLocator.ioDispatcher
            ),
            EmailSsoRepository(
                serviceLocator.compactSyncApiClientFactory,
                serviceLocator.ioDispatcher
            ),
            this
        )

    }

    /**
     * If validation fails, only the help item is shown. If it succeeds, the view commands run
     * first and the network check starts in its own coroutine, so this method returns without
     * waiting for it.
     */
    private suspend fun validateAndSignIn(email: String, responseToken: String?) {
        val result = emailValidator.validate(email)
        viewState.showHelp(result.helpItem)
        if (result.isValid) {
            viewState.close()
            viewState.resendCode()
            // responseToken is null when the call comes from onValidateEmail and set when it comes
            // from onResponseToken.
            presenterScope.launch { interactor.checkUsernameAndEmail(email, responseToken) }
        }
    }

    override fun showError(error: String) {
        presenterScope.launch {
            viewState.confirmEmail()
            viewState.showHelp(HelpItem.Message(error))
        }
    }

    /**
     * Runs on each attach, after the superclass has attached the view.
     */
    override fun attachView(view: EmailAuthenticationView) {
        super.attachView(view)
        viewState.cancel()
    }

    fun onLoadingStarted() {
        presenterScope.launch { viewState.onFailure() }
    }

    override fun showServerError(email: String) {
        presenterScope.launch {
            viewState.confirmEmail()
            viewState.showEmailAuthenticationResult(
                flowType,
                EmailAuthentication(email),
                isInvitation,
                isNewAccount
            )
        }
    }

    fun onValidateEmail() {
        presenterScope.launch { validateAndSignIn(email, null) }
    }

    fun onEmailChanged(rawEmail: String) {
        presenterScope.launch {
            if (rawEmail != email) {
                email = rawEmail.trim()
                // A whitespace-only input such as "  " trims to "" and gives false.
                viewState.setLoading(email.isNotBlank())
                viewState.showHelp(null)
            }
        }
    }

    fun onErrorHidden() {
        presenterScope.launch {
            viewState.close()
            viewState.hideProgress()
        }
    }

    fun onResponseToken(responseToken: String) {
        presenterScope.launch { validateAndSignIn(email, responseToken) }
    }

    override fun navigateNext(passwordRequired: Boolean, email: String) {
        presenterScope.launch {
            viewState.confirmEmail()
            // Uses the callback's email parameter, not the presenter's current email, so the
            // address passed on is the one that was checked.
            val authentication = EmailAuthentication(email)
            // true leads to showEmailAuthenticationDialog, and false leads to
            // showEmailAuthenticationError.
            if (passwordRequired) viewState.showEmailAuthenticationDialog(
                flowType,
                authentication,
                isInvitation,
                isNewAccount
            )
            else viewState.showEmailAuthenticationError(
                flowType,
                authentication,
                isInvitation,
                isNewAccount
            )
        }
    }

    override fun onValidated() {
        presenterScope.launch {
            viewState.confirmEmail()
            viewState.showHelp(HelpItem.SortType(R.string.toast_internet_available))
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // Moxy calls this once for the first view. At that point email is still empty unless
        // onEmailChanged has already run, so setLoading normally receives false.
        viewState.onSuccess()
        viewState.setLoading(email.isNotBlank())
        viewState.showErrorMessage(flowType)
        emailRepository.logAuthMethod(KeyActionsContract.AuthMethod.EMAIL)
    }

    override fun showUsernameTaken(username: String) {
        presenterScope.launch {
            // confirmEmail is called before showProgress, the same opening step used by the other
            // check callbacks.
            viewState.confirmEmail()
            viewState.showProgress()
        }
    }
}
