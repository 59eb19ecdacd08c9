package com.server.auditor.ssh.client.synchronization.api.models.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The team's members, their devices and the public key each device stored. */
@Serializable
data class TeamPublicKeysByDevices(
    @SerialName("users") val users: List<TeamPublicKeyUser>,
    @SerialName("devices") val devices: List<TeamPublicKeyDevice>,
    @SerialName("public_keys") val publicKey: List<TeamPublicKey>,
)

@Serializable
data class TeamPublicKeyUser(
    @SerialName("id") val id: Long,
    @SerialName("email") val email: String,
)

@Serializable
data class TeamPublicKeyDevice(
    @SerialName("id") val id: Long,
    @SerialName("user") val userId: Long,
    @SerialName("name") val name: String,
)

/** A device's public key; null while the device has not generated one. */
@Serializable
data class TeamPublicKey(
    @SerialName("device") val deviceId: Long,
    @SerialName("public_key") val publicKey: String? = null,
    @SerialName("generated_at") val generatedAt: String? = null,
)
