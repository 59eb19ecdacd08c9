/*
 * Carries the username for a password reset request, serialized under the key username.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ResetPasswordRequestModel(
    @SerialName("username")
    val username: String
)
