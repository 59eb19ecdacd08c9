/*
 * Sends the email to the sync server's enterprise sign-on check on the network dispatcher and
 * turns the answer into one Result: the server's flag on success, a server message or InvalidEmail
 * for a bad request, an "HTTP code" text for other errors, and the exception text when the request
 * itself fails with an I/O error.
 */
package sso

import com.server.auditor.ssh.client.models.BadRequestError
import com.server.auditor.ssh.client.models.ErrorMapper
import com.server.auditor.ssh.client.synchronization.api.models.user.CheckEmailRequest
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Asks the sync server whether the email's domain signs in through an enterprise single sign-on.
 * HTTP 400 naming the email field means the address is malformed.
 */
class CheckEmailHasEnterpriseSSO(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
) {

    sealed class Result {
        data class Success(val hasEnterpriseSso: Boolean) : Result()
        data class BadRequestError(val error: String) : Result()
        data class UnexpectedError(val error: String) : Result()
        data object InvalidEmail : Result()
    }

    /**
     * Only IOException is caught. The result mapping runs back on the caller's context after
     * withContext returns.
     */
    suspend fun check(email: String): Result = try {
        val response = withContext(networkDispatcher) {
            restApiClientFactory.createRegularRestApiClient().checkEnterpriseSso(CheckEmailRequest(email))
        }
        val body = response.body()
        // A 2xx answer with no body does not count as success; it goes through ErrorMapper like a
        // failed response.
        if (response.isSuccessful && body != null) {
            Result.Success(body.hasSso)
        } else {
            // A BadRequestError without an errorMessage becomes InvalidEmail, and one with a
            // message passes that message on. Any other mapped error becomes text such as "HTTP
            // 500".
            when (val error = ErrorMapper.map(response)) {
                is BadRequestError ->
                    if (error.response?.errorMessage == null) Result.InvalidEmail
                    else Result.BadRequestError(error.response.errorMessage)
                else -> Result.UnexpectedError("HTTP ${error.code}")
            }
        }
    } catch (e: IOException) {
        // An exception without a message falls back to its toString, so the error text is never
        // null.
        Result.UnexpectedError(e.message ?: e.toString())
    }
}
