/*
 * Decodes an SSO token reply that carries a required token string.
 */
package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An absent user key leaves user null through its default.
 */
@Serializable
data class SsoDomainTokenResponse(
    @SerialName("token")
    val token: String,
    @SerialName("user")
    val user: SsoDomainUser? = null
)
