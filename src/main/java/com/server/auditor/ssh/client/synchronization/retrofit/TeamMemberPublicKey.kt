package com.server.auditor.ssh.client.synchronization.retrofit

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The public key a team member's device stored on the sync server. */
@Serializable
data class TeamMemberPublicKey(
    @SerialName("id") val id: Long,
    @SerialName("user_email") val userEmail: String,
    @SerialName("public_key") val publicKey: String,
)
