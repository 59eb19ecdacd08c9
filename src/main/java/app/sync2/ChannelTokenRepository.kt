/*
 * Requests private subscription tokens for a client id through an authenticated REST client and
 * reduces every outcome to a TokenResult. fetchChannelTokens runs the request on the network
 * dispatcher and turns a successful response with a body into Success. Any other response goes
 * through ErrorMapper and then mapError. Parse and I/O exceptions become UnexpectedError or
 * NetworkError, while coroutine cancellation is rethrown. getChannelTokens offers the same call to
 * blocking callers.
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
import com.server.auditor.ssh.client.synchronization.api.models.user.CentrifugoChannelTokenList
import com.server.auditor.ssh.client.synchronization.api.models.user.CentrifugoClientId
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import java.io.IOException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONException

class ChannelTokenRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
) {

    /**
     * A closed set of outcomes, so callers can use an exhaustive when; only Success carries data.
     */
    sealed class TokenResult {
        data class Success(val channels: CentrifugoChannelTokenList) : TokenResult()
        data object NoPermissions : TokenResult()
        data object UnexpectedError : TokenResult()
        data object NetworkError : TokenResult()
        data object Throttled : TokenResult()
        data object Unauthorized : TokenResult()
    }

    suspend fun fetchChannelTokens(clientId: String): TokenResult {
        // If the factory yields no authenticated client, no request is made and the result is
        // UnexpectedError.
        val sri = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return TokenResult.UnexpectedError
        return try {
            val response = withContext(networkDispatcher) {
                sri.requestPrivateSubscriptionToken(CentrifugoClientId(clientId))
            }

            val body = response.body()
            // A successful status with a null body is not treated as success; it is sent through
            // the error mapping instead.
            return if (response.isSuccessful && body != null) {
                TokenResult.Success(body)
            } else {
                mapError(ErrorMapper.map(response))
            }
        } catch (ignored: JSONException) {
            TokenResult.UnexpectedError
        } catch (ignored: IOException) {
            TokenResult.NetworkError
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            TokenResult.UnexpectedError
        }
    }

    /**
     * Blocks the calling thread until the fetch completes; the request itself still runs on
     * networkDispatcher.
     */
    fun getChannelTokens(clientId: String): TokenResult = runBlocking {
        fetchChannelTokens(clientId)
    }

    /**
     * FreeSubscription maps to NoPermissions, a plain-text body to Throttled and ErrorBodyResponse
     * to Unauthorized; the remaining subtypes map to UnexpectedError. The when has no else, so a
     * new ApiErrorBase subtype will need its own branch here.
     */
    private fun mapError(error: ApiErrorBase) = when (error) {
        is FreeSubscription -> TokenResult.NoPermissions
        is PlainTextErrorBody -> TokenResult.Throttled
        is ErrorBodyResponse -> TokenResult.Unauthorized
        is EmptyErrorBody,
        is PaidSubscription,
        is BadRequestError -> TokenResult.UnexpectedError
    }
}
