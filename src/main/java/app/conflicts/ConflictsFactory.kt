package app.conflicts

import app.graph.CredentialsGraph
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import app.di.ServiceContainer
import app.grouping.SelectionSorter

/**
 * Finds the conflicts of a move: identities and SSH keys that the move pulls along (they were not
 * selected themselves), that are not in the target vault yet, and that a config link, proxy or
 * identity outside the move still uses (an identity's config links count through their configs).
 */
object ConflictsFactory {

    fun findConflicts(graph: CredentialsGraph): CredentialsConflicts {
        val sorter = SelectionSorter()
        val conflicts = graph.getEntities().filter { model ->
            (model is IdentityDBModel || model is SshKeyDBModel) &&
                !graph.isSelected(model) &&
                model.encryptedWith != graph.entityId &&
                usersOf(model, sorter).any { !graph.contains(it) }
        }
        return CredentialsConflicts(conflicts)
    }

    /** The entities that use the credential: a key's identities; the configs and proxies of an identity. */
    private fun usersOf(model: SyncableModel, sorter: SelectionSorter): List<SyncableModel> {
        val id = model.idInDatabase
        val container = ServiceContainer.getInstance()
        return when (model) {
            is SshKeyDBModel -> sorter.getIdentitiesByKeyId(id)
            is IdentityDBModel ->
                sorter.getSshConfigIdentities(id).mapNotNull { container.sshConfigDbAdapter.getItemByLocalId(it.sshConfigId) } +
                    sorter.getTelnetConfigIdentities(id).mapNotNull { container.telnetConfigDbAdapter.getItemByLocalId(it.telnetConfigId) } +
                    container.proxyDbAdapter.itemListWhichNotDeleted.filter { it.identityId == id }
            else -> emptyList()
        }
    }
}
