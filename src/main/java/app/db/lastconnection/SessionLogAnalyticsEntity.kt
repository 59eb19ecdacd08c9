package app.db.lastconnection

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** Size of a session log per connection; the `session_log_analytics` table of DatabaseMigrations. */
@Entity(tableName = "session_log_analytics")
data class SessionLogAnalyticsEntity(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    val id: Long = 0L,
    @ColumnInfo(name = "connection_uuid")
    val connectionUuid: String,
    @ColumnInfo(name = "size")
    val size: Long,
)
