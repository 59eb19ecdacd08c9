package chains

import app.hostmenu.HostListUtils
import app.sync2.HostRepository
import com.server.auditor.ssh.client.database.adapters.ChainHostsDBAdapter
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter
import com.server.auditor.ssh.client.models.ChainingHost
import com.server.auditor.ssh.client.models.Host

/**
 * Finds the host chain (the jump hosts, in order) stored for a host. A chain row keeps the ids of
 * its hosts as HostListUtils joins them; hosts that no longer exist are left out.
 */
class ChainsInteractor(
    private val hostRepository: HostRepository,
    private val groupDBAdapter: GroupDBAdapter,
    private val chainHostsDBAdapter: ChainHostsDBAdapter,
    private val callback: Callback
) {

    interface Callback {
        fun onChainFound(chainingHost: ChainingHost)

        fun onChainDidNotSet()
    }

    /**
     * The chain of the host, or null when it has none; with notify the callback hears the result
     * too.
     */
    fun findChainingHost(hostId: Long, notify: Boolean): ChainingHost? {
        val row = chainHostsDBAdapter.itemListWhichNotDeleted.firstOrNull { it.hostId == hostId }
        val hosts = row?.let { HostListUtils.parseConnections(it.chainigHosts) }
            ?.filterIsInstance<Host>()
            .orEmpty()
        val chainingHost = if (row != null && hosts.isNotEmpty()) {
            ChainingHost(row.idInDatabase, hosts)
        } else {
            null
        }
        if (notify) {
            if (chainingHost != null) callback.onChainFound(chainingHost) else callback.onChainDidNotSet()
        }
        return chainingHost
    }
}
