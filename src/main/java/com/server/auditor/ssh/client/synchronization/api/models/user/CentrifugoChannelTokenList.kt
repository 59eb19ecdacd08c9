package com.server.auditor.ssh.client.synchronization.api.models.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Subscription tokens of the private realtime channels the user may join. */
@Serializable
data class CentrifugoChannelTokenList(
    @SerialName("channels") val channels: List<CentrifugoChannelToken>,
)

@Serializable
data class CentrifugoChannelToken(
    @SerialName("channel") val channel: String,
    @SerialName("token") val token: String,
)
