/*
 * Declares the queries on the connection history table last_connections; LastConnectionDao_Impl
 * runs the same SQL through RoomDaoSupport. The reads either take every row or skip status 2, the
 * deleted mark of the row model, and most lists come newest first by timestamp.
 */
package app.db.lastconnection

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface LastConnectionDao {

    @Query("SELECT * FROM last_connections")
    suspend fun getAll(): List<LastConnectionDbModel>

    /** Connections not marked deleted, newest first. */
    @Query("SELECT * FROM last_connections WHERE status != 2 ORDER BY timestamp DESC")
    suspend fun getRecent(): List<LastConnectionDbModel>

    /**
     * Null when no row has that id.
     */
    @Query("SELECT * FROM last_connections WHERE id = :id")
    suspend fun getById(id: Long): LastConnectionDbModel?

    /** The newest connection of a host. */
    @Query("SELECT * FROM last_connections WHERE host_local_id = :hostId ORDER BY timestamp DESC LIMIT 1")
    suspend fun getByHostId(hostId: Long): LastConnectionDbModel?

    /** Every connection, newest first. */
    @Query("SELECT * FROM last_connections ORDER BY timestamp DESC")
    suspend fun getLatest(): List<LastConnectionDbModel>

    /** The newest connection of each host that is not marked deleted, newest first. */
    @Query(
        "SELECT * FROM last_connections AS c WHERE c.status != 2 AND c.id = (SELECT l.id FROM last_connections AS l " +
            "WHERE l.status != 2 AND l.host_local_id IS c.host_local_id ORDER BY l.timestamp DESC LIMIT 1) " +
            "ORDER BY c.timestamp DESC"
    )
    /**
     * The correlated subquery finds, for each host_local_id, the id of its newest row not marked
     * deleted, and a row is kept only if it is that one. IS makes rows with a null host_local_id
     * one group, so they also yield a single row. For example, host 7 with rows at timestamps 100
     * and 200 keeps only the row at 200.
     */
    suspend fun getLastConnections(): List<LastConnectionDbModel>

    /**
     * Returns the new row id.
     */
    @Insert
    suspend fun insert(lastConnection: LastConnectionDbModel): Long

    @Update
    suspend fun update(lastConnection: LastConnectionDbModel): Int

    /**
     * Matches the row by its primary key.
     */
    @Delete
    suspend fun delete(lastConnection: LastConnectionDbModel)

    @Query("DELETE FROM last_connections WHERE id = :id")
    suspend fun deleteById(id: Long)

    /**
     * Removes all history of the host, deleted-marked rows included.
     */
    @Query("DELETE FROM last_connections WHERE host_local_id = :hostId")
    suspend fun deleteByHostId(hostId: Long)

    @Query("DELETE FROM last_connections")
    suspend fun deleteAll()
}
