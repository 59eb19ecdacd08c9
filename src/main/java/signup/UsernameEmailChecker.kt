/*
 * Checks a username, and optionally an email, with the username API and turns the outcome into
 * calls on the supplied callback. If that check succeeds without needing a password, a second
 * lookup asks whether enterprise SSO applies, and dispatchEmailResult maps that answer onto the
 * same callback. Each branch of both when blocks ends in exactly one callback method, so the
 * caller gets one signal per check.
 */
package signup

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import sso.CheckEmailHasEnterpriseSSO
import username.CheckUsernameApiRepository

class UsernameEmailChecker(
    private val checkUsernameApiRepository: CheckUsernameApiRepository,
    private val checkEmailHasEnterpriseSSO: CheckEmailHasEnterpriseSSO,
    private val callback: CheckCallback
) {
    /**
     * Receives the outcome of each check. Validation, navigation, error text, a taken name and the
     * SSO case each have their own method.
     */
    interface CheckCallback {
        fun onValidated()
        fun navigateNext(passwordRequired: Boolean, username: String)
        fun showError(message: String)
        fun showUsernameTaken(username: String)
        fun showServerError(username: String)
    }

    /**
     * Suspends while the repository call runs. The email defaults to null and is passed through to
     * the repository unchanged.
     */
    suspend fun checkUsernameAndEmail(username: String, email: String? = null) {
        val result = checkUsernameApiRepository.checkUsername(username, email)
        when (result) {
            is CheckUsernameApiRepository.Result.Success -> {
                // A password requirement skips the SSO lookup entirely and navigates with
                // passwordRequired set to true.
                if (result.passwordRequired) {
                    callback.navigateNext(true, username)
                } else {
                    // The SSO check is given the username argument, not the email.
                    val checkEmailForSsoResult = checkEmailHasEnterpriseSSO.check(username)
                    dispatchEmailResult(checkEmailForSsoResult, username)
                }
            }
            is CheckUsernameApiRepository.Result.UsernameTaken -> {
                callback.showUsernameTaken(result.username)
            }
            is CheckUsernameApiRepository.Result.BadRequestError -> callback.showError(result.error)
            is CheckUsernameApiRepository.Result.UnexpectedError -> callback.showError(result.error)
            is CheckUsernameApiRepository.Result.InvalidEmail -> {
                // The message is built from an app string resource through the application
                // context, not from server text.
                val message = TermiusApplication.getContext().getString(R.string.error_enter_valid_email)
                callback.showError(message)
            }
            // Validated carries no payload, so it is matched as an object rather than with is.
            CheckUsernameApiRepository.Result.Validated -> callback.onValidated()
        }
    }

    private fun dispatchEmailResult(
        result: CheckEmailHasEnterpriseSSO.Result,
        username: String
    ) {
        when (result) {
            is CheckEmailHasEnterpriseSSO.Result.Success -> {
                // True sends the user to showServerError instead of navigating. False navigates
                // with passwordRequired set to false.
                if (result.hasEnterpriseSso) {
                    callback.showServerError(username)
                } else {
                    callback.navigateNext(false, username)
                }
            }
            is CheckEmailHasEnterpriseSSO.Result.BadRequestError -> {
                callback.showError(result.error)
            }
            is CheckEmailHasEnterpriseSSO.Result.UnexpectedError -> {
                callback.showError(result.error)
            }
            is CheckEmailHasEnterpriseSSO.Result.InvalidEmail -> {
                val message = TermiusApplication.getContext().getString(R.string.error_enter_valid_email)
                callback.showError(message)
            }
        }
    }
}
