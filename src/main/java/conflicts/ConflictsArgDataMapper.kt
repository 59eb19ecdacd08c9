package conflicts

import app.conflicts.ConflictsEntities
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.vaults.conflicts.ConflictsArgData
import com.server.auditor.ssh.client.vaults.conflicts.SourceEntitiesArgData

/** Turns a move's entities into the arguments of the conflicts screen (local id and model class). */
object ConflictsArgDataMapper {

    fun toConflictsArgData(conflictsEntities: ConflictsEntities): Array<ConflictsArgData> =
        conflictsEntities.entities.map { ConflictsArgData(it.idInDatabase, it.javaClass) }.toTypedArray()

    /** Entities that are not stored models are left out. */
    fun toSourceEntitiesArgData(sourceEntities: List<Any>): Array<SourceEntitiesArgData> =
        sourceEntities.filterIsInstance<SyncableModel>()
            .map { SourceEntitiesArgData(it.idInDatabase, it.javaClass) }.toTypedArray()
}
