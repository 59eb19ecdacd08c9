/*
 * Runs a state machine over the Screen value that PinScreenActivity observes, and talks back to
 * whichever lock fragment registered through an updateFragmentView overload. Each fragment kind
 * has its own field, and handlers return early when theirs is missing. Setting a PIN or pattern
 * stores it in key-value storage and calls AppLockManager.setLocked. Unlocking compares the entry
 * with the stored value and moves to UNLOCKED or DONE. The PASSWORD screen checks the account
 * password by signing in again through LoginInteractor, whose callbacks end in DONE or in a
 * message on that screen.
 */
package com.server.auditor.ssh.client.pincode

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.lock.AppLockManager
import app.lock.LockMarker
import app.lock.LockScreenView
import app.lock.PinCodeIntentFlag
import app.lock.PinScreenView
import app.sync.keys.BytesToTextUtil
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.pincode.pattern.widget.LockPatternView
import com.server.auditor.ssh.client.pincode.pattern.widget.PatternUtils
import app.analytics.AvoAnalytics
import app.crypto.EncryptionKeyCrypto
import app.di.ServiceContainer
import app.di.ServiceLocator
import app.lock.PinEntryView
import app.login.LoginFlowPresenter
import app.sync.AnalyticsStartupTracker
import app.sync.BulkAccountRepository
import app.sync.LoginErrorMapper
import app.sync.LoginResponseParser
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import interactors.LoginInteractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import settings.LoginSettings
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The lock screens' shared state, kept in PinScreenActivity's store. It sets a PIN or an unlock
 * pattern (each entered twice) or unlocks the app with the stored one: the pattern when one is
 * set (a new PIN disables it), else the PIN. After MAX_FAILED_ATTEMPTS wrong tries in a row the under-attack screen takes
 * over and every try is refused until LOCKOUT_MILLIS have passed.
 */
class PinScreenViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * UNLOCKED is an intermediate state the activity ignores; only DONE makes it finish.
     */
    enum class Screen { PIN, PATTERN, PASSWORD, UNDER_ATTACK, UNLOCKED, DONE }

    /**
     * Unset until start runs; the activity treats a null value as a view model that still needs
     * starting.
     */
    private val _screen = MutableLiveData<Screen>()
    val screen: LiveData<Screen> = _screen

    private var settingPin = false
    private var settingPattern = false
    /**
     * Each holds a first entry while it waits for the confirming one; null means the next entry
     * counts as a first one.
     */
    private var firstPin: String? = null
    private var firstPattern: String? = null
    /**
     * Fixed by start; the screen returned to after a lockout or when backing out of the password
     * screen.
     */
    private var unlockScreen = Screen.PIN
    /**
     * Wrong tries in a row, shared by PIN and pattern unlocks; reset by any successful unlock and
     * when a lockout begins.
     */
    private var failedAttempts = 0
    /**
     * At most one lockout timer runs, since a new lockout cancels the previous job.
     */
    private var lockoutJob: Job? = null
    /**
     * Each of these three holds the last fragment of its kind that registered; the LockMarker
     * overload clears the first two.
     */
    private var lockScreen: LockScreenView? = null
    private var patternScreen: PinScreenView? = null
    private var passwordScreen: PinEntryView? = null
    /**
     * The typed account password; the old array is zero-filled whenever a new one replaces it.
     */
    private var password = ByteArray(0)
    private val analytics = AvoAnalytics.getInstance()
    /**
     * Built on the first password unlock, so the sign-in objects exist only if that path is used;
     * its work runs in viewModelScope and ends with the view model.
     */
    private val loginInteractor by lazy {
        LoginInteractor(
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
            termiusStorage = TermiusStorage.getInstance(),
            loginSettings = LoginSettings(TermiusStorage.getInstance()),
            analytics = analytics,
            scope = viewModelScope,
            callbacks = PasswordUnlockCallbacks(),
        )
    }

    /**
     * A getter, so the storage is looked up again on each use.
     */
    private val storage get() = TermiusStorage.getInstance().keyValueStorage
    /**
     * A new flag object on each access; it supplies the PIN's storage key and the default read
     * when no PIN is stored.
     */
    private val pinFlag get() = PinCodeIntentFlag(storage)

    /**
     * Called once by the activity: to set a new PIN, to set a new pattern, or (neither) to unlock
     * with the stored pattern, or the PIN when no pattern is set.
     */
    fun start(setPin: Boolean, setPattern: Boolean = false) {
        settingPin = setPin
        settingPattern = setPattern
        // E.g. start(false) with a stored pattern gives PATTERN, start(true) gives PIN even if a
        // pattern exists, and start(false, true) gives PATTERN.
        unlockScreen = if (setPattern || (!setPin && isPatternSet())) Screen.PATTERN else Screen.PIN
        _screen.value = unlockScreen
    }

    private fun isPatternSet(): Boolean {
        // A pattern counts as set only if something is stored and it is not the disabled marker
        // written when a PIN is saved; an empty value means none.
        val stored = storage.get(PATTERN_KEY, ByteArray(0))
        return stored.isNotEmpty() &&
            !stored.contentEquals(BytesToTextUtil.lockPatternToText("disabled_lock_pattern").toByteArray(Charsets.UTF_8))
    }

    /**
     * Called when the PIN fragment's view is ready; later PIN events are answered through this
     * view.
     */
    fun updateFragmentView(view: LockScreenView) {
        lockScreen = view
        view.setRemainingTime(PIN_LENGTH)
        // The account password unlocks a signed-in app instead of the PIN.
        view.setBiometricVisible(!settingPin && TermiusStorage.getInstance().isLoggedIn)
        if (settingPin) view.showDialog() else view.showPatternHint()
        view.showKeyboard()
    }

    /**
     * Drops the PIN and pattern views, so their handlers return early until a new view registers;
     * the password view is kept.
     */
    fun updateFragmentView(view: LockMarker) {
        lockScreen = null
        patternScreen = null
    }

    /**
     * Runs on every bind of the pattern fragment, so these calls reset whatever the previous view
     * showed; most of them depend on settingPattern.
     */
    fun updateFragmentView(view: PinScreenView) {
        patternScreen = view
        view.dismiss()
        view.setBiometricEnabled(false)
        view.setFingerprintEnabled(false)
        view.setLoading(settingPattern)
        view.setVibrationEnabled(true)
        view.setPatternEnabled(true)
        view.showKeyboard()
        view.setPinVisible(settingPattern)
        if (settingPattern) {
            view.showTimer()
            view.showForgotPinDialog()
        } else {
            view.hideProgress()
        }
    }

    /**
     * A new drawing clears the previous message; while setting, navigateBack is also called at
     * each start.
     */
    fun onPatternStart() {
        val view = patternScreen ?: return
        view.showMessage(null)
        if (settingPattern) view.navigateBack()
    }

    /**
     * A cleared drawing switches the display back to the normal mode.
     */
    fun onPatternCleared() {
        patternScreen?.drawPattern(LockPatternView.DisplayMode.Correct)
    }

    /**
     * Each added cell resets the display to Correct, undoing an earlier Wrong look.
     */
    fun onPatternCellAdded(pattern: List<LockPatternView.Cell>) {
        patternScreen?.drawPattern(LockPatternView.DisplayMode.Correct)
    }

    fun onPatternDetected(pattern: List<LockPatternView.Cell>) {
        val view = patternScreen ?: return
        // Ignored unless the pattern screen is active, e.g. during a lockout the screen is
        // UNDER_ATTACK and drawings do nothing.
        if (_screen.value != Screen.PATTERN) return
        if (!settingPattern) {
            onUnlockPatternDrawn(view, pattern)
            return
        }
        val first = firstPattern
        when {
            // Too-short drawings are refused before any comparison, e.g. 3 cells against
            // MIN_PATTERN_CELLS 4 shows the too-short message and leaves firstPattern unchanged.
            pattern.size < MIN_PATTERN_CELLS -> {
                view.drawPattern(LockPatternView.DisplayMode.Wrong)
                view.showMessage(getApplication<Application>().getString(R.string.pattern_too_short, MIN_PATTERN_CELLS))
            }
            first == null -> {
                // Only the hash is kept, and the same hash form is stored and later compared on
                // unlock.
                firstPattern = PatternUtils.hash(pattern)
                view.showSettings()
                view.hideKeyboard()
                view.setAttemptsLeft(R.string.pattern_continue)
                view.setFingerprintEnabled(true)
                view.setEnabled(true)
            }
            // A matching second drawing stores the hash as UTF-8 bytes; the stored PIN is left as
            // it is.
            first == PatternUtils.hash(pattern) -> {
                storage.put(PATTERN_KEY, first.toByteArray(Charsets.UTF_8))
                AppLockManager.setLocked(storage)
                _screen.value = Screen.DONE
            }
            else -> {
                // A mismatch keeps firstPattern, so the next drawing is compared with the same
                // first one.
                view.drawPattern(LockPatternView.DisplayMode.Wrong)
                view.showMessage(getApplication<Application>().getString(R.string.pattern_do_not_match))
            }
        }
    }

    /** Continue after the first drawing: the pattern is drawn again to confirm it. */
    fun onPatternConfirmButtonClick() {
        val view = patternScreen ?: return
        // Does nothing before a first pattern exists.
        if (firstPattern == null) return
        view.showSuccess()
        view.showBiometricPrompt()
        view.setFingerprintEnabled(false)
    }

    /** Cancel leaves the pattern being set unchanged. */
    fun onPatternCancelButtonClick() {
        // Outside pattern setting, the click is ignored.
        if (settingPattern) _screen.value = Screen.DONE
    }

    private fun onUnlockPatternDrawn(view: PinScreenView, pattern: List<LockPatternView.Cell>) {
        val stored = storage.get(PATTERN_KEY, ByteArray(0))
        // Compares the stored bytes with the UTF-8 bytes of the drawing's hash, the form
        // onPatternDetected stores.
        if (stored.contentEquals(PatternUtils.hash(pattern).toByteArray(Charsets.UTF_8))) {
            failedAttempts = 0
            AppLockManager.setLocked(storage)
            view.hideKeyboard()
            // The activity keeps the pattern fragment on UNLOCKED, so it stays until the screen
            // becomes DONE.
            _screen.value = Screen.UNLOCKED
            view.closeScreen()
            return
        }
        view.drawPattern(LockPatternView.DisplayMode.Wrong)
        // Shows the attempts-left text; on the miss that starts a lockout it is null, which clears
        // the message.
        view.showMessage(onFailedAttempt())
    }

    fun onPinCodeEntered(pin: String) {
        // Entries shorter than PIN_LENGTH, or entries made while another screen is active, are
        // ignored, e.g. "123" does nothing and "1234" is checked.
        if (pin.length < PIN_LENGTH || _screen.value != Screen.PIN) return
        val view = lockScreen ?: return
        if (settingPin) {
            onNewPinEntered(view, pin)
        } else {
            onUnlockPinEntered(view, pin)
        }
    }

    private fun onNewPinEntered(view: LockScreenView, pin: String) {
        val first = firstPin
        when {
            // The first entry is held in memory only while the user repeats it.
            first == null -> {
                firstPin = pin
                view.showInfo(null)
                view.showRepeatPinCode()
                view.startLockFlow()
            }
            first == pin -> {
                // Stored as UTF-8 bytes of the pinCodeToText form under the flag's key; unlock
                // converts the typed PIN the same way to compare.
                storage.put(pinFlag.key, BytesToTextUtil.pinCodeToText(pin).toByteArray(Charsets.UTF_8))
                // The lock set last is the one asked for: a new PIN disables the pattern.
                storage.put(PATTERN_KEY, BytesToTextUtil.lockPatternToText("disabled_lock_pattern").toByteArray(Charsets.UTF_8))
                AppLockManager.setLocked(storage)
                view.hideKeyboard()
                _screen.value = Screen.DONE
            }
            else -> {
                // Unlike the pattern path, a mismatch drops the first PIN, so the user starts over
                // with two new entries.
                firstPin = null
                view.showInfo(getApplication<Application>().getString(R.string.pin_codes_do_not_match))
                view.showDialog()
                view.startLockFlow()
            }
        }
    }

    private fun onUnlockPinEntered(view: LockScreenView, pin: String) {
        // With no PIN stored, the flag's salt comes back as the default and is what gets compared.
        val stored = storage.get(pinFlag.key, pinFlag.salt)
        if (stored.contentEquals(BytesToTextUtil.pinCodeToText(pin).toByteArray(Charsets.UTF_8))) {
            failedAttempts = 0
            // Clears the locked flag and stamps the unlock time the timeout counts from.
            AppLockManager.setLocked(storage)
            view.hideKeyboard()
            _screen.value = Screen.UNLOCKED
            view.onBackPressed2()
            return
        }
        // Shows the error and restarts entry, then adds the attempts-left text unless this miss
        // started the lockout.
        view.showErrorMessage()
        view.startLockFlow()
        onFailedAttempt()?.let { view.showInfo(it) }
    }

    /** Counts a wrong try: the attempts left, or null once the lockout has started. */
    private fun onFailedAttempt(): String? {
        // PIN and pattern misses add to the same count.
        failedAttempts++
        if (failedAttempts >= MAX_FAILED_ATTEMPTS) {
            startLockout()
            return null
        }
        // E.g. the third miss gives left = 5 - 3 = 2 and the plural text for 2; the fifth miss
        // returns null after starting the lockout.
        val left = MAX_FAILED_ATTEMPTS - failedAttempts
        return getApplication<Application>().resources.getQuantityString(R.plurals.pin_code_attempts_left, left, left)
    }

    private fun startLockout() {
        // The count restarts at zero, so MAX_FAILED_ATTEMPTS tries are allowed again once the
        // lockout ends.
        failedAttempts = 0
        _screen.value = Screen.UNDER_ATTACK
        lockoutJob?.cancel()
        // After LOCKOUT_MILLIS the stored unlock screen comes back. The timer runs in
        // viewModelScope, so it survives activity recreation but stops if the view model is
        // cleared.
        lockoutJob = viewModelScope.launch {
            delay(LOCKOUT_MILLIS)
            _screen.value = unlockScreen
        }
    }

    /** The unlock animation has ended: the lock screen closes. */
    fun onLockImageMovedToCenter() {
        // Does nothing unless an unlock has just set UNLOCKED.
        if (_screen.value == Screen.UNLOCKED) _screen.value = Screen.DONE
    }

    fun onLockImageMovedToTop() {
        lockScreen?.showKeyboard()
    }

    /** Back leaves a PIN or pattern being set; a locked app stays behind the lock screen. */
    fun onBackPressed() {
        // From the password screen, back returns to the PIN or pattern screen instead of leaving.
        if (_screen.value == Screen.PASSWORD) _screen.value = unlockScreen
        else if (settingPin || settingPattern) _screen.value = Screen.DONE
    }

    fun onUnlockWithMasterPasswordClick() {
        // The activity's observer reacts by showing PinScreenFragment.
        _screen.value = Screen.PASSWORD
    }

    fun updateFragmentView(view: PinEntryView) {
        passwordScreen = view
        view.setTitle(null)
        view.clearPin()
        // The keypad follows whether password bytes are already held, so a recreated view gets the
        // right state.
        view.setKeypadEnabled(password.isNotEmpty())
    }

    fun onPasswordFieldTextChanged(password: ByteArray) {
        // The previous array is zeroed and the new one is kept, so a caller gives up its array and
        // must not reuse it, because the next change zeroes it.
        this.password.fill(0)
        this.password = password
        passwordScreen?.setKeypadEnabled(password.isNotEmpty())
    }

    /** The account's password is checked by signing in again with the stored email. */
    fun onUnlockButtonClick() {
        val view = passwordScreen ?: return
        // Without a stored account username, the click does nothing.
        val email = TermiusStorage.getInstance().apiKey?.username ?: return
        view.setTitle(null)
        view.onPinEntered()
        // The sign-in uses a copy, so a text change during the request does not zero the bytes in
        // use; the copy is zeroed once login returns.
        val typed = password.copyOf()
        viewModelScope.launch {
            loginInteractor.login(EmailAuthentication(email), typed)
            typed.fill(0)
        }
    }

    private inner class PasswordUnlockCallbacks : LoginInteractor.LoginInteractorCallbacks {
        /**
         * Every failure callback below ends here: the hint comes back, and a message becomes the
         * title, otherwise onPinCancelled is called.
         */
        private fun fail(message: String?) {
            val view = passwordScreen ?: return
            view.showHint()
            if (message != null) view.setTitle(message) else view.onPinCancelled()
        }

        override fun onLoginSuccess(needsInitialSync: Boolean) {
            // Same steps as a correct PIN: misses reset, lock state updated, then DONE finishes
            // the activity.
            failedAttempts = 0
            AppLockManager.setLocked(storage)
            passwordScreen?.showHint()
            _screen.value = Screen.DONE
        }

        override fun onSecondFactorRequired(details: String) = fail(details)
        override fun onAuthyTokenError(error: AuthyTokenErrorModel) = fail(null)
        override fun onSignInInvalidCredentials(message: String) = fail(message)
        override fun onAuthBlocked(remainingSeconds: Int?) = fail(null)
        override fun onMinimalVersionError(error: MinimalVersionErrorModel) = fail(null)
        override fun onAppOutdated(message: String) = fail(message)
        override fun onUserScheduledToDelete(message: String) = fail(message)
        override fun onLoginError(details: String) = fail(details)
        override fun onKeyGenerationFail(message: String) = fail(message)
        override fun onTeamSsoRequired() = fail(null)
        override fun onClientNotAgreeServerPublicData() = fail(null)
        override fun onCannotInitializeClientSession() = fail(null)
        override fun onNetworkError() = fail(null)
        override fun onLoginFailed() = fail(null)
        override fun onSignInUnexpectedError() = fail(null)
    }

    companion object {
        /**
         * Doubles as the entry threshold in onPinCodeEntered and the value passed to
         * setRemainingTime.
         */
        const val PIN_LENGTH = 4
        const val MAX_FAILED_ATTEMPTS = 5
        /**
         * 60 000 ms, i.e. one minute on the under-attack screen.
         */
        const val LOCKOUT_MILLIS = 60_000L
        const val MIN_PATTERN_CELLS = 4

        /** The stored pattern's key, as the app lock's other classes write it. */
        private const val PATTERN_KEY = "70696E5F73637265656E5F6C6F636B5F636F6465"
    }
}
