package interactors

import app.connection.ConnectionType
import app.quaviria.ContainerItem
import app.quaviria.GroupItem
import app.quaviria.HostItem
import app.sync2.HostRepository
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter
import com.server.auditor.ssh.client.models.Host

/**
 * Lists one group level of the hosts a port-forwarding rule can go through (groups first, then
 * the hosts that are not local terminals) and turns a tap on a row into opening that group or
 * choosing that host. The screen filters the rows by the rule's vault ([targetEncryptedWith]).
 */
class PortForwardingHostSelector(
    private val hostsDBAdapter: HostsDBAdapter,
    private val groupsDBAdapter: GroupDBAdapter,
    private val repository: HostRepository,
    val targetEncryptedWith: Long?,
    private val listener: PortForwardingHostSelectorListener,
) {

    interface PortForwardingHostSelectorListener {
        /** The rows of the level shown and its group id (-1 for the top level). */
        fun onHostsLoaded(containers: List<*>, selectedContainerId: Long)

        fun onHostChosen(hostId: Long)
    }

    private var containers: List<ContainerItem> = emptyList()

    /** The top level. */
    fun loadHosts() = showLevel(null)

    /** A tap on the row at [position]: a group opens, a host is chosen. */
    fun loadHostsByGroup(position: Int) {
        when (val item = containers.getOrNull(position)) {
            is GroupItem -> showLevel(item.group.idInDatabase)
            is HostItem -> listener.onHostChosen(item.host.id)
            else -> Unit
        }
    }

    /** The level of the group with this local id (a tap on the group path). */
    fun showHost(groupId: Long) = showLevel(groupId)

    private fun showLevel(groupId: Long?) {
        val groups = groupsDBAdapter.getItemListWhichNotDeleted().filter { it.parentGroupId == groupId }
        val hosts: List<Host> = if (groupId == null) {
            hostsDBAdapter.itemsForBaseAdapter
        } else {
            hostsDBAdapter.getItemsListByGroupId(groupId).mapNotNull { repository.getHostById(it.idInDatabase) }
        }
        containers = groups.map { GroupItem(it) } + hosts.filter { it.type != ConnectionType.local }.map { HostItem(it) }
        listener.onHostsLoaded(containers, groupId ?: -1L)
    }
}
