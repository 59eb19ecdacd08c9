package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A one-time code confirming a two-factor change, with the security token that allows it. */
@Serializable
data class Auth2faModel(
    @SerialName("security_token") val securityToken: String,
    @SerialName("otp_token") val otp: String,
)
