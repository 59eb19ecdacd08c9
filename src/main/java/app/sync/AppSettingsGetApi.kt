/*
 * Fetches the user's stored settings with an authenticated REST client on the network dispatcher.
 * It folds the outcome into a sealed result: the settings on success, otherwise an error status
 * code.
 */
package app.sync

import com.server.auditor.ssh.client.synchronization.api.models.AppSettings
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

/** Reads the settings the server keeps for the user (AppSettingsSynchronizer). */
class AppSettingsGetApi(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    suspend fun getAppSettings(): AppSettingsGetResult {
        // Status 0 marks that no authenticated client was available, so no request was made.
        val sri = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return AppSettingsGetResult.AppSettingsGetError(0)
        val response = try {
            withContext(networkDispatcher) { sri.getAppSettings() }
        } catch (e: IOException) {
            // Status -1 marks an I/O failure and cannot clash with a real HTTP code.
            return AppSettingsGetResult.AppSettingsGetError(-1)
        }
        val settings = response.body()
        // A successful reply with an empty body is still an error and carries its HTTP code, for
        // example 204.
        return if (response.isSuccessful && settings != null) {
            AppSettingsGetResult.AppSettingsGetSuccess(settings)
        } else {
            AppSettingsGetResult.AppSettingsGetError(response.code())
        }
    }

    sealed class AppSettingsGetResult {
        data class AppSettingsGetSuccess(val settings: AppSettings) : AppSettingsGetResult()
        data class AppSettingsGetError(val statusCode: Int) : AppSettingsGetResult()
    }
}
