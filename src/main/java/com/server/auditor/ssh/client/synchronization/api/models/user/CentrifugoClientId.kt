package com.server.auditor.ssh.client.synchronization.api.models.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The realtime (Centrifugo) client id the private channel tokens are asked for. */
@Serializable
data class CentrifugoClientId(
    @SerialName("client") val clientId: String,
)
