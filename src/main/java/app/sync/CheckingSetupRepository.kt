/*
 * Two calls share one request helper that runs on the network dispatcher, builds an authenticated
 * client and maps the reply to a sealed result. checkDevices yields the stale-devices answer and
 * checkDevicesAndMembers the stale-members answer. Failures are split by kind: no client or a
 * runtime fault, an I/O error, and an unsuccessful HTTP reply.
 */
package app.sync

import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleDevicesResponse
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleMembersResponse
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import retrofit2.Response
import java.io.IOException

/**
 * Asks the sync server which of the account's devices, and for a team owner which members, are
 * still on the old encryption (the new-crypto migration's check).
 */
class CheckingSetupRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
) {

    /**
     * ExceptionResult covers both a missing authenticated client and a RuntimeException;
     * ErrorResult carries the HTTP code in an IllegalStateException message.
     */
    sealed class CheckingSetupResult {
        data class DevicesToUpdateResult(val value: StaleDevicesResponse) : CheckingSetupResult()
        data class DevicesAndMembersResult(val value: StaleMembersResponse) : CheckingSetupResult()
        data class ErrorResult(val value: Throwable) : CheckingSetupResult()
        data object NetworkErrorResult : CheckingSetupResult()
        data object ExceptionResult : CheckingSetupResult()
    }

    suspend fun checkDevices(): CheckingSetupResult =
        request({ it.fetchStaleDevices() }) { CheckingSetupResult.DevicesToUpdateResult(it) }

    suspend fun checkDevicesAndMembers(): CheckingSetupResult =
        request({ it.fetchStaleTeamMembers() }) { CheckingSetupResult.DevicesAndMembersResult(it) }

    private suspend fun <T> request(
        call: suspend (com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface) -> Response<T>,
        result: (T) -> CheckingSetupResult,
    ): CheckingSetupResult = withContext(networkDispatcher) {
        val api = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return@withContext CheckingSetupResult.ExceptionResult
        try {
            val response = call(api)
            val body = response.body()
            // A 2xx reply without a body is handled like an HTTP error, for example "HTTP 204".
            if (response.isSuccessful && body != null) result(body)
            else CheckingSetupResult.ErrorResult(IllegalStateException("HTTP ${response.code()}"))
        } catch (e: IOException) {
            // I/O failures while sending or reading map here; RuntimeException is caught next, and
            // other throwables propagate.
            CheckingSetupResult.NetworkErrorResult
        } catch (e: RuntimeException) {
            CheckingSetupResult.ExceptionResult
        }
    }
}
