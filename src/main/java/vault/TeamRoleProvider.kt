package vault

import app.vault.ui.VaultAccessLevel

/** The current user's access to team vaults: "FullAccess", "ReadOnly" or "Invisible". */
object TeamRoleProvider {

    fun getCurrentRole(): String = VaultAccessLevel.Companion.accessLevelName()
}
