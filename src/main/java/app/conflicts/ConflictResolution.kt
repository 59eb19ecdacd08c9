package app.conflicts

import app.di.ServiceContainer
import app.graph.CredentialsGraph
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.ProxyDBModel
import com.server.auditor.ssh.client.database.models.SshCertificateDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel
import copying.CopyWorker
import storage.EntitySaver

/**
 * How the conflicts of a move are settled: "Copy" leaves each conflicting credential where it is
 * and moves a copy of it instead; any other method ("Move", "No conflicts") moves the credential
 * with the entities. [pfConflictsResolutionMethod] is the choice made for port-forwarding rules.
 */
class ConflictResolution(
    val conflictsResolutionMethod: String,
    val pfConflictsResolutionMethod: String,
) {

    companion object {

        /** The entities to move once the conflicts are settled. */
        fun resolve(
            graph: CredentialsGraph,
            conflicts: CredentialsConflicts,
            resolution: ConflictResolution,
            teamId: Long?,
            sharingMode: String,
        ): ArrayList<SyncableModel> {
            val result = ArrayList(graph.getEntities())
            if (resolution.conflictsResolutionMethod != "Copy") {
                return result
            }
            for (original in conflicts.entities) {
                val copy = CopyWorker.copyRow(original, original.encryptedWith) ?: continue
                result[result.indexOfFirst { CredentialsGraph.sameEntity(it, original) }] = copy
                when (original) {
                    is IdentityDBModel -> relinkIdentity(result, original.idInDatabase, copy.idInDatabase)
                    is SshKeyDBModel -> relinkKey(result, original.idInDatabase, copy.idInDatabase)
                }
            }
            return result
        }

        /** The moved configs' links are repointed in the database, the moved proxies and configs in the list. */
        private fun relinkIdentity(models: ArrayList<SyncableModel>, oldId: Long, newId: Long) {
            val container = ServiceContainer.getInstance()
            for (model in models) {
                when (model) {
                    is ProxyDBModel -> if (model.identityId == oldId) model.identityId = newId
                    is SshRemoteConfigDBModel -> {
                        if (model.identityId == oldId) model.identityId = newId
                        container.sshConfigIdentityDbAdapter.getItemsListBySshConfigId(model.idInDatabase)
                            .filter { it.identityId == oldId }
                            .forEach { it.identityId = newId; EntitySaver.save(it) }
                    }
                    is TelnetRemoteConfigDBModel -> {
                        if (model.identityId == oldId) model.identityId = newId
                        container.telnetConfigIdentityDbAdapter.getItemsListByTelnetConfigId(model.idInDatabase)
                            .filter { it.identityId == oldId }
                            .forEach { it.identityId = newId; EntitySaver.save(it) }
                    }
                }
            }
        }

        /** The moved identities take the copy of the key, with copies of its certificates. */
        private fun relinkKey(models: ArrayList<SyncableModel>, oldId: Long, newId: Long) {
            for (index in models.indices) {
                val model = models[index]
                if (model is IdentityDBModel && model.sshKeyId == oldId) {
                    model.sshKeyId = newId
                } else if (model is SshCertificateDBModel && model.keyId == oldId) {
                    val copy = CopyWorker.copyRow(model, model.encryptedWith) as? SshCertificateDBModel ?: continue
                    copy.keyId = newId
                    models[index] = copy
                }
            }
        }
    }
}
