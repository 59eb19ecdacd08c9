package app.credentials

import app.conflicts.ConflictsEntities
import app.vault.ui.RecreatedCredentialsInfo

/** How a move to another vault ended: moved (with the recreated credentials), or stopped on conflicts. */
sealed class MoveResult {
    class MoveFailure(val recreatedCredentialsInfo: RecreatedCredentialsInfo) : MoveResult()
    class MoveConflicts(val conflictsEntities: ConflictsEntities) : MoveResult()
}
