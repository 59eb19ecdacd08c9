/*
 * Stores and trims the record of recent connections through a DAO, with suspend methods plus
 * blocking twins that wrap them in runBlocking for callers outside coroutines. Removal goes
 * through removeConnection, which erases rows whose server id is -1 and otherwise sets status 2
 * through updateStatus, so synced deletions stay as rows. cleanUpOldConnections reads every row
 * once, builds a set of ids to keep from the two comparators' orderings, and sends each other row
 * through removeConnection.
 */
package app.cache

import android.content.Context
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.room.AppDatabase
import kotlinx.coroutines.runBlocking
import app.db.lastconnection.LastConnectionDao
import app.db.lastconnection.LastConnectionDbModel

class LastConnectionRepository(private val lastConnectionsDao: LastConnectionDao) {

    /**
     * Keeps the 100 newest connections that are not marked deleted and the newest pending
     * connection per host; every other connection is removed.
     */
    suspend fun cleanUpOldConnections() {
        // Reads every row once, and both keep lists and the removal pass work on this same
        // snapshot.
        val array = getAllConnections()
        // Reversing the ascending timestamp order puts the newest row first, so take(100) keeps
        // the newest; with 150 live rows, the 50 oldest become candidates for removal.
        val ids = array.filter { it.status != 2 }
            .sortedWith(ConnectionOrderComparator())
            .reversed()
            .take(100)
            .map { it.id }

        // associate lets a later pair overwrite an earlier one with the same host key, so after
        // the ascending sort each host maps to its newest pending id.
        val pending = array.filter { it.status == 1 }
            .sortedWith(ConnectionOrderComparatorAlt())
            .associate { it.hostLocalId to it.id }

        val protected = HashSet<Long>().apply {
            addAll(ids)
            addAll(pending.values)
        }.toList()

        // Rows already at status 2 are never kept, so they go through removal again: unsynced ones
        // are erased and synced ones are written back with status 2.
        array.filterNot { protected.contains(it.id) }.forEach {
            removeConnection(it)
        }
    }

    suspend fun getAllConnections(): List<LastConnectionDbModel> {
        return lastConnectionsDao.getAll()
    }

    /**
     * Blocks the calling thread until the DAO read finishes; every other Blocking method here
     * follows the same pattern.
     */
    fun getAllConnectionsBlocking(): List<LastConnectionDbModel> {
        return runBlocking { getAllConnections() }
    }

    suspend fun getRecentConnections() = lastConnectionsDao.getRecent()

    fun getRecentConnectionsBlocking(): List<LastConnectionDbModel> {
        return runBlocking { getRecentConnections() }
    }

    suspend fun getById(id: Long): LastConnectionDbModel? {
        return lastConnectionsDao.getById(id)
    }

    fun getByIdBlocking(id: Long): LastConnectionDbModel? {
        return runBlocking { getById(id) }
    }

    suspend fun getByHostId(hostId: Long): LastConnectionDbModel? {
        return lastConnectionsDao.getByHostId(hostId)
    }

    /**
     * Returns the highest server id among the DAO's latest rows, or null when that list is empty.
     */
    suspend fun getMaxId(): Long? {
        return lastConnectionsDao.getLatest().map { it.idOnServer }.maxOrNull()
    }

    suspend fun getLatestConnections(): List<LastConnectionDbModel> {
        return lastConnectionsDao.getLatest()
    }

    fun getLatestConnectionsBlocking(): List<LastConnectionDbModel> {
        return runBlocking { getLatestConnections() }
    }

    suspend fun getLastConnections(): List<LastConnectionDbModel> {
        return lastConnectionsDao.getLastConnections()
    }

    fun getLastConnectionsBlocking(): List<LastConnectionDbModel> {
        return runBlocking { getLastConnections() }
    }

    suspend fun insert(lastConnection: LastConnectionDbModel) = lastConnectionsDao.insert(lastConnection)

    suspend fun insertOrUpdate(lastConnection: LastConnectionDbModel): Long {
        // An existing row is updated and its own id is returned; otherwise the result of the
        // insert is returned.
        return if (lastConnectionsDao.getById(lastConnection.id) != null) {
            update(lastConnection)
            lastConnection.id
        } else {
            insert(lastConnection)
        }
    }

    /**
     * Status 2 is the deleted mark that cleanUpOldConnections filters out.
     */
    suspend fun markDeleted(lastConnection: LastConnectionDbModel): Boolean {
        return updateStatus(lastConnection, 2)
    }

    /** Marks the row with this server id deleted; false when the id is null or no row has it. */
    suspend fun markDeletedByServerId(idOnServer: Long?): Boolean {
        idOnServer ?: return false
        // Loads all rows and scans them, and only the first row with this server id is marked.
        val lastConnection = getAllConnections().firstOrNull { it.idOnServer == idOnServer } ?: return false
        return markDeleted(lastConnection)
    }

    suspend fun markDeletedByHostId(hostId: Long): Boolean {
        val lastConnection = lastConnectionsDao.getByHostId(hostId) ?: return false
        return markDeleted(lastConnection)
    }

    suspend fun clearAll() {
        lastConnectionsDao.deleteAll()
    }

    fun clearAllBlocking() {
        runBlocking { clearAll() }
    }

    suspend fun delete(lastConnection: LastConnectionDbModel) {
        lastConnectionsDao.delete(lastConnection)
    }

    suspend fun deleteById(id: Long) {
        lastConnectionsDao.deleteById(id)
    }

    suspend fun deleteByHostId(hostId: Long) {
        lastConnectionsDao.deleteByHostId(hostId)
    }

    fun deleteByHostIdBlocking(hostId: Long) {
        runBlocking { deleteByHostId(hostId) }
    }

    /** Connections never synced are deleted locally, synced ones are only marked deleted. */
    suspend fun removeConnection(lastConnection: LastConnectionDbModel) {
        if (lastConnection.idOnServer == -1L) {
            delete(lastConnection)
        } else {
            markDeleted(lastConnection)
        }
    }

    fun removeConnectionBlocking(lastConnection: LastConnectionDbModel) {
        runBlocking { removeConnection(lastConnection) }
    }

    suspend fun update(lastConnection: LastConnectionDbModel) {
        lastConnectionsDao.update(lastConnection)
    }

    suspend fun updateStatus(lastConnection: LastConnectionDbModel, status: Int): Boolean {
        // Writes a copy that carries the new status and leaves the passed object unchanged;
        // returns true only when the DAO reports at least one updated row.
        return lastConnectionsDao.update(lastConnection.copy(status = status)) > 0
    }

    companion object {
        /**
         * Uses the application context to reach the database and its last-connection DAO.
         */
        fun create(): LastConnectionRepository {
            val context: Context = TermiusApplication.getTermiusAppContext()
            return LastConnectionRepository(AppDatabase.getInstance(context).lastConnectionDao())
        }

        /** A repository over the app database's one DAO; each call gives a new, light wrapper. */
        @JvmStatic
        fun getInstance(): LastConnectionRepository = create()
    }
}
