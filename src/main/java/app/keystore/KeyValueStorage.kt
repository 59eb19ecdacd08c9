package app.keystore

import app.di.KeyValueRepository

/**
 * Byte values stored under string keys in a KeyValueRepository, encoded by the backend
 * (plain Base64, AES or RSA through the Android keystore).
 *
 * The backends name their operations in two ways (get/put/remove/contains/init and
 * getBytes/putBytes/removeEntry/hasValue/initialize); each pair of names is one operation, so a
 * backend overrides one name of each pair.
 */
abstract class KeyValueStorage {

    open fun init(): Unit = initialize()

    open fun initialize(): Unit = init()

    open fun get(key: String, defaultValue: ByteArray): ByteArray = getBytes(key, defaultValue)

    open fun getBytes(key: String, defaultValue: ByteArray): ByteArray = get(key, defaultValue)

    fun getByteArray(key: String, defaultValue: ByteArray): ByteArray = get(key, defaultValue)

    fun getValue(key: String, defaultValue: ByteArray): ByteArray = get(key, defaultValue)

    open fun put(key: String, value: ByteArray): Unit = putBytes(key, value)

    open fun putBytes(key: String, value: ByteArray): Unit = put(key, value)

    fun putByteArray(key: String, value: ByteArray): Unit = put(key, value)

    open fun remove(key: String): Unit = removeEntry(key)

    open fun removeEntry(key: String): Unit = remove(key)

    open fun contains(key: String): Boolean = hasValue(key)

    open fun hasValue(key: String): Boolean = contains(key)

    /** Stores under a key that is already in storage form; backends that can't do so throw. */
    open fun encryptAndStore(key: String, value: ByteArray): Unit = putNotSupported(key, value)

    open fun putNotSupported(key: String, value: ByteArray): Unit =
        throw IllegalStateException("do not use this function")

    open fun getRepository(): KeyValueRepository = getKeyValueRepository()

    open fun getKeyValueRepository(): KeyValueRepository = getRepository()
}
