/*
 * Room queries on the vaults table, looked up by local_id or remote_id; insert's REPLACE
 * overwrites a row with a clashing key and returns its row id.
 */
package app.db.lastconnection

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface VaultDao {

    /**
     * Ordering by local_id keeps the list order the same from call to call.
     */
    @Query("SELECT * FROM vaults ORDER BY local_id")
    suspend fun getAll(): List<VaultEntity>

    /**
     * Null when no vault has that local id; getByRemoteId behaves the same for remote_id.
     */
    @Query("SELECT * FROM vaults WHERE local_id = :id")
    suspend fun getById(id: Long): VaultEntity?

    @Query("SELECT * FROM vaults WHERE remote_id = :remoteId")
    suspend fun getByRemoteId(remoteId: Long): VaultEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(vault: VaultEntity): Long

    /**
     * Returns the count of changed rows, 0 when no stored row matches the vault's primary key.
     */
    @Update
    suspend fun update(vault: VaultEntity): Int

    @Delete
    suspend fun delete(vault: VaultEntity)

    @Query("DELETE FROM vaults")
    suspend fun deleteAll()
}
