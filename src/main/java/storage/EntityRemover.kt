package storage

import com.server.auditor.ssh.client.database.models.SyncableModel

/**
 * Removes an entity: a row the server never saw is deleted at once; a synced one is marked deleted
 * so that the next sync deletes it on the server too.
 */
object EntityRemover {

    fun remove(model: SyncableModel) {
        val adapter = EntitySaver.adapterFor(model)
        if (model.idOnServer == SyncableModel.NO_ID_ON_SERVER) {
            adapter.removeItemByLocalId(model.idInDatabase)
        } else {
            model.status = SyncableModel.STATUS_DELETED
            adapter.editByLocalId(model.idInDatabase, model)
        }
    }
}
