package com.server.auditor.ssh.client.synchronization.api.models.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The team the server created, or null when none was made. */
@Serializable
data class CreateATeamResponse(
    @SerialName("team") val team: CreatedTeam? = null,
)

@Serializable
data class CreatedTeam(
    @SerialName("id") val id: Int,
    @SerialName("name") val name: String,
    @SerialName("owner") val owner: String,
    @SerialName("is_owner") val isOwner: Boolean,
)
