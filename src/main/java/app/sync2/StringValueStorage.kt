/*
 * Keeps one string in a KeyValueStorage under a fixed key, converting it to and from UTF-8 bytes.
 * Loading passes EMPTY_KEY as the fallback argument, and clearing writes that same empty array
 * over the entry instead of removing it.
 */
package app.sync2

import app.keystore.KeyValueStorage
import kotlinx.coroutines.runBlocking

class StringValueStorage(private val keyValueStorage: KeyValueStorage) {

    companion object {
        private const val VALUE_KEY = "63656E747269667567655F617574685F746F6B656E"
        private val EMPTY_KEY = ByteArray(0)
    }

    suspend fun loadValue(): String {
        return String(keyValueStorage.get(VALUE_KEY, EMPTY_KEY), Charsets.UTF_8)
    }

    suspend fun saveValue(value: String) {
        return keyValueStorage.put(VALUE_KEY, value.toByteArray(Charsets.UTF_8))
    }

    suspend fun clearValue() {
        return keyValueStorage.put(VALUE_KEY, EMPTY_KEY)
    }

    // Blocks the calling thread until the stored value is cleared.
    fun clearValueBlocking() {
        runBlocking { clearValue() }
    }
}
