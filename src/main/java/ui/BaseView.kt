package ui

/**
 * The outcomes of a two-factor request as a screen shows them. A screen overrides the ones it
 * shows; the rest fall back to the general error outcome of that screen.
 */
interface BaseView {
    fun onError(message: String)

    fun onNetworkError() = onUnexpectedError()

    fun onUnexpectedError() = onDisableFailed()

    fun onDisableFailed() {}

    fun onAuthFailed() = onCancel()

    fun onCancel() {}

    fun onCountdownTick(secondsLeft: Int) = onCodeError(secondsLeft)

    fun onCodeError(errorCode: Int) {}

    fun onDismiss() {}

    fun showError(error: String) = onError(error)

    fun showThrottled(seconds: Int) = onCountdownTick(seconds)

    fun showNetworkError() = onNetworkError()

    fun showUnexpectedError() = onUnexpectedError()

    fun showExpiredToken() = onAuthFailed()
}
