/*
 * Drives the password step of sign-in: it keeps the typed password as a byte array, validates it,
 * asks for PIN or biometric confirmation, then hands the account model and password to a
 * LoginInteractor built in init with this presenter as its callback target. The interactor reports
 * back through the LoginInteractorCallbacks overrides, and most of them update the Moxy view state
 * inside presenterScope. Error containers passed in from outside are routed by reportLoginError
 * onto the same overrides, so a failure produces the same UI whether the interactor or the screen
 * reports it. The password buffer is shared by validation, login and the callbacks that rebuild
 * text from it. It is zero-filled on success, reset and destroy.
 */
package com.server.auditor.ssh.client.presenters.account

import android.text.Editable
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.contracts.account.AccountExtendedView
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
import util.exhaustive
import app.login.LoginFlowPresenter
import app.sync.AnalyticsStartupTracker
import app.sync.LoginErrorMapper
import app.sync.LoginResponseParser
import app.sync.keys.BytesToTextUtil
import settings.LoginSettings
import interactors.LoginInteractor
import app.sync.BulkAccountRepository
import app.analytics.AvoAnalytics
import java.util.Arrays
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * authenticationModel selects the email shown, the analytics login method, and whether some
 * callbacks send the password text back to the view.
 */
class SignInEnterPasswordPresenter(
    private val mode: Int,
    private val authenticationModel: AuthenticationModel,
    private val isLoginFlow: Boolean,
    private val isTouchIdEnabled: Boolean,
) : MvpPresenter<AccountExtendedView>(), LoginInteractor.LoginInteractorCallbacks {

    companion object

    /**
     * Starts empty and is replaced, not mutated, by onPasswordChanged; wipePassword zero-fills
     * whichever array is current at the time it runs.
     */
    private var password = ByteArray(0)
    private val passwordChecker = PasswordValidator()
    private val appStorage = AppStorage.getInstance()
    private val avoAnalytics = AvoAnalytics.getInstance()
    /**
     * Assigned once in init; the login call goes through it, and its results arrive at the
     * overrides in this class.
     */
    private val authInteractor: LoginInteractor

    /**
     * Collaborators come from the ServiceLocator, ServiceContainer and AppStorage singletons.
     * Passing presenterScope and this means the interactor's work shares this presenter's
     * coroutine scope and reports back to the overrides below.
     */
    init {
        val presenter = LoginFlowPresenter()
        val service = ServiceLocator
        val factory = service.compactSyncApiClientFactory
        val api = BulkAccountRepository(factory, service.ioDispatcher, service.json)
        val parser = LoginResponseParser()
        val errorMapper = LoginErrorMapper(EncryptionKeyCrypto.Factory())
        val mobileDevice = service.mobileDeviceStore
        val apiKey = service.getDatabaseStore()
        val analyticsStartup = AnalyticsStartupTracker(avoAnalytics, Dispatchers.Main)
        val syncService = ServiceContainer.getInstance().syncServiceHelper
        val loginConfig = LoginSettings(AppStorage.getInstance())

        // Arguments are positional, so any change to the LoginInteractor constructor needs each
        // slot here checked; analyticsStartup is passed only as the trackStartup function
        // reference.
        authInteractor = LoginInteractor(
            presenter, api, parser, errorMapper, mobileDevice, apiKey,
            analyticsStartup::trackStartup, syncService, appStorage, loginConfig, avoAnalytics,
            presenterScope, this
        )
    }

    /**
     * Fills in place rather than reassigning, so any holder of the same array reference also sees
     * zeros, and the length is unchanged.
     */
    private fun wipePassword() {
        password.fill(0)
    }

    // Converts the typed password to bytes, wiping every intermediate buffer.
    private fun passwordToBytes(editable: Editable?): ByteArray {
        // isNullOrBlank treats a whitespace-only entry, such as three spaces, the same as no input
        // and returns an empty array.
        if (editable.isNullOrBlank()) return ByteArray(0)

        var chars = CharArray(editable.length)
        editable.getChars(0, editable.length, chars, 0)

        // The text goes from chars to bytes, back to chars, then to bytes again, and each source
        // buffer is cleared right after its conversion. The returned array is the output of the
        // third conversion.
        var raw = BytesToTextUtil.charsToBytes(chars)

        Arrays.fill(chars, '\u0000')

        chars = BytesToTextUtil.bytesToChars(raw)

        Arrays.fill(raw, 0)

        raw = BytesToTextUtil.charsToBytes(chars)

        Arrays.fill(chars, '\u0000')

        return raw
    }

    /**
     * The when has no else branch, so it compiles only while these three cases cover every
     * AuthenticationModel subtype; a new model type must be added here.
     */
    private fun getEmail(model: AuthenticationModel): String {
        return when (model) {
            is EmailAuthentication -> model.email
            is EnterpriseSingleSignOnAuthentication -> model.email
            is FirebaseSingleSignOnAuthentication -> model.email
        }
    }

    /**
     * retryLoginError and handleLoginError both land here. Because the when is an expression with
     * no else, every LoginErrorType case needs a branch, and each branch calls the same override
     * the interactor would.
     */
    private fun reportLoginError(error: LoginErrorContainer) {
        presenterScope.launch {
            // Each branch casts getTypedError() again to read its payload. A blank message always
            // falls back to onSignInUnexpectedError instead of showing empty text.
            when (error.typedError) {
                is LoginErrorType.AppIsOutDated -> {
                    val m = (error.typedError as LoginErrorType.AppIsOutDated).message
                    if (m.isNotBlank()) onAppOutdated(m) else onSignInUnexpectedError()
                }
                is LoginErrorType.AuthIsBlocked -> onAuthBlocked((error.typedError as LoginErrorType.AuthIsBlocked).seconds)
                is LoginErrorType.CannotInitializeClientSession -> onCannotInitializeClientSession()
                is LoginErrorType.ClientNotAgreeServerPublicData -> onClientNotAgreeServerPublicData()
                is LoginErrorType.KeyGenerationFail -> {
                    val m = (error.typedError as LoginErrorType.KeyGenerationFail).message
                    if (m.isNotBlank()) onKeyGenerationFail(m) else onSignInUnexpectedError()
                }
                is LoginErrorType.LoginError -> {
                    val m = (error.typedError as LoginErrorType.LoginError).message
                    if (m.isNotBlank()) onLoginError(m) else onSignInUnexpectedError()
                }
                is LoginErrorType.LoginMinimalVersionError -> onMinimalVersionError((error.typedError as LoginErrorType.LoginMinimalVersionError).error)
                is LoginErrorType.LoginFailed -> onLoginFailed()
                is LoginErrorType.NetworkError -> onNetworkError()
                is LoginErrorType.UserScheduledToDelete -> {
                    val m = (error.typedError as LoginErrorType.UserScheduledToDelete).message
                    if (m.isNotBlank()) onUserScheduledToDelete(m) else onSignInUnexpectedError()
                }
                is LoginErrorType.SignInInvalidCredentials -> {
                    val m = (error.typedError as LoginErrorType.SignInInvalidCredentials).message
                    if (m.isNotBlank()) onSignInInvalidCredentials(m) else onSignInUnexpectedError()
                }
                is LoginErrorType.SignInUnexpectedError -> onSignInUnexpectedError()
                is LoginErrorType.TeamSSORequired -> onTeamSsoRequired()
            }.exhaustive
        }
    }

    /**
     * Returns states.isValid: the single result is wrapped in listOf and any { !isValid } is
     * negated, so a valid state gives true and an invalid one false. With showError, the
     * validator's helpItem goes to hideTargetDetails.
     */
    private fun isPasswordValid(showError: Boolean = false): Boolean {
        val states = passwordChecker.validate(password)
        if (showError) {
            viewState.hideTargetDetails(states.helpItem)
        }
        return !listOf(states).any { !it.isValid }
    }

    /**
     * Sets the WelcomeScreenPresenter.screenName key to true in the insensitive store;
     * onLoginSuccess calls it before anything else.
     */
    private fun saveWelcomeFlag() {
        val prefs = AppStorage.getInstance().insensitiveKeyValueRepository
        val editor = prefs.edit()
        editor.putBoolean(WelcomeScreenPresenter.screenName, true)
        editor.apply()
    }

    /**
     * showEmptyState runs synchronously before the coroutine starts, and the interactor receives
     * the password array that is current at launch time.
     */
    private fun signInWithPassword() {
        viewState.showEmptyState()
        presenterScope.launch {
            authInteractor.login(authenticationModel, password)
        }
    }

    /**
     * t is ignored; the throttle message always comes from a fixed string resource.
     */
    override fun onAuthBlocked(t: Int?) {
        presenterScope.launch {
            viewState.showFingerprintDialog()
            viewState.showTargetDetails(HelpItem.Resource(R.string.new_crypto_migration_security_token_throttled_later))
        }
    }

    /**
     * For email accounts the password bytes are decoded as UTF-8 and sent back to the view
     * together with the model; other models only get showEmailSent.
     */
    override fun onAuthyTokenError(error: AuthyTokenErrorModel) {
        presenterScope.launch {
            viewState.showFingerprintDialog()
            if (authenticationModel is EmailAuthentication) {
                val text = String(password, Charsets.UTF_8)
                viewState.showEmailAuthentication(authenticationModel, text)
            } else {
                viewState.showEmailSent()
            }
        }
    }

    /**
     * Follows the same pattern as onAppOutdated, onUserScheduledToDelete and
     * onSignInInvalidCredentials: the dialog, then the message through hideTargetDetails, then the
     * password hidden.
     */
    override fun onKeyGenerationFail(t: String) {
        presenterScope.launch {
            viewState.showFingerprintDialog()
            viewState.hideTargetDetails(HelpItem.Text(t))
            viewState.setPasswordVisible(false)
        }
    }

    override fun onTeamSsoRequired() {
    }

    /**
     * Persistence comes first, then view cleanup. wipePassword runs after clearPassword, so both
     * the field and the byte buffer are emptied before showPasswordChangeDialog.
     */
    override fun onLoginSuccess(needsInitialSync: Boolean) {
        presenterScope.launch {
            saveWelcomeFlag()
            appStorage.setLoginFlag(needsInitialSync)
            viewState.showFingerprintDialog()
            viewState.clearPassword()
            viewState.hideRestoreDialog()
            wipePassword()
            viewState.showPasswordChangeDialog()
        }
    }

    override fun onNetworkError() {
        presenterScope.launch {
            viewState.showFingerprintDialog()
            viewState.hideFingerprintDialog()
        }
    }

    override fun onCannotInitializeClientSession() {
        presenterScope.launch {
            viewState.showFingerprintDialog()
            viewState.showEmailSent()
        }
    }

    override fun onAppOutdated(t: String) {
        presenterScope.launch {
            viewState.showFingerprintDialog()
            viewState.hideTargetDetails(HelpItem.Text(t))
            viewState.setPasswordVisible(false)
        }
    }

    /**
     * The text shown is the model's toString output, not a dedicated message field.
     */
    override fun onMinimalVersionError(t: MinimalVersionErrorModel) {
        presenterScope.launch {
            viewState.showFingerprintDialog()
            viewState.hideTargetDetails(HelpItem.Text(t.toString()))
            viewState.setPasswordVisible(false)
        }
    }

    override fun onLoginFailed() {
        presenterScope.launch {
            viewState.showFingerprintDialog()
            viewState.showEmailSent()
        }
    }

    override fun onClientNotAgreeServerPublicData() {
        presenterScope.launch {
            viewState.showFingerprintDialog()
            viewState.showEmailSent()
        }
    }

    /**
     * Unlike onAuthyTokenError, the password is decoded to text for every model type here, and the
     * tag is used directly as the analytics event name.
     */
    override fun onSecondFactorRequired(tag: String) {
        presenterScope.launch {
            val text = String(password, Charsets.UTF_8)
            viewState.showFingerprintDialog()
            viewState.showAuthenticationModel(authenticationModel, text)
            avoAnalytics.trackEvent(tag)
        }
    }

    /**
     * Runs on every view attach, while onFirstViewAttach runs only for the first, so hideEmailSent
     * is reissued after each reattach.
     */
    override fun attachView(view: AccountExtendedView?) {
        super.attachView(view)
        viewState.hideEmailSent()
    }

    /**
     * Only messages containing that exact phrase go to showTargetDetails; any other text goes to
     * hideTargetDetails. The raw message also becomes the analytics event name.
     */
    override fun onLoginError(msg: String) {
        presenterScope.launch {
            viewState.showFingerprintDialog()
            if (msg.contains("Too many failed login attempts")) {
                viewState.showTargetDetails(HelpItem.Text(msg))
            } else {
                viewState.hideTargetDetails(HelpItem.Text(msg))
            }
            avoAnalytics.trackEvent(msg)
        }
    }

    override fun onUserScheduledToDelete(msg: String) {
        presenterScope.launch {
            viewState.showFingerprintDialog()
            viewState.hideTargetDetails(HelpItem.Text(msg))
            viewState.setPasswordVisible(false)
        }
    }

    override fun onSignInInvalidCredentials(t: String) {
        presenterScope.launch {
            viewState.showFingerprintDialog()
            viewState.hideTargetDetails(HelpItem.Text(t))
            viewState.setPasswordVisible(false)
            avoAnalytics.trackEvent("Invalid username/password")
        }
    }

    override fun onSignInUnexpectedError() {
        presenterScope.launch {
            viewState.showFingerprintDialog()
            viewState.showEmailSent()
        }
    }

    /**
     * hasKeys chooses the path: stored keys show the restore dialog, otherwise resetPasswordInput
     * launches its own coroutine.
     */
    fun checkKeyAndProceed() {
        presenterScope.launch {
            if (appStorage.hasKeys()) {
                viewState.showRestoreDialog()
            } else {
                resetPasswordInput()
            }
        }
    }

    /**
     * Hides the restore dialog and zero-fills the byte buffer; the view's text field is not
     * cleared here, unlike in onLoginSuccess.
     */
    fun resetPasswordInput() {
        presenterScope.launch {
            viewState.showBackNavigation()
            viewState.hideRestoreDialog()
            wipePassword()
        }
    }

    /**
     * Validation with showError runs before the PIN request, so an invalid password shows its help
     * item and never reaches PinLockRequester. The lambda's status shadows the outer one and holds
     * the confirmation result: true starts sign-in, false hides the fingerprint dialog.
     */
    fun requestBiometricConfirmation() {
        presenterScope.launch {
            val status = isPasswordValid(true)
            if (!status) return@launch

            PinLockRequester.request { status ->
                if (status) {
                    signInWithPassword()
                } else {
                    viewState.hideFingerprintDialog()
                }
            }
        }
    }

    /**
     * Each edit clears the help text with null and rebuilds the buffer. Visibility is then set
     * from validation without showing errors, so typing never surfaces a help item.
     */
    fun onPasswordChanged(editable: Editable?) {
        presenterScope.launch {
            viewState.hideTargetDetails(null)
            password = passwordToBytes(editable)
            viewState.setPasswordVisible(isPasswordValid())
        }
    }

    /**
     * Behaves the same as handleLoginError; both only forward the container.
     */
    fun retryLoginError(error: LoginErrorContainer) {
        reportLoginError(error)
    }

    fun handleLoginError(error: LoginErrorContainer) {
        reportLoginError(error)
    }

    /**
     * The only place where mode, isLoginFlow and isTouchIdEnabled are used; they are forwarded to
     * the view as they are.
     */
    fun showAuthStatus() {
        presenterScope.launch {
            viewState.showUnlockWithPassword(mode, authenticationModel, isTouchIdEnabled, isLoginFlow)
        }
    }

    /**
     * super.onDestroy runs before the restore dialog is hidden and the buffer is wiped.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewState.hideRestoreDialog()
        wipePassword()
    }

    /**
     * setLoading and setSaveEnabled get opposite values. For EmailAuthentication, loading is true
     * and save is disabled; for either SSO model it is the reverse.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        this.viewState.showSuccess()
        this.viewState.setLoading(this.authenticationModel is EmailAuthentication)
        this.viewState.setSaveEnabled(this.authenticationModel !is EmailAuthentication)
        this.viewState.showEmailError(getEmail(this.authenticationModel))
        this.avoAnalytics.trackLoginScreen(this.avoAnalytics.getLoginMethod(this.authenticationModel))
    }
}
