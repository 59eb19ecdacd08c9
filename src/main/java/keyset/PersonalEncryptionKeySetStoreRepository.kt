package keyset

import app.keystore.KeyValueStorage

/** Keeps the account's encrypted personal key (from the server's key set) in the secure storage. */
class PersonalEncryptionKeySetStoreRepository(private val storage: KeyValueStorage) {

    /** False when there is no key to keep. */
    fun savePersonalKey(encryptedPersonalKey: String?): Boolean {
        if (encryptedPersonalKey.isNullOrEmpty()) return false
        storage.put(KEY, encryptedPersonalKey.toByteArray(Charsets.UTF_8))
        return true
    }

    fun getPersonalKey(): String? =
        if (storage.contains(KEY)) String(storage.get(KEY, ByteArray(0)), Charsets.UTF_8) else null

    companion object {
        const val KEY = "encrypted_personal_key"
    }
}
