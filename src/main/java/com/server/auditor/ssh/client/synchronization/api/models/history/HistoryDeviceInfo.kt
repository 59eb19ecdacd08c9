/*
 * Serializable model that carries only a device's integer id, read from the JSON "id" field.
 */
package com.server.auditor.ssh.client.synchronization.api.models.history

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HistoryDeviceInfo(
    @SerialName("id")
    val id: Int,
)
