/*
 * Asks the server whether the signed-in user has student status and turns the outcome into a
 * StudentCheckResult value. checkStudentStatus builds an authenticated client and runs the request
 * on the injected network dispatcher. A failed or bodyless response goes through ErrorMapper, and
 * mapToResult then turns that error into a result case. Exceptions are sorted by kind: IO failures
 * become NetworkError, cancellation is rethrown and any other exception is wrapped in Error.
 */
package app.sync2

import com.server.auditor.ssh.client.models.BadRequestError
import com.server.auditor.ssh.client.models.EmptyErrorBody
import com.server.auditor.ssh.client.models.ApiErrorBase
import com.server.auditor.ssh.client.models.ErrorBodyResponse
import com.server.auditor.ssh.client.models.ErrorMapper
import com.server.auditor.ssh.client.models.FreeSubscription
import com.server.auditor.ssh.client.models.PaidSubscription
import com.server.auditor.ssh.client.models.PlainTextErrorBody
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class StudentStatusRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    sealed class StudentCheckResult {
        /**
         * A check student status request is handled.
         */
        data class Success(val isStudent: Boolean) : StudentCheckResult()

        /**
         * Unauthorized user.
         */
        data object Unauthorized : StudentCheckResult()

        /**
         * Not enough permissions for the student check.
         */
        data object NoPermissions : StudentCheckResult()

        /**
         * Load resource is not found.
         */
        data object NotFoundError : StudentCheckResult()

        /**
         * A Network error occurred while making a check student status request
         */
        data object NetworkError : StudentCheckResult()

        /**
         * Unknown error occurred while making a check student status request.
         */
        data object UnknownError : StudentCheckResult()

        /**
         * The user has been throttled on requests.
         */
        data class ThrottlingError(val seconds: Int) : StudentCheckResult()

        /**
         * Error occurred while making a check student status request.
         */
        data class Error(val exception: Exception) : StudentCheckResult()
    }

    suspend fun checkStudentStatus(): StudentCheckResult {
        // When no authenticated client can be created, the check ends as UnknownError before any
        // request is sent.
        val sri = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return StudentCheckResult.UnknownError
        return try {
            val response = withContext(networkDispatcher) {
                sri.requestGitHubStudentCheck()
            }
            val body = response.body()
            // A successful status with a null body is not treated as success; it is handled by the
            // error mapper like a failed response.
            if (response.isSuccessful && body != null) {
                StudentCheckResult.Success(body.isStudent)
            } else {
                val exception = ErrorMapper.map(response)
                mapToResult(exception)
            }
        } catch (e: IOException) {
            StudentCheckResult.NetworkError
        } catch (e: CancellationException) {
            // Cancellation must be rethrown ahead of the generic Exception catch, or a cancelled
            // caller would get an Error result instead of being cancelled.
            throw e
        } catch (e: Exception) {
            StudentCheckResult.Error(e)
        }
    }

    /**
     * This when has no else branch, so it compiles only while it covers every ApiErrorBase
     * subtype, and each new subtype must be given a result here.
     */
    private fun mapToResult(e: ApiErrorBase) =
        when(e) {
            is ErrorBodyResponse -> StudentCheckResult.Unauthorized
            is PaidSubscription -> StudentCheckResult.NotFoundError
            is FreeSubscription -> StudentCheckResult.NoPermissions
            is PlainTextErrorBody -> {
                // A retry delay of 30 seconds yields ThrottlingError(30); with no delay the result
                // is UnknownError.
                val retryAfterSeconds = e.retryAfterSeconds()
                if (retryAfterSeconds != null) StudentCheckResult.ThrottlingError(retryAfterSeconds)
                else StudentCheckResult.UnknownError
            }
            is BadRequestError, is EmptyErrorBody -> StudentCheckResult.UnknownError
        }

}
