package app.biometric

import account.security.AccountWiper
import android.content.Context
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Signs the account out: the server is told first (LogoutManager, which blocks), then the local
 * data is wiped, either whole or keeping the app's settings.
 */
class LogoutInteractor(
    private val context: Context,
    private val logoutManager: LogoutManager,
    private val ioDispatcher: CoroutineDispatcher,
) {

    suspend fun logout(keepSettings: Boolean) {
        withContext(ioDispatcher) { logoutManager.logout() }
        if (keepSettings) {
            AccountWiper.wipeKeepingSettings(context)
        } else {
            AccountWiper.wipeAccount(context)
        }
    }
}
