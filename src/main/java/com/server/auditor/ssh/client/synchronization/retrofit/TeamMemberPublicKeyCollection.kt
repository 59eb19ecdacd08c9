/*
 * Serializable wrapper holding the list of TeamMemberPublicKey entries stored under the "objects"
 * key.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The field has no default, so decoding fails when "objects" is absent.
 */
@Serializable
data class TeamMemberPublicKeyCollection(
    @SerialName("objects")
    val objects: List<TeamMemberPublicKey>
)
