/*
 * Downloads an attachment by id through the authenticated sync API client on the I/O dispatcher
 * and sorts each outcome into the file's bytes, Missing or Failed.
 */
package attachments

import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

/** Downloads a notification's attachment file from the sync server. */
class AttachmentFileFetcher(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val ioDispatcher: CoroutineDispatcher,
) {

    sealed class Result {
        class Downloaded(private val content: ByteArray) : Result() {
            fun bytes(): ByteArray = content
        }

        /** The server has no such attachment. */
        data object Missing : Result()

        /** No signed-in user, another refusal or an unreachable server. */
        data object Failed : Result()
    }

    suspend fun fetch(id: Int): Result {
        // When the factory gives no authenticated client, no request is made and the result is
        // Failed.
        val api = restApiClientFactory.createAuthenticatedRestApiClient() ?: return Result.Failed
        return try {
            withContext(ioDispatcher) {
                val response = api.downloadAttachment(id)
                val body = response.body()
                when {
                    // A success needs a body too, and use closes the body once its bytes are in
                    // memory; a 404 is Missing, any other response Failed.
                    response.isSuccessful && body != null -> Result.Downloaded(body.use { it.bytes() })
                    response.code() == 404 -> Result.Missing
                    else -> Result.Failed
                }
            }
        } catch (e: IOException) {
            // Network I/O errors end as Failed, like a refusal.
            Result.Failed
        }
    }
}
