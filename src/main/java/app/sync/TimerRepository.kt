/*
 * Keeps one coroutine job and the target time in fields that every method shares. startTimer
 * cancels any running job before storing the new time, so only the newest countdown reports to its
 * listener.
 */
package app.sync

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * One countdown to an absolute time (epoch seconds): a tick each second with the seconds left,
 * then "finished". Starting a new countdown drops the running one.
 */
class TimerRepository {

    interface TimerListener {
        fun onTimerTick(seconds: Int)
        fun onTimerFinished()
    }

    private var job: Job? = null
    private var expirationTimeStamp: Long = 0L

    fun startTimer(scope: CoroutineScope, expirationTimeStamp: Long, listener: TimerListener) {
        cancel()
        this.expirationTimeStamp = expirationTimeStamp
        job = scope.launch {
            // remainingSeconds is read again for each tick. With 3 s left the listener gets 3, 2,
            // 1 about a second apart, then finished. A time already past gives no tick, only
            // finished.
            while (remainingSeconds() > 0) {
                listener.onTimerTick(remainingSeconds())
                delay(TICK_MILLIS)
            }
            listener.onTimerFinished()
            job = null
        }
    }

    fun schedule(key: CoroutineScope, expirationTimeStamp: Long, listener: TimerListener) =
        startTimer(key, expirationTimeStamp, listener)

    fun remainingSeconds(): Int =
        (expirationTimeStamp - System.currentTimeMillis() / 1000).coerceAtLeast(0L).toInt()

    fun isActive(): Boolean = job?.isActive == true

    fun cancel() {
        job?.cancel()
        job = null
    }

    fun clear() = cancel()

    private companion object {
        const val TICK_MILLIS = 1000L
    }
}
