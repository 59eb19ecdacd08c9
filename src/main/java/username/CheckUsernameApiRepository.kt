package username

import com.server.auditor.ssh.client.models.BadRequestError
import com.server.auditor.ssh.client.models.ErrorMapper
import com.server.auditor.ssh.client.synchronization.api.models.user.CheckEmailRequest
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Asks the sync server whether an account has the email typed on the first sign-in step (with
 * the captcha answer, if any). HTTP 400 naming the email field means the address is malformed,
 * 409 that it is taken.
 */
class CheckUsernameApiRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
) {

    sealed class Result {
        /** The account exists; [passwordRequired] tells whether it signs in with a password. */
        data class Success(val passwordRequired: Boolean) : Result()
        data class UsernameTaken(val username: String) : Result()
        data class BadRequestError(val error: String) : Result()
        data class UnexpectedError(val error: String) : Result()
        data object InvalidEmail : Result()
        /** No account has the email. */
        data object Validated : Result()
    }

    suspend fun checkUsername(username: String, captcha: String?): Result = try {
        val response = withContext(networkDispatcher) {
            restApiClientFactory.createRegularRestApiClient().checkEmail(CheckEmailRequest(username, captcha))
        }
        val body = response.body()
        when {
            response.isSuccessful && body != null ->
                if (body.exists) Result.Success(body.passwordRequired) else Result.Validated
            response.code() == 409 -> Result.UsernameTaken(username)
            else -> when (val error = ErrorMapper.map(response)) {
                is BadRequestError ->
                    if (error.response?.errorMessage == null) Result.InvalidEmail
                    else Result.BadRequestError(error.response.errorMessage)
                else -> Result.UnexpectedError("HTTP ${error.code}")
            }
        }
    } catch (e: IOException) {
        Result.UnexpectedError(e.message ?: e.toString())
    }
}
