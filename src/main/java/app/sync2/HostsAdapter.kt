/*
 * Sends a logout call through an authenticated API client and maps the outcome to one LogoutResult
 * case.
 */
package app.sync2

import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Tells the sync server that this device signs out, so the API key it holds stops working.
 */
class HostsAdapter(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val ioDispatcher: CoroutineDispatcher,
) {
    /**
     * Success for a successful HTTP answer, Failed carrying the HTTP code otherwise, NotSignedIn
     * when there is no client, NetworkError on an IOException.
     */
    sealed class LogoutResult {
        data object Success : LogoutResult()
        data class Failed(val code: Int) : LogoutResult()
        data object NotSignedIn : LogoutResult()
        data object NetworkError : LogoutResult()
    }

    suspend fun logoutRequest(): LogoutResult {
        // When the factory gives no authenticated client, no request is sent.
        val api = restApiClientFactory.createAuthenticatedRestApiClient() ?: return LogoutResult.NotSignedIn
        return try {
            // Only the call runs on the IO dispatcher; exceptions other than IOException propagate
            // to the caller.
            val response = withContext(ioDispatcher) { api.logout() }
            if (response.isSuccessful) LogoutResult.Success else LogoutResult.Failed(response.code())
        } catch (e: IOException) {
            LogoutResult.NetworkError
        }
    }
}
