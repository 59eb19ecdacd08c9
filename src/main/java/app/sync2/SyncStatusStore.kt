package app.sync2

import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper

/**
 * The account's sync state: whether sync is on, and a refresh that asks the sync server for the
 * account again (the sync service's listeners get the answer).
 */
class SyncStatusStore(
    private val storage: TermiusStorage,
    private val syncServiceHelper: SyncServiceHelper,
) {

    fun isSyncEnabled(): Boolean = storage.isSyncEnabled

    fun refresh() {
        syncServiceHelper.getUserProfile()
    }
}
