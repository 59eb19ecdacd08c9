/*
 * Each entity is copied by reloading it from storage, clearing its ids and saving it as a new row
 * in the target vault. copy then rewires the links of the new row. Host and group configs go
 * through copySshConfig or copyTelnetConfig, which copy the config row with copyRow and re-create
 * its identity links. A host's group id is checked against the target vault. Entities that cannot
 * be reloaded are dropped, so the returned list can be shorter than the input.
 */
package copying

import app.di.ServiceContainer
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel
import storage.EntitySaver

/**
 * Copies entities into another vault (null: the personal vault). A host or group copy gets its own
 * copies of its SSH and Telnet configs, linked to the same identities; a host whose group is in
 * another vault than the target loses its group.
 */
class CopyWorker {

    /**
     * Java callers also get an overload without credentialsMode, which then defaults to
     * no_credentials_sharing.
     */
    @JvmOverloads
    fun copy(
        models: List<SyncableModel>,
        targetVaultId: Long?,
        credentialsMode: String = "no_credentials_sharing",
    ): List<SyncableModel> = models.mapNotNull { model ->
        val copy = reloadAsNew(model) ?: return@mapNotNull null
        copy.encryptedWith = targetVaultId
        // A null target means the personal vault, so the copy is marked as not shared.
        copy.isShared = targetVaultId != null
        val container = ServiceContainer.getInstance()
        when (copy) {
            is HostDBModel -> {
                // The config is copied into the target vault rather than shared with the original.
                // If its row is gone, the id becomes null.
                copy.sshConfigId = copy.sshConfigId?.let { copySshConfig(it, targetVaultId) }
                copy.telnetConfigId = copy.telnetConfigId?.let { copyTelnetConfig(it, targetVaultId) }
                // Personal copies carry no credentials mode, while vault copies take the one
                // given.
                copy.credentialsMode = if (targetVaultId == null) null else credentialsMode
                val groupId = copy.groupId
                // A group in vault 5 stays for target 5 and is cleared for target 7. A group row
                // that is not found reads as vault null, so it stays only for a personal copy.
                if (groupId != null && container.groupDbAdapter.getItemByLocalId(groupId)?.encryptedWith != targetVaultId) {
                    copy.groupId = null
                }
            }
            is GroupDBModel -> {
                copy.sshConfigId = copy.sshConfigId?.let { copySshConfig(it, targetVaultId) }
                copy.telnetConfigId = copy.telnetConfigId?.let { copyTelnetConfig(it, targetVaultId) }
                copy.credentialsMode = if (targetVaultId == null) null else credentialsMode
            }
        }
        // The copy is saved only after its config ids are replaced, so the stored row points at
        // the copied configs.
        EntitySaver.save(copy)
        copy
    }

    private fun copySshConfig(configId: Long, targetVaultId: Long?): Long? {
        val container = ServiceContainer.getInstance()
        val config = container.sshConfigDbAdapter.getItemByLocalId(configId) ?: return null
        val newId = copyRow(config, targetVaultId)?.idInDatabase ?: return null
        // Each identity link is re-created for the new config. The identities themselves are not
        // copied, so both configs use the same ones.
        container.sshConfigIdentityDbAdapter.getItemsListBySshConfigId(configId).forEach { link ->
            val newLink = SshConfigIdentityDBModel(newId, link.identityId)
            newLink.encryptedWith = targetVaultId
            EntitySaver.save(newLink)
        }
        return newId
    }

    private fun copyTelnetConfig(configId: Long, targetVaultId: Long?): Long? {
        val container = ServiceContainer.getInstance()
        val config = container.telnetConfigDbAdapter.getItemByLocalId(configId) ?: return null
        val newId = copyRow(config, targetVaultId)?.idInDatabase ?: return null
        container.telnetConfigIdentityDbAdapter.getItemsListByTelnetConfigId(configId).forEach { link ->
            val newLink = TelnetConfigIdentityDBModel(newId, link.identityId)
            newLink.encryptedWith = targetVaultId
            EntitySaver.save(newLink)
        }
        return newId
    }

    companion object {

        fun copyEntities(models: List<SyncableModel>, targetVaultId: Long?, credentialsMode: String): List<SyncableModel> =
            CopyWorker().copy(models, targetVaultId, credentialsMode)

        /** Stores a new row with the entity's stored data in the vault; null when the entity has no row. */
        fun copyRow(model: SyncableModel, vaultId: Long?): SyncableModel? {
            val copy = reloadAsNew(model) ?: return null
            copy.encryptedWith = vaultId
            EntitySaver.save(copy)
            return copy
        }

        private fun reloadAsNew(model: SyncableModel): SyncableModel? {
            val copy = EntitySaver.reload(model) ?: return null
            // Clearing the local id, server id and update time turns the reloaded data into a new
            // entity instead of the original's row.
            copy.idInDatabase = 0
            copy.idOnServer = SyncableModel.NO_ID_ON_SERVER
            copy.updatedAtTime = null
            return copy
        }
    }
}
