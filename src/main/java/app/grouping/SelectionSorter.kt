package app.grouping

import app.di.ServiceContainer
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.SharedTelnetConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.SshCertificateDBModel
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.credentialssharing.SharedSshConfigIdentityDBModel

/**
 * Sorts the entities a user selected for a move or copy to another vault, and finds the stored
 * entities that point at a credential (identity or SSH key) being moved.
 */
class SelectionSorter {

    private val container: ServiceContainer
        get() = ServiceContainer.getInstance()

    /** Identities that use the SSH key. */
    fun getIdentitiesByKeyId(sshKeyId: Long): List<IdentityDBModel> =
        container.identityDbAdapter.itemListWhichNotDeleted.filter { it.sshKeyId == sshKeyId }

    /** Certificates of the SSH key. */
    fun getCertificates(sshKeyId: Long): List<SshCertificateDBModel> =
        container.certificateDbAdapter.itemListWhichNotDeleted.filter { it.keyId == sshKeyId }

    /** Links of SSH configs to the identity. */
    fun getSshConfigIdentities(identityId: Long): List<SshConfigIdentityDBModel> =
        container.sshConfigIdentityDbAdapter.itemListWhichNotDeleted.filter { it.identityId == identityId }

    /** Links of Telnet configs to the identity. */
    fun getTelnetConfigIdentities(identityId: Long): List<TelnetConfigIdentityDBModel> =
        container.telnetConfigIdentityDbAdapter.itemListWhichNotDeleted.filter { it.identityId == identityId }

    /** Shared links of SSH configs to the identity. */
    fun getSharedSshConfigs(identityId: Long): List<SharedSshConfigIdentityDBModel> =
        container.sharedSshConfigIdentityDbAdapter.listAllKindItemsByIdentityId(identityId)

    /** Shared links of Telnet configs to the identity. */
    fun getSharedTelnetConfigs(identityId: Long): List<SharedTelnetConfigIdentityDBModel> =
        container.sharedTelnetConfigIdentityDbAdapter.listAllKindItemsByIdentityId(identityId)

    companion object {
        /** Drops the entities already in the target vault (null is the personal vault). */
        fun filterForTarget(models: List<SyncableModel>, targetVaultId: Long?): List<SyncableModel> =
            models.filter { it.encryptedWith != targetVaultId }

        /** The entities a move to the vault has to touch. */
        fun prepareForMove(models: List<SyncableModel>, targetVaultId: Long?): List<SyncableModel> =
            filterForTarget(models, targetVaultId)
    }
}
