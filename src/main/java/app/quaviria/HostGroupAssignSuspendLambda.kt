/*
 * Moves stored hosts into one group, then updates that group with the enabled flag. Each id is
 * looked up through the local host manager, given the group's database id as groupId and saved;
 * updateGroup runs only after every save.
 */
package app.quaviria

import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class HostGroupAssignSuspendLambda(
    private val ids: Array<Long>, private val manager: QuaviRiaManager, private val group: GroupDBModel,
    private val enabled: Boolean, private val callback: ShareCallback
) {
    suspend fun run() {
        try {
            val hosts: List<HostDBModel> = ids.map { id ->
                val localId: Long = id
                QuaviRiaManager.getLocalHostManager(manager).getItemByLocalId(localId) as HostDBModel
            }
            val assignToGroup: SyncableModel = group
            hosts.forEach { model ->
                model.groupId = assignToGroup.idInDatabase
                QuaviRiaManager.getHostDbManager(manager).putItem(model)
            }
            manager.updateGroup(group, enabled, callback)
        } catch (e: Exception) {
            // Any failure, including a failed cast of a lookup result, is reported on the main
            // dispatcher; hosts saved before it keep the new group.
            withContext(Dispatchers.Main) {
                ErrorNotifySuspendLambda(callback, e).run()
            }
        }
    }
}
