/*
 * Decodes a clear-history response with kotlinx.serialization: the ids of deleted history
 * connections, plus an optional last deleted id that becomes null when the field is missing.
 */
package com.server.auditor.ssh.client.synchronization.api.models.history

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ClearHistoryConnectionsResponse(
    @SerialName("deleted_historyconnection_set")
    val deleteHistoryConnectionIds: List<Long>,
    @SerialName("deleted_item_last_id")
    val deletedItemLastId: Long? = null,
)
