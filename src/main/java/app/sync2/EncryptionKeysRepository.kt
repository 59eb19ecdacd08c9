package app.sync2

import app.accounts.EncryptionKeyModel
import app.di.ServiceLocator
import com.server.auditor.ssh.client.models.ApiErrorBase
import com.server.auditor.ssh.client.models.BadRequestError
import com.server.auditor.ssh.client.models.EmptyErrorBody
import com.server.auditor.ssh.client.models.ErrorBodyResponse
import com.server.auditor.ssh.client.models.ErrorMapper
import com.server.auditor.ssh.client.models.FreeSubscription
import com.server.auditor.ssh.client.models.PaidSubscription
import com.server.auditor.ssh.client.models.PlainTextErrorBody
import com.server.auditor.ssh.client.synchronization.api.models.CommonApiErrorResponse
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Fetches the user's vault encryption keys from the sync server.
 */
class EncryptionKeysRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
    private val keyValidation: soldezo.KeyValidationRepository? = null,
) {

    /**
     * The password change's check of the personal key set: the server's public key must be this
     * device's one (keyValidation), which gives the key set; keyData is null when the device has
     * none or another, hasError when the server refused. Network failures throw IOException.
     */
    fun syncTeamKeysBlocking(client: com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface): keysync.GetTeamKeysResult =
        kotlinx.coroutines.runBlocking {
            val response = client.fetchMyEncryptedKeySet()
            if (!response.isSuccessful) {
                keysync.GetTeamKeysResult(null, true)
            } else {
                keysync.GetTeamKeysResult(keyValidation?.validateKey(response.body()?.publicKey), false)
            }
        }

    sealed class EncryptionKeysResult {
        data class Success(val encryptionKeyData: List<EncryptionKeyModel>) : EncryptionKeysResult()
        data class Failed(val message: String) : EncryptionKeysResult()
        data class Failure(val exception: Exception) : EncryptionKeysResult()
        data object NoInternet : EncryptionKeysResult()
        data object Unexpected : EncryptionKeysResult()
    }

    /**
     * Without an authenticated client no request is made and the result is Unexpected.
     */
    suspend fun fetchEncryptionKeys(): EncryptionKeysResult {
        val sri = restApiClientFactory
            .createAuthenticatedRestApiClient()
            ?: return EncryptionKeysResult.Unexpected
        return try {
            val response = withContext(networkDispatcher) {
                sri.requestEncryptionKeys()
            }
            val responseBody = response.body()
            if (response.isSuccessful && responseBody != null) {
                EncryptionKeysResult.Success(encryptionKeyData = responseBody.objects)
            } else {
                mapErrorToResult(apiError = ErrorMapper.map(response = response))
            }
        } catch (ex: IOException) {
            EncryptionKeysResult.NoInternet
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Exception) {
            EncryptionKeysResult.Failure(ex)
        }
    }

    /**
     * A bad request or a subscription error with a readable message becomes Failed; every other
     * shape maps to Unexpected.
     */
    private fun mapErrorToResult(apiError: ApiErrorBase): EncryptionKeysResult = when (apiError) {
        is BadRequestError -> apiError.response?.errorMessage
            ?.let { EncryptionKeysResult.Failed(it) } ?: EncryptionKeysResult.Unexpected

        is FreeSubscription,
        is PaidSubscription -> {
            val errorMessage = try {
                ServiceLocator.instance.json
                    .decodeFromString<CommonApiErrorResponse>(apiError.errorBody()?.string().orEmpty())
                    .errorMessage
            } catch (ignored: IllegalArgumentException) {
                null
            }
            errorMessage?.let { EncryptionKeysResult.Failed(it) } ?: EncryptionKeysResult.Unexpected
        }

        is PlainTextErrorBody,
        is EmptyErrorBody,
        is ErrorBodyResponse -> EncryptionKeysResult.Unexpected
    }
}
