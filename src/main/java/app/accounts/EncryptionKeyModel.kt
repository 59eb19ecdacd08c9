package app.accounts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One vault encryption key of the user on the sync server, encrypted for one of the user's public keys. */
@Serializable
data class EncryptionKeyModel(
    @SerialName("original_key") val originalKey: Long,
    @SerialName("encrypted_key") val encryptedKey: String,
    @SerialName("is_default") val isDefault: Boolean,
    @SerialName("role") val role: String,
    @SerialName("encrypted_with") val encryptedWith: EncryptedWith,
) {
    /** The public key the vault key is encrypted with. */
    @Serializable
    data class EncryptedWith(
        @SerialName("public_key") val publicKey: String,
    )
}
