/*
 * Calls the authenticated sync API on the network dispatcher to regenerate the crypto spec. Thrown
 * I/O errors and HTTP failures are folded into one CryptoRegenerateResult value, so callers branch
 * with a when instead of catching.
 */
package crypto

import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException
import java.net.ConnectException
import java.net.UnknownHostException

/** Asks the sync server for new key salts of the signed-in account (a new crypto spec). */
class CryptoRegenerateApiRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
) {

    sealed class CryptoRegenerateResult {
        data class CryptoRegenerateSuccess(val salt: String, val hmacSalt: String) : CryptoRegenerateResult()
        data class HttpError(val code: Int, val message: String = "") : CryptoRegenerateResult()
        data class NetworkError(val exception: IOException) : CryptoRegenerateResult()
        data object NoConnection : CryptoRegenerateResult()
        data object Unauthorized : CryptoRegenerateResult()
        data object Skipped : CryptoRegenerateResult()
    }

    /** Skipped when nobody is signed in; the server is not asked then. */
    suspend fun regenerate(): CryptoRegenerateResult {
        val api = restApiClientFactory.createAuthenticatedRestApiClient() ?: return CryptoRegenerateResult.Skipped
        val response = try {
            withContext(networkDispatcher) { api.regenerateCryptoSpec() }
        } catch (e: UnknownHostException) {
            return CryptoRegenerateResult.NoConnection
        } catch (e: ConnectException) {
            return CryptoRegenerateResult.NoConnection
        } catch (e: IOException) {
            return CryptoRegenerateResult.NetworkError(e)
        }
        val body = response.body()
        // A success needs both a 2xx code and a body; a 2xx without a body falls through to
        // HttpError with that code. A 500 with error body busy gives HttpError(500, "busy").
        return when {
            response.isSuccessful && body != null -> CryptoRegenerateResult.CryptoRegenerateSuccess(body.salt, body.hmacSalt)
            response.code() == 401 -> CryptoRegenerateResult.Unauthorized
            else -> CryptoRegenerateResult.HttpError(response.code(), response.errorBody()?.string().orEmpty())
        }
    }
}
