package app.sync2

import com.server.auditor.ssh.client.app.TermiusStorage

/**
 * Whether a sign-out is to be watched for: only while watching is asked for and an account is
 * signed in, since there is nothing to sign out of otherwise.
 */
class LogoutServiceWatchRepository(private val storage: TermiusStorage) {

    sealed class Result {
        data object Watching : Result()
        data object NotWatching : Result()
    }

    suspend fun watchLogout(enabled: Boolean): Result =
        if (enabled && storage.isLoggedIn) Result.Watching else Result.NotWatching
}
