package app.db.lastconnection

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One row of the connection history. Status 1 is a connection waiting to be synced, status 2 a
 * connection marked deleted; idOnServer stays -1 until the server has the row.
 */
@Parcelize
@Entity(tableName = "last_connections")
data class LastConnectionDbModel(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    val id: Long = 0L,
    @ColumnInfo(name = "host_local_id")
    val hostLocalId: Long? = null,
    @ColumnInfo(name = "id_on_server")
    val idOnServer: Long = -1L,
    @ColumnInfo(name = "alias")
    val alias: String? = null,
    @ColumnInfo(name = "host")
    val host: String? = null,
    @ColumnInfo(name = "type")
    val type: String? = null,
    @ColumnInfo(name = "os_model_type")
    val osModelType: String? = null,
    @ColumnInfo(name = "port")
    val port: Int? = null,
    @ColumnInfo(name = "username")
    val username: String? = null,
    @ColumnInfo(name = "timestamp")
    val timestamp: Long? = null,
    @ColumnInfo(name = "created_at")
    val createdAt: Long = 0L,
    @ColumnInfo(name = "status")
    val status: Int = 0,
) : Parcelable
