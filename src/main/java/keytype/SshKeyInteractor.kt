package keytype

import app.database.sync.SyncEngine
import app.quaviria.ContainerItem
import app.sync2.HostRepository
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshConfigIdentityDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter
import com.server.auditor.ssh.client.database.adapters.credentialssharing.SharedSshConfigIdentityDBAdapter

/**
 * The biometric key editor's view of SshKeyRepository: the hosts a key is attached to
 * (syncKeyById) and detaching it from one of them (assignKey), reported as certificate holders.
 */
class SshKeyInteractor(
    identityDBAdapter: IdentityDBAdapter,
    sshConfigIdentityDBAdapter: SshConfigIdentityDBAdapter,
    sharedSshConfigIdentityDBAdapter: SharedSshConfigIdentityDBAdapter,
    hostRepository: HostRepository,
    sshKeyDBAdapter: SshKeyDBAdapter,
    hostManager: SyncEngine,
    callback: CertificatesCallback,
) {

    interface CertificatesCallback {
        fun onCertificatesLoaded(list: ArrayList<ContainerItem>)
    }

    private val repository = SshKeyRepository(
        identityDBAdapter, sshConfigIdentityDBAdapter, sharedSshConfigIdentityDBAdapter, hostRepository,
        sshKeyDBAdapter, hostManager,
        object : SshKeyRepository.Callback {
            override fun onItemsLoaded(list: ArrayList<ContainerItem>) = callback.onCertificatesLoaded(list)
        }
    )

    suspend fun syncKeyById(keyId: Int, isBiometric: Boolean, isLocalEncryption: Boolean) =
        repository.refreshKey(keyId, isBiometric, isLocalEncryption)

    /** Detaches the key from host [hostId], then loads the hosts still using it. */
    suspend fun assignKey(hostId: Long, keyId: Int, isBiometric: Boolean) =
        repository.deleteFromVault(hostId, keyId, isBiometric)
}
