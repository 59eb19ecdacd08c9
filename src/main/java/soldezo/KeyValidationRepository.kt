package soldezo

import android.util.Base64
import app.di.KeyValueRepository
import app.keystore.KeyValueStorage
import app.vault.ui.PersonalVaultKeyData

/**
 * The local check of the user's personal key set: the public key the sync server holds must be
 * the one this device keeps (in [teamKeySource], Base64); then the key pair and the personal vault
 * key kept in the secure [teamKeyStorage] are the user's personal vault key data.
 */
class KeyValidationRepository(
    private val teamKeyStorage: KeyValueStorage,
    private val teamKeySource: KeyValueRepository,
) {
    /** Null when the server's key is not this device's one or a part of the key set is missing. */
    fun validateKey(publicKey: String?): PersonalVaultKeyData? {
        val storedPublicKey = teamKeySource.getString(PUBLIC_KEY, null) ?: return null
        if (publicKey == null || !Base64.decode(publicKey, Base64.DEFAULT)
                .contentEquals(Base64.decode(storedPublicKey, Base64.DEFAULT))
        ) return null
        val privateKey = teamKeyStorage.getBytes(PRIVATE_KEY, byteArrayOf())
        val encryptionKey = teamKeyStorage.getBytes(ENCRYPTION_KEY, byteArrayOf())
        if (privateKey.isEmpty() || encryptionKey.isEmpty()) return null
        return PersonalVaultKeyData(Base64.decode(storedPublicKey, Base64.DEFAULT), privateKey, encryptionKey)
    }

    companion object {
        /** Where the device keeps its personal key set. */
        const val PUBLIC_KEY = "personal_key_set_public_key"
        const val PRIVATE_KEY = "personal_key_set_private_key"
        const val ENCRYPTION_KEY = "personal_key_set_encryption_key"
    }
}
