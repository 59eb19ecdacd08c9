package app.multikey

import app.analytics.AvoAnalytics
import app.sync2.KeysLocalRepository
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Saves the multi-key's username: only the team owner may change it; the change is synced and the
 * screen is told that the export settings are done.
 */
class PublicKeysExportUseCase(
    private val keysLocalRepository: KeysLocalRepository,
    private val avoAnalytics: AvoAnalytics,
    private val syncServiceHelper: SyncServiceHelper,
    private val ioDispatcher: CoroutineDispatcher,
    private val callbacks: Callbacks,
) {

    interface Callbacks {
        fun saveKey()
        fun onExportFinished()
    }

    suspend fun updateMultiKey(id: Long, username: String, isOwner: Boolean) {
        if (isOwner) {
            val updated = withContext(ioDispatcher) { keysLocalRepository.updateUsername(id, username.trim()) }
            if (updated) syncServiceHelper.startFullSync()
        }
        callbacks.onExportFinished()
    }
}
