package com.server.auditor.ssh.client.synchronization.api.models.newcrypto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A device of the account that is still on the old encryption and must be updated first. */
@Serializable
data class StaleDeviceObject(
    @SerialName("id") val id: Long = 0,
    @SerialName("name") val name: String? = null,
)

/** A team member still on the old encryption. */
@Serializable
data class StaleMemberObject(
    @SerialName("email") val email: String,
)

@Serializable
data class StaleDevicesResponse(@SerialName("objects") val objects: List<StaleDeviceObject> = emptyList())

@Serializable
data class StaleMembersResponse(@SerialName("objects") val objects: List<StaleMemberObject> = emptyList())
