package app.cache

import app.db.lastconnection.LastConnectionDbModel
import com.server.auditor.ssh.client.room.AppDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LastConnectionRepositoryTest {

    @Test
    fun cleanUpKeepsTheHundredNewestAndTheNewestPendingRowPerHost() = runBlocking {
        val repository = LastConnectionRepository(
            AppDatabase.getInstance(RuntimeEnvironment.getApplication()).lastConnectionDao()
        )
        // Rows at times 1..110 (host 1..110), never synced except time 3 (server id 33).
        for (time in 1L..110L) {
            repository.insert(
                LastConnectionDbModel(
                    hostLocalId = time, timestamp = time, createdAt = time,
                    idOnServer = if (time == 3L) 33L else -1L
                )
            )
        }
        // An old pending row of host 500 and an older one of the same host.
        repository.insert(LastConnectionDbModel(hostLocalId = 500, timestamp = 0, status = 1))
        repository.insert(LastConnectionDbModel(hostLocalId = 500, timestamp = -5, status = 1))

        repository.cleanUpOldConnections()

        val left = repository.getAllConnections()
        val live = left.filter { it.status != 2 }.mapNotNull { it.timestamp }.sorted()
        assertEquals(listOf(0L) + (11L..110L), live)
        // The synced old row is only marked deleted, the never-synced ones are gone.
        assertEquals(listOf(3L), left.filter { it.status == 2 }.map { it.timestamp })
        assertFalse(left.any { it.timestamp == -5L })
        // A row that is not stored is not updated.
        assertFalse(repository.markDeleted(LastConnectionDbModel(id = 9999)))
    }
}
