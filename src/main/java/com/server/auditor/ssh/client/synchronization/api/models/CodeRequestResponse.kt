package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A verification code was sent: the server's time and the time (both ISO-8601) when it expires. */
@Serializable
data class CodeRequestResponse(
    @SerialName("server_time") val serverTime: String,
    @SerialName("expire_time") val expireTime: String,
)
