package com.server.auditor.ssh.client.interactors

import android.os.Parcelable
import app.accounts.DeletedItemStore
import app.cache.HostInteractionRepository
import app.cache.LastConnectionRepository
import app.db.lastconnection.HostInteractionEntity
import app.db.lastconnection.LastConnectionDbModel
import app.di.ServiceContainer
import app.sync2.HistorySyncRepository
import com.server.auditor.ssh.client.synchronization.api.models.PostHistoryConnectionModel
import kotlinx.parcelize.Parcelize
import java.time.Instant

/**
 * The connection-history step of a full sync: posts the connections waiting to be synced (status 1)
 * and the server ids of those marked deleted (status 2), then stores the server's answer: posted
 * rows get their server id, deleted rows go for good, host interactions and the last deleted id are
 * kept. The outcome is summed up as a [HistorySyncProcessResultCode], which the sync hands its
 * listeners in the result bundle.
 */
class HistorySyncProcessInteractor(
    private val historySyncRepository: HistorySyncRepository,
    private val lastConnectionRepository: LastConnectionRepository,
    private val hostInteractionRepository: HostInteractionRepository,
    private val deletedItemStore: DeletedItemStore,
) {

    sealed class HistorySyncProcessResultCode : Parcelable {
        @Parcelize
        data object Success : HistorySyncProcessResultCode()

        @Parcelize
        data object NetworkError : HistorySyncProcessResultCode()

        /** The server answered with [code] (0 when no request could be made or no code is known). */
        @Parcelize
        data class Failed(val code: Int) : HistorySyncProcessResultCode()
    }

    suspend fun process(): HistorySyncProcessResultCode {
        val rows = lastConnectionRepository.getAllConnections()
        val pending = rows.filter { it.status == 1 }
        val deleted = rows.filter { it.status == 2 && it.idOnServer != -1L }
        val result = historySyncRepository.fetchHistoryConnections(
            pending.map { it.toDto() },
            emptyList(),
            deleted.map { it.idOnServer },
            lastConnectionRepository.getMaxId()?.takeIf { it != -1L },
            deletedItemStore.deletedItemLastId
        )
        return when (result) {
            is HistorySyncRepository.HistorySyncResult.Success -> {
                result.historyConnections.forEach { posted ->
                    pending.firstOrNull { it.id == posted.localId }?.let {
                        lastConnectionRepository.update(it.copy(idOnServer = posted.id ?: -1L, status = 0))
                    }
                }
                deleted.filter { it.idOnServer in result.deleteHistoryConnectionIds }.forEach {
                    lastConnectionRepository.delete(it)
                }
                result.hostInteractions.forEach {
                    hostInteractionRepository.saveInteraction(HostInteractionEntity(it.hostRemoteId, it.lastInteractedAt))
                }
                result.deletedItemLastId?.let { deletedItemStore.setDeletedItemLastId(it) }
                HistorySyncProcessResultCode.Success
            }
            is HistorySyncRepository.HistorySyncResult.NetworkError -> HistorySyncProcessResultCode.NetworkError
            is HistorySyncRepository.HistorySyncResult.ThrottledError -> HistorySyncProcessResultCode.Failed(429)
            else -> HistorySyncProcessResultCode.Failed(0)
        }
    }

    /** The row as the server takes it: its host's server id, a command line and an ISO time. */
    private fun LastConnectionDbModel.toDto(): PostHistoryConnectionModel {
        val hostRemoteId = hostLocalId
            ?.let { ServiceContainer.getInstance().hostDBAdapter.getItemByLocalId(it) }
            ?.idOnServer
            ?.takeIf { it != -1L }
        val user = username?.let { "$it@" }.orEmpty()
        val portPart = port?.let { " -p $it" }.orEmpty()
        return PostHistoryConnectionModel(
            localId = id,
            hostRemoteId = hostRemoteId,
            command = "${type ?: "ssh"} $user${host.orEmpty()}$portPart",
            timestamp = Instant.ofEpochMilli(timestamp ?: createdAt).toString()
        )
    }
}
