package movetovault

import app.conflicts.ConflictsEntities
import app.credentials.CredentialsMover
import app.vault.ui.RecreatedCredentialsInfo
import callbacks.MoveResultListener
import com.server.auditor.ssh.client.database.models.SyncableModel

/**
 * Moves an editor's entities into a vault with the credentials mover, and reports the result or the
 * conflicts to resolve first to the editor.
 */
object MoveToVaultController {

    interface Callback : MoveResultListener {
        fun onMoveStarted()

        fun onConflictsFound(
            sourceEntitiesToMove: ArrayList<Any>,
            conflictsEntities: ConflictsEntities,
            targetEncryptedWith: Long?,
            credentialsMode: String,
        )
    }

    /** [vaultTitle] names the target vault for the screens; the move itself needs only its key. */
    fun moveToVault(
        entities: ArrayList<out SyncableModel>,
        targetEncryptedWith: Long?,
        vaultTitle: String?,
        wayToMove: String,
        callback: Callback,
    ) {
        callback.onMoveStarted()
        CredentialsMover.moveCredentials(
            entities,
            targetEncryptedWith,
            "no_credentials_sharing",
            wayToMove,
            object : CredentialsMover.MoveCallback {
                override fun onMoveResolved(recreatedCredentialsInfo: RecreatedCredentialsInfo) {
                    callback.onMovedToVault(recreatedCredentialsInfo)
                }

                override fun onMoveConflicts(
                    sourceEntitiesToMove: ArrayList<SyncableModel>,
                    conflictsEntities: ConflictsEntities,
                    teamId: Long?,
                    sharingMode: String,
                ) {
                    callback.onConflictsFound(ArrayList(sourceEntitiesToMove), conflictsEntities, teamId, sharingMode)
                }
            }
        )
    }
}
