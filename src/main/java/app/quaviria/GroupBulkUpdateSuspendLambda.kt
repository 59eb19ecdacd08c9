/*
 * Hands a bulk group update to the task runner: the ids go to executeBulk, and the block asks the
 * manager to update the group for those ids with the enabled flag, reporting to the callback.
 */
package app.quaviria

import com.server.auditor.ssh.client.database.models.GroupDBModel

internal class GroupBulkUpdateSuspendLambda(
    private val taskRunner: GroupTaskRunner,
    private val ids: Array<Long>, private val manager: QuaviRiaManager,
    private val model: GroupDBModel, private val enabled: Boolean,
    private val callback: ShareCallback
) {
    fun run() {
        taskRunner.executeBulk(ids) { runBulkGroupUpdate(manager, model, ids, enabled, callback) }
    }

    private companion object {
        private fun runBulkGroupUpdate(
            manager: QuaviRiaManager, model: GroupDBModel, ids: Array<Long>,
            enabled: Boolean, callback: ShareCallback
        ) {
            manager.bulkUpdateGroup(model, ids, enabled, callback)
        }
    }
}
