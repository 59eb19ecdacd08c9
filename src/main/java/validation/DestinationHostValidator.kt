package validation

import android.text.TextUtils
import app.hostmenu.HostValidator

/**
 * Checks what the port-forwarding wizard steps type: digits are a port (1 to 65535), anything
 * else a host name or address. Results go to the listener.
 */
class DestinationHostValidator(private val listener: PortValidatorListener) {

    /**
     * The validator's callbacks. The wizard steps name the same results differently, so each name
     * hands on to the next one and a step overrides the ones it shows.
     */
    interface PortValidatorListener {
        fun showLoading() = onLoadingStarted()

        fun onLoadingStarted() {}

        fun hideLoading() = onLoadingFinished()

        fun onLoadingFinished() {}

        fun onPortValid() = hideError()

        fun hideError() {}

        fun onPortInvalid() = showPortError()

        fun showPortError() = onNextButtonDisabled()

        fun onNextButtonDisabled() {}

        fun onAddressValid() = onHostValidated()

        fun onHostValidated() {}

        fun onAddressInvalid() = showValidationError()

        fun showValidationError() = onHostValidationFailed()

        fun onHostValidationFailed() {}
    }

    fun validate(text: CharSequence) {
        listener.showLoading()
        if (TextUtils.isDigitsOnly(text)) {
            validatePort(text)
        } else if (HostValidator.isValid(text.toString())) {
            listener.onAddressValid()
        } else {
            listener.onAddressInvalid()
        }
        listener.hideLoading()
    }

    fun validatePort(text: CharSequence) {
        val port = if (TextUtils.isDigitsOnly(text)) text.toString().toIntOrNull() else null
        if (port != null && port in 1..65535) {
            listener.onPortValid()
        } else {
            listener.onPortInvalid()
        }
    }
}
