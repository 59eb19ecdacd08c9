package app.database.sync

import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.models.ChainingHost

/** Writes an edited group (and its host chain) to the database; saveGroup runs it off the main thread. */
interface GroupSaver {

    /** Returns the group's local id, or null when it could not be saved. */
    fun updateGroup(group: GroupDBModel, chainingHost: ChainingHost): Long?

    /** Returns the new group's local id, or null when it could not be saved. */
    fun insertGroup(group: GroupDBModel, chainingHost: ChainingHost): Long?

    /** Called on the main thread after a save with the group's parent. */
    fun notifyParentChanged(parentGroupId: Long?)
}
