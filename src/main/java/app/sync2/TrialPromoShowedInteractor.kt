package app.sync2

import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Tells the sync server that the signed-in user asked for the business vaults information (the
 * server emails it). Returns whether the server took the request; signed out or offline gives
 * false.
 */
class TrialPromoShowedInteractor(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val ioDispatcher: CoroutineDispatcher,
) {

    suspend fun sendRequestInfo(): Boolean {
        val apiClient = restApiClientFactory.createAuthenticatedRestApiClient() ?: return false
        return try {
            withContext(ioDispatcher) { apiClient.sendBusinessVaultsPromoEmail() }.isSuccessful
        } catch (ignored: IOException) {
            false
        }
    }
}
