package app.sync.keys

/** Decrypts a record of the sync data with the keys it holds, giving it back as the given type. */
interface Encryptor {
    fun <T> decrypt(value: Any, type: Class<T>): T
}
