package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The account's new key salts after the crypto spec was made again. */
@Serializable
data class CryptoRegenerateResponse(
    @SerialName("salt") val salt: String,
    @SerialName("hmac_salt") val hmacSalt: String,
)
