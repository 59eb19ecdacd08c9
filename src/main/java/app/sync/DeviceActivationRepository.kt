/*
 * Sends a device's activation status to the sync server through an authenticated REST client and
 * maps the HTTP outcome to a sealed result. If no client can be built, the call returns
 * UnknownError without sending a request. Otherwise the request runs on the network dispatcher.
 */
package app.sync

import com.server.auditor.ssh.client.synchronization.api.models.MobileDevice
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.withContext
import retrofit2.Response
import kotlinx.coroutines.CoroutineDispatcher

class DeviceActivationRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    suspend fun setActivationStatus(device: MobileDevice): ActivationResult {
        val sri = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return ActivationResult.UnknownError

        val response: Response<*> = withContext(networkDispatcher) {
            sri.putDeviceActivationStatus(device)
        }

        // isSuccessful means a 2xx code, so 204 becomes Success(204) and 401 becomes Failed(401),
        // keeping the code either way.
        return if (response.isSuccessful) {
            ActivationResult.Success(response.code())
        } else {
            ActivationResult.Failed(response.code())
        }
    }

    sealed class ActivationResult {
        data class Success(val code: Int) : ActivationResult()
        data class Failed(val code: Int) : ActivationResult()
        data object UnknownError: ActivationResult()
    }
}
