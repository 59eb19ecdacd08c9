/*
 * Clears the cached notifications entry and sends a logout request, logging when it starts and the
 * result. It also reports whether watching the logout service is active after a watch request.
 * logout blocks its caller until the network request returns.
 */
package app.biometric

import app.logging.ErrorLogger
import app.di.KeyValueRepository
import app.sync2.HostsAdapter
import app.sync2.LogoutServiceWatchRepository
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking

class LogoutManager(
    private val logoutServiceWatchRepository: LogoutServiceWatchRepository,
    private val insensitiveKeyValueRepository: KeyValueRepository,
    private val logoutApiRequestRepository: HostsAdapter,
    private val exceptionLogger: ErrorLogger
) {

    companion object {
        private const val NOTIFICATION_CACHE_KEY = "key_notifications_cache"
    }

    suspend fun checkLogoutServiceWatch(enabled: Boolean): Boolean = coroutineScope {
        // This is true only when watchLogout returns Watching, and false for any other result.
        logoutServiceWatchRepository.watchLogout(enabled) is LogoutServiceWatchRepository.Result.Watching
    }

    fun logout() {

        exceptionLogger.log("Logout request started")

        // The cache entry is removed before the request is sent, so it is gone even if the request
        // fails.
        val editor = insensitiveKeyValueRepository.edit()
        editor.remove(NOTIFICATION_CACHE_KEY)
        editor.apply()

        // Blocks the caller until the logout request has finished.
        runBlocking {

            (logoutApiRequestRepository.logoutRequest()).also {

                exceptionLogger.log("Logout result is $it")
            }
        }
    }

}
