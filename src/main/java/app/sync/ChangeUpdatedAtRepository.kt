package app.sync

import android.content.SharedPreferences
import com.server.auditor.ssh.client.synchronization.BulkSync
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData

/**
 * Keeps the server time a bulk answer was read at as the data's last update, where the bulk sync
 * reads it for its next exchange.
 */
class ChangeUpdatedAtRepository(private val preferences: SharedPreferences) {

    fun save(data: BulkModelFullData) {
        data.now?.let { preferences.edit().putString(BulkSync.KEY_LAST_SYNCED, it).apply() }
    }
}
