package apikey

import app.keystore.KeyValueStorage
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey

/**
 * Writes the sync API key into a key-value storage under the names AppStorage reads it back from;
 * the username is also kept under the key the username screen reads (SecurityTokenController.syncUsername).
 */
object ApiKeyStorage {

    private const val USERNAME_KEY = "6170695F757365726E616D65"

    @JvmStatic
    fun store(storage: KeyValueStorage, apiKey: ApiKey?) {
        write(storage, "sync_api_username", apiKey?.username)
        write(storage, "sync_api_token", apiKey?.token)
        write(storage, "sync_api_salt", apiKey?.salt)
        write(storage, "sync_api_hmac_salt", apiKey?.hmacSalt)
        write(storage, USERNAME_KEY, apiKey?.username)
    }

    private fun write(storage: KeyValueStorage, key: String, value: String?) {
        if (value == null) storage.remove(key) else storage.put(key, value.toByteArray(Charsets.UTF_8))
    }
}
