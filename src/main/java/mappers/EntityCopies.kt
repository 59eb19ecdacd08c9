package mappers

import com.server.auditor.ssh.client.database.models.SyncableModel

/** Copies the sync fields of [from] into [to]; without [keepIds] the copy is a new, unsynced row. */
internal fun copySyncFields(from: SyncableModel, to: SyncableModel, keepIds: Boolean) {
    if (keepIds) {
        to.idInDatabase = from.idInDatabase
        to.idOnServer = from.idOnServer
        to.updatedAtTime = from.updatedAtTime
        to.status = from.status
    } else {
        to.idOnServer = SyncableModel.NO_ID_ON_SERVER
        to.status = SyncableModel.STATUS_TO_SYNC
    }
    to.encryptedWith = from.encryptedWith
    to.isShared = from.isShared
}
