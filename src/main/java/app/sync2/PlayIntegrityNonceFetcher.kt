/*
 * Fetches a Play Integrity nonce from the server through the regular REST client and reports the
 * outcome as a sealed Result. fetchNonce performs the request on the injected network dispatcher,
 * returns Success with the nonce from a usable body, and otherwise passes the response through
 * ErrorMapper and mapError. IOException becomes NetworkError, cancellation is rethrown, and other
 * exceptions are wrapped in Error. mapError gives a Failed message only when the server supplied
 * one and maps a retry-after to throttling.
 */
package app.sync2

import com.server.auditor.ssh.client.models.BadRequestError
import com.server.auditor.ssh.client.models.EmptyErrorBody
import com.server.auditor.ssh.client.models.ApiErrorBase
import com.server.auditor.ssh.client.models.ErrorBodyResponse
import com.server.auditor.ssh.client.models.ErrorMapper
import com.server.auditor.ssh.client.models.FreeSubscription
import com.server.auditor.ssh.client.models.PaidSubscription
import com.server.auditor.ssh.client.models.PlainTextErrorBody
import com.server.auditor.ssh.client.synchronization.api.models.CommonApiErrorResponse
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import app.di.ServiceLocator
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

class PlayIntegrityNonceFetcher(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    sealed class Result {
        data class Success(val playIntegrityNonce: String) : Result()
        data class Failed(val message: String) : Result()
        /**
         * The seconds value is nullable in the type, yet mapError only builds this case with a
         * non-null value.
         */
        data class ThrottlingError(val seconds: Int?) : Result()
        data object NetworkError : Result()
        data class Error(val exception: Exception) : Result()
        data object UnknownError : Result()
    }

    suspend fun fetchNonce(): Result {
        val syncRestInterface = restApiClientFactory.createRegularRestApiClient()
        return try {
            val response = withContext(networkDispatcher) {
                syncRestInterface.requestPlayIntegrityNonce()
            }
            val body = response.body()
            // A successful response without a body is not treated as Success but goes through
            // error mapping.
            if (response.isSuccessful && body != null) {
                Result.Success(playIntegrityNonce = body.nonce)
            } else {
                mapError(ErrorMapper.map(response))
            }
        } catch (_: IOException) {
            Result.NetworkError
        } catch (e: CancellationException) {
            // Rethrowing here, before the generic catch, lets coroutine cancellation propagate
            // instead of becoming Error.
            throw e
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    private fun mapError(error: ApiErrorBase): Result {
        // BadRequestError uses its already parsed response, and a missing errorMessage gives
        // UnknownError; both subscription kinds and EmptyErrorBody always give UnknownError.
        return when (error) {
            is BadRequestError -> error.response?.errorMessage?.let { message ->
                Result.Failed(message)
            } ?: Result.UnknownError

            is ErrorBodyResponse -> {
                // A body that cannot be parsed yields no message
                val response = try {
                    ServiceLocator
                        .getJson()
                        .decodeFromString(
                            CommonApiErrorResponse.serializer(),
                            error.errorBody()?.string().orEmpty()
                        )
                } catch (_: IllegalArgumentException) {
                    null
                }
                // Failed needs a decoded body with a non-null errorMessage, while a decode failure
                // or a null message gives UnknownError.
                response?.errorMessage?.let { message ->
                    Result.Failed(message)
                } ?: Result.UnknownError
            }

            is PlainTextErrorBody -> error
                .retryAfterSeconds()
                ?.let { seconds ->
                    Result.ThrottlingError(seconds)
                } ?: Result.UnknownError

            is FreeSubscription,
            is PaidSubscription,
            is EmptyErrorBody -> Result.UnknownError
        }
    }
}
