package app.sync2

import com.server.auditor.ssh.client.database.adapters.MultiKeyDBAdapter
import com.server.auditor.ssh.client.database.models.MultiKeyDBModel
import com.server.auditor.ssh.client.synchronization.api.adapters.MultiKeyApiAdapter

/** The team multi-key kept on this device: read from its table, changed through the sync adapter. */
class KeysLocalRepository(
    private val multiKeyDBAdapter: MultiKeyDBAdapter,
    private val multiKeyApiAdapter: MultiKeyApiAdapter,
) {

    /** The first multi-key not marked deleted, or null when there is none. */
    fun getMultiKey(): MultiKeyDBModel? = multiKeyDBAdapter.itemListWhichNotDeleted.firstOrNull()

    /** Gives the multi-key with local id [id] the username; an unknown id changes nothing. */
    fun updateUsername(id: Long, username: String): Boolean {
        val model = multiKeyDBAdapter.getItemByLocalId(id) ?: return false
        model.username = username
        multiKeyApiAdapter.putItem(model)
        return true
    }
}
