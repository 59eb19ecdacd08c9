/*
 * Holds one history connection record decoded from JSON by kotlinx.serialization, with each
 * property bound to its snake_case key.
 */
package com.server.auditor.ssh.client.synchronization.api.models.history

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys with a null default may be missing from the payload, but id, device, command and timestamp
 * must be present or decoding fails.
 */
@Serializable
data class ResponseHistoryConnectionModel(
    @SerialName("id") val id: Long,
    @SerialName("local_id") val localId: Long? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    @SerialName("device") val device: HistoryDeviceInfo,
    @SerialName("host") val host: HistoryHostInfo? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("command") val command: String,
    @SerialName("timestamp") val timestamp: String,
    @SerialName("encrypted_with") val encryptedWith: Long? = null
)
