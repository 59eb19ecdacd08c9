/*
 * Sends the recovery request and maps the HTTP outcome to a DevicePasswordRecoveryResult. A
 * missing client, an I/O failure and a 2xx answer with a body return early. The error body is then
 * reduced by firstMessage to its first field and message, which, together with the status code,
 * picks the result branch.
 */
package rj

import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData
import com.server.auditor.ssh.client.synchronization.api.models.password.DevicePasswordRecoveryRequest
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * Sends the migration's device password recovery (DevicePasswordRecoveryRequest); the server answers
 * with the account's new API token and key salts.
 */
class DevicePasswordRecoveryApiRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
) {

    /**
     * SerialName maps the snake_case JSON keys, e.g. "hmac_salt" to hmacSalt; terminalObjects
     * defaults to null.
     */
    @Serializable
    data class DevicePasswordRecoveryResponse(
        @SerialName("username") var username: String,
        @SerialName("token") val token: String,
        @SerialName("salt") val salt: String?,
        @SerialName("hmac_salt") val hmacSalt: String?,
        @SerialName("terminal_objects") val terminalObjects: BulkModelFullData? = null,
    )

    sealed class DevicePasswordRecoveryResult {
        data class Success(val data: DevicePasswordRecoveryResponse) : DevicePasswordRecoveryResult()
        /**
         * Seconds come from the Retry-After header, or 0 when it is absent or not an integer.
         */
        data class Throttled(val seconds: Int) : DevicePasswordRecoveryResult()
        data class DetailedError(val message: String) : DevicePasswordRecoveryResult()
        data class ServerError(val message: String) : DevicePasswordRecoveryResult()
        data object NetworkError : DevicePasswordRecoveryResult()
        data class CodeInvalid(val message: String) : DevicePasswordRecoveryResult()
        data class CodeExpired(val message: String) : DevicePasswordRecoveryResult()
        data object Failed : DevicePasswordRecoveryResult()
    }

    /**
     * The whole block, including reading the error body, runs on networkDispatcher.
     */
    suspend fun recover(request: DevicePasswordRecoveryRequest): DevicePasswordRecoveryResult = withContext(networkDispatcher) {
        // With no authenticated client, the result is Failed and no request is sent.
        val api = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return@withContext DevicePasswordRecoveryResult.Failed
        // Only IOException becomes NetworkError; other exceptions propagate.
        val response = try {
            api.recoverDevicePassword(request)
        } catch (e: IOException) {
            return@withContext DevicePasswordRecoveryResult.NetworkError
        }
        val body = response.body()
        // A 2xx answer with a null body falls through to the error mapping below.
        if (response.isSuccessful && body != null) {
            return@withContext DevicePasswordRecoveryResult.Success(body)
        }
        val message = firstMessage(response.errorBody()?.string().orEmpty())
        // Order matters: 429 wins even without a parseable body. A "code" field is checked before
        // the status, so e.g. 400 with {"code":["Code expired"]} gives CodeExpired. 400 with
        // {"detail":"Bad"} gives DetailedError("Bad"), and 500 with the same body gives
        // ServerError.
        when {
            response.code() == 429 -> DevicePasswordRecoveryResult.Throttled(response.headers()["Retry-After"]?.toIntOrNull() ?: 0)
            message == null -> DevicePasswordRecoveryResult.Failed
            message.first == "code" && message.second.contains("expired", ignoreCase = true) ->
                DevicePasswordRecoveryResult.CodeExpired(message.second)
            message.first == "code" -> DevicePasswordRecoveryResult.CodeInvalid(message.second)
            response.code() == 400 -> DevicePasswordRecoveryResult.DetailedError(message.second)
            else -> DevicePasswordRecoveryResult.ServerError(message.second)
        }
    }

    /** The first field and message of an error body ({"field": ["message"]} or {"detail": "..."}), or null. */
    private fun firstMessage(body: String): Pair<String, String>? = try {
        val json = JSONObject(body)
        // For each key, an array value yields its first element and any other value yields its
        // string form; a key with an empty string is skipped.
        json.keys().asSequence().mapNotNull { key ->
            (json.optJSONArray(key)?.optString(0) ?: json.optString(key, "").ifEmpty { null })?.let { key to it }
        }.firstOrNull()
    } catch (e: JSONException) {
        // An empty or non-object body, e.g. HTML, gives null, which maps to Failed unless the
        // status was 429.
        null
    }
}
