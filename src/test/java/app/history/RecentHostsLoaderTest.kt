/*
 * Checks the order of the list produced by RecentHostsLoader.loadInBackground. The rows are
 * inserted through a LastConnectionRepository built on the Room DAO, and the loader also gets the
 * storage, hosts adapter and SessionManager singletons.
 */
package app.history

import app.cache.LastConnectionRepository
import app.db.lastconnection.LastConnectionDbModel
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter
import com.server.auditor.ssh.client.room.AppDatabase
import com.valmenex.termius.libtermius.wrappers.SessionManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RecentHostsLoaderTest {

    @Test
    fun listsRecentConnectionsNewestFirstWithTiesBrokenByHost() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        val repository = LastConnectionRepository(AppDatabase.getInstance(app).lastConnectionDao())
        repository.insert(LastConnectionDbModel(host = "old", type = "ssh", timestamp = 5))
        repository.insert(LastConnectionDbModel(host = "new", type = "ssh", timestamp = 9))
        // Same time: the row of the host with the higher local id comes first; no time uses createdAt.
        repository.insert(LastConnectionDbModel(host = "tie-a", hostLocalId = 1, type = "ssh", timestamp = 7))
        repository.insert(LastConnectionDbModel(host = "tie-b", hostLocalId = 2, type = "ssh", timestamp = 7))
        // This row has no timestamp. Its createdAt of 8 places it between new (9) and the tied
        // rows (7).
        repository.insert(LastConnectionDbModel(host = "created", type = "ssh", createdAt = 8))

        val loader = RecentHostsLoader(app, TermiusStorage.getInstance(), repository, HostsDBAdapter(), SessionManager.getInstance())

        // Traced: new 9, created 8, tie-b 7 with local id 2, tie-a 7 with local id 1, old 5.
        assertEquals(listOf("new", "created", "tie-b", "tie-a", "old"), loader.loadInBackground().map { it.host })
    }
}
