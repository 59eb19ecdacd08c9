package app.sync2

import com.server.auditor.ssh.client.synchronization.retrofit.PasswordBreachApiClientFactory
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Asks the password breach service which breached SHA-1 hashes start with a prefix. The suffixes
 * come back in lowercase, the form the checker computes its hashes in.
 */
class BreachCheckRepository(
    private val apiClientFactory: PasswordBreachApiClientFactory,
    private val ioDispatcher: CoroutineDispatcher,
) {

    sealed class BreachCheckResult {
        data class Found(val suffixes: List<String>) : BreachCheckResult()
        data class Failure(val exception: Exception) : BreachCheckResult()
        /** The service turned the request down: the check is left out. */
        data object Skipped : BreachCheckResult()
        /** The service could not be reached or is overloaded. */
        data object Unavailable : BreachCheckResult()
    }

    suspend fun checkPrefix(prefix: String): BreachCheckResult = withContext(ioDispatcher) {
        try {
            val response = apiClientFactory.createApiClient().range(prefix)
            val body = response.body()
            when {
                response.isSuccessful && body != null -> BreachCheckResult.Found(
                    body.string().lineSequence()
                        .map { it.substringBefore(':').trim().lowercase() }
                        .filter { it.isNotEmpty() }
                        .toList()
                )
                response.code() == 429 || response.code() >= 500 -> BreachCheckResult.Unavailable
                else -> BreachCheckResult.Skipped
            }
        } catch (_: IOException) {
            BreachCheckResult.Unavailable
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            BreachCheckResult.Failure(e)
        }
    }
}
