package app.quaviria

import android.os.Handler
import android.os.Looper
import app.di.ServiceContainer
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.synchronization.api.adapters.GroupApiAdapter
import com.server.auditor.ssh.client.synchronization.api.adapters.HostsApiAdapter
import kotlinx.coroutines.runBlocking

/**
 * Shares groups with the team: a group is saved with its shared flag, which marks it for the next
 * sync, and hosts can be moved into a shared group first. The work runs on the task runner; the
 * outcome goes to a ShareCallback on the main thread.
 */
class QuaviRiaManager @JvmOverloads constructor(
    private val groupApiAdapter: GroupApiAdapter = ServiceContainer.getInstance().groupApiAdapter,
    private val hostsDBAdapter: HostsDBAdapter = ServiceContainer.getInstance().hostDBAdapter,
    private val hostsApiAdapter: HostsApiAdapter = ServiceContainer.getInstance().hostsApiAdapter,
    private val taskRunner: GroupTaskRunner = GroupTaskRunner(),
) {

    private val mainThread = Handler(Looper.getMainLooper())

    /** Shares the group. */
    fun shareGroup(group: GroupDBModel, callback: ShareCallback) {
        GroupUpdateSuspendLambda(taskRunner, this, group, callback).run()
    }

    /** Moves the hosts into the group, then saves the group with the shared flag given. */
    fun shareGroupWithHosts(group: GroupDBModel, hostIds: Array<Long>, shared: Boolean, callback: ShareCallback) {
        GroupBulkUpdateSuspendLambda(taskRunner, hostIds, this, group, shared, callback).run()
    }

    /** Saves the group with the shared flag; it goes to the server with the next sync. */
    fun updateGroup(group: GroupDBModel, shared: Boolean) {
        group.isShared = shared
        groupApiAdapter.putItem(group)
    }

    fun updateGroup(group: GroupDBModel, shared: Boolean, callback: ShareCallback) {
        val result = try {
            updateGroup(group, shared)
            if (group.idInDatabase > 0) ShareResult.Success(group) else ShareResult.Failed
        } catch (e: Exception) {
            mainThread.post { ExceptionErrorSuspendLambda(callback, e).run() }
            return
        }
        mainThread.post {
            when (result) {
                is ShareResult.Success -> SuccessNotifySuspendLambda(callback, result).run()
                ShareResult.Failed -> DefaultErrorSuspendLambda(callback).run()
            }
        }
    }

    fun bulkUpdateGroup(group: GroupDBModel, hostIds: Array<Long>, shared: Boolean, callback: ShareCallback) {
        try {
            runBlocking { HostGroupAssignSuspendLambda(hostIds, this@QuaviRiaManager, group, shared, callback).run() }
        } catch (e: Throwable) {
            mainThread.post { ErrorMessageSuspendLambda(callback, e).run() }
        }
    }

    /** Stops sharing every shared group; the change goes to the server with the next sync. */
    fun clearData() {
        ServiceContainer.getInstance().groupDBAdapter.itemListWhichNotDeleted.filter { it.isShared }.forEach { updateGroup(it, false) }
    }

    companion object {
        @JvmStatic
        fun getLocalHostManager(manager: QuaviRiaManager): HostsDBAdapter = manager.hostsDBAdapter

        @JvmStatic
        fun getHostDbManager(manager: QuaviRiaManager): HostsApiAdapter = manager.hostsApiAdapter

        /** Turns the sharing of the described group on or off, as updateGroup does. */
        @JvmStatic
        fun updateProxy(manager: QuaviRiaManager, descriptor: GroupDescriptor, enabled: Boolean) =
            manager.updateGroup(descriptor.group, enabled)
    }
}
