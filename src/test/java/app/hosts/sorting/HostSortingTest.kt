/*
 * Saves hosts into one group through the API adapter and records an interaction time for one
 * remote id. It then reads the hosts back through syncRepository.getHostById and checks both
 * HostSorting comparators on them.
 */
package app.hosts.sorting

import app.db.lastconnection.HostInteractionEntity
import app.di.ServiceContainer
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.room.AppDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HostSortingTest {

    @Test
    fun hostsSavedInAGroupAreReadBackAndSortedByAliasAndByRecentActivity() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        val container = ServiceContainer.getInstance()
        val groupId = container.groupApiAdapter.postItem(GroupDBModel("prod", null))
        // remoteId defaults to -1, which no interaction row uses.
        fun save(title: String, updatedAt: String, remoteId: Long = -1L) = container.hostsApiAdapter.postItem(
            HostDBModel(title, "$title.example", groupId).apply {
                updatedAtTime = updatedAt
                idOnServer = remoteId
            }
        )
        save("beta", "2024-01-03T00:00:00Z")
        save("Alpha", "2024-01-02T00:00:00Z")
        save("gamma", "2024-01-01T00:00:00Z", remoteId = 42)
        // An empty title is expected to make headerText fall back to the address ".example".
        save("", "2024-01-04T00:00:00Z")
        AppDatabase.getInstance(app).hostInteractionDao()
            .upsert(HostInteractionEntity(42, "2024-06-01T12:00:00Z"))

        val hosts = container.hostDBAdapter.getItemsListByGroupId(groupId)
            .mapNotNull { container.syncRepository.getHostById(it.idInDatabase) }

        assertEquals(listOf("prod"), hosts.map { it.group.title }.distinct())
        // Alias order ignores case, so Alpha comes before beta, and ".example" sorts first.
        assertEquals(
            listOf(".example", "Alpha", "beta", "gamma"),
            hosts.sortedWith(HostSorting.byAlias()).map { it.headerText }
        )
        // gamma's June interaction beats every January update. The rest follow by updatedAt,
        // newest first: 01-04, 01-03, 01-02.
        assertEquals(
            listOf("gamma", ".example", "beta", "Alpha"),
            hosts.sortedWith(HostSorting.byRecentActivity()).map { it.headerText }
        )
    }
}
