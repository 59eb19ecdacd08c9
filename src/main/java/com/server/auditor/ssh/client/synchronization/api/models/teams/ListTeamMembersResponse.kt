/*
 * One page of team members from the sync API, {"objects": [...]}, asked for by offset and limit.
 */
package com.server.auditor.ssh.client.synchronization.api.models.teams

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One page of the team's members. */
@Serializable
data class ListTeamMembersResponse(
    @SerialName("objects") val objects: List<TeamMember>,
)

/**
 * A member; a missing name or avatar decodes to null, and a missing online flag to false.
 */
@Serializable
data class TeamMember(
    @SerialName("id") val id: Long,
    @SerialName("email") val email: String,
    @SerialName("role") val role: String,
    @SerialName("name") val name: String? = null,
    @SerialName("avatar") val avatarUrl: String? = null,
    @SerialName("is_online") val isOnline: Boolean = false,
)
