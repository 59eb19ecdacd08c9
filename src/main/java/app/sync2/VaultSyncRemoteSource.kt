/*
 * Fetches the vault list from the sync API and turns every outcome into a SyncResult. fetchVaults
 * sends the request on the network dispatcher and returns Success when the response succeeds with
 * a body. Otherwise ErrorMapper classifies the response, and mapErrorToResult picks Failed with a
 * server message or UnknownError. A thrown IOException becomes NetworkError, other exceptions
 * become Error, and cancellation is rethrown.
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
import app.accounts.VaultModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Remote source for vaults related sync operations.
 */
class VaultSyncRemoteSource(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
) {

    /**
     * Failed carries a message supplied by the server, and Error wraps an unexpected exception.
     */
    sealed class SyncResult {
        data class Success(val vaultModels: List<VaultModel>) : SyncResult()
        data object NetworkError : SyncResult()
        data object UnknownError : SyncResult()
        data class Failed(val message: String) : SyncResult()
        data class Error(val exception: Exception) : SyncResult()
    }

    suspend fun fetchVaults(): SyncResult {
        // A null client ends the call with UnknownError before any request is made.
        val sri = restApiClientFactory
            .createAuthenticatedRestApiClient()
            ?: return SyncResult.UnknownError
        return try {
            val response = withContext(networkDispatcher) {
                sri.requestVaultsList()
            }
            val responseBody = response.body()
            // A successful status with a null body is not a success and goes through error mapping
            // instead.
            if (response.isSuccessful && responseBody != null) {
                SyncResult.Success(vaultModels = responseBody.objects)
            } else {
                val apiError = ErrorMapper.map(response = response)
                mapErrorToResult(apiError = apiError)
            }
        } catch (ex: IOException) {
            SyncResult.NetworkError
        } catch (ex: CancellationException) {
            // Rethrown so that coroutine cancellation still propagates instead of being caught
            // below and reported as Error.
            throw ex
        } catch (ex: Exception) {
            SyncResult.Error(ex)
        }
    }

    /**
     * Bad requests use the error message already parsed into the response, and fall back to
     * UnknownError when it is absent.
     */
    private fun mapErrorToResult(apiError: ApiErrorBase): SyncResult = when (apiError) {
        is BadRequestError -> apiError.response?.errorMessage
            ?.let { errorMessage ->
                SyncResult.Failed(errorMessage)
            } ?: SyncResult.UnknownError

        is FreeSubscription,
        is PaidSubscription -> {
            // Subscription errors have their raw body decoded as CommonApiErrorResponse, whose
            // errorMessage becomes Failed.
            var responseBodyParsed: CommonApiErrorResponse? = null
            try {
                // An IllegalArgumentException leaves the parsed value null, while other exceptions
                // reach the catches in fetchVaults.
                responseBodyParsed = ServiceLocator
                    .instance
                    .json
                    .decodeFromString<CommonApiErrorResponse>(
                        apiError.errorBody()?.string().orEmpty()
                    )
            } catch (ignored: IllegalArgumentException) {
                // Body is not a known error payload; falls back to an unknown error
            }
            responseBodyParsed
                ?.errorMessage
                ?.let { errorMessage ->
                    SyncResult.Failed(errorMessage)
                } ?: SyncResult.UnknownError
        }

        is PlainTextErrorBody,
        is EmptyErrorBody,
        is ErrorBodyResponse -> SyncResult.UnknownError
    }
}
