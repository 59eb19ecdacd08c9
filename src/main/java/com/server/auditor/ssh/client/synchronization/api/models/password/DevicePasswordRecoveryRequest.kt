package com.server.auditor.ssh.client.synchronization.api.models.password

import com.server.auditor.ssh.client.synchronization.api.models.changepassword.EntityChangePasswordModel
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySetRequest
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The migration's device password recovery: the new password, the current password's SHA-256, the
 * key set, the personal entities encrypted with the keys of the regenerated salts, and those salts.
 */
@Serializable
data class DevicePasswordRecoveryRequest(
    @SerialName("new_password") val newPassword: String,
    @SerialName("old_password_hash") val oldPasswordHash: String,
    @SerialName("key_set") val keySet: EncryptedPersonalKeySetRequest,
    @SerialName("entities") val entities: List<EntityChangePasswordModel>,
    @SerialName("salt") val salt: String,
    @SerialName("hmac_salt") val hmacSalt: String,
)
