package app.conflicts

import app.graph.CredentialsGraph
import com.server.auditor.ssh.client.database.models.SyncableModel

/** The credentials of a move that entities staying behind still use. */
class CredentialsConflicts(val entities: List<SyncableModel>) {

    fun isEmpty(): Boolean = entities.isEmpty()

    fun contains(model: SyncableModel): Boolean = entities.any { CredentialsGraph.sameEntity(it, model) }

    /** The conflicts in the graph's order, as the screens receive them. */
    fun toConflictsEntities(graph: CredentialsGraph): ConflictsEntities =
        ConflictsEntities(graph.getEntities().filter { contains(it) })
}
