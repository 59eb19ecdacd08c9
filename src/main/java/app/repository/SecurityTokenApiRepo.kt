/*
 * Sends the password hash through the authenticated sync API on the network dispatcher and turns
 * the HTTP outcome into one case of SecurityTokenResult, which callers branch on. Only a
 * successful response that carries a token updates the token property; every other outcome leaves
 * the previous value in place. Error bodies are read by firstMessage as a map from field names to
 * lists of messages.
 */
package app.repository

import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * Asks the sync server for a short-lived security token in exchange for the account password's
 * SHA-256 hash; two-factor changes, password migration and the username change send it along.
 * The last token handed out is kept in [token].
 */
class SecurityTokenApiRepo(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
) {

    @Serializable
    data class SecurityTokenRequest(@SerialName("auth_password_hash") val authPasswordHash: String)

    @Serializable
    data class SecurityTokenResponse(@SerialName("security_token") val securityToken: String? = null)

    sealed class SecurityTokenResult {
        data class SecurityTokenSuccess(val token: String) : SecurityTokenResult()
        data class SecurityTokenInvalidPassword(val title: String, val message: String) : SecurityTokenResult()
        data object SecurityTokenNetworkError : SecurityTokenResult()
        data class SecurityTokenBlocked(val seconds: Int) : SecurityTokenResult()
        data object SecurityTokenUnknownFailure : SecurityTokenResult()
        data class SecurityTokenFailure(val code: Int, val message: String = "") : SecurityTokenResult()
        data class SecurityTokenError(val message: String) : SecurityTokenResult()
        data object SecurityTokenMissing : SecurityTokenResult()
        data object SecurityTokenOther : SecurityTokenResult()
    }

    /** The token of the last successful request, or null. */
    var token: String? = null
        private set

    suspend fun fetchToken(authPasswordHash: String): SecurityTokenResult = withContext(networkDispatcher) {
        // A null client ends the call as SecurityTokenOther before any request is made.
        val api = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return@withContext SecurityTokenResult.SecurityTokenOther
        val response = try {
            api.obtainSecurityToken(SecurityTokenRequest(authPasswordHash))
        } catch (e: IOException) {
            return@withContext SecurityTokenResult.SecurityTokenNetworkError
        }
        if (response.isSuccessful) {
            // A successful response with no body, or with a null security_token, gives
            // SecurityTokenMissing and keeps the old token.
            val securityToken = response.body()?.securityToken
                ?: return@withContext SecurityTokenResult.SecurityTokenMissing
            token = securityToken
            return@withContext SecurityTokenResult.SecurityTokenSuccess(securityToken)
        }
        val body = response.errorBody()?.string().orEmpty()
        when (response.code()) {
            // A 400 with {"password": ["Wrong password"]} gives SecurityTokenInvalidPassword with
            // an empty title and that message. A 400 with no readable message gives
            // SecurityTokenFailure(400).
            400 -> firstMessage(body)?.let { SecurityTokenResult.SecurityTokenInvalidPassword("", it) }
                ?: SecurityTokenResult.SecurityTokenFailure(400)
            // Retry-After is read as whole seconds; a missing header, or one that is not a number
            // (such as an HTTP date), gives 0.
            429 -> SecurityTokenResult.SecurityTokenBlocked(response.headers()["Retry-After"]?.toIntOrNull() ?: 0)
            // A 401 never carries a message, even when the body has one.
            401 -> SecurityTokenResult.SecurityTokenUnknownFailure
            else -> firstMessage(body)?.let { SecurityTokenResult.SecurityTokenError(it) }
                ?: SecurityTokenResult.SecurityTokenFailure(response.code())
        }
    }

    /** The first message of a field-error body ({"field": ["message"]}), or null. */
    private fun firstMessage(body: String): String? = try {
        // An empty body, or one that is not a JSON object, throws JSONException here and yields
        // null.
        val json = JSONObject(body)
        // Keys whose value is not an array are skipped, and the first key holding an array wins.
        // JSONObject does not promise the body's key order. An empty array gives "" rather than
        // null, so the caller still builds a message result.
        json.keys().asSequence().mapNotNull { json.optJSONArray(it)?.optString(0) }.firstOrNull()
    } catch (e: JSONException) {
        null
    }
}
