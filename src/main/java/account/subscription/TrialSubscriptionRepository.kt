/*
 * Requests an individual trial subscription from the sync REST API and reduces the outcome to a
 * TrialResult. The network call runs on the injected dispatcher. A non-successful response goes
 * through ErrorMapper and then mapErrorResult. Thrown exceptions are split into network failures
 * and generic errors.
 */
package account.subscription

import com.server.auditor.ssh.client.models.ApiErrorBase
import com.server.auditor.ssh.client.models.BadRequestError
import com.server.auditor.ssh.client.models.EmptyErrorBody
import com.server.auditor.ssh.client.models.ErrorBodyResponse
import com.server.auditor.ssh.client.models.ErrorMapper
import com.server.auditor.ssh.client.models.FreeSubscription
import com.server.auditor.ssh.client.models.PaidSubscription
import com.server.auditor.ssh.client.models.PlainTextErrorBody
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import retrofit2.Response
import java.io.IOException

class TrialSubscriptionRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {
    /**
     * Only Error carries data, namely the caught exception; the other outcomes are singletons.
     */
    sealed class TrialResult {
        data class Error(
            val exception: Exception
        ) : TrialResult()

        data object Success : TrialResult()

        data object UnknownError : TrialResult()

        data object NetworkError : TrialResult()

        data object RestrictedError : TrialResult()
    }

    private fun mapErrorResult(error: ApiErrorBase): TrialResult {
        // Only a FreeSubscription error becomes RestrictedError; each other listed error type
        // becomes UnknownError.
        return when (error) {
            is FreeSubscription -> TrialResult.RestrictedError

            is BadRequestError,
            is PlainTextErrorBody,
            is ErrorBodyResponse,
            is PaidSubscription,
            is EmptyErrorBody -> TrialResult.UnknownError
        }
    }

    suspend fun requestTrialSubscription(): TrialResult {
        // If no authenticated client can be created, UnknownError is returned before any request
        // is made.
        val syncRestApi = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return TrialResult.UnknownError

        return try {
            val response = withContext(networkDispatcher) {
                syncRestApi.requestIndividualTrialSubscription()
            }

            if (response.isSuccessful) {
                TrialResult.Success
            } else {
                val error = ErrorMapper.map(response)
                mapErrorResult(error)
            }
        } catch (e: IOException) {
            TrialResult.NetworkError
        } catch (e: Exception) {
            TrialResult.Error(e)
        }
    }
}
