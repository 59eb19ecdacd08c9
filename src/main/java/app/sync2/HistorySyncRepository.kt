/*
 * Runs one round of history synchronization with the server and reports every outcome as a
 * HistorySyncResult value. fetchHistoryConnections gets an authenticated client, then posts local
 * connections, host interactions, deletions and last-known ids in one request on the network
 * dispatcher. A successful response with a body is copied into Success. Any other response goes
 * through ErrorMapper and then toSyncResult, which picks a variant by the error's type. Exceptions
 * become NetworkError or Error, except cancellation, which is rethrown.
 */
package app.sync2

import app.di.ServiceLocator
import com.server.auditor.ssh.client.models.ApiErrorBase
import com.server.auditor.ssh.client.models.BadRequestError
import com.server.auditor.ssh.client.models.ErrorBodyResponse
import com.server.auditor.ssh.client.models.ErrorMapper
import com.server.auditor.ssh.client.models.FreeSubscription
import com.server.auditor.ssh.client.models.PlainTextErrorBody
import com.server.auditor.ssh.client.synchronization.api.models.CommonApiErrorResponse
import com.server.auditor.ssh.client.synchronization.api.models.PostHistoryConnectionModel as HistoryConnectionDto
import com.server.auditor.ssh.client.synchronization.api.models.history.PostHistoryConnectionsRequest
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Holds no mutable state, so concurrent calls share only the injected factory and dispatcher.
 */
class HistorySyncRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    /**
     * Callers branch on this sealed hierarchy instead of catching exceptions. Failed and
     * UnauthenticatedError keep their payloads private, so outside code can see them only through
     * equality and toString.
     */
    sealed class HistorySyncResult {
        data class Success(
            val historyConnections: List<HistoryConnectionDto>,
            val hostInteractions: List<HostInteractionDto>,
            val deleteHistoryConnectionIds: List<Long>,
            val deletedItemLastId: Long?
        ) : HistorySyncResult()
        data class Failed(private val responseCode: Int, private val errorBody: String) : HistorySyncResult()
        data class ThrottledError(val seconds: Int) : HistorySyncResult()
        data object NetworkError : HistorySyncResult()
        data class UnauthenticatedError(private val error: String?) : HistorySyncResult()
        data class NotPermitted(val errorMessage: String?) : HistorySyncResult()
        data object UnknownError : HistorySyncResult()
        data class Error(val exception: Exception) : HistorySyncResult()
        data object UnexpectedError : HistorySyncResult()
    }

    /**
     * Chooses a result by the runtime type of the mapped error. Any other subtype becomes Failed
     * with a built message; for example, code 500 gives "Unexpected error code: 500".
     */
    private fun toSyncResult(apiError: ApiErrorBase): HistorySyncResult {
        return when (apiError) {
            is BadRequestError -> {
                // A missing body becomes an empty string, so Failed always carries a non-null
                // text.
                val errorBody = apiError.errorBody()?.string() ?: ""
                HistorySyncResult.Failed(apiError.code, errorBody)
            }
            is FreeSubscription -> {
                // kotlinx.serialization signals malformed JSON with SerializationException, a
                // subclass of IllegalArgumentException. An empty or non-JSON body is therefore
                // caught here and becomes null instead of escaping.
                val commonApiError = try {
                    val format = ServiceLocator.instance.getJson()
                    val responseBody = apiError.errorBody()?.string().orEmpty()

                    format.decodeFromString(
                        CommonApiErrorResponse.serializer(),
                        responseBody
                    )
                } catch (e: IllegalArgumentException) {
                    null
                }
                // Both branches return NotPermitted. The message is null when the body could not
                // be decoded or had no errorMessage.
                if (commonApiError?.errorMessage != null) {
                    HistorySyncResult.NotPermitted(errorMessage = commonApiError.errorMessage)
                } else {
                    HistorySyncResult.NotPermitted(null)
                }
            }
            is PlainTextErrorBody -> {
                val errorCode = apiError.retryAfterSeconds()
                // For plain text errors a present retry-after value is the throttle wait in
                // seconds; otherwise a non-blank message becomes Failed, and a blank or missing
                // one becomes UnexpectedError.
                if (errorCode != null) {
                    HistorySyncResult.ThrottledError(errorCode)
                } else {
                    val message = apiError.message()
                    if (message != null && message.isNotBlank()) {
                        HistorySyncResult.Failed(
                            apiError.code,
                            message
                        )
                    } else {
                        HistorySyncResult.UnexpectedError
                    }
                }
            }
            is ErrorBodyResponse -> {
                // Decoded the same way as the FreeSubscription branch. Every error of this type
                // becomes UnauthenticatedError, whether or not its body parsed.
                val commonApiError = try {
                    val format = ServiceLocator.instance.getJson()
                    val responseBody = apiError.errorBody()?.string().orEmpty()

                    format.decodeFromString(
                        CommonApiErrorResponse.serializer(),
                        responseBody
                    )
                } catch (e: IllegalArgumentException) {
                    null
                }
                HistorySyncResult.UnauthenticatedError(
                    error = commonApiError?.errorMessage
                )
            }
            else -> HistorySyncResult.Failed(
                apiError.code,
                "Unexpected error code: ${apiError.code}"
            )
        }
    }

    /**
     * Sends local history changes and the last known ids, and returns the server's changes or a
     * mapped failure; it only throws when the calling coroutine is cancelled.
     */
    suspend fun fetchHistoryConnections(
        historyConnections: List<HistoryConnectionDto>,
        hostInteractions: List<HostInteractionDto>,
        deleteHistoryConnectionIds: List<Long>,
        lastHistoryConnectionId: Long?,
        deletedItemLastId: Long?
    ): HistorySyncResult {
        // If the factory returns no authenticated client, the method returns UnknownError before
        // any request is sent.
        val sri = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return HistorySyncResult.UnknownError

        return try {
            // Only the HTTP call switches to networkDispatcher. Reading the response and mapping
            // errors happen on the caller's context.
            val response = withContext(networkDispatcher) {
                sri.postHistoryConnections(
                    PostHistoryConnectionsRequest(
                        historyConnections,
                        hostInteractions,
                        deleteHistoryConnectionIds,
                        lastHistoryConnectionId,
                        deletedItemLastId
                    )
                )
            }

            val body = response.body()
            // Both conditions are needed. A 2xx response with a null body goes down the error path
            // through ErrorMapper rather than yielding an empty Success.
            if (response.isSuccessful && body != null) {
                HistorySyncResult.Success(
                    historyConnections = body.historyConnections,
                    hostInteractions = body.hostInteractions,
                    deleteHistoryConnectionIds = body.deleteHistoryConnectionIds,
                    deletedItemLastId = body.deletedItemLastId
                )
            } else {
                toSyncResult(ErrorMapper.map(response))
            }
        } catch (e: IOException) {
            // Covers transport failures such as timeouts or a lost connection that happen during
            // the call.
            HistorySyncResult.NetworkError
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any other exception from the client or the body mapping is returned as a value, so
            // callers need not wrap this call in try.
            HistorySyncResult.Error(e)
        }
    }

    companion object
}
