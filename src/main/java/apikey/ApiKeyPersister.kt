package apikey

import app.keystore.KeyValueStorage
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey

/**
 * Stores the sync API key (username, token and key salts) in the app's secrets storage (the
 * [storage] TermiusStorage.getKeyValueStorage hands out), under the names TermiusStorage reads it back with.
 */
class ApiKeyPersister {

    fun persist(storage: KeyValueStorage, apiKey: ApiKey) {
        TermiusStorage.getInstance().setApiKey(apiKey)
    }

    companion object {
        @JvmStatic
        val instance = ApiKeyPersister()
    }
}
