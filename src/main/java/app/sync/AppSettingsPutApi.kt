/*
 * Uploads this device's settings with an authenticated REST client on the network dispatcher.
 * Either outcome comes back as a sealed result holding a status code.
 */
package app.sync

import com.server.auditor.ssh.client.synchronization.api.models.AppSettings
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

/** Sends this device's settings to the server (AppSettingsSynchronizer). */
class AppSettingsPutApi(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    suspend fun putAppSettings(settings: AppSettings): AppSettingsPutResult {
        // Status 0 means no authenticated client was available and nothing was sent.
        val sri = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return AppSettingsPutResult.AppSettingsPutError(0)
        val response = try {
            withContext(networkDispatcher) { sri.putAppSettings(settings) }
        } catch (e: IOException) {
            // Status -1 means the request failed with an I/O error before any HTTP status arrived.
            return AppSettingsPutResult.AppSettingsPutError(-1)
        }
        // Unlike the get call, the body is never read: any 2xx code counts as success and is
        // passed on.
        return if (response.isSuccessful) {
            AppSettingsPutResult.AppSettingsPutSuccess(response.code())
        } else {
            AppSettingsPutResult.AppSettingsPutError(response.code())
        }
    }

    sealed class AppSettingsPutResult {
        data class AppSettingsPutSuccess(val statusCode: Int) : AppSettingsPutResult()
        data class AppSettingsPutError(val statusCode: Int) : AppSettingsPutResult()
    }
}
