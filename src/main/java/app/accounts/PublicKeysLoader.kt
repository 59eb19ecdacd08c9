package app.accounts

import app.sync2.TeamPublicKeysFetcher
import app.sync2.TeamPublicKeysFetcher.FetchResult
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamPublicKeysByDevices

/**
 * Loads the team's members, devices and public keys for the multi-key screen. A team with no
 * members gives the empty state; a user who may not see them leaves the screen.
 */
class PublicKeysLoader(
    private val fetcher: TeamPublicKeysFetcher,
    private val callbacks: Callbacks,
) {

    interface Callbacks {
        fun onKeysLoaded(result: TeamPublicKeysByDevices)
        fun onEmptyState()
        fun onRequestError()
        fun popBackStack()
    }

    suspend fun loadPublicKeys() {
        when (val result = fetcher.fetchPublicKeys()) {
            is FetchResult.Success -> if (result.teamPublicKeysByDevices.users.isEmpty()) {
                callbacks.onEmptyState()
            } else {
                callbacks.onKeysLoaded(result.teamPublicKeysByDevices)
            }
            FetchResult.Unauthorized, FetchResult.NoPermissions -> callbacks.popBackStack()
            FetchResult.NetworkError, FetchResult.UnexpectedError -> callbacks.onRequestError()
        }
    }
}
