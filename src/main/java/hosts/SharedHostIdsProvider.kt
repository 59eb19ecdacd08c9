package hosts

import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter

class SharedHostIdsProvider(
    private val hostsDBAdapter: HostsDBAdapter,
) {

    /** The database ids of the hosts, not marked deleted, whose isShared flag is set. */
    suspend fun loadSharedHostIds(): Set<Long> {
        return hostsDBAdapter.getItemListWhichNotDeleted()
            .filter { it.isShared }
            .map { it.idInDatabase }
            .toSet()
    }
}
