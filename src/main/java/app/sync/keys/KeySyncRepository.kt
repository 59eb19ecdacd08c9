/*
 * Wraps the key sync REST calls, authenticated with the API key held in apiKey. fetchBulkAccount
 * is a suspending call that turns a failure status into an exception, while the key set calls run
 * their Retrofit Call synchronously and turn the response into a SuccessResult or ErrorResult.
 * apiKey must be assigned before any call, or reading it throws.
 */
package app.sync.keys

import app.di.ServiceLocator
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySet
import com.server.auditor.ssh.client.synchronization.retrofit.NewEncryptedEncryptionKey
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface
import java.io.IOException
import retrofit2.Call

open class KeySyncRepository {

    companion object

    @Throws(IOException::class)
    private fun Call<*>.toResult(): ApiResult {
        val response = execute()
        val code = response.code()

        return if (response.isSuccessful) {
            SuccessResult(code, response.body())
        } else ErrorResult(code)
    }

    /**
     * Built anew from apiKey on every access, so a changed key takes effect on the next request.
     */
    private val apiClient: SyncRestInterface
        get() = ServiceLocator.instance.syncApiClientFactory.createCustomApiKeyApiClient(apiKey)

    lateinit var apiKey: ApiKey

    open suspend fun fetchBulkAccount(): BulkAccountResponse {
        val response = apiClient.requestBulkAccount()
        if (response.isSuccessful) {
            // A successful response with no body becomes an empty account response instead of
            // failing.
            return response.body() ?: BulkAccountResponse(null, null, null, null, null, emptyList())
        }

        if (response.code() == 401) {
            throw UnauthorizedException("The user profile endpoint returned unauthorized error response.")
        }

        error("The user profile endpoint returned with the code ${response.code()}")
    }

    @Throws(IOException::class)
    open fun postPersonalKeySet(personalKeySet: EncryptedPersonalKeySet): ApiResult =
        apiClient.postMyEncryptedKeySet(personalKeySet).toResult()

    @Throws(IOException::class)
    open fun postTeamEncryptionKey(teamEncryptionKey: NewEncryptedEncryptionKey): ApiResult =
        apiClient.postNewEncryptedEncryptionKey(teamEncryptionKey).toResult()

    @Throws(IOException::class)
    open fun requestPersonalKeySet(): ApiResult =
        apiClient.requestMyEncryptedKeySet().toResult()

    @Throws(IOException::class)
    open fun requestTeamEncryptionKey(): ApiResult =
        apiClient.requestMyEncryptedEncryptionKey().toResult()
}
