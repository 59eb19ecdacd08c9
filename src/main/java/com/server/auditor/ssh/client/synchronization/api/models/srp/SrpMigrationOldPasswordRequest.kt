/*
 * Serializable payload carrying a security token, verifier and salt, each bound to its snake_case
 * JSON key.
 */
package com.server.auditor.ssh.client.synchronization.api.models.srp

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SrpMigrationOldPasswordRequest(
    @SerialName("security_token") val securityToken: String,
    @SerialName("verifier") val verifier: String,
    @SerialName("salt") val salt: String
)
