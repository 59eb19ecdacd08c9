package app.db.lastconnection

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** When a host (by its remote id) was last used; the `host_interaction` table of DatabaseMigrations. */
@Entity(tableName = "host_interaction")
data class HostInteractionEntity(
    @PrimaryKey
    @ColumnInfo(name = "remote_host_id")
    val remoteHostId: Long,
    @ColumnInfo(name = "last_interacted_at")
    val date: String,
)
