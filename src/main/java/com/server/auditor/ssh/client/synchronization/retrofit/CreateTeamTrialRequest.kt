package com.server.auditor.ssh.client.synchronization.retrofit

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Creates a team on trial under the given name and invites the listed people to it. */
@Serializable
data class CreateTeamTrialRequest(
    @SerialName("name") val name: String,
    @SerialName("invitations") val invitations: List<TeamMemberInvite>,
)

@Serializable
data class TeamMemberInvite(
    @SerialName("email") val email: String,
)
