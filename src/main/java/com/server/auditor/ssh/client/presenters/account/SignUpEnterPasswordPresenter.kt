/*
 * Drives the sign-up password screen: the typed password becomes a byte array, is scored on every
 * edit, can be checked against a breach service, and is then handed to one of two interactors to
 * create the account. setPasswordFromInput fills passwordBytes and runs the strength check.
 * checkSecurityToken gates on that result, then either submits SSO models directly or requests a
 * nonce whose device token later returns through submitReCaptchaToken or submitPlayIntegrityToken.
 * Interactor outcomes arrive through the Callbacks overrides, which mostly restore the password
 * fields and show a message. passwordBytes is shared state: submissions take copies, and it is
 * zero-filled on destroy, on form reset and after success.
 */
package com.server.auditor.ssh.client.presenters.account

import android.text.Editable
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.account.AccountView2
import com.server.auditor.ssh.client.models.account.AuthenticationModel
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import com.server.auditor.ssh.client.models.account.EnterpriseSingleSignOnAuthentication
import com.server.auditor.ssh.client.models.account.FirebaseSingleSignOnAuthentication
import com.server.auditor.ssh.client.models.account.SecurityToken
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import com.server.auditor.ssh.client.synchronization.retrofit.PasswordBreachApiClientFactory
import app.sync.AnalyticsStartupTracker
import app.sync.LoginErrorMapper
import app.sync.LoginResponseParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import usecases.NextStepHandler
import app.accounts.PasswordValidator
import usecases.SecurityCheckInteractor
import app.sync2.BreachCheckRepository
import app.sync2.PlayIntegrityNonceFetcher
import interactors.LoginInteractor
import interactors.SsoInteractor
import app.sync.BulkAccountRepository
import app.analytics.AvoAnalytics
import app.di.ServiceContainer
import app.di.ServiceLocator
import app.account.PasswordBreachChecker
import app.account.PasswordBreachChecker.BreachCheckResult
import app.account.PasswordStrengthMeter
import app.login.LoginFlowPresenter
import app.login.SignUpPresenter
import app.crypto.EncryptionKeyCrypto
import app.sync.keys.BytesToTextUtil
import sync.SyncStarter
import preferences.PasswordSaver
import settings.LoginSettings

/**
 * requestCode selects the analytics sign-up source and the screen that follows success, signUpFlow
 * splits sign-up from the other flow in tracking and navigation, and passwordSet is forwarded to
 * the view and to passwordSaver.
 */
class SignUpEnterPasswordPresenter(
    private val requestCode: Int,
    private val authenticationModel: AuthenticationModel,
    private val signUpFlow: Boolean,
    private val passwordSet: Boolean,
) : MvpPresenter<AccountView2>(),
    SsoInteractor.Callbacks,
    LoginInteractor.Callbacks {

    companion object

    private val storage = TermiusStorage.getInstance()
    private val analytics = AvoAnalytics.getInstance()
    private val passwordValidator = PasswordValidator()
    /**
     * Holds the strength meter, not a breach checker; its score is what ends up in breachCount.
     */
    private val breachChecker = PasswordStrengthMeter()
    /**
     * Holds the remote breach checker; only verifyPassword uses it.
     */
    private val passwordStrengthChecker = PasswordBreachChecker(
        passwordBreachCheckRepository = BreachCheckRepository(
            apiClientFactory = PasswordBreachApiClientFactory(),
            ioDispatcher = ServiceLocator.getIoDispatcher()
        ),
        avoAnalytics = analytics
    )
    /**
     * Used only on the email path of checkSecurityToken, to obtain a nonce before a device token
     * is produced.
     */
    private val securityCheckInteractor = SecurityCheckInteractor(
        regenPlayIntegrityNonceRepository = PlayIntegrityNonceFetcher(
            restApiClientFactory = ServiceLocator.getSyncApiClientFactory(),
            networkDispatcher = ServiceLocator.getIoDispatcher()
        )
    )
    /**
     * Submits token-based and SSO sign-ups from signUpWithToken; passing this as callbacks routes
     * its outcomes to the overrides below.
     */
    private val ssoInteractor: SsoInteractor = SsoInteractor(
        workflow = SignUpPresenter(),
        responseParser = LoginResponseParser(),
        analytics = analytics,
        callbacks = this
    )
    /**
     * Used by signUp() after trackTrialAndSignUp; it runs in presenterScope, so its work is tied
     * to this presenter's lifetime.
     */
    private val signUpInteractor: LoginInteractor = LoginInteractor(
        loginFlowPresenter = LoginFlowPresenter(),
        loginApiHelper = BulkAccountRepository(
            restApiClientFactory = ServiceLocator.getCompactSyncApiClientFactory(),
            networkDispatcher = ServiceLocator.getIoDispatcher(),
            jsonConverter = ServiceLocator.getJson()
        ),
        loginResponseParser = LoginResponseParser(),
        loginErrorMapper = LoginErrorMapper(EncryptionKeyCrypto.Factory()),
        mobileDeviceProvider = ServiceLocator.getMobileDeviceStore(),
        appApiKeyRepository = ServiceLocator.getDatabaseStore(),
        startupTracker = AnalyticsStartupTracker(analytics, Dispatchers.Main)::trackStartup,
        syncServiceHelper = ServiceContainer.getInstance().getSyncServiceHelper(),
        termiusStorage = storage,
        loginSettings = LoginSettings(
            storage = TermiusStorage.getInstance()
        ),
        analytics = analytics,
        scope = presenterScope,
        callbacks = this
    )
    private val syncStarter = SyncStarter(
        syncQueueManager = ServiceContainer.getInstance().getSyncServiceHelper()
    )
    private val passwordSaver = PasswordSaver(
        keyValueStorage = storage.getInsensitiveKeyValueRepository()
    )
    private val sessionManager = ServiceLocator.getSyncStatusStore()
    /**
     * Touched only in the support-dialog branch of proceedWithPassword.
     */
    private val nextStepHandler = NextStepHandler(
        storage = storage
    )

    /**
     * Starts empty and is replaced on each edit; clearPasswordBytes zero-fills the current array
     * in place, so its length is kept.
     */
    private var passwordBytes = ByteArray(0)
    /**
     * Holds the last strength score, not a count. verifyPassword resets it to 0 on a breach, which
     * makes hasTooManyBreaches and isPasswordValid false until the next edit rescores it.
     */
    private var breachCount = 0
    /**
     * Kept so that a newer strength check can cancel an older one before it writes stale results
     * to the view.
     */
    private var breachCheckJob: Job? = null
    private var verifyJob: Job? = null

    /**
     * Runs once per presenter instance, so the screen-shown event is not repeated when the view is
     * re-attached.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.hideProgress()
        analytics.trackPasswordScreenShown(analytics.getAuthType(authenticationModel))
    }

    /**
     * Runs on every attach, including re-attaches, so the terms are shown again each time.
     */
    override fun attachView(view: AccountView2) {
        super.attachView(view)
        viewState.showTermsOfService()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewState.showRetryButton()
        // Wipes the password when the presenter is destroyed; copies already passed to interactors
        // are separate arrays and are untouched.
        clearPasswordBytes()
    }

    fun showPasswordState() {
        presenterScope.launch {
            viewState.updateItemState(
                requestCode,
                passwordSet,
                signUpFlow
            )
            viewState.showRetryButton()
            clearPasswordBytes()
        }
    }

    fun clearPasswordForm() {
        presenterScope.launch {
            viewState.showPasswordFields()
            viewState.showRetryButton()
            clearPasswordBytes()
        }
    }

    fun startPasswordVerification() {
        // verifyPassword launches its own job, so this coroutine ends at once and the work lives
        // on in verifyJob.
        presenterScope.launch {
            verifyPassword()
        }
    }

    fun checkSecurityToken() {
        presenterScope.launch {
            // Requires a validator pass and a score of at least 3; otherwise the tap does nothing
            // and no message is shown here.
            if (!isPasswordValid())
                return@launch

            // Because this when is exhaustive over the model, email authentication is the only
            // case that reaches the else branch.
            when (authenticationModel) {
                is FirebaseSingleSignOnAuthentication,
                is EnterpriseSingleSignOnAuthentication -> signUpWithToken(token = null)
                else -> {
                    // The prompt is shown before the nonce request; on success the nonce goes to
                    // the view through showEmailError, and on failure the fields come back and the
                    // keyboard is hidden.
                    viewState.showBiometricPrompt()
                    when (val result = securityCheckInteractor.requestNonce()) {
                        is SecurityCheckInteractor.Result.Success -> viewState.showEmailError(result.nonce)
                        else -> {
                            viewState.showPasswordFields()
                            viewState.hideKeyboard()
                        }
                    }
                }
            }
        }
    }

    fun setPasswordFromInput(editable: Editable?) {
        presenterScope.launch {
            // Clears any earlier error before rescoring, so a message never outlives the text it
            // was about.
            viewState.showPasswordError(null)
            passwordBytes = toPasswordBytes(editable)
            checkPasswordBreach()
        }
    }

    fun showUnlockedState() {
        presenterScope.launch {
            viewState.showPasswordFields()
            viewState.showSuccess()
        }
    }

    fun submitReCaptchaToken(responseToken: String) {
        presenterScope.launch {
            // The device token comes back from the view after the nonce step and is attached to
            // the email model in signUpWithToken.
            signUpWithToken(token = SecurityToken.ReCaptchaToken(responseToken))
        }
    }

    fun showErrorState() {
        presenterScope.launch {
            viewState.showPasswordFields()
            viewState.hideKeyboard()
        }
    }

    fun submitPlayIntegrityToken(integrityToken: String) {
        presenterScope.launch {
            signUpWithToken(token = SecurityToken.PlayIntegrityToken(integrityToken))
        }
    }

    private fun signUpWithToken(token: SecurityToken?) {
        viewState.showBiometricPrompt()
        // The interactor gets its own copy so that clearPasswordBytes can zero the field without
        // changing what is being sent.
        val passwordCopy = passwordBytes.copyOf()

        // Only the email model carries a token; for SSO models the token argument is dropped and
        // the model is passed unchanged.
        val authentication = when (val current = authenticationModel) {
            is EmailAuthentication -> current.copy(token = token)
            else -> current
        }

        ssoInteractor.signUp(authentication, passwordCopy, signUpFlow)
    }

    private fun signUp() {
        viewState.showBiometricPrompt()
        // The copy is taken before the launch, so later wiping of passwordBytes cannot reach the
        // bytes that login receives.
        val passwordCopy = passwordBytes.copyOf()

        presenterScope.launch {
            signUpInteractor.login(authenticationModel, passwordCopy)
        }
    }

    private fun verifyPassword() {
        // Cancels only an earlier verification; an edit cancels this job through
        // checkPasswordBreach instead.
        verifyJob?.cancel()
        verifyJob = presenterScope.launch {
            // Resets the checkbox, hint visibility and save button before the network call, so no
            // state from the last strength check stays on screen while it runs.
            viewState.setCheckboxChecked(false)
            viewState.setLoadingVisible(false)
            viewState.setSaveButtonEnabled(false)
            viewState.setLoading(true)

            // Breached zeroes the score and disables Next; Clean shows the discard dialog; Skipped
            // and Unavailable both fall back to the empty state.
            when (val res = passwordStrengthChecker.checkBreached(passwordBytes)) {
                is BreachCheckResult.Breached -> {
                    breachCount = 0
                    viewState.showTitleRes(0)
                    viewState.setNextEnabled(false)
                    viewState.hideEnterpriseName()
                }
                BreachCheckResult.Clean -> {
                    viewState.showDiscardChangesDialog()
                }
                BreachCheckResult.Skipped,
                BreachCheckResult.Unavailable -> {
                    viewState.showEmptyState()
                }
            }

            // Runs after every branch, so the save button always ends disabled and loading always
            // ends hidden.
            viewState.setSaveButtonEnabled(false)
            viewState.setLoading(false)
        }
    }

    override fun resetViewState() {
        presenterScope.launch {
            viewState.showPasswordFields()
            viewState.showRetryButton()
        }
    }

    override fun showNetworkError() {
        presenterScope.launch {
            viewState.showPasswordFields()
            viewState.showErrorCode(null)
        }
    }

    override fun showDetailsError(details: String) {
        presenterScope.launch {
            viewState.showPasswordFields()
            viewState.showPasswordError(details)
        }
    }

    override fun showOfflineError(message: String) {
        presenterScope.launch {
            viewState.showPasswordFields()
            viewState.resetForm()
        }
    }

    override fun hideErrorState() {
        presenterScope.launch {
            viewState.showPasswordFields()
            viewState.showRetryButton()
        }
    }

    override fun showEmailError(message: String) {
        presenterScope.launch {
            viewState.showPasswordFields()
            viewState.showPasswordError(message)
        }
    }

    override fun showMinimalVersionError(error: MinimalVersionErrorModel) {
        presenterScope.launch {
            viewState.showPasswordFields()
            viewState.showPasswordError(error.toString())
        }
    }

    override fun showAuthyError(error: AuthyTokenErrorModel) {
        presenterScope.launch {
            viewState.showPasswordFields()
            viewState.showRetryButton()
        }
    }

    override fun showWarningMessage(message: String) {
        presenterScope.launch {
            viewState.showPasswordFields()
            viewState.showPasswordError(message)
        }
    }

    override fun showPasswordError(message: String) {
        presenterScope.launch {
            viewState.showPasswordFields()
            viewState.showPasswordError(message)
        }
    }

    /**
     * Nothing changes at request start; the prompt was already shown by signUpWithToken or signUp.
     */
    override fun onRequestStarted() {}

    override fun showRetry() {
        presenterScope.launch {
            viewState.showPasswordFields()
            viewState.showRetryButton()
        }
    }

    override fun showErrorCode(code: Int?) {
        presenterScope.launch {
            viewState.showPasswordFields()
            viewState.showErrorCode(code)
        }
    }

    override fun showDetailsMessage(details: String) {
        presenterScope.launch {
            viewState.showPasswordFields()
            viewState.showPasswordError(details)
        }
    }

    override fun showFailure(message: String) {
        presenterScope.launch {
            viewState.showPasswordFields()
            viewState.showPasswordError(message)
        }
    }

    override fun showErrorMessage(message: String) {
        presenterScope.launch {
            viewState.showPasswordFields()
            viewState.showPasswordError(message)
        }
    }

    /**
     * Leaves the view as showUnlockedState does: fields visible plus the success state.
     */
    override fun showCancelled() {
        presenterScope.launch {
            viewState.showPasswordFields()
            viewState.showSuccess()
        }
    }

    override fun showGenericError() {
        presenterScope.launch {
            viewState.showPasswordFields()
            viewState.showSuccess()
        }
    }

    override fun showIdleState() {
        presenterScope.launch {
            viewState.showPasswordFields()
            viewState.showRetryButton()
        }
    }

    override fun showSyncMessage(message: String) {
        presenterScope.launch {
            viewState.showPasswordFields()
            viewState.showPasswordError(message)
        }
    }

    override fun showSuccessState() {
        presenterScope.launch {
            viewState.showPasswordFields()
            viewState.showRetryButton()
        }
    }

    override fun showFinish(message: String) {
        presenterScope.launch {
            viewState.showPasswordFields()
            viewState.hideKeyboard()
        }
    }

    /**
     * Calls resetViewState, which launches its own coroutine, so the view change lands one
     * dispatch later.
     */
    override fun reloadViewState() {
        presenterScope.launch {
            resetViewState()
        }
    }

    /**
     * Order: record the event, save the passwordSet flag, then submit through signUp, which shows
     * the prompt and sends a copy of the bytes.
     */
    override fun trackTrialAndSignUp() {
        presenterScope.launch {
            trackSignUpEvent()
            passwordSaver.save(passwordSet)
            signUp()
        }
    }

    override fun onPasswordSubmitted(trialMode: Boolean) {
        proceedWithPassword(trialMode)
    }

    private fun trackSignUpEvent() {
        // Outside the sign-up flow no event is sent at all.
        if (!signUpFlow)
            return

        // This when lists three subtypes and has no else, so the compiler requires them to cover
        // every AuthenticationModel.
        val email = when (val current = authenticationModel) {
            is EmailAuthentication -> current.email
            is EnterpriseSingleSignOnAuthentication -> current.email
            is FirebaseSingleSignOnAuthentication -> current.email
        }

        analytics.trackSignUp(
            email,
            analytics.getSignUpSource(requestCode),
            analytics.getAuthType(authenticationModel),
            false,
            "14"
        )
    }

    /**
     * Records, under WelcomeScreenPresenter.screenName, that the welcome screen need not be shown
     * again.
     */
    private fun markWelcomeShown() {
        storage.getInsensitiveKeyValueRepository()
            .edit()
            .putBoolean(WelcomeScreenPresenter.screenName, true)
            .apply()
    }

    /**
     * Example: requestCode 109 with signUpFlow false shows the support dialog; requestCode 101
     * with signUpFlow true finishes the screen; 109 with signUpFlow true matches neither, so the
     * screen stays open.
     */
    private fun proceedWithPassword(trialMode: Boolean) {
        syncStarter.start(signUpFlow)
        sessionManager.refresh()
        storage.setTrialMode(trialMode)

        if (requestCode == 109) {
            markWelcomeShown()
        }

        val shouldShowSupportDialog =
            requestCode == 109 && !signUpFlow
        val shouldClearFields =
            signUpFlow && requiresPassword(requestCode)

        // The full-access screen opens (the new account is on its trial) and the field and the
        // password bytes are wiped before the next screen is chosen, whichever branch follows.
        viewState.clearFields()
        viewState.showRetryButton()
        clearPasswordBytes()

        // Status message 3 is used in the sign-up flow and 2 otherwise, after the fields are
        // already cleared.
        if (signUpFlow) {
            viewState.showStatusMessage(3)
        } else {
            viewState.showStatusMessage(2)
        }

        when {
            // The two conditions cannot both hold, since one needs signUpFlow false and the other
            // needs it true; the order only makes the precedence explicit.
            shouldShowSupportDialog -> {
                // Sets a pending flag through nextStepHandler before the dialog opens.
                nextStepHandler.setPending(true)
                viewState.showSupportDialog()
            }
            shouldClearFields -> viewState.finishScreen()
        }
    }

    private fun checkPasswordBreach() {
        // Cancels any remote verification too, so a slow breach result cannot overwrite the view
        // after the password has changed.
        verifyJob?.cancel()
        breachCheckJob?.cancel()
        breachCheckJob = presenterScope.launch {
            viewState.setLoading(false)
            val email = when (val current = authenticationModel) {
                is EmailAuthentication -> current.email
                is EnterpriseSingleSignOnAuthentication -> current.email
                is FirebaseSingleSignOnAuthentication -> current.email
            }

            // The email is passed as a user input to the meter; a blank email is filtered out,
            // leaving an empty list.
            val strengthResult = breachChecker.evaluate(
                password = passwordBytes,
                userInputs = listOf(email).filter { it.isNotBlank() }
            )

            // The score drives both the title and, through hasTooManyBreaches, whether Next and
            // Save are enabled.
            breachCount = strengthResult.score
            viewState.showTitleRes(breachCount)
            viewState.setNextEnabled(isPasswordValid())

            val breachError = strengthResult.warnings.firstOrNull()
            val message = strengthResult.suggestions.firstOrNull()

            // Only the first warning and first suggestion are shown, each only when present.
            if (breachError != null) {
                viewState.showLoginError(breachError)
            }
            if (message != null) {
                viewState.showMessage(message)
            }

            // A warning counts only when it is not blank, while a blank suggestion counts as no
            // message.
            val hasBreach = breachError?.isNotBlank() == true
            val hasMessage = !message.isNullOrBlank()

            // Example: no warning and suggestion "x" shows the hint, disables save and unchecks
            // the box. A warning "w" checks the box and hides the other two. Neither, with score 3
            // or more, enables save.
            viewState.setLoadingVisible(!hasBreach && hasMessage)
            viewState.setSaveButtonEnabled(!hasBreach && !hasMessage && hasTooManyBreaches())
            viewState.setCheckboxChecked(hasBreach)
        }
    }

    // Converts the input to bytes, wiping every intermediate buffer.
    private fun toPasswordBytes(editable: Editable?): ByteArray {
        // Null, empty and whitespace-only input all give an empty array.
        if (editable.isNullOrBlank())
            return ByteArray(0)

        // Copies the text into a char array so the bytes are built from a buffer this method can
        // wipe.
        val chars = CharArray(editable.length)
        editable.getChars(0, editable.length, chars, 0)

        // Goes bytes, then chars, then bytes again, and zero-fills each intermediate buffer right
        // after use, so only the returned array keeps the password.
        val utf8 = BytesToTextUtil.toBytes(chars)
        chars.fill('\u0000')

        val text = BytesToTextUtil.toChars(utf8)
        utf8.fill(0)

        val result = BytesToTextUtil.toBytes(text)
        text.fill('\u0000')

        return result
    }

    private fun isPasswordValid(): Boolean {
        // There is one validator result here; the first invalid result returns false before the
        // score is checked.
        listOf(passwordValidator.validate(passwordBytes)).forEach { item ->
            if (!item.isValid) return false
        }
        // Example: a password that passes the validator but scores 2 still returns false.
        return hasTooManyBreaches()
    }

    private fun hasTooManyBreaches(): Boolean {
        return breachCount >= 3
    }

    /**
     * True for requestCode 100, 101, 102, 103, 107, 122 and 124, seven values in all.
     */
    private fun requiresPassword(requestCode: Int): Boolean {
        return requestCode == 107 ||
            requestCode == 122 ||
            requestCode == 124 ||
            requestCode in 100..103
    }

    private fun clearPasswordBytes() {
        // Zero-fills in place rather than replacing, so the same array stays referenced with its
        // length unchanged.
        passwordBytes.fill(0)
    }
}
