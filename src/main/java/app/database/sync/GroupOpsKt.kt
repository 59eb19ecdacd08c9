/*
 * Runs group database work on the IO dispatcher and hands results to callbacks on the Main
 * dispatcher, each call starting its own coroutine scope. The parent-change path moves a group's
 * children up one level when the chosen parent lies inside the group's own subtree, so the tree
 * never loops. Saving picks update or insert from the local id and then signals a parent change.
 */
package app.database.sync

import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.models.ChainingHost
import app.di.ServiceContainer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Searches the whole subtree below [group] for a group with the given [id]. */
private fun GroupDBAdapter.hasDescendantWithId(group: GroupDBModel, id: Long): Boolean {
    // Depth-first search: each level loads its children by database id and stops at the first
    // match. The starting group itself is never compared.
    fun searchSubtree(currentGroup: GroupDBModel): Boolean {
        val items = getItemsListByGroupId(currentGroup.idInDatabase)
        for (item in items) if (item.idInDatabase == id || searchSubtree(item)) return true
        return false
    }
    return searchSubtree(group)
}

fun checkRepeatInNotDeleted(group: GroupDBModel, onResult: (Boolean) -> Unit) {
    CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
        val repeat = withContext(Dispatchers.IO) {
            ServiceContainer.getInstance().groupDbAdapter.checkOnRepeatInNotDeletedItems(group)
        }
        onResult(repeat)
    }
}

/**
 * Applies the group's new parent. If the new parent lies inside the group's own subtree,
 * the group's children are first moved up to its current parent so no cycle is created.
 */
fun changeParentGroup(groupDBAdapter: GroupDBAdapter, group: GroupDBModel, callback: () -> Unit) {
    CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
        val newParent = group.parentGroupDBModel
        // Nothing changes when there is no new parent, or when the group names itself as parent.
        if (newParent != null && newParent.idInDatabase != group.idInDatabase) {
            if (groupDBAdapter.hasDescendantWithId(group, newParent.idInDatabase)) {
                // For example, A has child B and A is moved under B. B is found below A, so B
                // first takes A's old parent, and only then does A go under B.
                for (groupChild in groupDBAdapter.getItemsListByGroupId(group.idInDatabase)) {
                    // This reads the old parent, because the new one is assigned only after the
                    // loop.
                    groupChild.parentGroupId = group.parentGroupId
                    ServiceContainer.getInstance().groupApiAdapter.putItem(groupChild)
                }
            }
            group.parentGroupId = newParent.idInDatabase
        }
        withContext(Dispatchers.Main) { callback() }
    }
}

fun GroupDBAdapter.loadGroupById(idInDb: Long, callback: GroupCallback) {
    CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
        // A thrown lookup or a failed cast gives onGroup(null), the same as a missing row.
        runCatching {
            val group = getItemByLocalId(idInDb) as GroupDBModel?
            withContext(Dispatchers.Main) {
                callback.onGroup(group)
            }
        }.onFailure {
            withContext(Dispatchers.Main) {
                callback.onGroup(null)
            }
        }
    }
}

fun GroupSaver.saveGroup(
    group: GroupDBModel,
    chainingHost: ChainingHost,
    onSuccess: ValueCallback,
    onFail: ErrorCallback,
) = CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
    runCatching {
        withContext(Dispatchers.IO) {
            // Ids above zero are treated as existing rows. Zero or negative ids insert a new one.
            val updated = group.idInDatabase > 0
            val newId = if (updated) updateGroup(group, chainingHost) else insertGroup(group, chainingHost)
            withContext(Dispatchers.Main) {
                // A null id throws here, and runCatching routes that throw to onFail.
                onSuccess.onValue(newId!!)
                notifyParentChanged(group.parentGroupId)
            }
        }
    }.onFailure {
        withContext(Dispatchers.Main) { onFail.onError(it) }
    }
}
