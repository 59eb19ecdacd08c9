package conflicts

import app.conflicts.ConflictsEntities
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.vaults.conflicts.ConflictsArgData
import com.server.auditor.ssh.client.vaults.conflicts.SourceEntitiesArgData

/**
 * Turns what the credentials mover reports (the conflicted credentials and the entities it was
 * asked to move) into the conflicts screen's arguments: each entity's local id and model class.
 */
object ConflictsArgDataMapper {

    fun toConflictsArgData(conflictsEntities: ConflictsEntities): Array<ConflictsArgData> =
        conflictsEntities.entities.map { ConflictsArgData(it.idInDatabase, it.javaClass) }.toTypedArray()

    fun toSourceEntitiesArgData(sourceEntities: List<*>): Array<SourceEntitiesArgData> =
        sourceEntities.filterIsInstance<SyncableModel>()
            .map { SourceEntitiesArgData(it.idInDatabase, it.javaClass) }.toTypedArray()
}
