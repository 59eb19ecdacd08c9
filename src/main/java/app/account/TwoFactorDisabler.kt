/*
 * Turns off two-factor authentication through the repository and routes the result to the view
 * callback. Only on success is the locally stored two-factor flag set to false, and that write
 * happens before onTwoFactorDisabled is called.
 */
package app.account

import sync.auth.TwoFactorRepository
import sync.auth.TwoFactorRepository.AuthResult
import app.di.KeyValueRepository
import ui.BaseView

class TwoFactorDisabler(
    private val twoFactorAuthRepository: TwoFactorRepository,
    private val insensitiveKeyValueRepository: KeyValueRepository,
    private val callback: TwoFactorDisabler.Callback
) {

    interface Callback : BaseView {
        fun onTwoFactorDisabled()
        fun onReauthRequired()
    }

    suspend fun disableTwoFactor(login: String, password: String) {
        val result = twoFactorAuthRepository.disable2fa(login, password)

        handleResult(result)
    }

    /**
     * A FailedException result asks the view to re-authenticate. The error, throttling, network,
     * unexpected and expired-token cases map to BaseView displays, and no failure case persists
     * anything.
     */
    private fun handleResult(result: AuthResult) {
        when (result) {
            is AuthResult.Success -> {
                persistDisabled()
                callback.onTwoFactorDisabled()
            }
            is AuthResult.Failed -> callback.showError(result.error)
            is AuthResult.InvalidTokenError -> callback.showError(result.error)
            is AuthResult.UnauthenticatedError -> callback.showError(result.error)
            is AuthResult.ThrottledError -> callback.showThrottled(result.seconds)
            is AuthResult.FailedException -> callback.onReauthRequired()
            is AuthResult.NetworkError -> callback.showNetworkError()
            is AuthResult.UnexpectedError -> callback.showUnexpectedError()
            is AuthResult.ExpiredTokenError -> callback.showExpiredToken()
        }
    }

    /**
     * Writes to the same settingsTwoFactorEnabled key that TwoFactorEnabler sets to true.
     */
    private fun persistDisabled() {
        insensitiveKeyValueRepository.edit()
            .putBoolean("settingsTwoFactorEnabled", false)
            .apply()
    }
}
