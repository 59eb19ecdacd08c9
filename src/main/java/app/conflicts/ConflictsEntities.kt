package app.conflicts

import com.server.auditor.ssh.client.database.models.SyncableModel

/**
 * The credential conflicts found when entities are moved to another vault; CredentialsMover hands it
 * to the screens, which turn it into the conflicts screen's arguments. [entities] are the
 * credentials that entities outside the move still use.
 */
class ConflictsEntities(val entities: List<SyncableModel> = emptyList())
