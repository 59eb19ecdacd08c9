/*
 * Turns on two-factor authentication through the repository and dispatches the result to the view
 * callback. It mirrors TwoFactorDisabler, except that success stores true in the local two-factor
 * flag before onTwoFactorEnabled fires.
 */
package app.account

import sync.auth.TwoFactorRepository
import sync.auth.TwoFactorRepository.AuthResult
import app.di.KeyValueRepository
import ui.BaseView

class TwoFactorEnabler(
    private val twoFactorAuthRepository: TwoFactorRepository,
    private val insensitiveKeyValueRepository: KeyValueRepository,
    private val callback: TwoFactorEnabler.Callback
) {

    interface Callback : BaseView {
        fun onTwoFactorEnabled()
        fun onSetupRequired()
    }

    suspend fun enableTwoFactor(login: String, password: String) {
        val result = twoFactorAuthRepository.enable2fa(login, password)

        handleResult(result)
    }

    /**
     * A FailedException result sends the view to onSetupRequired. The other failure cases reuse
     * BaseView's error, throttling, network, unexpected and expired-token displays, and none of
     * them touch the stored flag.
     */
    private fun handleResult(result: AuthResult) {
        when (result) {
            is AuthResult.Success -> {
                persistEnabled()
                callback.onTwoFactorEnabled()
            }
            is AuthResult.Failed -> callback.showError(result.error)
            is AuthResult.InvalidTokenError -> callback.showError(result.error)
            is AuthResult.UnauthenticatedError -> callback.showError(result.error)
            is AuthResult.ThrottledError -> callback.showThrottled(result.seconds)
            is AuthResult.FailedException -> callback.onSetupRequired()
            is AuthResult.NetworkError -> callback.showNetworkError()
            is AuthResult.UnexpectedError -> callback.showUnexpectedError()
            is AuthResult.ExpiredTokenError -> callback.showExpiredToken()
        }
    }

    /**
     * Overwrites any earlier value under this key, including the false written by
     * TwoFactorDisabler.
     */
    private fun persistEnabled() {
        insensitiveKeyValueRepository.edit()
            .putBoolean("settingsTwoFactorEnabled", true)
            .apply()
    }
}
