package com.server.auditor.ssh.client.synchronization.retrofit

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The user's key pair as the server keeps it: the public key and the encrypted personal key. */
@Serializable
data class EncryptedPersonalKeySet(
    @SerialName("public_key") val publicKey: String? = null,
    @SerialName("encrypted_personal_key") val encryptedPersonalKey: String? = null,
)
