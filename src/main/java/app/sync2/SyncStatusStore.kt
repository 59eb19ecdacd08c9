package app.sync2

import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper

/**
 * The account's sync state: whether sync is on, and a refresh that asks the sync server for the
 * account again (the sync service's listeners get the answer), and a reset after the account is wiped.
 */
class SyncStatusStore(
    private val storage: TermiusStorage,
    private val syncServiceHelper: SyncServiceHelper,
) {

    fun isSyncEnabled(): Boolean = storage.isSyncEnabled

    fun refresh() {
        syncServiceHelper.getUserProfile()
    }

    /** Turns sync off for the next account, which chooses its sync mode again. */
    fun reset() {
        storage.clearSyncState()
    }
}
