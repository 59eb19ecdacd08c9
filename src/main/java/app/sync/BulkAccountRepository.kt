/*
 * Fetches the bulk account over the sync REST API using an authenticated client, and turns every
 * outcome into a BulkAccountResult. fetchBulkAccount runs the request on the injected network
 * dispatcher and returns Success for a successful response with a body. Any other response goes
 * through ErrorMapper and then toSyncResult, where a 490 code is decoded with the injected Json
 * into an outdated-app message. IO failures, other exceptions and a missing client each have their
 * own result, while cancellation propagates.
 */
package app.sync

import com.server.auditor.ssh.client.models.ApiErrorBase
import com.server.auditor.ssh.client.models.BadRequestError
import com.server.auditor.ssh.client.models.EmptyErrorBody
import com.server.auditor.ssh.client.models.ErrorBodyResponse
import com.server.auditor.ssh.client.models.ErrorMapper
import com.server.auditor.ssh.client.models.FreeSubscription
import com.server.auditor.ssh.client.models.PaidSubscription
import com.server.auditor.ssh.client.models.PlainTextErrorBody
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.ResponseBody
import java.io.IOException

class BulkAccountRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
    private val jsonConverter: Json,
) {

    suspend fun fetchBulkAccount(): BulkAccountResult {
        // If the factory returns no client, the call ends with UnexpectedError before any request
        // is made.
        val restInterface = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return BulkAccountResult.UnexpectedError

        return try {
            val response = withContext(networkDispatcher) {
                restInterface.requestBulkAccount()
            }
            val body = response.body()
            // A successful status with a null body does not count as success; it falls through to
            // the error mapping.
            if (response.isSuccessful && body != null) {
                BulkAccountResult.Success(body)
            } else {
                val apiError = ErrorMapper.map(response)
                apiError.toSyncResult()
            }

        } catch (ioException: IOException) {

            // IO failures during the request become NetworkError rather than the generic Error.
            BulkAccountResult.NetworkError

        } catch (exception: CancellationException) {

            // CancellationException is itself an Exception, so it must be caught before the
            // generic handler and rethrown. Otherwise coroutine cancellation would turn into an
            // Error result.
            throw exception

        } catch (exception: Exception) {

            BulkAccountResult.Error(exception)

        }

    }

    /**
     * Only ErrorBodyResponse maps to Unauthorized without checking its code; every other error
     * type is routed by its HTTP code.
     */
    private fun ApiErrorBase.toSyncResult(): BulkAccountResult {
        return when (this) {
            is BadRequestError -> resultForCode(code, errorBody())
            is PaidSubscription -> resultForCode(code, errorBody())
            is FreeSubscription -> resultForCode(code, errorBody())
            is ErrorBodyResponse -> BulkAccountResult.Unauthorized
            is PlainTextErrorBody -> resultForCode(code, errorBody())
            is EmptyErrorBody -> resultForCode(code, errorBody())
        }
    }

    private fun resultForCode(code: Int, errorBody: ResponseBody?): BulkAccountResult {
        // For example, a 403 gives UnexpectedError, while a 490 has its body parsed for a message.
        return when (code) {
            // 490: the server rejects this client version as outdated
            490 -> parseErrorBody(errorBody)
            else -> BulkAccountResult.UnexpectedError
        }
    }

    private fun parseErrorBody(errorBody: ResponseBody?): BulkAccountResult {
        val errorModel = try {
            val errorModelString = errorBody?.string() ?: ""
            jsonConverter.decodeFromString(MinimalVersionErrorModel.serializer(), errorModelString)
        } catch (exception: IllegalArgumentException) {
            // kotlinx SerializationException extends IllegalArgumentException, so an undecodable
            // body lands here and leaves the model null.
            null
        }
        // Takes the first entry of the decoded error list, or the fixed text when decoding failed
        // or the list is null or empty.
        return BulkAccountResult.AppOutdatedError(errorModel?.error?.firstOrNull() ?: "Application is outdated.")
    }

    /**
     * Only Success carries response data, and only Error carries the caught exception.
     */
    sealed class BulkAccountResult {
        data object Unauthorized : BulkAccountResult()
        data object UnexpectedError : BulkAccountResult()
        data object NetworkError : BulkAccountResult()
        data class Success(val bulkAccountResponse: BulkAccountResponse) : BulkAccountResult()
        data class AppOutdatedError(val message: String) : BulkAccountResult()
        data class Error(val exception: Exception) : BulkAccountResult()
    }

    companion object
}
