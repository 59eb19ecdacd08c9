/*
 * Moves syncable models into a team's encryption, or out of it when teamId is null.
 * moveCredentials builds a CredentialsGraph and looks for conflicts. With none it runs
 * moveEntities at once; otherwise it hands the conflicts to a MoveCallback, and buildMoveResult
 * later reruns the graph with a chosen resolution. moveEntities resolves conflicts, ungroups hosts
 * and migrates identities, then stamps each resulting model with team, shared flag, sync status
 * and credentials mode and saves it. awaitMove and awaitMoveResult wrap the callback API in a
 * coroutine, and the latter settles conflicts by moving everything.
 */
package app.credentials

import app.conflicts.ConflictResolution
import app.conflicts.ConflictsEntities
import app.conflicts.ConflictsFactory
import app.conflicts.CredentialsConflicts
import app.credentials.MoveResult.MoveConflicts
import app.credentials.MoveResult.MoveFailure
import app.database.ModelSaver
import app.graph.CredentialsGraph
import app.vault.ui.IdentityMigration
import app.vault.ui.RecreatedCredentialsInfo
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Has no state of its own; every companion method that moves makes a fresh instance and calls
 * moveEntities on it.
 */
open class CredentialsMover {

    /**
     * Receives the outcome of moveCredentials: one of the two methods is called per call,
     * synchronously, before moveCredentials returns.
     */
    interface MoveCallback {
        fun onMoveResolved(recreatedCredentialsInfo: RecreatedCredentialsInfo)
        fun onMoveConflicts(
            sourceEntitiesToMove: ArrayList<SyncableModel>,
            conflictsEntities: ConflictsEntities,
            teamId: Long?,
            sharingMode: String
        )
    }

    /**
     * Runs a fixed order on a prepared graph: conflict resolution, ungrouping, identity migration,
     * then sharing. It returns the migration's RecreatedCredentialsInfo.
     */
    fun moveEntities(
        graph: CredentialsGraph,
        conflicts: CredentialsConflicts,
        teamId: Long?,
        targetSharingMode: String = "no_credentials_sharing",
        conflictsResolutionMethod: String = "No conflicts",
        pfConflictsResolutionMethod: String = "No resolution"
    ): RecreatedCredentialsInfo {
        // The default methods "No conflicts" and "No resolution" match what moveCredentials
        // passes when findConflicts returns nothing.
        val conflictResolution = ConflictResolution(conflictsResolutionMethod, pfConflictsResolutionMethod)
        val convertedHosts = ConflictResolution.resolve(graph, conflicts, conflictResolution, teamId, targetSharingMode)
        // Hosts listed for ungrouping lose their group id and are saved right away, before
        // migration runs on the graph.
        for (host in graph.getHostsToUngroup()) {
            host.setGroupId(null)
            ModelSaver.save(host)
        }
        // Migration runs before sharing is applied to the converted hosts, so it sees their
        // encryptedWith, shared and credentialsMode values from before the move.
        // Kotlin reads IdentityMigration.Companion as the nested class, not Java's static field, so
        // the stateless companion is made here.
        val recreatedCredentialsInfo = IdentityMigration.Companion(null).migrateEntities(graph.baseEntity, convertedHosts, graph)
        // Only models returned by resolve get the target team and sharing mode here; any other
        // model keeps its sharing fields.
        for (model in convertedHosts) {
            applyCredentialsSharing(model, teamId, targetSharingMode)
        }
        return recreatedCredentialsInfo
    }

    /**
     * With teamId 7 the model gets encryptedWith 7, shared true and a credentials mode only if
     * none was set. With teamId null it gets encryptedWith null, shared false and a cleared mode.
     * Either way the status becomes STATUS_TO_SYNC and the model is saved.
     */
    private fun applyCredentialsSharing(
        model: SyncableModel,
        teamId: Long?,
        sharingMode: String
    ) {
        model.encryptedWith = teamId
        model.setShared(teamId != null)
        model.setStatus(SyncableModel.STATUS_TO_SYNC)
        if (teamId == null) {
            clearCredentialsMode(model)
        } else {
            setDefaultCredentialsMode(model, sharingMode)
        }
        ModelSaver.save(model)
    }

    /**
     * Only groups and hosts carry a credentials mode; any other SyncableModel passes through
     * unchanged.
     */
    private fun clearCredentialsMode(model: SyncableModel) {
        when (model) {
            is GroupDBModel -> {
                model.credentialsMode = null
            }

            is HostDBModel -> {
                model.credentialsMode = null
            }
        }
    }

    private fun setDefaultCredentialsMode(
        model: SyncableModel,
        credentialsMode: String
    ) {
        // An existing mode is kept; the sharing mode only fills an empty one.
        if (model is GroupDBModel && model.credentialsMode == null) {
            model.credentialsMode = credentialsMode
        }
        if (model is HostDBModel && model.credentialsMode == null) {
            model.credentialsMode = credentialsMode
        }
    }

    companion object {
        /**
         * Runs the move of [modelsToMove] through [moveCredentials] and returns a [MoveResult]:
         * the recreated credentials info, or [MoveResult.MoveConflicts] when there are
         * conflicts to resolve.
         */
        suspend fun awaitMove(
            teamId: Long?,
            modelsToMove: List<SyncableModel>,
            sharingMode: String,
            wayToMove: String
        ): MoveResult = suspendCoroutine { cont ->
            moveCredentials(
                modelsToMove,
                teamId,
                sharingMode,
                wayToMove,
                object : MoveCallback {
                    // A move without conflicts resumes with MoveFailure holding the recreated
                    // info, and awaitMoveResult reads the info back from that case.
                    override fun onMoveResolved(recreatedCredentialsInfo: RecreatedCredentialsInfo) {
                        cont.resume(MoveFailure(recreatedCredentialsInfo))
                    }

                    override fun onMoveConflicts(
                        sourceEntitiesToMove: ArrayList<SyncableModel>,
                        conflictsEntities: ConflictsEntities,
                        teamId: Long?,
                        sharingMode: String
                    ) {
                        // Only conflictsEntities is kept; the models, team id and mode passed
                        // alongside are dropped, because awaitMoveResult reuses its own arguments.
                        cont.resume(MoveResult.MoveConflicts(conflictsEntities))
                    }
                }
            )
        }

        suspend fun awaitMoveResult(
            teamId: Long?,
            modelsToMove: List<SyncableModel>,
            sharingMode: String,
            wayToMove: String
        ): RecreatedCredentialsInfo {
            // On conflicts the whole move is rerun through buildMoveResult with the original
            // models, so the graph and its conflicts are built a second time.
            return when (val result = awaitMove(teamId, modelsToMove, sharingMode, wayToMove)) {
                is MoveFailure -> result.recreatedCredentialsInfo
                // Conflicts are resolved by moving every conflicting entity.
                is MoveConflicts -> buildMoveResult(
                    modelsToMove,
                    teamId,
                    "Move",
                    "Move",
                    sharingMode,
                    wayToMove
                )
            }
        }

        fun moveCredentials(
            modelsToMove: List<SyncableModel>,
            teamId: Long?,
            credentialsMode: String = "no_credentials_sharing",
            wayToMove: String,
            callback: MoveCallback
        ) {
            // Drag and drop skips models already encrypted with the target: with teamId 5, models
            // with encryptedWith 5 are dropped and those with null or another team stay. With
            // teamId null, models already having encryptedWith null are dropped.
            val filteredModels = if (wayToMove == "drag_and_drop") {
                modelsToMove.filter { it.encryptedWith != teamId }
            } else {
                modelsToMove
            }
            val credentialsGraph = CredentialsGraph.create(filteredModels, credentialsMode, teamId)
            credentialsGraph.setWayToMove(wayToMove)
            val conflictsEntities: CredentialsConflicts = ConflictsFactory.findConflicts(credentialsGraph)
            // With no conflicts the move runs now and the callback gets its result; otherwise
            // moveEntities is not called here and the callback gets the conflicts for a later
            // buildMoveResult call.
            if (conflictsEntities.isEmpty()) {
                val mover = CredentialsMover()
                val result = mover.moveEntities(
                    credentialsGraph,
                    conflictsEntities,
                    teamId,
                    credentialsMode,
                    "No conflicts",
                    "No resolution"
                )
                callback.onMoveResolved(result)
            } else {
                val conflictsInfo: ConflictsEntities = conflictsEntities.toConflictsEntities(credentialsGraph)
                val modelsWithoutShallow = ArrayList<SyncableModel>()
                // The callback gets a new ArrayList of the models as passed in, not the
                // drag-and-drop filtered ones.
                modelsWithoutShallow.addAll(modelsToMove)
                callback.onMoveConflicts(modelsWithoutShallow, conflictsInfo, teamId, credentialsMode)
            }
        }

        /**
         * Rebuilds the graph from scratch and applies the given resolution methods. Unlike
         * moveCredentials, it does not filter drag-and-drop models and always calls moveEntities,
         * even when findConflicts finds nothing.
         */
        fun buildMoveResult(
            modelsToMove: List<SyncableModel>,
            teamId: Long?,
            conflictsResolveMethod: String,
            pfRulesConflictsResolveMethod: String,
            credentialsMode: String,
            wayToMove: String
        ): RecreatedCredentialsInfo {
            val credentialsGraph = CredentialsGraph.create(modelsToMove, credentialsMode, teamId)
            credentialsGraph.setWayToMove(wayToMove)
            val conflictsEntities: CredentialsConflicts = ConflictsFactory.findConflicts(credentialsGraph)
            val mover = CredentialsMover()
            return mover.moveEntities(
                credentialsGraph,
                conflictsEntities,
                teamId,
                credentialsMode,
                conflictsResolveMethod,
                pfRulesConflictsResolveMethod
            )
        }
    }
}
