/*
 * Decodes a JSON object's "nonce" field into a string through kotlinx.serialization.
 */
package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PlayIntegrityNonceResponse(
    @SerialName("nonce") val nonce: String
)
