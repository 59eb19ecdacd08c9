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
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import app.di.ServiceLocator
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Fetches the user's shared bulk data from the sync API.
 *
 * @property restApiClientFactory The factory for creating authenticated REST API clients
 * @property networkDispatcher Dispatcher used for running network operations
 */
class BulkDataFetcher(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    /**
     * Represents the outcome of fetching bulk data from the API.
     */
    sealed class BulkDataResult {
        /**
         * Indicates bulk data was successfully fetched.
         *
         * @property bulkData The fetched bulk data from the API
         */
        data class Success(val bulkData: BulkModelFullData) : BulkDataResult()

        /**
         * Indicates the request failed with an error response.
         *
         * @property message The error message from the server
         */
        data class Failed(val message: String) : BulkDataResult()

        /**
         * Represents an unknown error during the fetch process.
         */
        data object UnknownError : BulkDataResult()

        /**
         * Represents a network connectivity error during the fetch process.
         */
        data object NetworkError : BulkDataResult()

        /**
         * Represents an unexpected error during the fetch process.
         *
         * @property exception The exception that occurred
         */
        data class Error(val exception: Exception) : BulkDataResult()
    }

    /**
     * Fetches bulk data from the sync API.
     *
     * @return A [BulkDataResult] representing the outcome of the operation
     */
    suspend fun fetchBulkData(): BulkDataResult {
        // Without an authenticated client no request is made, and the caller gets UnknownError,
        // not NetworkError.
        val syncRestInterface = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return BulkDataResult.UnknownError

        // IOException is caught before Exception on purpose; with the broader clause first,
        // connectivity failures would be reported as Error instead of NetworkError.
        return try {
            // Only the request itself runs on networkDispatcher; the body check and error mapping
            // run in the caller's context.
            val response = withContext(networkDispatcher) {
                syncRestInterface.requestUserSharedDataForDeactivate()
            }

            val responseBody = response.body()
            // A successful status with a null body is not a Success; it goes through the error
            // mapping like a failed response.
            if (response.isSuccessful && responseBody != null) {
                BulkDataResult.Success(bulkData = responseBody)
            } else {
                parseError(e = ErrorMapper.map(response))
            }
        } catch (e: IOException) {
            BulkDataResult.NetworkError
        } catch (e: Exception) {
            BulkDataResult.Error(exception = e)
        }
    }

    private fun parseError(e: ApiErrorBase): BulkDataResult {
        return when (e) {
            is EmptyErrorBody,
            is FreeSubscription -> {
                // Only these error kinds carry a JSON body with a server message
                val parsedError = try {
                    val json = ServiceLocator.instance.getJson()
                    // A missing error body is decoded as an empty string, so it fails to parse and
                    // ends as UnknownError.
                    val body = e.errorBody()?.string().orEmpty()
                    json.decodeFromString<CommonApiErrorResponse>(body)
                } catch (ex: IllegalArgumentException) {
                    null
                }
                // A body that parses but has no errorMessage is reported the same as one that
                // cannot be parsed.
                if (parsedError?.errorMessage != null) {
                    BulkDataResult.Failed(message = parsedError.errorMessage)
                } else {
                    BulkDataResult.UnknownError
                }
            }
            is BadRequestError,
            is ErrorBodyResponse,
            is PlainTextErrorBody,
            is PaidSubscription -> BulkDataResult.UnknownError
        }
    }
}
