/*
 * Fetches the signed-in account's pending team invitations through an authenticated REST client
 * and turns every outcome into one sealed Result. fetchPendingInvites runs the request on the
 * injected network dispatcher. It returns Success only for a successful response that has a body,
 * and sends any other response through ErrorMapper and mapErrorResponse to get a Failed message.
 * I/O exceptions become NetworkError, any other exception becomes Error, and nothing is kept
 * between calls.
 */
package soldezo

import com.server.auditor.ssh.client.models.ApiErrorBase
import com.server.auditor.ssh.client.models.BadRequestError
import com.server.auditor.ssh.client.models.EmptyErrorBody
import com.server.auditor.ssh.client.models.ErrorBodyResponse
import com.server.auditor.ssh.client.models.ErrorMapper
import com.server.auditor.ssh.client.models.FreeSubscription
import com.server.auditor.ssh.client.models.PaidSubscription
import com.server.auditor.ssh.client.models.PlainTextErrorBody
import com.server.auditor.ssh.client.synchronization.api.models.CommonApiErrorResponse
import com.server.auditor.ssh.client.synchronization.api.models.teams.ListPendingInvitesResponse
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import app.di.ServiceLocator
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CoroutineDispatcher
import java.io.IOException

class PendingInvitesRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
) {
    sealed class Result {
        data class Success(val inviteResponse: ListPendingInvitesResponse) : Result()
        data class Failed(val error: String) : Result()
        data class Error(val exception: Exception) : Result()
        data object NetworkError: Result()
    }

    suspend fun fetchPendingInvites(): Result {
        // Without an authenticated client the call fails at once with an empty message, and no
        // request is made.
        val sri = restApiClientFactory.createAuthenticatedRestApiClient() ?: return Result.Failed("")
        try {
            val response = withContext(networkDispatcher) {
                // Only this one request is made, with the fixed arguments 100 and 0, and no
                // further requests follow.
                sri.listPendingTeamInvitations(100, 0)
            }
            val responseBody = response.body()
            // A successful status with a null body does not count as Success and falls through to
            // error mapping.
            if (response.isSuccessful && responseBody != null)
                return Result.Success(responseBody)

            val mappedError = ErrorMapper.map(response)
            return mapErrorResponse(mappedError)
        } catch (_: IOException) {
            // This clause comes before the general Exception clause, so network failures give
            // NetworkError rather than Error.
            return Result.NetworkError
        } catch (e: Exception) {
            return Result.Error(e)
        }
    }

    /**
     * Only a BadRequestError keeps its already parsed message, while subscription and error-body
     * cases are decoded as JSON or read as raw text.
     */
    private fun mapErrorResponse(error: ApiErrorBase) = when (error) {
        is BadRequestError -> Result.Failed(error.response?.errorMessage ?: "")
        is FreeSubscription, is ErrorBodyResponse -> {
            // A body that is not a valid API error JSON yields an empty message
            val errResponse = try {
                ServiceLocator.json.decodeFromString<CommonApiErrorResponse>(error.errorBody()?.string() ?: "")
            } catch (_: IllegalArgumentException) {
                null
            }
            Result.Failed(errResponse?.errorMessage ?: "")
        }
        is PlainTextErrorBody, is EmptyErrorBody, is PaidSubscription -> Result.Failed(error.errorBody()?.string() ?: "")
    }

    companion object
}
