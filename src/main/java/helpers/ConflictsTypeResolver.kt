package helpers

import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.vaults.conflicts.ConflictsArgData

/** Tells which conflicts screen a move's conflicts need. */
class ConflictsTypeResolver {

    /** Port forwarding rules in conflict have their own screen. */
    fun hasPortForwardingConflicts(conflictsData: Array<ConflictsArgData>): Boolean =
        conflictsData.any { RuleDBModel::class.java.isAssignableFrom(it.entityType) }
}
