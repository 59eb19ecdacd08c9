/*
 * Runs the second step of an email login, where the user enters a two-factor code. The presenter
 * keeps the typed code and enables the verify action only for a usable code. On verify it checks
 * connectivity, then passes the credentials, with the code attached, and the encoded password to a
 * LoginInteractor. The presenter is the interactor's callback object, so each outcome comes back
 * through one of the overrides, which mostly hide progress, show a typed LoginErrorContainer and
 * unlock input. The password bytes are zeroed only in onLoginSuccess, after any initial sync has
 * started and before the next screen opens.
 */
package com.server.auditor.ssh.client.presenters.auth

import androidx.core.content.edit
import app.analytics.AvoAnalytics
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.auth.TwoFactorCodeView
import com.server.auditor.ssh.client.fragments.loginregistration.LoginErrorContainer
import com.server.auditor.ssh.client.fragments.loginregistration.LoginErrorType
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import com.server.auditor.ssh.client.presenters.account.WelcomeScreenPresenter
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import app.crypto.EncryptionKeyCrypto
import app.di.ServiceContainer
import app.di.ServiceLocator
import interactors.LoginInteractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.login.LoginFlowPresenter
import moxy.MvpPresenter
import moxy.presenterScope
import network.ConnectionChecker
import app.sync.BulkAccountRepository
import settings.LoginSettings
import app.sync.AnalyticsStartupTracker
import app.sync.LoginErrorMapper
import app.sync.LoginResponseParser

/**
 * encodedPassword is the caller's array, not a copy, so clearPassword zeroes the same bytes the
 * caller and the interactor hold.
 */
internal class LoginRequireTwoFactorCodePresenter(
    private val emailAuthentication: EmailAuthentication,
    private val encodedPassword: ByteArray
) : MvpPresenter<TwoFactorCodeView>(), LoginInteractor.LoginInteractorCallbacks {

    /**
     * Holds the latest text from onCodeChanged. It stays empty until the first edit, so verifyCode
     * shows the empty-code error before anything is typed.
     */
    private var code: String = ""

    private val termiusStorage = TermiusStorage.getInstance()
    private val avoAnalytics = AvoAnalytics.getInstance()
    /**
     * Built when the presenter is constructed. The interactor gets presenterScope for its work and
     * this presenter as its callbacks, so its coroutines share the presenter's scope.
     */
    private val loginInteractor = LoginInteractor(
        LoginFlowPresenter(),
        BulkAccountRepository(
            ServiceLocator.compactSyncApiClientFactory,
            ServiceLocator.coroutineDispatcher,
            ServiceLocator.jsonSerializer
        ),
        LoginResponseParser(),
        LoginErrorMapper(EncryptionKeyCrypto.Factory()),
        ServiceLocator.mobileDeviceStore,
        ServiceLocator.getDatabaseStore(),
        AnalyticsStartupTracker(avoAnalytics, Dispatchers.Main)::trackStartup,
        ServiceContainer.getInstance().syncServiceHelper,
        termiusStorage,
        LoginSettings(TermiusStorage.getInstance()),
        avoAnalytics,
        presenterScope,
        this
    )

    private fun clearPassword() {
        // Overwrites the array in place with zero bytes, so any later String(encodedPassword)
        // yields only NUL characters.
        encodedPassword.fill(0)
    }

    private fun isCodeValid(): Boolean {
        // A code of "   " is non-empty but blank, so verify stays disabled for it, while "123456"
        // enables it.
        return code.isNotEmpty() && !code.isBlank()
    }

    private fun markWelcomeScreenShown() {
        // The androidx edit extension applies the change asynchronously because its commit flag
        // defaults to false.
        val sharedPreferences = TermiusStorage.getInstance().insensitiveKeyValueRepository
        sharedPreferences.edit {
            putBoolean(WelcomeScreenPresenter.screenName, true)
        }
    }

    private fun submitCode() {
        viewState.showProgress()
        // This local copy shadows the property and swaps in the typed code. The constructor's
        // emailAuthentication stays code-free, and onSecondFactorRequired reuses that value.
        val emailAuthentication = emailAuthentication.copy(code = code)
        // Results do not return here; each outcome arrives through one of the callback overrides
        // below.
        presenterScope.launch {
            loginInteractor.login(emailAuthentication, encodedPassword)
        }
    }

    override fun attachView(view: TwoFactorCodeView) {
        super.attachView(view)
        // This runs on every attach, while setupViews in onFirstViewAttach runs only on the first
        // one.
        viewState.initializeView()
    }

    override fun onAuthyTokenError(error: AuthyTokenErrorModel) {
        presenterScope.launch {
            viewState.hideProgress()

            // A null list or a blank first entry falls back to the generic Authy error. An empty
            // list falls back the same way.
            val errorMessage = error.authyErrors?.firstOrNull() ?: ""

            if (errorMessage.isNotBlank()) {
                viewState.showCodeError(errorMessage)
            } else {
                viewState.showDefaultAuthyError()
            }
        }
    }

    fun onBackPressed() {
        presenterScope.launch {
            viewState.navigateBack()
        }
    }

    fun unlock() {
        presenterScope.launch {
            viewState.unlockInput()
        }
    }

    /**
     * Unlike most callbacks here, this one calls the view directly rather than launching in
     * presenterScope, so it runs on whichever thread the interactor calls it from.
     */
    override fun onKeyGenerationFail(message: String) {
        viewState.hideProgress()
        viewState.showLoginError(LoginErrorContainer(LoginErrorType.KeyGenerationFail(message)))
        viewState.unlockInput()
    }

    fun verifyCode() {
        presenterScope.launch {
            // Only an empty string is rejected here, so "   " would pass this check if the view
            // allowed verify.
            if (code.isEmpty()) {
                viewState.showEmptyCodeError()
            } else {
                // Progress is not shown yet on the failure branch, so that branch only resets the
                // input and reports NetworkError. submitCode shows progress only after
                // connectivity succeeds.
                ConnectionChecker.check { isSuccess ->
                    if (isSuccess.not()) {
                        viewState.resetCodeInput()
                        viewState.showLoginError(LoginErrorContainer(LoginErrorType.NetworkError))
                    } else {
                        submitCode()
                    }
                }
            }
        }
    }

    /**
     * Like onKeyGenerationFail, this calls the view without launching a coroutine.
     */
    override fun onTeamSsoRequired() {
        viewState.hideProgress()
        viewState.showLoginError(LoginErrorContainer(LoginErrorType.TeamSSORequired))
        viewState.unlockInput()
    }

    fun onCodeChanged(code: String) {
        presenterScope.launch {
            // The qualified this is needed because the parameter named code shadows the property.
            this@LoginRequireTwoFactorCodePresenter.code = code
            // Passing null clears any code error left from an earlier Authy failure.
            viewState.showCodeError(null)
            viewState.setVerifyEnabled(isCodeValid())
        }
    }

    override fun onClientNotAgreeServerPublicData() {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showLoginError(LoginErrorContainer(LoginErrorType.ClientNotAgreeServerPublicData))
            viewState.unlockInput()
        }
    }

    override fun onLoginSuccess(needsInitialSync: Boolean) {
        presenterScope.launch {
            markWelcomeScreenShown()

            // For example, needsInitialSync true sets isFirstLogin, clears needsInitialSync and
            // pendingSyncKey, and starts the profile and bulk sync. With false, none of that runs
            // and the flow goes straight to clearing the password.
            termiusStorage.isFirstLogin = needsInitialSync
            if (termiusStorage.isFirstLogin) {
                termiusStorage.needsInitialSync = false
                termiusStorage.pendingSyncKey = null
                ServiceContainer.getInstance().syncServiceHelper.startProfileAndBulkSync()
            }
            // Runs before openNextScreen, so the password bytes are already zero when the next
            // screen opens.
            clearPassword()
            viewState.openNextScreen()
        }
    }

    override fun onNetworkError() {
        presenterScope.launch {
            viewState.hideProgress()
            // This path resets the code input but does not call unlockInput, unlike the other
            // error callbacks.
            viewState.resetCodeInput()
            viewState.showLoginError(LoginErrorContainer(LoginErrorType.NetworkError))
        }
    }

    override fun onMinimalVersionError(error: MinimalVersionErrorModel) {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showLoginError(LoginErrorContainer(LoginErrorType.LoginMinimalVersionError(error)))
            viewState.unlockInput()
        }
    }

    /**
     * Progress is hidden on this path, like the other error callbacks.
     */
    override fun onLoginFailed() {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showLoginError(LoginErrorContainer(LoginErrorType.LoginFailed))
            viewState.unlockInput()
        }
    }

    override fun onSecondFactorRequired(details: String) {
        presenterScope.launch {
            viewState.hideProgress()
            // Reopens the two-factor step with the code-free emailAuthentication and with the
            // password bytes decoded as UTF-8 by Kotlin's String(ByteArray).
            viewState.showTwoFactor(emailAuthentication, String(encodedPassword))
        }
    }

    override fun onAuthBlocked(remainingSeconds: Int?) {
        presenterScope.launch {
            viewState.hideProgress()
            // remainingSeconds may be null and is passed to AuthIsBlocked unchanged.
            viewState.showLoginError(LoginErrorContainer(LoginErrorType.AuthIsBlocked(remainingSeconds)))
            viewState.unlockInput()
        }
    }

    override fun onLoginError(details: String) {
        presenterScope.launch {
            viewState.hideProgress()
            // The server-provided details string is carried into LoginError as-is for the view to
            // display.
            viewState.showLoginError(LoginErrorContainer(LoginErrorType.LoginError(details)))
            viewState.unlockInput()
        }
    }

    override fun onUserScheduledToDelete(message: String) {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showLoginError(LoginErrorContainer(LoginErrorType.UserScheduledToDelete(message)))
            viewState.unlockInput()
        }
    }

    override fun onSignInInvalidCredentials(message: String) {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showLoginError(LoginErrorContainer(LoginErrorType.SignInInvalidCredentials(message)))
            viewState.unlockInput()
        }
    }

    override fun onCannotInitializeClientSession() {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showLoginError(LoginErrorContainer(LoginErrorType.CannotInitializeClientSession))
            viewState.unlockInput()
        }
    }

    override fun onAppOutdated(message: String) {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showLoginError(LoginErrorContainer(LoginErrorType.AppIsOutDated(message)))
            viewState.unlockInput()
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // Moxy calls onFirstViewAttach once per presenter instance, so setupViews does not repeat
        // when the view reattaches.
        viewState.setupViews()
    }

    override fun onSignInUnexpectedError() {
        presenterScope.launch {
            viewState.hideProgress()
            // Same hide, show, unlock order as the other failures, so input always becomes
            // editable again after this error.
            viewState.showLoginError(LoginErrorContainer(LoginErrorType.SignInUnexpectedError))
            viewState.unlockInput()
        }
    }
}
