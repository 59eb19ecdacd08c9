/*
 * Serializable response that holds the action string read from the JSON key action.
 */
package com.server.auditor.ssh.client.synchronization.api.models.sso

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DetectFirebaseActionResponse(
    @SerialName("action")
    val action: String
)
