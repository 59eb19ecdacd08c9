/*
 * Sends a public key to the sync server through an authenticated REST client and turns each
 * outcome into one StorePublicKeyResult value. storePublicKey builds the client, runs the request
 * on networkDispatcher, and returns Success for a successful response. Otherwise it hands the
 * error from ErrorMapper to mapErrorToResult. Exceptions become NetworkError or UnexpectedError,
 * while cancellation is rethrown. storePublicKeyBlocking runs the same path for callers outside
 * coroutines.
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
import com.server.auditor.ssh.client.synchronization.api.models.TeamPublicKeyBadRequestResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.StorePublicKeyRequestBody
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import app.di.ServiceLocator
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import org.json.JSONException
import java.io.IOException

class PublicKeyApiRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {
    sealed class StorePublicKeyResult {
        data object Success : StorePublicKeyResult()
        /**
         * Each field holds one message for that request field, or null when the server gave none
         * or the body could not be decoded.
         */
        data class BadRequestError(
            val publicKey: String?,
            val team: String?,
            val device: String?
        ) : StorePublicKeyResult()
        data object Unauthorized : StorePublicKeyResult()
        data object NoPermissions : StorePublicKeyResult()
        data object NetworkError : StorePublicKeyResult()
        data object UnexpectedError : StorePublicKeyResult()
    }

    suspend fun storePublicKey(publicKey: String): StorePublicKeyResult {
        // When the factory returns null, no request is made and the result is UnexpectedError.
        val restApiClient = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return StorePublicKeyResult.UnexpectedError

        return try {
            val body = StorePublicKeyRequestBody(publicKey = publicKey)
            val response = withContext(networkDispatcher) {
                restApiClient.storePublicKey(body)
            }

            if (response.isSuccessful) {
                StorePublicKeyResult.Success
            } else {
                mapErrorToResult(ErrorMapper.map(response))
            }
        } catch (_: JSONException) {
            StorePublicKeyResult.UnexpectedError
        } catch (_: IOException) {
            StorePublicKeyResult.NetworkError
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            StorePublicKeyResult.UnexpectedError
        }
    }

    /**
     * Blocking variant of [storePublicKey].
     */
    fun storePublicKeyBlocking(publicKey: String): StorePublicKeyResult {
        // This blocks the calling thread until the request and its error mapping are done.
        return runBlocking { storePublicKey(publicKey) }
    }

    private fun mapErrorToResult(error: ApiErrorBase): StorePublicKeyResult {
        return when (error) {
            is BadRequestError -> {
                // An unparsable body yields a BadRequestError with all fields null.
                val response: TeamPublicKeyBadRequestResponse? = try {
                    // A missing error body becomes an empty string, which then fails to decode.
                    val rawBody = error.errorBody()?.string().orEmpty()
                    ServiceLocator.instance.json.decodeFromString<TeamPublicKeyBadRequestResponse>(rawBody)
                } catch (_: IllegalArgumentException) {
                    null
                }
                // Only the first message of each list is kept. For example, team = ["a", "b"]
                // gives team "a".
                StorePublicKeyResult.BadRequestError(
                    publicKey = response?.publicKey?.firstOrNull(),
                    team = response?.team?.firstOrNull(),
                    device = response?.device?.firstOrNull()
                )
            }
            is FreeSubscription -> StorePublicKeyResult.NoPermissions
            is ErrorBodyResponse -> StorePublicKeyResult.Unauthorized
            is PlainTextErrorBody,
            is PaidSubscription,
            is EmptyErrorBody -> StorePublicKeyResult.UnexpectedError
        }
    }
}
