/*
 * Sends a username change to the sync server on the network dispatcher and turns the reply into a
 * ChangeUsernameResult; firstMessage pulls the message to show out of an error body.
 */
package changeusername

import app.di.ServiceLocator
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * Changes the account's username (its email) on the sync server; the change is paid for with a
 * security token (SecurityTokenApiRepo) and, where the account has one, the password.
 */
class ChangeUsernameApiRepo(
    private val restApiClientFactory: SyncRestApiClientFactory = ServiceLocator.syncApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher = ServiceLocator.ioDispatcher,
) {

    /**
     * Maps the fields to the server's snake_case names; password defaults to null for callers that
     * have none.
     */
    @Serializable
    data class ChangeUsernameRequest(
        @SerialName("username") val username: String,
        @SerialName("security_token") val securityToken: String,
        @SerialName("password") val password: String? = null,
    )

    sealed class ChangeUsernameResult {
        data object Success : ChangeUsernameResult()
        data class Failure(val title: String?, val message: String?) : ChangeUsernameResult()
        data class Throttled(val seconds: Int) : ChangeUsernameResult()
        data object Unexpected : ChangeUsernameResult()
        data class Error(val message: String) : ChangeUsernameResult()
        data object OtherFailure : ChangeUsernameResult()
        data object Network : ChangeUsernameResult()
    }

    suspend fun changeUsername(username: String, securityToken: String, password: String?): ChangeUsernameResult =
        withContext(networkDispatcher) {
            // With no authenticated client no request is sent and the result is OtherFailure.
            val api = restApiClientFactory.createAuthenticatedRestApiClient()
                ?: return@withContext ChangeUsernameResult.OtherFailure
            val response = try {
                api.changeUsername(ChangeUsernameRequest(username, securityToken, password))
            } catch (e: IOException) {
                return@withContext ChangeUsernameResult.Network
            }
            if (response.isSuccessful) return@withContext ChangeUsernameResult.Success
            // The error body is read once as text, "" when absent, so each branch below parses the
            // same string.
            val body = response.errorBody()?.string().orEmpty()
            when (response.code()) {
                // A 400 shows its first field message as a Failure with an empty title; a 400
                // without one is Unexpected.
                400 -> firstMessage(body)?.let { ChangeUsernameResult.Failure("", it) } ?: ChangeUsernameResult.Unexpected
                // 429 carries the Retry-After seconds, 0 when the header is missing or not a whole
                // number.
                429 -> ChangeUsernameResult.Throttled(response.headers()["Retry-After"]?.toIntOrNull() ?: 0)
                else -> firstMessage(body)?.let { ChangeUsernameResult.Error(it) } ?: ChangeUsernameResult.Unexpected
            }
        }

    /** The first message of a field-error body ({"field": ["message"]}), or null. */
    private fun firstMessage(body: String): String? = try {
        val json = JSONObject(body)
        // Takes each key's array's first string, else its plain value: {"username": ["taken"]}
        // gives "taken", invalid JSON gives null.
        json.keys().asSequence().mapNotNull { json.optJSONArray(it)?.optString(0) ?: json.optString(it, null) }.firstOrNull()
    } catch (e: JSONException) {
        null
    }
}
