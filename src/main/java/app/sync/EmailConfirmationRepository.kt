/*
 * Asks the sync server to send an email confirmation through an authenticated REST client and maps
 * the reply to a sealed result. If no client can be built, the call returns UnknownError without
 * sending a request. Otherwise the request runs on the network dispatcher.
 */
package app.sync

import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.withContext
import retrofit2.Response
import kotlinx.coroutines.CoroutineDispatcher

class EmailConfirmationRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    suspend fun requestEmailConfirmation(): ConfirmationResult {
        val sri = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return ConfirmationResult.UnknownError

        val response: Response<*> = withContext(networkDispatcher) {
            sri.requestEmailConfirmation()
        }

        // A 2xx reply such as 200 gives Success(200), and 403 gives Failed(403).
        return if (response.isSuccessful) {
            ConfirmationResult.Success(response.code())
        } else {
            ConfirmationResult.Failed(response.code())
        }
    }

    sealed class ConfirmationResult {
        data class Success(val code: Int) : ConfirmationResult()
        data class Failed(val code: Int) : ConfirmationResult()
        data object UnknownError: ConfirmationResult()
    }
}
