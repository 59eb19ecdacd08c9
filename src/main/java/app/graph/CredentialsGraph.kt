package app.graph

import app.di.ServiceContainer
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.ProxyDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel

/**
 * What a move to another vault touches: the selected entities, the groups and hosts inside moved
 * groups, and the credentials they use (SSH and Telnet configs, proxies, the identities the configs
 * link, SSH keys and their certificates). The config-identity links are not entities of the graph:
 * they follow the identity ids they hold, and IdentityMigration repoints them in the database.
 *
 * [entityId] is the vault the entities move to (null: the personal vault); [baseEntity] is the
 * first selected entity, whose vault is the one they come from.
 */
class CredentialsGraph private constructor(
    val baseEntity: SyncableModel,
    val entityId: Long?,
    val credentialsMode: String,
    private val selected: List<SyncableModel>,
    private val entities: ArrayList<SyncableModel>,
) {

    private var wayToMove: String = "context_menu"

    fun setWayToMove(wayToMove: String) {
        this.wayToMove = wayToMove
    }

    fun getWayToMove(): String = wayToMove

    /** Every entity of the graph, the selected ones first. */
    fun getEntities(): ArrayList<SyncableModel> = entities

    fun isSelected(model: SyncableModel): Boolean = selected.any { sameEntity(it, model) }

    fun contains(model: SyncableModel): Boolean = entities.any { sameEntity(it, model) }

    /**
     * Moved hosts whose group stays behind: the group is not moved and is in another vault than the
     * target, so the hosts leave it.
     */
    fun getHostsToUngroup(): List<HostDBModel> {
        val groups = ServiceContainer.getInstance().groupDbAdapter
        return entities.filterIsInstance<HostDBModel>().filter { host ->
            val groupId = host.groupId ?: return@filter false
            val movedGroup = entities.any { it is GroupDBModel && it.idInDatabase == groupId }
            val group = groups.getItemByLocalId(groupId)
            !movedGroup && group != null && group.encryptedWith != entityId
        }
    }

    companion object {

        fun create(model: SyncableModel, credentialsMode: String, teamId: Long?): CredentialsGraph =
            create(listOf(model), credentialsMode, teamId)

        fun create(models: List<SyncableModel>, credentialsMode: String, teamId: Long?): CredentialsGraph {
            require(models.isNotEmpty()) { "Nothing to move" }
            val entities = ArrayList<SyncableModel>()
            models.forEach { collect(it, entities) }
            return CredentialsGraph(models.first(), teamId, credentialsMode, models, entities)
        }

        fun sameEntity(a: SyncableModel, b: SyncableModel): Boolean =
            a.javaClass == b.javaClass && a.idInDatabase == b.idInDatabase

        private fun collect(model: SyncableModel?, into: ArrayList<SyncableModel>) {
            if (model == null || into.any { sameEntity(it, model) }) {
                return
            }
            into.add(model)
            val container = ServiceContainer.getInstance()
            when (model) {
                is GroupDBModel -> {
                    collectConfigs(model.sshConfigId, model.telnetConfigId, into)
                    container.groupDbAdapter.itemListWhichNotDeleted
                        .filter { it.parentGroupId == model.idInDatabase }
                        .forEach { collect(it, into) }
                    container.hostsDbAdapter.getItemsListByGroupId(model.idInDatabase)
                        .forEach { collect(it, into) }
                }
                is HostDBModel -> collectConfigs(model.sshConfigId, model.telnetConfigId, into)
                is ProxyDBModel -> model.identityId?.let {
                    collect(container.identityDbAdapter.getItemByLocalId(it), into)
                }
                is IdentityDBModel -> model.sshKeyId?.let {
                    collect(container.sshKeyDbAdapter.getItemByLocalId(it), into)
                }
                is SshKeyDBModel -> container.certificateDbAdapter
                    .getCertificatesBySshKeyId(model.idInDatabase)
                    .forEach { collect(it, into) }
            }
        }

        private fun collectConfigs(sshConfigId: Long?, telnetConfigId: Long?, into: ArrayList<SyncableModel>) {
            val container = ServiceContainer.getInstance()
            if (sshConfigId != null) {
                val config = container.sshConfigDbAdapter.getItemByLocalId(sshConfigId)
                collect(config, into)
                config?.proxyId?.let { collect(container.proxyDbAdapter.getItemByLocalId(it), into) }
                config?.identityId?.let { collect(container.identityDbAdapter.getItemByLocalId(it), into) }
                container.sshConfigIdentityDbAdapter.getItemsListBySshConfigId(sshConfigId).forEach { link ->
                    collect(container.identityDbAdapter.getItemByLocalId(link.identityId), into)
                }
            }
            if (telnetConfigId != null) {
                val config = container.telnetConfigDbAdapter.getItemByLocalId(telnetConfigId)
                collect(config, into)
                config?.identityId?.let { collect(container.identityDbAdapter.getItemByLocalId(it), into) }
                container.telnetConfigIdentityDbAdapter.getItemsListByTelnetConfigId(telnetConfigId).forEach { link ->
                    collect(container.identityDbAdapter.getItemByLocalId(link.identityId), into)
                }
            }
        }
    }
}
