package keytype

import app.database.sync.SyncEngine
import app.di.ServiceContainer
import app.quaviria.ContainerItem
import app.quaviria.HostItem
import app.sync2.HostRepository
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshConfigIdentityDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter
import com.server.auditor.ssh.client.database.adapters.credentialssharing.SharedSshConfigIdentityDBAdapter
import com.server.auditor.ssh.client.database.models.HostDBModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The hosts an SSH key is attached to: a key belongs to identities, identities to hosts' SSH
 * settings (own or shared), so the hosts whose settings use one of the key's identities. The
 * key editor shows them and can detach the key from one of them.
 */
class SshKeyRepository(
    private val identityDBAdapter: IdentityDBAdapter,
    private val sshConfigIdentityDBAdapter: SshConfigIdentityDBAdapter,
    private val sharedSshConfigIdentityDBAdapter: SharedSshConfigIdentityDBAdapter,
    private val hostRepository: HostRepository,
    private val sshKeyDBAdapter: SshKeyDBAdapter,
    private val hostManager: SyncEngine,
    private val callback: Callback,
) {

    interface Callback {
        fun onItemsLoaded(list: ArrayList<ContainerItem>)
    }

    private fun identityIds(keyId: Long): Set<Long> = identityDBAdapter.itemListWhichNotDeleted
        .filter { it.sshKeyId == keyId }
        .map { it.idInDatabase }
        .toSet()

    private fun configIds(identityIds: Set<Long>): Set<Long> =
        (sshConfigIdentityDBAdapter.itemListWhichNotDeleted.filter { it.identityId in identityIds }
            .map { it.sshConfigId } +
            sharedSshConfigIdentityDBAdapter.itemListWhichNotDeleted.filter { it.identityId in identityIds }
                .map { it.sshConfigId }).toSet()

    private fun hostsUsing(configIds: Set<Long>): List<HostDBModel> =
        ServiceContainer.getInstance().hostDBAdapter.itemListWhichNotDeleted
            .filter { it.sshConfigId != null && it.sshConfigId in configIds }

    /**
     * Loads the hosts that use key [keyId] and hands them to the callback. A key that is no longer
     * stored gives an empty list. The two flags say whether the key is a biometric one and
     * whether it is in the personal vault; both kinds are attached the same way.
     */
    suspend fun refreshKey(keyId: Int, isBiometric: Boolean, isLocalEncryption: Boolean) {
        val items = withContext(Dispatchers.IO) {
            val list = ArrayList<ContainerItem>()
            if (sshKeyDBAdapter.getItemByLocalId(keyId.toLong()) != null) {
                hostsUsing(configIds(identityIds(keyId.toLong()))).forEach {
                    list.add(HostItem(hostRepository.getHostById(it.idInDatabase)))
                }
            }
            list
        }
        callback.onItemsLoaded(items)
    }

    /**
     * Detaches key [keyId] from host [hostId]: the host's SSH settings stop using the key's
     * identities. The change is synced, and the hosts still using the key are loaded again.
     */
    suspend fun deleteFromVault(hostId: Long, keyId: Int, isBiometric: Boolean) {
        withContext(Dispatchers.IO) {
            val configId = ServiceContainer.getInstance().hostDBAdapter.getItemByLocalId(hostId)?.sshConfigId ?: return@withContext
            val identityIds = identityIds(keyId.toLong())
            sshConfigIdentityDBAdapter.itemListWhichNotDeleted
                .filter { it.sshConfigId == configId && it.identityId in identityIds }
                .forEach { sshConfigIdentityDBAdapter.removeItemByLocalId(it.idInDatabase) }
            sharedSshConfigIdentityDBAdapter.itemListWhichNotDeleted
                .filter { it.sshConfigId == configId && it.identityId in identityIds }
                .forEach { sharedSshConfigIdentityDBAdapter.removeItemByLocalId(it.idInDatabase) }
        }
        hostManager.syncServiceHelper.startFullSync()
        refreshKey(keyId, isBiometric, true)
    }
}
