package com.server.auditor.ssh.client.synchronization.api.models.changepassword

import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySetRequest
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A password change: the new and the current password (each as BytesToTextUtil encodes it), the
 * current key salts, the entities encrypted again, the new hint and the key set.
 */
@Serializable
data class ChangePasswordModel(
    @SerialName("new_password") val newPassword: String,
    @SerialName("old_password") val oldPassword: String,
    @SerialName("salt") val salt: String?,
    @SerialName("hmac_salt") val hmacSalt: String?,
    @SerialName("entities") val entities: List<EntityChangePasswordModel>,
    @SerialName("password_hint") val passwordHint: String?,
    @SerialName("key_set") val keySet: EncryptedPersonalKeySetRequest,
    /** The new password's SRP-6a salt and verifier (hex), for the sign-in over the login stream. */
    @SerialName("srp_salt") val srpSalt: String? = null,
    @SerialName("srp_verifier") val srpVerifier: String? = null,
)
