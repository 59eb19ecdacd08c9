/*
 * Wraps an SSO authorization code, serialized to JSON under the auth_code key.
 */
package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SsoDomainTokenRequest(
    @SerialName("auth_code")
    val authCode: String,
)
