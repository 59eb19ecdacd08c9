/*
 * Fetches the team's public keys, grouped by device, through an authenticated REST client and
 * turns the outcome into a FetchResult. fetchPublicKeys runs the request on the injected
 * dispatcher and returns Success only when the status is successful and a body is present.
 * Otherwise it classifies the response with ErrorMapper and mapError. Exceptions become
 * UnexpectedError or NetworkError, while coroutine cancellation is rethrown.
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
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamPublicKeysByDevices
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import org.json.JSONException

class TeamPublicKeysFetcher(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {
    suspend fun fetchPublicKeys(): FetchResult {
        // Without an authenticated client the request is skipped and UnexpectedError is returned.
        val sri = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return FetchResult.UnexpectedError

        return try {
            val response = withContext(networkDispatcher) { sri.requestPublicKeys() }
            val body = response.body()

            // A successful status with a null body is still classified through ErrorMapper instead
            // of producing Success.
            if (response.isSuccessful && body != null) {
                FetchResult.Success(body)
            } else {
                mapError(ErrorMapper.map(response))
            }
        } catch (@Suppress("SwallowedException", "UnusedPrivateProperty") e: JSONException) {
            // A JSON parsing failure reports UnexpectedError, which keeps it apart from
            // NetworkError.
            FetchResult.UnexpectedError
        } catch (e: IOException) {
            FetchResult.NetworkError
        } catch (e: CancellationException) {
            // Cancellation is rethrown before the general Exception clause, so cancelling the
            // calling coroutine is never turned into an UnexpectedError result.
            throw e
        } catch (@Suppress("SwallowedException", "UnusedPrivateProperty") e: Exception) {
            FetchResult.UnexpectedError
        }
    }

    /**
     * ErrorBodyResponse maps to Unauthorized and FreeSubscription to NoPermissions, and every
     * other listed classification becomes UnexpectedError.
     */
    private fun mapError(e: ApiErrorBase): FetchResult = when (e) {
        is ErrorBodyResponse -> FetchResult.Unauthorized
        is FreeSubscription -> FetchResult.NoPermissions
        is PaidSubscription,
        is BadRequestError,
        is PlainTextErrorBody,
        is EmptyErrorBody -> FetchResult.UnexpectedError
    }

    /**
     * Only Success carries data, and the other variants are plain outcomes for the caller to
     * branch on.
     */
    sealed class FetchResult {
        data class Success(val teamPublicKeysByDevices: TeamPublicKeysByDevices) : FetchResult()
        data object NetworkError : FetchResult()
        data object Unauthorized : FetchResult()
        data object NoPermissions : FetchResult()
        data object UnexpectedError : FetchResult()
    }
}
