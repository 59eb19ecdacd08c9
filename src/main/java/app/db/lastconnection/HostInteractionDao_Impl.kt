/*
 * Runs the HostInteractionDao calls by hand through RoomDaoSupport, using the same SQL as the
 * interface and mapping both columns to and from HostInteractionEntity.
 */
package app.db.lastconnection

import androidx.room.RoomDatabase

/** The [HostInteractionDao] queries on the `host_interaction` table. */
class HostInteractionDao_Impl(db: RoomDatabase) : RoomDaoSupport(db), HostInteractionDao {

    /**
     * Takes the first row; remote_host_id is the primary key, so there is at most one.
     */
    override suspend fun getByRemoteHostId(remoteHostId: Long): HostInteractionEntity? =
        queryFirst("SELECT * FROM host_interaction WHERE remote_host_id = ?", remoteHostId) { cursor ->
            HostInteractionEntity(cursor.long("remote_host_id"), cursor.string("last_interacted_at"))
        }

    override suspend fun upsert(interaction: HostInteractionEntity) {
        // OR REPLACE removes a row with the same remote_host_id before writing, so the new date
        // overwrites the old.
        executeInsert(
            "INSERT OR REPLACE INTO host_interaction (remote_host_id, last_interacted_at) VALUES (?, ?)",
            interaction.remoteHostId, interaction.date
        )
    }

    override suspend fun deleteAll() {
        executeUpdateDelete("DELETE FROM host_interaction")
    }
}
