package app.quaviria

import com.server.auditor.ssh.client.database.models.GroupDBModel

/** Hears how sharing a group ended: the group as saved, or a message for the user. */
interface ShareCallback {
    fun onSuccess(group: GroupDBModel)
    fun onError(message: String)
}
