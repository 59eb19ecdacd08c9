package com.server.auditor.ssh.client.synchronization.retrofit

import app.accounts.EncryptionKeyModel
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A new team vault key for the sync server, encrypted with the public key it names. */
@Serializable
data class NewEncryptedEncryptionKey(
    @SerialName("encrypted_key") val encryptedKey: String,
    @SerialName("encrypted_with") val encryptedWith: EncryptionKeyModel.EncryptedWith,
)
