package com.server.auditor.ssh.client.synchronization.retrofit

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The user's key pair as a password change or migration sends it: the public and the encrypted private key. */
@Serializable
data class EncryptedPersonalKeySetRequest(
    @SerialName("public_key") val publicKey: String?,
    @SerialName("encrypted_personal_key") val privateKey: String?,
)
