package app.db.lastconnection

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** A vault; the columns are the ones DatabaseMigrations gives the `vaults` table. */
@Entity(tableName = "vaults")
data class VaultEntity(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "local_id")
    val id: Long = 0L,
    @ColumnInfo(name = "name")
    val name: String,
    @ColumnInfo(name = "remote_id")
    val remoteId: Long,
    @ColumnInfo(name = "original_key")
    val originalKey: Long? = null,
    @ColumnInfo(name = "role")
    val role: String,
    @ColumnInfo(name = "is_default")
    val isDefault: Boolean,
    @ColumnInfo(name = "is_checked")
    var isChecked: Boolean,
) {
    /** The key id the vault's entities carry as their encryptedWith, null before it has one. */
    val keyId: Long?
        get() = originalKey

    /** The encryptedWith of the vault's entities: null for the default (personal) vault. */
    val folderId: Long?
        get() = if (isDefault) null else originalKey

    /** The vault's switch in the vault filter: its items are shown. */
    var isSelected: Boolean
        get() = isChecked
        set(value) {
            isChecked = value
        }

    val isShared: Boolean
        get() = isChecked
}
