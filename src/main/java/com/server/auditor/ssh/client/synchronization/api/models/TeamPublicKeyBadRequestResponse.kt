package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.SerialName

/**
 * Each list defaults to null, so any subset of these keys may be missing.
 */
data class TeamPublicKeyBadRequestResponse(
    @SerialName("public_key")
    val publicKey: List<String>? = null,
    @SerialName("team")
    val team: List<String>? = null,
    @SerialName("device")
    val device: List<String>? = null,
)
