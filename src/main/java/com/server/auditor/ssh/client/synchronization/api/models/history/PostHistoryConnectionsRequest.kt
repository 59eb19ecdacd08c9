/*
 * Holds one request body that posts history connections and host interactions, lists the history
 * connection IDs to delete, and carries the last known history and deleted-item IDs, each under
 * the given JSON key.
 */
package com.server.auditor.ssh.client.synchronization.api.models.history

import com.server.auditor.ssh.client.synchronization.api.models.PostHistoryConnectionModel
import app.sync2.HostInteractionDto
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * None of the fields has a default value, so each one must be set when this is built. A null
 * last-ID is written as JSON null unless the Json instance turns explicitNulls off.
 */
@Serializable
data class PostHistoryConnectionsRequest(
    @SerialName("historyconnection_set")
    val historyConnections: List<PostHistoryConnectionModel>,

    @SerialName("hostinteraction_set")
    val hostInteractions: List<HostInteractionDto>,

    @SerialName("delete_historyconnection_set")
    val deleteHistoryConnectionIds: List<Long>,

    @SerialName("history_last_id")
    val historyLastId: Long?,

    @SerialName("deleted_item_last_id")
    val deletedItemLastId: Long?
)
