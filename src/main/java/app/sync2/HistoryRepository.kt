/*
 * Fetches connection history between optional from/to bounds from an authenticated REST client and
 * turns every outcome into a HistoryResult variant. The request runs on the injected network
 * dispatcher. A successful response with a body becomes Success. An unsuccessful one goes through
 * ErrorMapper and then the private toResult extension, which picks a variant by error type and
 * decodes JSON error bodies with the service locator's Json instance. Exceptions are mapped to
 * variants too, except cancellation, which is rethrown so the coroutine can still be cancelled.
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
import com.server.auditor.ssh.client.synchronization.api.models.HistoryConnectionsResponse
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString

class HistoryRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    /**
     * Every variant carries a response code; 0 and -1 are used below when no HTTP response exists
     * (no client, transport failure or another exception).
     */
    sealed class HistoryResult {
        data class Success(val responseCode: Int, val historyData: HistoryConnectionsResponse) :
            HistoryResult()

        data class UnauthenticatedError(val responseCode: Int, val error: String?) :
            HistoryResult()

        data class ThrottledError(val responseCode: Int, val seconds: Int) : HistoryResult()

        data class Error(val responseCode: Int, val exception: Exception) : HistoryResult()
        data class UnknownError(val responseCode: Int) : HistoryResult()
        data class UnexpectedError(val responseCode: Int) : HistoryResult()

        data class Failed(val responseCode: Int, val errorBody: String) : HistoryResult()

        data class NetworkError(val responseCode: Int) : HistoryResult()
    }

    suspend fun fetchHistoryConnections(from: Long?, to: Long?): HistoryResult {
        // If no authenticated client can be built, the call returns UnknownError(0) without
        // touching the network.
        val restApiClient = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return HistoryResult.UnknownError(0)
        return try {
            val response = withContext(networkDispatcher) {
                restApiClient.requestHistoryConnections(from, to)
            }

            val body = response.body()
            // A successful response with a null body is treated as an error and goes through
            // ErrorMapper like a failed response.
            if (response.isSuccessful && body != null) {
                HistoryResult.Success(response.code(), body)
            } else {
                val errorBody = ErrorMapper.map(response)
                errorBody.toResult()
            }
        } catch (e: IOException) {
            HistoryResult.NetworkError(-1)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return HistoryResult.Error(0, e)
        }
    }

    private fun ApiErrorBase.toResult(): HistoryResult = when (this) {
        is BadRequestError -> {
            val code = this.code
            val bodyStr = this.errorBody()?.string().orEmpty()
            HistoryResult.Failed(code, bodyStr)
        }

        is ErrorBodyResponse -> {
            // A body that fails to decode as CommonApiErrorResponse throws
            // IllegalArgumentException (the base of kotlinx serialization exceptions) and yields a
            // null model, so the result keeps the code with a null message.
            val errorModel = try {
                val json = ServiceLocator.instance.getJson()
                val bodyStr = this.errorBody()?.string().orEmpty()
                json.decodeFromString<CommonApiErrorResponse>(bodyStr)
            } catch (e: IllegalArgumentException) {
                null
            }
            val code = this.code

            HistoryResult.UnauthenticatedError(code, errorModel?.errorMessage)
        }

        is FreeSubscription -> {
            val errorModel = try {
                val json = ServiceLocator.instance.getJson()
                val bodyStr = this.errorBody()?.string().orEmpty()
                json.decodeFromString<CommonApiErrorResponse>(bodyStr)
            } catch (e: IllegalArgumentException) {
                null
            }
            val code = this.code
            val msg = errorModel?.errorMessage
            // Without a decoded message, a fixed user-facing text is used, so Failed always
            // carries a non-null body.
            if (msg != null) {
                HistoryResult.Failed(code, msg)
            } else {
                HistoryResult.Failed(code, "Something went wrong. Please try again later.")
            }
        }

        is PlainTextErrorBody -> {
            val code = this.code
            // A retry-after value wins over any message, e.g. a value of 30 gives
            // ThrottledError(code, 30).
            val retry = this.retryAfterSeconds()
            if (retry != null) {
                HistoryResult.ThrottledError(code, retry)
            } else {
                val msg = this.message()
                // Blank messages count as absent and fall through to UnexpectedError.
                if (!msg.isNullOrBlank()) {
                    HistoryResult.Failed(code, msg)
                } else {
                    HistoryResult.UnexpectedError(code)
                }
            }
        }

        else -> {
            // Any other subtype becomes Failed with text embedding the code, e.g. a code of 503
            // gives "Unexpected error code: 503".
            HistoryResult.Failed(this.code, "Unexpected error code: ${this.code}")
        }
    }

    companion object
}
