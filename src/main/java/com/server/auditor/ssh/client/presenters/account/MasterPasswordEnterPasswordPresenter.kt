/*
 * Drives a password re-entry screen for an account whose authentication model is fixed at
 * construction. Typed text is turned into a byte array, and the submit state is gated on password
 * validation. A PIN or biometric confirmation runs first, and then the bytes go to a
 * LoginInteractor whose callbacks come back to this presenter. The mutable password array is the
 * shared state: text changes replace it, login reads it, the second-factor and Authy paths turn it
 * into a String for the view, and success, reset and destruction zero it in place. Errors passed
 * in from outside go through dispatchLoginError, which maps each LoginErrorType onto the matching
 * callback, so each outcome ends in a view update run in presenterScope.
 */
package com.server.auditor.ssh.client.presenters.account

import android.text.Editable
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.EmailAuthView
import com.server.auditor.ssh.client.fragments.loginregistration.LoginErrorContainer
import com.server.auditor.ssh.client.fragments.loginregistration.LoginErrorType
import com.server.auditor.ssh.client.help.HelpItem
import com.server.auditor.ssh.client.models.account.AuthenticationModel
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import com.server.auditor.ssh.client.models.account.EnterpriseSingleSignOnAuthentication
import com.server.auditor.ssh.client.models.account.FirebaseSingleSignOnAuthentication
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import app.accounts.PasswordValidator
import app.crypto.EncryptionKeyCrypto
import app.di.ServiceContainer
import app.di.ServiceLocator
import app.hostmenu.PinLockRequester
import app.hostmenu.PopupWindowUtils
import app.login.LoginFlowPresenter
import app.sync.AnalyticsStartupTracker
import app.sync.LoginErrorMapper
import app.sync.LoginResponseParser
import app.sync.keys.BytesToTextUtil
import settings.LoginSettings
import java.util.Arrays
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import interactors.LoginInteractor
import app.sync.BulkAccountRepository
import app.trialpromo.KeyValueStore as TrialPromoShowedInteractor
import app.analytics.AvoAnalytics

/**
 * The authentication model never changes for the presenter's lifetime; it picks the email shown
 * and decides whether the Authy path passes the password on to the view.
 */
class MasterPasswordEnterPasswordPresenter(
    private val authenticationModel: AuthenticationModel,
) : MvpPresenter<EmailAuthView>(), LoginInteractor.LoginInteractorCallbacks {

    private val storage: TermiusStorage = TermiusStorage.getInstance()
    private val stateHolder: PasswordValidator = PasswordValidator()
    /**
     * Starts empty and is replaced, never resized, on each text change; wipePassword zero-fills it
     * in place, so after a wipe it keeps its length but holds only zero bytes until the next text
     * change assigns a new array.
     */
    private var password: ByteArray = byteArrayOf()
    private val analytics: AvoAnalytics = AvoAnalytics.getInstance()
    /**
     * Passing callbacks = this makes every login result arrive through the
     * LoginInteractorCallbacks overrides below, and scope = presenterScope runs the interactor's
     * coroutines in the same scope as this presenter's view updates.
     */
    private val interactor = LoginInteractor(
        loginFlowPresenter = LoginFlowPresenter(),
        loginApiHelper = BulkAccountRepository(
            ServiceLocator.compactSyncApiClientFactory,
            ServiceLocator.ioDispatcher,
            ServiceLocator.json,
        ),
        loginResponseParser = LoginResponseParser(),
        loginErrorMapper = LoginErrorMapper(EncryptionKeyCrypto.Factory()),
        mobileDeviceProvider = ServiceLocator.mobileDeviceStore,
        appApiKeyRepository = ServiceLocator.appApiKeyRepository,
        startupTracker = AnalyticsStartupTracker(analytics, Dispatchers.Main)::trackStartup,
        syncServiceHelper = ServiceContainer.instance.syncServiceHelper,
        termiusStorage = storage,
        loginSettings = LoginSettings(storage),
        analytics = analytics,
        scope = presenterScope,
        callbacks = this,
    )
    /**
     * Only the team SSO path touches this store, clearing it before the view is updated.
     */
    private val keyHelper: TrialPromoShowedInteractor = TrialPromoShowedInteractor(storage.insensitiveKeyValueRepository)

    private fun wipePassword() {
        // Overwrites the current array in place; because launchLoginFlow hands the interactor this
        // same array reference, a wipe also affects the bytes the interactor received.
        Arrays.fill(password, 0)
    }

    // Copies the text into a new byte array, clearing every intermediate buffer.
    private fun editableToBytes(editable: Editable?): ByteArray {
        // Whitespace-only text such as three spaces counts as blank, so it gives the same empty
        // array as no input at all.
        if (editable.isNullOrBlank()) return byteArrayOf()
        val charArray = CharArray(editable.length)
        editable.getChars(0, editable.length, charArray, 0)
        val bytes = BytesToTextUtil.charsToBytes(charArray)
        Arrays.fill(charArray, '\u0000')
        // For input "ab", the two chars become bytes, then fresh chars, then the returned bytes;
        // each intermediate array is zeroed as soon as the next one exists, so only the result
        // survives.
        val newCharArray = BytesToTextUtil.bytesToChars(bytes)
        Arrays.fill(bytes, 0)
        val result = BytesToTextUtil.charsToBytes(newCharArray)
        Arrays.fill(newCharArray, '\u0000')
        return result
    }

    /**
     * Inside one coroutine the password is assigned before checkPasswordRules reads it, so
     * enablement always reflects the text just typed; the earlier showEmail(null) call runs first
     * on every change.
     */
    fun onPasswordTextChanged(editable: Editable?) {
        presenterScope.launch {
            viewState.showEmail(null)
            password = editableToBytes(editable)
            viewState.setEmailEnabled(checkPasswordRules())
        }
    }

    fun requestBiometricConfirm() {
        presenterScope.launch {
            viewState.setEmailVisible(false)
            // Success starts the login; failure or cancellation restores visibility and calls
            // showEmailDone, leaving the typed password in place for another try.
            PinLockRequester.request { successful ->
                if (successful) {
                    launchLoginFlow()
                } else {
                    viewState.setEmailVisible(true)
                    viewState.showEmailDone()
                }
            }
        }
    }

    /**
     * Behaves exactly like handleLoginError; both simply forward to dispatchLoginError.
     */
    fun retryLoginError(errorModel: LoginErrorContainer) {
        dispatchLoginError(errorModel)
    }

    fun handleLoginError(errorModel: LoginErrorContainer) {
        dispatchLoginError(errorModel)
    }

    fun resetAfterFailure() {
        // Shares the cleanup order used on success and destruction: showEmailTimer, then the
        // password wipe.
        presenterScope.launch {
            viewState.showEmailTimer()
            wipePassword()
            viewState.hideEmailLoading()
        }
    }

    fun showEmailAddress() {
        presenterScope.launch {
            // Same three-way mapping as getEmailOf, but run in a coroutine and sent to
            // showEmailToken instead.
            val email = when (authenticationModel) {
                is EmailAuthentication -> authenticationModel.email
                is EnterpriseSingleSignOnAuthentication -> authenticationModel.email
                is FirebaseSingleSignOnAuthentication -> authenticationModel.email
            }
            viewState.showEmailToken(email)
        }
    }

    override fun onLoginFailed() {
        presenterScope.launch {
            viewState.hideEmailForm()
            viewState.setEmailVisible(true)
            viewState.hideEmailDone()
        }
    }

    override fun onLoginSuccess(needsInitialSync: Boolean) {
        presenterScope.launch {
            // The welcome flag and login flags are written and the syncing state and callback are
            // reset before the profile and bulk sync starts, and the password is wiped only after
            // that, just before the screen closes.
            putWelcomeFlag()
            viewState.hideEmailForm()
            viewState.showEmailPassword()
            storage.setLoginFlag(needsInitialSync)
            storage.isSyncing = false
            storage.setSyncCallback(null)
            ServiceContainer.instance.syncServiceHelper.startProfileAndBulkSync()
            viewState.showEmailTimer()
            wipePassword()
            viewState.closeEmailScreen()
        }
    }

    private fun putWelcomeFlag() {
        val sharedPreferences = TermiusStorage.getInstance().insensitiveKeyValueRepository
        val editor = sharedPreferences.edit()
        // The key is WelcomeScreenPresenter.screenName, so this shares a stored flag with that
        // presenter.
        editor.putBoolean(WelcomeScreenPresenter.screenName, true)
        editor.apply()
    }

    override fun onAuthyTokenError(error: AuthyTokenErrorModel) {
        presenterScope.launch {
            viewState.hideEmailForm()
            viewState.setEmailVisible(true)
            // Only email authentication passes the password on here; the two single sign-on models
            // fall through to hideEmailDone.
            if (authenticationModel is EmailAuthentication) {
                // Decodes the current bytes as UTF-8; unlike the byte array, the resulting String
                // cannot be zero-filled by wipePassword.
                val passwordString = String(password, charset = Charsets.UTF_8)
                viewState.showEmailAuthResult(authenticationModel, passwordString)
            } else {
                viewState.hideEmailDone()
            }
        }
    }

    override fun onNetworkError() {
        presenterScope.launch {
            viewState.hideEmailForm()
            viewState.setEmailVisible(true)
            viewState.showEmailDone()
        }
    }

    override fun onMinimalVersionError(error: MinimalVersionErrorModel) {
        presenterScope.launch {
            viewState.hideEmailForm()
            viewState.setEmailVisible(true)
            viewState.showEmail(error.toString())
        }
    }

    override fun onKeyGenerationFail(message: String) {
        presenterScope.launch {
            viewState.hideEmailForm()
            viewState.setEmailVisible(true)
            viewState.showEmail(message)
        }
    }

    override fun onClientNotAgreeServerPublicData() {
        presenterScope.launch {
            viewState.hideEmailForm()
            viewState.setEmailVisible(true)
            viewState.hideEmailDone()
        }
    }

    override fun onTeamSsoRequired() {
        presenterScope.launch {
            // Clearing happens before the view calls, inside the same coroutine.
            keyHelper.clear()
            viewState.hideEmailForm()
            viewState.setEmailVisible(true)
            viewState.showEmailSent()
        }
    }

    override fun onCannotInitializeClientSession() {
        presenterScope.launch {
            viewState.hideEmailForm()
            viewState.setEmailVisible(true)
            viewState.hideEmailDone()
        }
    }

    override fun onAppOutdated(message: String) {
        presenterScope.launch {
            viewState.hideEmailForm()
            viewState.setEmailVisible(true)
            viewState.showEmail(message)
        }
    }

    override fun onUserScheduledToDelete(message: String) {
        presenterScope.launch {
            viewState.hideEmailForm()
            viewState.setEmailVisible(true)
            viewState.showEmailError(message)
        }
    }

    override fun onSignInInvalidCredentials(message: String) {
        presenterScope.launch {
            viewState.showEmail(message)
            viewState.hideEmailForm()
            viewState.setEmailVisible(true)
            // Tracked with a fixed label rather than the server message, which is only shown to
            // the user.
            analytics.trackLoginError("Invalid username/password")
        }
    }

    override fun onSignInUnexpectedError() {
        presenterScope.launch {
            viewState.hideEmailForm()
            viewState.setEmailVisible(true)
            viewState.hideEmailDone()
        }
    }

    override fun onAuthBlocked(seconds: Int?) {
        presenterScope.launch {
            viewState.hideEmailForm()
            viewState.setEmailVisible(true)
            // Shows a fixed string resource through setEmailResultListener instead of a
            // server-provided message.
            viewState.setEmailResultListener(HelpItem.SortType(R.string.new_crypto_migration_security_token_throttled_later))
        }
    }

    override fun onLoginError(details: String) {
        presenterScope.launch {
            viewState.hideEmailForm()
            viewState.setEmailVisible(true)
            // Case-sensitive substring test: details containing "Too many failed login attempts"
            // go to the result listener, while anything else is shown through showEmail.
            if (details.contains("Too many failed login attempts")) {
                viewState.setEmailResultListener(HelpItem.Message(details))
            } else {
                viewState.showEmail(details)
                // The disabled state lasts until the next text change recomputes it through
                // checkPasswordRules.
                viewState.setEmailEnabled(false)
            }
            // Both branches report the raw details text to analytics.
            analytics.trackLoginError(details)
        }
    }

    override fun onSecondFactorRequired(details: String) {
        presenterScope.launch {
            viewState.hideEmailForm()
            viewState.setEmailVisible(true)
            // Unlike the Authy path, this runs for every authentication model, not only email
            // authentication.
            val passwordString = String(password, charset = Charsets.UTF_8)
            viewState.showAuthResult(authenticationModel, passwordString)
            analytics.trackLoginError(details)
        }
    }

    // True when every password rule is satisfied.
    private fun checkPasswordRules() = stateHolder
        .validate(password)
        .let(::listOf)
        .any { !it.isValid }
        .not()

    private fun showEnableSharingIfNeeded() {
        val repository = storage.insensitiveKeyValueRepository
        // A missing key reads as false, so the event is tracked only when the flag was stored as
        // true.
        if (repository.getBoolean(SHOW_ENABLE_SHARING_SCREEN_KEY, false)) {
            analytics.trackEnableSharingScreen()
        }
    }

    private fun getEmailOf(authenticationModel: AuthenticationModel): String {
        // The when has no else branch, so it compiles only because these three subtypes cover the
        // sealed AuthenticationModel; adding a subtype forces a new branch here.
        return when (authenticationModel) {
            is EmailAuthentication -> authenticationModel.email
            is EnterpriseSingleSignOnAuthentication -> authenticationModel.email
            is FirebaseSingleSignOnAuthentication -> authenticationModel.email
        }
    }

    private fun dispatchLoginError(container: LoginErrorContainer) {
        presenterScope.launch {
            // Each handler called below launches its own coroutine, so dispatch only picks the
            // branch, and the view work runs in a nested launch.
            when (val errorType = container.typedError) {
                is LoginErrorType.LoginFailed -> onLoginFailed()
                is LoginErrorType.NetworkError -> onNetworkError()
                is LoginErrorType.LoginMinimalVersionError -> onMinimalVersionError(errorType.error)
                is LoginErrorType.AuthIsBlocked -> onAuthBlocked(errorType.seconds)
                is LoginErrorType.LoginError -> {
                    val message = errorType.message
                    // Message-carrying types fall back to onSignInUnexpectedError when the text is
                    // blank; for example, a LoginError with message "  " never reaches
                    // onLoginError.
                    if (message.isNotBlank()) {
                        onLoginError(message)
                    } else {
                        onSignInUnexpectedError()
                    }
                }

                is LoginErrorType.TeamSSORequired -> onTeamSsoRequired()
                is LoginErrorType.ClientNotAgreeServerPublicData -> onClientNotAgreeServerPublicData()
                is LoginErrorType.CannotInitializeClientSession -> onCannotInitializeClientSession()
                is LoginErrorType.AppIsOutDated -> {
                    val message = errorType.message
                    if (message.isNotBlank()) {
                        onAppOutdated(message)
                    } else {
                        onSignInUnexpectedError()
                    }
                }

                is LoginErrorType.UserScheduledToDelete -> {
                    val message = errorType.message
                    if (message.isNotBlank()) {
                        onUserScheduledToDelete(message)
                    } else {
                        onSignInUnexpectedError()
                    }
                }

                is LoginErrorType.SignInInvalidCredentials -> {
                    val message = errorType.message
                    if (message.isNotBlank()) {
                        onSignInInvalidCredentials(message)
                    } else {
                        onSignInUnexpectedError()
                    }
                }

                is LoginErrorType.SignInUnexpectedError -> {
                    onSignInUnexpectedError()
                }

                is LoginErrorType.KeyGenerationFail -> {
                    val message = errorType.message
                    if (message.isNotBlank()) {
                        onKeyGenerationFail(message)
                    } else {
                        onSignInUnexpectedError()
                    }
                }
            }
            // Runs after whichever branch was taken, once per dispatch.
            PopupWindowUtils.exhaustive(Unit)
        }
    }

    private fun launchLoginFlow() {
        // These two view calls run synchronously before the login coroutine starts.
        viewState.showEmailPassword()
        viewState.showEmailForm()
        presenterScope.launch {
            // The interactor gets the live password array, not a copy made here, and reports back
            // through the callback overrides.
            interactor.login(authenticationModel, password)
        }
    }

    override fun onDestroy() {
        // The password is wiped on destruction as well, after the same showEmailTimer call used on
        // success and reset.
        super.onDestroy()
        viewState.showEmailTimer()
        wipePassword()
    }

    override fun onFirstViewAttach() {
        // Runs once, on the first attach of a view, so the title, the showEmailRetry call and the
        // analytics check do not repeat when the view is recreated.
        super.onFirstViewAttach()
        viewState.showEmailTitle(getEmailOf(authenticationModel))
        viewState.showEmailRetry()
        showEnableSharingIfNeeded()
    }

    companion object {
        /**
         * Read from the insensitive key-value store with a default of false.
         */
        private const val SHOW_ENABLE_SHARING_SCREEN_KEY =
            "relogin_must_send_enable_sharing_screen_shown"
    }
}
