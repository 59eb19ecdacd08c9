/*
 * Maps one connection-history entry to and from JSON whose keys are in snake_case.
 */
package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The host may be null, and decoding accepts JSON without an id because it defaults to null.
 */
@Serializable
data class PostHistoryConnectionModel(
        @SerialName("local_id") val localId: Long,
        @SerialName("host") val hostRemoteId: Long?,
        @SerialName("command") val command: String,
        @SerialName("timestamp") val timestamp: String,
        @SerialName("id") val id: Long? = null
)
