package app.database

import com.server.auditor.ssh.client.database.models.SyncableModel
import storage.EntitySaver

/** Saves an entity changed by a move to another vault. */
object ModelSaver {

    fun save(model: SyncableModel) {
        EntitySaver.save(model)
    }
}
