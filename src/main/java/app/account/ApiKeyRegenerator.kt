/*
 * Asks the crypto repository to regenerate salts and, on success, copies the new salt and HMAC
 * salt onto the locally stored API key and saves it. The outcome is reported as an HTTP-style
 * status code.
 */
package app.account

import crypto.CryptoRegenerateApiRepository
import crypto.CryptoRegenerateApiRepository.CryptoRegenerateResult
import java.io.IOException
import java.net.HttpURLConnection
import kotlinx.coroutines.runBlocking
import app.sync.AppApiKeyRepository

class ApiKeyRegenerator(
    private val cryptoRegenerateApiRepository: CryptoRegenerateApiRepository,
    private val appApiKeyRepository: AppApiKeyRepository
) {

    /**
     * Blocks the calling thread until regeneration finishes. The result is 200 on a saved update,
     * the server's code on an HTTP error and 401 when unauthorized. NoConnection and NetworkError
     * throw instead of returning.
     */
    fun regenerateApiKey(): Int = runBlocking {
        var statusCode = 0
        when (val result = cryptoRegenerateApiRepository.regenerate()) {
            is CryptoRegenerateResult.CryptoRegenerateSuccess -> {
                val apiKey = appApiKeyRepository.getKey()
                // With no stored key nothing is saved and statusCode stays 0, the same value a
                // Skipped result returns.
                if (apiKey != null) {
                    apiKey.salt = result.salt
                    apiKey.hmacSalt = result.hmacSalt

                    appApiKeyRepository.save(apiKey)
                    statusCode = HttpURLConnection.HTTP_OK
                }
            }
            is CryptoRegenerateResult.HttpError -> statusCode = result.code
            is CryptoRegenerateResult.NetworkError -> throw result.exception
            CryptoRegenerateResult.NoConnection -> throw IOException()
            CryptoRegenerateResult.Unauthorized -> statusCode = HttpURLConnection.HTTP_UNAUTHORIZED
            CryptoRegenerateResult.Skipped -> {}
        }
        statusCode
    }
}
