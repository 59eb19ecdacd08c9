/*
 * Queues a single group update on the task runner; the queued block calls the manager's
 * updateGroup with enabled fixed to true and passes the callback for the outcome.
 */
package app.quaviria

import com.server.auditor.ssh.client.database.models.GroupDBModel

internal class GroupUpdateSuspendLambda(
    private val taskRunner: GroupTaskRunner,
    private val manager: QuaviRiaManager, private val model: GroupDBModel,
    private val callback: ShareCallback
) {
    fun run() {
        taskRunner.execute { runGroupUpdate(manager, model, callback) }
    }

    private companion object {
        private fun runGroupUpdate(manager: QuaviRiaManager, model: GroupDBModel, callback: ShareCallback) {
            manager.updateGroup(model, true, callback)
        }
    }
}
