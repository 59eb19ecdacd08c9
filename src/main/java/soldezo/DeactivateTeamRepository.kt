/*
 * Sends a request to deactivate a team trial through an authenticated REST client and turns every
 * outcome into a DeactivateTeamResult. deactivateTeam gets the client, runs the call on the
 * injected network dispatcher, and returns Success only when the response is successful and
 * carries a bulk account. Other responses pass through ErrorMapper into parseErrorMessage, which
 * tries to read a server error message. Thrown IOExceptions become NetworkError and any other
 * exception becomes Error.
 */
package soldezo

import app.di.ServiceLocator
import com.server.auditor.ssh.client.models.ApiErrorBase
import com.server.auditor.ssh.client.models.BadRequestError
import com.server.auditor.ssh.client.models.EmptyErrorBody
import com.server.auditor.ssh.client.models.ErrorBodyResponse
import com.server.auditor.ssh.client.models.ErrorMapper
import com.server.auditor.ssh.client.models.FreeSubscription
import com.server.auditor.ssh.client.models.PaidSubscription
import com.server.auditor.ssh.client.models.PlainTextErrorBody
import com.server.auditor.ssh.client.synchronization.api.models.CommonApiErrorResponse
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeactivateTeamRequestBody
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

class DeactivateTeamRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
) {
    suspend fun deactivateTeam(body: DeactivateTeamRequestBody): DeactivateTeamResult {
        // With no authenticated client, no request is made and the result is UnknownError.
        val sri = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return DeactivateTeamResult.UnknownError

        return try {
            // Only the network call runs on networkDispatcher; the response is read back on the
            // caller's context.
            val responseBody = withContext(networkDispatcher) {
                sri.postDeactivateTeamTrial(body)
            }
            val bulkAccount = responseBody.body()?.bulkAccount
            // A successful response without a bulkAccount is treated as a failure and sent through
            // ErrorMapper as well.
            if (responseBody.isSuccessful && bulkAccount != null) {
                DeactivateTeamResult.Success(bulkAccount)
            } else {
                parseErrorMessage(ErrorMapper.map(responseBody))
            }
        } catch (e: IOException) {
            DeactivateTeamResult.NetworkError
        } catch (e: Exception) {
            DeactivateTeamResult.Error(e)
        }
    }

    /**
     * Success holds the server's bulk account, Failed holds a message from the server, and
     * UnknownError covers a missing client and error bodies that cannot be read or are not
     * handled.
     */
    sealed class DeactivateTeamResult {
        data class Success(val bulkAccount: BulkAccountResponse) : DeactivateTeamResult()
        data class Failed(val errorMessage: String) : DeactivateTeamResult()
        data object NetworkError : DeactivateTeamResult()
        data class Error(val exception: Exception) : DeactivateTeamResult()
        data object UnknownError : DeactivateTeamResult()
    }

    /**
     * Only FreeSubscription and ErrorBodyResponse have their body decoded as
     * CommonApiErrorResponse; every other mapped error goes straight to UnknownError.
     */
    private fun parseErrorMessage(e: ApiErrorBase) = when (e) {
        is FreeSubscription,
        is ErrorBodyResponse,
            -> {
            val errorBody = try {
                ServiceLocator.instance.json.decodeFromString(
                    CommonApiErrorResponse.serializer(),
                    e.errorBody()?.string().orEmpty(),
                )
                    .errorMessage
            } catch (e: IllegalArgumentException) {
                null
            }
            // A null message gives UnknownError, not a Failed with no text.
            if (errorBody != null) {
                DeactivateTeamResult.Failed(errorBody)
            } else {
                DeactivateTeamResult.UnknownError
            }
        }
        is BadRequestError,
        is PaidSubscription,
        is PlainTextErrorBody,
        is EmptyErrorBody,
            -> DeactivateTeamResult.UnknownError
    }
}
