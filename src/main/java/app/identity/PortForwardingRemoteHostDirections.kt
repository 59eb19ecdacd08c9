package app.identity

import app.analytics.KeyActionsContract
import app.di.ServiceContainer
import app.ui.keys.SyncStateSink
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper

/**
 * Deletes an SSH key with its certificates (locally, and on the server at the next sync) and
 * reports the deletion to the caller's sink. With startSync set it starts the full sync itself;
 * a null syncServiceHelper means the one the ServiceContainer hands out.
 */
class PortForwardingRemoteHostDirections(private val syncServiceHelper: SyncServiceHelper?) {

    fun deleteKey(keyId: Long, startSync: Boolean, sink: SyncStateSink) {
        val itemType = delete(keyId, startSync) ?: return
        sink.onItemDeleted(KeyActionsContract.KeychainItemLocation.LOCAL, itemType)
    }

    fun deleteKeychainItem(keyId: Long, startSync: Boolean, sink: SyncStateSink) {
        val itemType = delete(keyId, startSync) ?: return
        val location = if (itemType == KeyActionsContract.KeychainItemType.BIOMETRIC_KEY) {
            KeyActionsContract.KeychainLocation.SEPKEY
        } else {
            KeyActionsContract.KeychainLocation.LOCAL
        }
        sink.onKeychainItemChanged(location, itemType)
    }

    /** Returns the deleted key's type, or null when no key has this local id. */
    private fun delete(keyId: Long, startSync: Boolean): KeyActionsContract.KeychainItemType? {
        val container = ServiceContainer.getInstance()
        val key = container.sshKeyDBAdapter.getItemByLocalId(keyId) as SshKeyDBModel? ?: return null
        for (certificate in container.sshCertificateDBAdapter.getCertificatesBySshKeyId(keyId)) {
            container.sshCertificateApiAdapter.deleteItem(certificate)
        }
        container.sshKeyApiAdapter.deleteItem(key)
        if (startSync) {
            (syncServiceHelper ?: container.syncServiceHelper).startFullSync()
        }
        return if (key.biometricAlias != null) {
            KeyActionsContract.KeychainItemType.BIOMETRIC_KEY
        } else {
            KeyActionsContract.KeychainItemType.SSH_KEY
        }
    }
}
