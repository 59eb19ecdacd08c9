/*
 * Fetches the user's encrypted personal key set from the sync API and returns a KeySetResult. The
 * request runs on networkDispatcher. Success requires both an HTTP success status and a non-null
 * body. IOException maps to NetworkException, and cancellation is rethrown. A missing client, an
 * error status, an empty body and any other exception all collapse into Failed.
 */
package app.sync2

import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySet
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class PersonalKeySetFetcher(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {
    suspend fun fetchPersonalKeySet(): KeySetResult {
        val apiClient = restApiClientFactory.createAuthenticatedRestApiClient() ?: return KeySetResult.Failed

        return try {
            val response = withContext(networkDispatcher) { apiClient.fetchMyEncryptedKeySet() }

            val encryptedKeySet = response.body()

            // A 2xx response with a null body still yields Failed, so Success always holds a
            // non-null key set.
            if (!response.isSuccessful || encryptedKeySet == null) return KeySetResult.Failed

            KeySetResult.Success(encryptedKeySet)
        } catch (e: IOException) {
            KeySetResult.NetworkException
        } catch (e: CancellationException) {
            // Rethrown before the generic catch so cancellation stops the caller instead of
            // becoming Failed.
            throw e
        } catch (e: Exception) {
            // The exception is discarded here, so callers cannot tell this case apart from a
            // rejected response.
            KeySetResult.Failed
        }
    }

    sealed class KeySetResult {
        data class Success(val keySet: EncryptedPersonalKeySet) : KeySetResult()
        data object NetworkException : KeySetResult()
        data object Failed : KeySetResult()
    }
}
