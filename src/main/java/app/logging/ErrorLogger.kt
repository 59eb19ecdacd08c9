package app.logging

import android.util.Log
import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryLevel

/**
 * The app's one error logger: every report goes to the Android log; exceptions and messages are
 * also handed to Sentry, which drops them while no Sentry client is set up.
 */
object ErrorLogger {

    private const val TAG = "ErrorLogger"

    /** The same logger, for callers written as `ErrorLogger.instance`. */
    @JvmField
    val instance: ErrorLogger = this

    @JvmStatic
    fun e(throwable: Throwable) = logException(throwable)

    @JvmStatic
    fun log(throwable: Throwable) = logException(throwable)

    @JvmStatic
    fun log(message: String) {
        Log.i(TAG, message)
        Sentry.addBreadcrumb(message)
    }

    @JvmStatic
    fun logException(throwable: Throwable) {
        Log.e(TAG, throwable.message ?: throwable.javaClass.name, throwable)
        Sentry.captureException(throwable)
    }

    @JvmStatic
    fun reportException(throwable: Throwable) = logException(throwable)

    /** A report of an event (e.g. the new-crypto migration's); logged like an exception. */
    @JvmStatic
    fun logError(event: Throwable) = logException(event)

    /** Logs an error given as a throwable, a message, or any other value (an error event). */
    @JvmStatic
    fun logError(error: Any?) {
        when (error) {
            is Throwable -> logException(error)
            is SentryEvent -> {
                Log.e(TAG, error.message?.formatted ?: error.toString())
                Sentry.captureEvent(error)
            }
            else -> reportMessage(error.toString())
        }
    }

    @JvmStatic
    fun reportMessage(message: String) {
        Log.e(TAG, message)
        Sentry.captureMessage(message, SentryLevel.ERROR)
    }

    @JvmStatic
    fun report(message: String) = reportMessage(message)

    @JvmStatic
    fun logWarning(message: String) {
        Log.w(TAG, message)
        Sentry.captureMessage(message, SentryLevel.WARNING)
    }
}
