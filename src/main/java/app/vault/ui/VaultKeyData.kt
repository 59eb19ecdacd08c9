package app.vault.ui

/**
 * Key data of a vault: the key content, whether it is the default one,
 * the role in the vault and the issuer's public key.
 *
 * Equality and hash code use only [originalKey], [keyContent] and [isDefault].
 */
data class VaultKeyData(
    val originalKey: Long,
    val keyContent: ByteArray,
    val isDefault: Boolean,
    val role: String,
    val issuerPublicKeyContent: ByteArray,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Instances of a subclass never equal a VaultKeyData, so equals stays symmetric.
        if (javaClass != other?.javaClass) return false

        other as VaultKeyData

        if (originalKey != other.originalKey) return false
        // Arrays are compared by content; the default data class equals would compare array
        // references only.
        if (!keyContent.contentEquals(other.keyContent)) return false
        if (isDefault != other.isDefault) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes only the fields equals compares, so equal objects always get equal hash codes.
        var result = originalKey.hashCode()
        result = 31 * result + keyContent.contentHashCode()
        result = 31 * result + isDefault.hashCode()
        return result
    }
}

/** The decrypted team vault key (the name the team trial presenters use). */
val VaultKeyData.keyContentBytes: ByteArray get() = keyContent

/** The server's id of the vault key. */
val VaultKeyData.keyId: Long get() = originalKey
