package app.sync

import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey

/** The signed-in user's sync API key, kept in the app's secret storage. */
class AppApiKeyRepository(private val storage: AppStorage) {

    fun getApiKey(): ApiKey? = storage.apiKey

    fun saveApiKey(apiKey: ApiKey) {
        storage.apiKey = apiKey
    }

    fun getKey(): ApiKey? = getApiKey()

    fun get(): ApiKey? = getApiKey()

    fun save(apiKey: ApiKey) = saveApiKey(apiKey)
}
