/*
 * Requests a verification code and tells the UI when it may be requested again. It tracks whether
 * the last code was reported invalid or expired, and it acts as the countdown listener for
 * TimerRepository. No new request is sent while the timer is running; the current remaining
 * seconds are reported instead. After a sent code or a retry message, the timer restarts and its
 * ticks and finish pick a callback by the current flags. In those callbacks, invalid takes
 * priority over expired, and expired over the plain info state.
 */
package app.account

import app.sync.CodeRepository
import app.sync.CodeRepository.CodeRequestResult
import app.sync.TimerRepository
import app.sync.TimerRepository.TimerListener
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber
import app.logging.ErrorLogger
import app.hostmenu.DateParser
import util.exhaustive

class ResendCodeInteractor(
    private val callback: ResendCodeCallback,
    private val codeRepo: CodeRepository,
    private val timerRepo: TimerRepository,
) : TimerListener {

    /**
     * The mark methods set one flag and clear the other, and a new timer clears both, so at most
     * one of the two flags is true at a time.
     */
    private var codeExpired: Boolean = false
    private var codeInvalid: Boolean = false

    interface ResendCodeCallback {
        fun onCodeSendingFinished()
        fun onCodeSendingProgress()
        fun onExpiredCodeResendAvailable()
        fun onInfoCodeResendAvailable()
        fun onInfoCodeResendNotYetAvailable(seconds: Int)
        fun onInfoIsNotAvailable()
        fun onInvalidCodeResendAvailable()
        fun onInvalidCodeResendAvailableByTimer()
        fun onInvalidCodeResendNotYetAvailable(seconds: Int)
        fun onRequestCodeErrorRetryAvailable(message: String)
        fun onRequestCodeNetworkErrorRetryAvailable()
    }

    companion object {
        const val CODE_LENGTH = 8
    }

    /**
     * When the countdown ends, a different "available" callback is sent for each flag state.
     */
    override fun onTimerFinished() {
        if (codeInvalid) {
            callback.onInvalidCodeResendAvailableByTimer()
        } else if (codeExpired) {
            callback.onExpiredCodeResendAvailable()
        } else {
            callback.onInfoCodeResendAvailable()
        }
    }

    /**
     * Only the invalid and info states count down on screen.
     */
    override fun onTimerTick(seconds: Int) {
        if (codeInvalid) {
            callback.onInvalidCodeResendNotYetAvailable(seconds)
        } else {
            if (codeExpired) {
                // Should never happened
                timerRepo.cancel()
            } else {
                callback.onInfoCodeResendNotYetAvailable(seconds)
            }
        }
    }

    /**
     * Reports availability only when no countdown is running; an active timer keeps reporting
     * through its own ticks. onCodeSendingFinished is called in both cases.
     */
    private fun notifyResendStatus() {
        if (!timerRepo.isActive()) {
            if (codeInvalid) {
                callback.onInvalidCodeResendAvailable()
            } else if (codeExpired){
                callback.onExpiredCodeResendAvailable()
            } else {
                callback.onInfoCodeResendAvailable()
            }
        }
        callback.onCodeSendingFinished()
    }

    /**
     * An expired code makes resend available at once, because the timer is cancelled first.
     */
    private fun markCodeExpired() {
        codeExpired = true
        codeInvalid = false
        timerRepo.cancel()
        callback.onExpiredCodeResendAvailable()
    }

    /**
     * Unlike an expired code, an invalid code keeps any running countdown, so the resend waits for
     * the remaining seconds.
     */
    private fun markCodeInvalid() {
        codeInvalid = true
        codeExpired = false
        if (!timerRepo.isActive()) {
            callback.onInvalidCodeResendAvailable()
        } else {
            callback.onInvalidCodeResendNotYetAvailable(timerRepo.remainingSeconds())
        }
        callback.onCodeSendingFinished()
    }

    /**
     * Maps -1 to a status refresh, 0 to an invalid code and 1 to an expired code; any other value
     * does nothing.
     */
    fun handleResendState(state: Int) {
        when(state) {
            -1 -> notifyResendStatus()
            0 -> markCodeInvalid()
            1 -> markCodeExpired()
        }
    }

    /**
     * The info and progress callbacks run before the request, even when a running timer will skip
     * it.
     */
    suspend fun sendCode(scope: CoroutineScope) {
        callback.onInfoIsNotAvailable()
        callback.onCodeSendingProgress()
        sendCodeAndScheduleResend(scope)
    }

    private suspend fun sendCodeAndScheduleResend(scope: CoroutineScope) {
        // A running timer means a code was requested recently. No request is sent; the current
        // tick is replayed so the UI shows the remaining time.
        if (timerRepo.isActive()) {
            onTimerTick(timerRepo.remainingSeconds())
            callback.onCodeSendingFinished()
        } else {
            when (val response = codeRepo.requestCode()) {
                is CodeRequestResult.CodeSentResult -> {
                    val serverTime = DateParser.parseToMillis(response.value.serverTime)
                    val expireTime = DateParser.parseToMillis(response.value.expireTime)
                    // Moves the server's expiry time onto the local clock and converts it to
                    // seconds. Example: serverTime 10_000 ms, local time 8_000 ms, so the
                    // difference is 2_000; an expireTime of 70_000 then gives 68_000 ms, or 68
                    // seconds.
                    val localServerDiff = serverTime - System.currentTimeMillis()
                    val expirationSeconds = (expireTime - localServerDiff) / 1000

                    codeExpired = false
                    codeInvalid = false
                    timerRepo.startTimer(scope, expirationSeconds, this@ResendCodeInteractor)
                    callback.onInfoCodeResendNotYetAvailable(timerRepo.remainingSeconds())
                    callback.onCodeSendingFinished()
                }
                is CodeRequestResult.RetryMessageResult -> {
                    Timber.d(response.value)
                    // Keeps only the digit characters of the message. "Retry in 45 seconds" gives
                    // 45, a message with no digits gives 0, and "1 of 30" gives 130 because the
                    // digits are joined together.
                    val retryWaitSeconds =
                        response.value.filter { it.isDigit() }.toIntOrNull() ?: 0

                    codeExpired = false
                    codeInvalid = false
                    // Like expirationSeconds, this is an end point in seconds on the local clock:
                    // current time plus the wait, not the wait alone.
                    val nextRetryStartTime = System.currentTimeMillis() / 1000 + retryWaitSeconds
                    timerRepo.startTimer(scope, nextRetryStartTime, this@ResendCodeInteractor)
                    callback.onCodeSendingFinished()
                }
                is CodeRequestResult.NetworkErrorResult -> {
                    callback.onCodeSendingFinished()
                    callback.onRequestCodeNetworkErrorRetryAvailable()
                }
                is CodeRequestResult.MessageErrorResult -> {
                    callback.onRequestCodeErrorRetryAvailable(response.value.value)
                    callback.onCodeSendingFinished()
                }
                is CodeRequestResult.UnexpectedErrorResult -> {
                    // The logged error is replaced by a fixed localized message for the UI.
                    ErrorLogger.logError(response.value)
                    val message = TermiusApplication.getApplication()
                        .getString(R.string.new_crypto_migration_unexpected_error)
                    callback.onRequestCodeErrorRetryAvailable(message)
                    callback.onCodeSendingFinished()
                }
            }.exhaustive
        }
    }

}
