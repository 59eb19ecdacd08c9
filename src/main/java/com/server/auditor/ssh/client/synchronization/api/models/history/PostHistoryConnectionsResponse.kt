package com.server.auditor.ssh.client.synchronization.api.models.history

import app.sync2.HostInteractionDto
import com.server.auditor.ssh.client.synchronization.api.models.PostHistoryConnectionModel
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The server's answer to a history post: the posted connections with their server ids, the host
 * interactions it holds, the ids it deleted and the last deleted id.
 */
@Serializable
data class PostHistoryConnectionsResponse(
    @SerialName("historyconnection_set")
    val historyConnections: List<PostHistoryConnectionModel> = emptyList(),

    @SerialName("hostinteraction_set")
    val hostInteractions: List<HostInteractionDto> = emptyList(),

    @SerialName("delete_historyconnection_set")
    val deleteHistoryConnectionIds: List<Long> = emptyList(),

    @SerialName("deleted_item_last_id")
    val deletedItemLastId: Long? = null
)
