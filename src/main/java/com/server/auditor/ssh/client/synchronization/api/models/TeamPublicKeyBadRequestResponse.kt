/*
 * Decodes a bad-request body holding string lists under the public_key, team and device keys.
 */
package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each list defaults to null, so omitted keys do not fail decoding.
 */
@Serializable
data class TeamPublicKeyBadRequestResponse(
    @SerialName("public_key")
    val publicKey: List<String>? = null,
    @SerialName("team")
    val team: List<String>? = null,
    @SerialName("device")
    val device: List<String>? = null,
)
