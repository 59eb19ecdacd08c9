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
import app.sync.keys.BytesToTextUtil
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The lock screens' shared state, kept in PinScreenActivity's store. It sets a PIN (entered twice)
 * or unlocks the app with the stored one. After MAX_FAILED_ATTEMPTS wrong PINs in a row the
 * under-attack screen takes over and every PIN is refused until LOCKOUT_MILLIS have passed.
 */
class PinScreenViewModel(application: Application) : AndroidViewModel(application) {

    enum class Screen { PIN, UNDER_ATTACK, UNLOCKED, DONE }

    private val _screen = MutableLiveData(Screen.PIN)
    val screen: LiveData<Screen> = _screen

    private var settingPin = false
    private var firstPin: String? = null
    private var failedAttempts = 0
    private var lockoutJob: Job? = null
    private var lockScreen: LockScreenView? = null

    private val storage get() = TermiusStorage.getInstance().keyValueStorage
    private val pinFlag get() = PinCodeIntentFlag(storage)

    /** Called once by the activity: true to set a new PIN, false to unlock with the stored one. */
    fun start(setPin: Boolean) {
        settingPin = setPin
    }

    fun updateFragmentView(view: LockScreenView) {
        lockScreen = view
        view.setRemainingTime(PIN_LENGTH)
        view.setBiometricVisible(false)
        if (settingPin) view.showDialog() else view.showPatternHint()
        view.showKeyboard()
    }

    fun updateFragmentView(view: LockMarker) {
        lockScreen = null
    }

    fun onPinCodeEntered(pin: String) {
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
            first == null -> {
                firstPin = pin
                view.showInfo(null)
                view.showRepeatPinCode()
                view.startLockFlow()
            }
            first == pin -> {
                storage.put(pinFlag.key, BytesToTextUtil.pinCodeToText(pin).toByteArray(Charsets.UTF_8))
                AppLockManager.setLocked(storage)
                view.hideKeyboard()
                _screen.value = Screen.DONE
            }
            else -> {
                firstPin = null
                view.showInfo(getApplication<Application>().getString(R.string.pin_codes_do_not_match))
                view.showDialog()
                view.startLockFlow()
            }
        }
    }

    private fun onUnlockPinEntered(view: LockScreenView, pin: String) {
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
        failedAttempts++
        view.showErrorMessage()
        view.startLockFlow()
        if (failedAttempts >= MAX_FAILED_ATTEMPTS) {
            startLockout()
        } else {
            val left = MAX_FAILED_ATTEMPTS - failedAttempts
            view.showInfo(
                getApplication<Application>().resources.getQuantityString(R.plurals.pin_code_attempts_left, left, left)
            )
        }
    }

    private fun startLockout() {
        failedAttempts = 0
        _screen.value = Screen.UNDER_ATTACK
        lockoutJob?.cancel()
        lockoutJob = viewModelScope.launch {
            delay(LOCKOUT_MILLIS)
            _screen.value = Screen.PIN
        }
    }

    /** The unlock animation has ended: the lock screen closes. */
    fun onLockImageMovedToCenter() {
        if (_screen.value == Screen.UNLOCKED) _screen.value = Screen.DONE
    }

    fun onLockImageMovedToTop() {
        lockScreen?.showKeyboard()
    }

    /** Back leaves a PIN being set; a locked app stays behind the lock screen. */
    fun onBackPressed() {
        if (settingPin) _screen.value = Screen.DONE
    }

    /** The account password unlock has no screen in this build; the button stays hidden. */
    fun onUnlockWithMasterPasswordClick() {
    }

    companion object {
        const val PIN_LENGTH = 4
        const val MAX_FAILED_ATTEMPTS = 5
        const val LOCKOUT_MILLIS = 60_000L
    }
}
