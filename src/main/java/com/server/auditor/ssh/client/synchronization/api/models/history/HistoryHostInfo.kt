/*
 * Serializable model that carries only a host's id as a Long, read from the JSON "id" field.
 */
package com.server.auditor.ssh.client.synchronization.api.models.history

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HistoryHostInfo(
    @SerialName("id")
    val id: Long,
)
