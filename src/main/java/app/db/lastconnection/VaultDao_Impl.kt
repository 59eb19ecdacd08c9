/*
 * Reads and writes VaultEntity rows of the vaults table through RoomDaoSupport's query and execute
 * helpers. Writes bind the values array, whose order matches the column lists of both the insert
 * and the update, and every read rebuilds rows with read.
 */
package app.db.lastconnection

import android.database.Cursor
import androidx.room.RoomDatabase

/** The [VaultDao] queries on the `vaults` table. */
class VaultDao_Impl(db: RoomDatabase) : RoomDaoSupport(db), VaultDao {

    override suspend fun getAll(): List<VaultEntity> =
        queryList("SELECT * FROM vaults ORDER BY local_id", read = ::read)

    override suspend fun getById(id: Long): VaultEntity? =
        queryFirst("SELECT * FROM vaults WHERE local_id = ?", id, read = ::read)

    override suspend fun getByRemoteId(remoteId: Long): VaultEntity? =
        queryFirst("SELECT * FROM vaults WHERE remote_id = ?", remoteId, read = ::read)

    /**
     * nullif turns an id of 0, the entity's default, into NULL so SQLite assigns a new local_id;
     * any other id replaces the row with that id. Example: id 0 adds a fresh row, id 5 overwrites
     * row 5.
     */
    override suspend fun insert(vault: VaultEntity): Long =
        executeInsert(
            "INSERT OR REPLACE INTO vaults (local_id, name, remote_id, original_key, role, is_default, is_checked) " +
                "VALUES (nullif(?, 0), ?, ?, ?, ?, ?, ?)",
            *values(vault)
        )

    /**
     * The id is bound twice, as the new local_id and in WHERE, so the row keeps its key.
     */
    override suspend fun update(vault: VaultEntity): Int =
        executeUpdateDelete(
            "UPDATE OR ABORT vaults SET local_id = ?, name = ?, remote_id = ?, original_key = ?, role = ?, " +
                "is_default = ?, is_checked = ? WHERE local_id = ?",
            *values(vault), vault.id
        )

    override suspend fun delete(vault: VaultEntity) {
        executeUpdateDelete("DELETE FROM vaults WHERE local_id = ?", vault.id)
    }

    override suspend fun deleteAll() {
        executeUpdateDelete("DELETE FROM vaults")
    }

    private fun values(vault: VaultEntity): Array<Any?> = arrayOf(
        vault.id, vault.name, vault.remoteId, vault.originalKey, vault.role,
        if (vault.isDefault) 1 else 0, if (vault.isChecked) 1 else 0
    )

    /**
     * Any nonzero flag reads as true, matching the 1 and 0 that values writes.
     */
    private fun read(cursor: Cursor) = VaultEntity(
        id = cursor.long("local_id"),
        name = cursor.string("name"),
        remoteId = cursor.long("remote_id"),
        originalKey = cursor.longOrNull("original_key"),
        role = cursor.string("role"),
        isDefault = cursor.int("is_default") != 0,
        isChecked = cursor.int("is_checked") != 0,
    )
}
