/*
 * Makes one authenticated salt request on the network dispatcher and turns each outcome into an
 * SrpSaltResult. The outcomes are no client, an IOException, a 2xx answer with a body, or an error
 * body. The salt arrives as Base64 text and is handed back as raw bytes, with the session id
 * unchanged.
 */
package app.sync

import android.util.Base64
import com.server.auditor.ssh.client.synchronization.api.models.srp.SrpSaltBadRequestError
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import java.io.IOException

/**
 * Asks the sync server for a fresh SRP salt for the signed-in account's move to SRP sign-in, with
 * the id (the SRP identity) the session runs under.
 */
class SrpSaltApiRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
    private val json: Json,
) {

    @Serializable
    data class SrpSaltResponse(
        @SerialName("salt") val salt: String,
        @SerialName("session_id") val sessionId: String,
    )

    sealed class SrpSaltResult {
        /**
         * A plain class, not a data class, so two results are equal only when they are the same
         * object.
         */
        class SrpSaltSuccessResult(val salt: ByteArray, val sessionId: String) : SrpSaltResult()
        data class SrpSaltFailed(val message: String) : SrpSaltResult()
        data class ErrorResult(val error: Throwable?) : SrpSaltResult()
        data object NetworkError : SrpSaltResult()
        data object NotSignedIn : SrpSaltResult()
    }

    suspend fun fetchSalt(): SrpSaltResult = withContext(networkDispatcher) {
        val api = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return@withContext SrpSaltResult.NotSignedIn
        val response = try {
            api.requestSrpSalt()
        } catch (e: IOException) {
            return@withContext SrpSaltResult.NetworkError
        }
        val body = response.body()
        if (response.isSuccessful && body != null) {
            return@withContext try {
                // Base64.decode throws IllegalArgumentException on text that isn't Base64, which
                // becomes an ErrorResult carrying that exception.
                SrpSaltResult.SrpSaltSuccessResult(Base64.decode(body.salt, Base64.DEFAULT), body.sessionId)
            } catch (e: IllegalArgumentException) {
                SrpSaltResult.ErrorResult(e)
            }
        }
        // Reached for any non-2xx answer and for a 2xx answer without a body. In that last case
        // errorBody is null, the text is empty, decoding fails and the result is ErrorResult with
        // "HTTP 200".
        val error = response.errorBody()?.string().orEmpty()
        try {
            SrpSaltResult.SrpSaltFailed(json.decodeFromString(SrpSaltBadRequestError.serializer(), error).detail)
        } catch (e: IllegalArgumentException) {
            // When the body isn't an SrpSaltBadRequestError, the status code goes into a new
            // IOException's message, for example "HTTP 500".
            SrpSaltResult.ErrorResult(IOException("HTTP ${response.code()}"))
        }
    }
}
