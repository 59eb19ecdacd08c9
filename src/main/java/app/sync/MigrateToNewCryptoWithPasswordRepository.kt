/*
 * Runs one migration request on the network dispatcher with the authenticated client and turns
 * every outcome into a MigrateToNewCryptoResult. A missing client, an IOException and each HTTP
 * status pick their own case. Only a 400 answer's body is read, decoded as MigrationErrorData with
 * the injected Json.
 */
package app.sync

import com.server.auditor.ssh.client.synchronization.api.models.srp.SrpMigrationOldPasswordRequest
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import java.io.IOException

/**
 * Sends the account's move to the new encryption with the old password: the security token bought
 * with it, the SRP verifier and salt the sign-in checks from then on.
 */
class MigrateToNewCryptoWithPasswordRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
    private val json: Json,
) {

    /** A refused request's field errors; [securityToken] holds the server's word on the token sent. */
    @Serializable
    data class MigrationErrorData(@SerialName("security_token") val securityToken: List<String>? = null)

    sealed class MigrateToNewCryptoResult {
        data object Success : MigrateToNewCryptoResult()
        /**
         * Chosen for every 400 whose body decodes, even when securityToken comes back null, as for
         * the body {}.
         */
        data class AlreadyHasToken(val data: MigrationErrorData) : MigrateToNewCryptoResult()
        data object AlreadyMigrated : MigrateToNewCryptoResult()
        data object NetworkError : MigrateToNewCryptoResult()
        /**
         * seconds is the Retry-After header as whole seconds, or 0 when the header is absent or
         * not a plain number.
         */
        data class Throttled(val seconds: Int) : MigrateToNewCryptoResult()
        /**
         * code is the HTTP status, or 401 when no authenticated client could be made and no
         * request went out.
         */
        data class Failed(val code: Int) : MigrateToNewCryptoResult()
    }

    suspend fun migrate(request: SrpMigrationOldPasswordRequest): MigrateToNewCryptoResult = withContext(networkDispatcher) {
        val api = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return@withContext MigrateToNewCryptoResult.Failed(401)
        val response = try {
            api.migrateToSrpWithOldPassword(request)
        } catch (e: IOException) {
            // Only IOException becomes a result here; any other exception from the call leaves
            // migrate.
            return@withContext MigrateToNewCryptoResult.NetworkError
        }
        when {
            response.isSuccessful -> MigrateToNewCryptoResult.Success
            response.code() == 409 -> MigrateToNewCryptoResult.AlreadyMigrated
            response.code() == 429 -> MigrateToNewCryptoResult.Throttled(response.headers()["Retry-After"]?.toIntOrNull() ?: 0)
            // An empty or unreadable error body makes decodeFromString throw
            // (SerializationException is an IllegalArgumentException), and that ends in
            // Failed(400).
            response.code() == 400 -> try {
                MigrateToNewCryptoResult.AlreadyHasToken(
                    json.decodeFromString(MigrationErrorData.serializer(), response.errorBody()?.string().orEmpty())
                )
            } catch (e: IllegalArgumentException) {
                MigrateToNewCryptoResult.Failed(400)
            }
            else -> MigrateToNewCryptoResult.Failed(response.code())
        }
    }
}
