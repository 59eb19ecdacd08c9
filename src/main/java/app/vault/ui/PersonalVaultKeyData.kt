/*
 * Holds a personal vault's three key byte arrays and compares them by array content, because a
 * data class alone would compare ByteArray fields by reference.
 */
package app.vault.ui

/**
 * Holds the cryptographic data for a personal vault:
 * its public key, private key and encryption key.
 */
data class PersonalVaultKeyData(
    val publicKey: ByteArray,
    val privateKey: ByteArray,
    val encryptionKey: ByteArray,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PersonalVaultKeyData

        if (!publicKey.contentEquals(other.publicKey)) return false
        if (!privateKey.contentEquals(other.privateKey)) return false
        if (!encryptionKey.contentEquals(other.encryptionKey)) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the three content hashes with multiplier 31, so instances that are equal by
        // content also hash alike, matching equals.
        var result = publicKey.contentHashCode()
        result = 31 * result + privateKey.contentHashCode()
        result = 31 * result + encryptionKey.contentHashCode()
        return result
    }
}
