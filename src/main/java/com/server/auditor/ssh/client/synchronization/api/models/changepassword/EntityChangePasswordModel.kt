package com.server.auditor.ssh.client.synchronization.api.models.changepassword

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One of the user's entities, encrypted again with the new password's keys, as a password change sends it. */
@Serializable
sealed interface EntityChangePasswordModel

/**
 * An entity of a synced set ("host_set" ...) by its server id, its synced fields as JSON in
 * [content] (encrypted in place by PersonalCryptor before it is sent).
 */
@Serializable
@SerialName("entity")
data class EncryptedEntityModel(
    @SerialName("set") val set: String,
    @SerialName("id") val id: Long,
    @SerialName("content") var content: String?,
) : EntityChangePasswordModel
