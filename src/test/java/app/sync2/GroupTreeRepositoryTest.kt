/*
 * Builds a small group tree through the API adapters of the shared ServiceContainer and checks
 * what GroupTreeRepository reports for root groups and for shared groups. Each postItem returns a
 * local id. Later posts use that id as a parent group or host group. Deletions go through the API
 * adapter, on models read back from the DB adapter.
 */
package app.sync2

import app.di.ServiceContainer
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GroupTreeRepositoryTest {

    private val container = ServiceContainer.getInstance()

    /**
     * Returns the local id of the posted group, which child groups and hosts pass as their parent.
     */
    private fun group(title: String, parent: Long?, shared: Boolean = false): Long =
        container.groupApiAdapter.postItem(GroupDBModel(title, parent).apply { isShared = shared })

    private fun host(title: String, groupId: Long?): Long =
        container.hostsApiAdapter.postItem(HostDBModel(title, "$title.example", groupId))

    private fun repository() = GroupTreeRepository(
        container.groupDBAdapter, container.groupApiAdapter, container.hostDBAdapter, Dispatchers.IO
    )

    @Test
    fun rootGroupsCountHostsOfAllNestedGroupsButNotDeletedOnes() = runBlocking {
        val prod = group("prod", null, shared = true)
        val web = group("web", prod)
        val edge = group("edge", web)
        group("dev", null)
        host("p1", prod)
        host("w1", web)
        host("w2", web)
        host("e1", edge)
        // This host is deleted without ever getting a server id.
        container.hostsApiAdapter.deleteItem(container.hostDBAdapter.getItemByLocalId(host("gone", edge)))
        // This host gets a server id before it is deleted, so the expected count shows that
        // deleted hosts are left out whether or not they were synced.
        val deletedServerHost = container.hostDBAdapter.getItemByLocalId(host("synced", edge))
        deletedServerHost.idOnServer = 7
        container.hostsApiAdapter.deleteItem(deletedServerHost)
        host("loose", null)

        val roots = repository().getRootGroupsWithHostCounts()

        // Worked count for prod: p1 in prod, w1 and w2 in web, and e1 in edge give 4. Gone and
        // synced are deleted, and loose has no group, so none of them adds to any root. Dev has
        // nothing, giving 0.
        assertEquals(listOf("prod" to 4, "dev" to 0), roots.map { it.title to it.countAllNestedHosts })
        // Only prod was posted with isShared set, so it alone is expected, even though web and
        // edge sit under it.
        assertEquals(listOf("prod"), repository().getSharedGroups().map { it.title })
    }
}
