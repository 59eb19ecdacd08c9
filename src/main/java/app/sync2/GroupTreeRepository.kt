package app.sync2

import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.synchronization.api.adapters.GroupApiAdapter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Reads the group tree from the local database.
 */
class GroupTreeRepository(
    private val groupDbAdapter: GroupDBAdapter,
    private val groupApiAdapter: GroupApiAdapter,
    private val hostsDbAdapter: HostsDBAdapter,
    private val ioDispatcher: CoroutineDispatcher
) {

    /**
     * Recursively counts the not-deleted hosts directly under [groupId]
     * plus the hosts of every descendant group.
     */
    fun countNestedHosts(groupId: Long): Int {
        // Hosts directly in this group; descendants are added below, so a group with no subgroups
        // returns just this count.
        var hostsCount = hostsDbAdapter.getItemsCountWhichNotDeleted(groupId)
        val nestedGroups = groupDbAdapter.getItemsListByGroupId(groupId)
        for (nestedGroup in nestedGroups) {
            // Recursion ends at groups with no children; a parent cycle would never terminate.
            hostsCount += countNestedHosts(nestedGroup.idInDatabase)
        }
        return hostsCount
    }

    /**
     * Top-level groups (no parent) with their `countAllNestedHosts`
     * filled in.
     *
     * Only the database scan runs on [ioDispatcher]; the per-group host
     * counting stays on the caller's context.
     */
    suspend fun getRootGroupsWithHostCounts(): List<GroupDBModel> {
        val rootGroups = withContext(ioDispatcher) {
            groupDbAdapter.itemListWhichNotDeleted
                .filter { it.parentGroupId == null }
        }

        // Runs on the caller's context, so each nested query blocks it; counts are written onto
        // the returned models in place.
        for (rootGroup in rootGroups) {
            rootGroup.countAllNestedHosts = countNestedHosts(rootGroup.idInDatabase)
        }

        return rootGroups
    }

    /**
     * Root groups filtered by the `isShared` flag.
     */
    suspend fun getSharedGroups(): List<GroupDBModel> {
        // A shared group that has a parent is never returned, since only root groups are filtered.
        return getRootGroupsWithHostCounts().filter { it.isShared }
    }

}
