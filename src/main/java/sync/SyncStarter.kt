package sync

import com.server.auditor.ssh.client.synchronization.SyncServiceHelper

/**
 * Starts the sync that follows a sign-in: a new account gets the device's data in a full sync,
 * an existing one reads its account and bulk data.
 */
class SyncStarter(private val syncQueueManager: SyncServiceHelper) {

    fun start(isNewAccount: Boolean) {
        if (isNewAccount) {
            syncQueueManager.startFullSync()
        } else {
            syncQueueManager.startProfileAndBulkSync()
        }
    }
}
