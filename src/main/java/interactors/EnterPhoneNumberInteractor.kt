/*
 * Sends the phone number and token to the two-factor API in one suspend call and maps each
 * register result to one callback: success asks to resend a code with the returned secure token, a
 * bad request shows the server's error text, and an unauthenticated result goes back.
 */
package interactors

import sync.auth.TwoFactorApi
import sync.auth.TwoFactorApi.RegisterResult

/** Registers a phone number for SMS two-factor codes and reports the outcome to the callback. */
class EnterPhoneNumberInteractor(
    private val twoFactorApi: TwoFactorApi,
    private val callback: Callback
) {

    interface Callback {
        fun resendCode(token: String)
        fun showError(message: String)
        fun hideLoading()
        fun goBack()
    }

    suspend fun submitPhoneNumber(phone: String, token: String) {
        when (val result = twoFactorApi.registerTwoFactor(phone, token)) {
            is RegisterResult.Success -> callback.resendCode(result.secureToken)
            is RegisterResult.BadRequestError -> callback.showError(result.error)
            is RegisterResult.UnauthenticatedError -> callback.goBack()
            // Only these two results hide the loading state, then show a fixed retry message.
            RegisterResult.NetworkError, RegisterResult.UnexpectedError -> {
                callback.hideLoading()
                callback.showError("Could not register phone number. Please try again.")
            }
        }
    }
}
