package app.quaviria

import com.server.auditor.ssh.client.database.models.GroupDBModel

/** How saving a shared group ended. */
sealed class ShareResult {
    data class Success(val result: GroupDBModel) : ShareResult()
    object Failed : ShareResult()
}
