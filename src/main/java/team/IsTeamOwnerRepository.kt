package team

import com.server.auditor.ssh.client.app.AppStorage

/** Whether the signed-in user owns the team, as the account's last sync stored it. */
class IsTeamOwnerRepository(private val storage: AppStorage) {
    fun isTeamOwner(): Boolean = storage.isTeamOwner()
}
