package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The account's new API token and key salts after a password change. */
@Serializable
data class ChangePasswordResponse(
    @SerialName("token") val token: String,
    @SerialName("salt") val salt: String,
    @SerialName("hmac_salt") val hmacSalt: String,
)
