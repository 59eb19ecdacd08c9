package app.database.sync

import com.server.auditor.ssh.client.database.models.GroupDBModel

/** Gets the group that was loaded, or null when there is none. */
fun interface GroupCallback {
    fun onGroup(group: GroupDBModel?)
}
