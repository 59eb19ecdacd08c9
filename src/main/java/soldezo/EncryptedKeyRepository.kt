/*
 * Fetches the current user's encrypted encryption key through an authenticated REST client and
 * reports the outcome as an EncryptedKeyResult. It uses the same structure as the other
 * repositories: it builds the client, makes the call on the network dispatcher, and maps
 * exceptions to results.
 */
package soldezo

import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedEncryptionKey
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

class EncryptedKeyRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
) {
    suspend fun fetchEncryptedKey(): EncryptedKeyResult {
        // A missing client returns the same Failed value as an unsuccessful or empty response, so
        // callers cannot tell these cases apart.
        val sri = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return EncryptedKeyResult.Failed

        return try {
            val result = withContext(networkDispatcher) {
                // execute() blocks the thread, which is why it runs inside withContext on
                // networkDispatcher.
                sri.requestMyEncryptedEncryptionKey().execute()
            }
            val encryptedKey = result.body()
            if (result.isSuccessful && encryptedKey != null) {
                EncryptedKeyResult.Success(encryptedKey)
            } else {
                EncryptedKeyResult.Failed
            }
        } catch (e: IOException) {
            EncryptedKeyResult.NetworkError
        } catch (e: Exception) {
            EncryptedKeyResult.Error(e)
        }
    }

    sealed class EncryptedKeyResult {
        data class Success(val encryptedEncryptionKey: EncryptedEncryptionKey) : EncryptedKeyResult()
        data object Failed : EncryptedKeyResult()
        data object NetworkError : EncryptedKeyResult()
        /**
         * The exception is private, so callers cannot read it, although it still appears in the
         * data class's toString and equals.
         */
        data class Error(private val e: Exception) : EncryptedKeyResult()
    }
}
