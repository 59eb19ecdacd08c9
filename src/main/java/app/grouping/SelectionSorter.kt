package app.grouping

import com.server.auditor.ssh.client.database.models.SyncableModel

/** Sorts the entities a user selected for a move or copy to another vault. */
class SelectionSorter {

    companion object {
        /** Drops the entities already in the target vault (null is the personal vault). */
        fun filterForTarget(models: List<SyncableModel>, targetVaultId: Long?): List<SyncableModel> =
            models.filter { it.encryptedWith != targetVaultId }

        /** The entities a move to the vault has to touch. */
        fun prepareForMove(models: List<SyncableModel>, targetVaultId: Long?): List<SyncableModel> =
            filterForTarget(models, targetVaultId)
    }
}
