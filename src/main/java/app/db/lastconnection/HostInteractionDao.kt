/*
 * Room queries on host_interaction, keyed by remote host id; upsert's REPLACE overwrites a host's
 * older date, keeping one row per host.
 */
package app.db.lastconnection

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface HostInteractionDao {

    /**
     * Null when the host has no row.
     */
    @Query("SELECT * FROM host_interaction WHERE remote_host_id = :remoteHostId")
    suspend fun getByRemoteHostId(remoteHostId: Long): HostInteractionEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(interaction: HostInteractionEntity)

    @Query("DELETE FROM host_interaction")
    suspend fun deleteAll()
}
