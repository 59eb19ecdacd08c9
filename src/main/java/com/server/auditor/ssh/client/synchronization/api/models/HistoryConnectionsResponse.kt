package com.server.auditor.ssh.client.synchronization.api.models

import com.server.auditor.ssh.client.synchronization.api.models.history.ResponseHistoryConnectionModel
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The user's connection history entries in the asked time range. */
@Serializable
data class HistoryConnectionsResponse(
    @SerialName("historyconnection_set") val historyConnections: List<ResponseHistoryConnectionModel>,
)
