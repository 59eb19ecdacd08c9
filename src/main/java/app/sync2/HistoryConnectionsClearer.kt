/*
 * Asks the server, through an authenticated REST client, to clear connection history, and turns
 * the outcome into a sealed Result. clearHistoryConnections builds the client and runs the request
 * on the injected network dispatcher. It returns Success from a usable body, or sends the error
 * response through ErrorMapper and then mapError. IOException becomes NetworkError, cancellation
 * is rethrown, and any other exception is wrapped in Error. mapError picks one Result per error
 * kind, decoding JSON bodies with the Json instance from ServiceLocator where a server message is
 * wanted.
 */
package app.sync2

import com.server.auditor.ssh.client.models.ApiErrorBase
import com.server.auditor.ssh.client.models.BadRequestError
import com.server.auditor.ssh.client.models.EmptyErrorBody
import com.server.auditor.ssh.client.models.ErrorBodyResponse
import com.server.auditor.ssh.client.models.ErrorMapper
import com.server.auditor.ssh.client.models.FreeSubscription
import com.server.auditor.ssh.client.models.PaidSubscription
import com.server.auditor.ssh.client.models.PlainTextErrorBody
import com.server.auditor.ssh.client.synchronization.api.models.CommonApiErrorResponse
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import app.di.ServiceLocator
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CancellationException
import java.io.IOException

class HistoryConnectionsClearer(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {
    /**
     * Every outcome of a clear request, including transport failures, is reported as one of these
     * values instead of a thrown exception, except coroutine cancellation.
     */
    sealed class Result {
        data class Success(
            val deleteHistoryConnectionIds: List<Long>,
            val deletedItemLastId: Long?
        ) : Result()
        data class Failed(val responseCode: Int, val errorBody: String) : Result()
        data object NetworkError : Result()
        data object UnknownError : Result()
        data class UnauthenticatedError(val error: String?) : Result()
        data class ThrottledError(val seconds: Int) : Result()
        data class Error(val exception: Exception) : Result()
        data class NotPermitted(val errorMessage: String?) : Result()
    }

    /**
     * lastId is forwarded unchanged to the server call, and the returned deletedItemLastId may
     * itself be null.
     */
    suspend fun clearHistoryConnections(lastId: Long?): Result {
        // When no authenticated client can be built, the method returns UnknownError without
        // sending any request.
        val syncRestInterface = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return Result.UnknownError
        return try {
            // The request runs on networkDispatcher, so the caller's dispatcher does not block
            // while it waits for the response.
            val response = withContext(networkDispatcher) {
                syncRestInterface.clearHistoryConnections(lastId = lastId)
            }
            val body = response.body()
            // Success needs both a successful status and a non-null body, so a successful response
            // with no body still goes through error mapping.
            if (response.isSuccessful && body != null) {
                Result.Success(
                    deletedItemLastId = body.deletedItemLastId,
                    deleteHistoryConnectionIds = body.deleteHistoryConnectionIds
                )
            } else {
                mapError(error = ErrorMapper.map(response))
            }
        } catch (_: IOException) {
            Result.NetworkError
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    /**
     * Every ApiErrorBase kind handled here yields a Result, and none of them throws except on what
     * string() itself raises while reading the body.
     */
    private fun mapError(error: ApiErrorBase): Result {
        return when(error) {
            is ErrorBodyResponse -> {
                // A body that cannot be parsed yields no message
                val response = try {
                    ServiceLocator
                        .getJson()
                        .decodeFromString(CommonApiErrorResponse.serializer(), error.errorBody()?.string().orEmpty())
                } catch (_: IllegalArgumentException) {
                    null
                }
                // An ErrorBodyResponse always becomes UnauthenticatedError, carrying the server
                // message or null.
                Result.UnauthenticatedError(response?.errorMessage)
            }
            is BadRequestError -> {
                Result.Failed(
                    responseCode = error.code,
                    errorBody = error.errorBody()?.string().orEmpty()
                )
            }
            is PlainTextErrorBody -> {
                // Retry-after wins: retryAfterSeconds 30 gives ThrottledError(30) whatever the
                // message; otherwise a non-blank message gives Failed with the code, and a blank
                // or missing one gives UnknownError.
                error.retryAfterSeconds()?.let { seconds ->
                    Result.ThrottledError(seconds)
                } ?: error.message()?.let { errorMessage ->
                    if (errorMessage.isNotBlank()) {
                        Result.Failed(error.code, errorMessage)
                    } else null
                } ?: Result.UnknownError
            }
            is FreeSubscription -> {
                // The decoding is the same as for ErrorBodyResponse, but the result is
                // NotPermitted.
                val response = try {
                    ServiceLocator
                        .getJson()
                        .decodeFromString(CommonApiErrorResponse.serializer(), error.errorBody()?.string().orEmpty())
                } catch (_: IllegalArgumentException) {
                    null
                }
                Result.NotPermitted(response?.errorMessage)
            }
            is EmptyErrorBody, is PaidSubscription -> {
                // Both kinds keep the raw body text, or an empty string when there is no body.
                Result.Failed(
                    responseCode = error.code,
                    errorBody = error.errorBody()?.string().orEmpty()
                )
            }
        }
    }
}
