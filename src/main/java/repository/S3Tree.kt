/*
 * Runs the detect call on the injected network dispatcher with the token and turns the HTTP answer
 * into a Result. The status is checked first for success with a body, then for 400, and any other
 * outcome becomes Failed with the status code.
 */
package repository

import com.server.auditor.ssh.client.synchronization.api.models.sso.DetectFirebaseActionModel
import com.server.auditor.ssh.client.synchronization.api.models.sso.FirebaseBadRequestModel
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import java.io.IOException

/**
 * Asks the sync server what a Firebase sign-in token leads to: the action ("login" for an
 * existing account, "signup" for a new one), or the server's complaint about the token.
 */
class S3Tree(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
) {

    sealed class Result {
        data class Action(val action: String) : Result()
        data class InvalidToken(val message: String?) : Result()
        data class Failed(val message: String) : Result()
    }

    suspend fun detectAction(firebaseToken: String): Result = try {
        val response = withContext(networkDispatcher) {
            restApiClientFactory.createRegularRestApiClient().detectFirebaseAction(DetectFirebaseActionModel(firebaseToken))
        }
        val body = response.body()
        when {
            // A 2xx answer with a null body falls through: it is not 400, so it ends as Failed,
            // e.g. "HTTP 200".
            response.isSuccessful && body != null -> Result.Action(body.action)
            response.code() == 400 -> Result.InvalidToken(
                runCatching {
                    // Unknown keys are ignored so extra fields in the error body still decode; an
                    // empty or malformed body throws, and runCatching turns that into a null
                    // message.
                    Json { ignoreUnknownKeys = true }
                        .decodeFromString<FirebaseBadRequestModel>(response.errorBody()?.string().orEmpty())
                        .getErrorMessage()
                }.getOrNull()
            )
            else -> Result.Failed("HTTP ${response.code()}")
        }
    } catch (e: IOException) {
        // Only IOException is caught here; any other exception reaches the caller.
        Result.Failed(e.message ?: e.toString())
    }
}
