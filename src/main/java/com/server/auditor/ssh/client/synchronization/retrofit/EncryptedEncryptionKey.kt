package com.server.auditor.ssh.client.synchronization.retrofit

import app.accounts.EncryptionKeyModel
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A vault (team) key as the server keeps it for the user: encrypted for one of the user's public keys. */
@Serializable
data class EncryptedEncryptionKey(
    @SerialName("original_key") val originalKey: Long,
    @SerialName("encrypted_key") val encryptedKey: String,
    @SerialName("encrypted_with") val encryptedWith: EncryptionKeyModel.EncryptedWith,
)
