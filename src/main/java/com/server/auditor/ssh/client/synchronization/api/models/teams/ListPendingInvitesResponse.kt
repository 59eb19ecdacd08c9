package com.server.auditor.ssh.client.synchronization.api.models.teams

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One page of the team's invitations not yet accepted. */
@Serializable
data class ListPendingInvitesResponse(
    @SerialName("objects") val objects: List<PendingInvite>,
)

@Serializable
data class PendingInvite(
    @SerialName("email") val email: String,
    @SerialName("role") val role: String,
)
