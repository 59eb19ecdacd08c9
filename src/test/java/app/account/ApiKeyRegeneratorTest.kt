/*
 * Checks ApiKeyRegenerator against a local sync server. With no stored key the result is 0; with a
 * valid key it is 200 and new salts are stored under the same token; with a token the server never
 * issued it is 401. Each setApiKey changes what the next request sends, since the factory reads
 * the stored key when it is called.
 */
package app.account

import app.sync.AppApiKeyRepository
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import crypto.CryptoRegenerateApiRepository
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import syncserver.SyncServer

@RunWith(RobolectricTestRunner::class)
class ApiKeyRegeneratorTest {

    private val server = SyncServer().apply { start(0) }
    private val storage get() = TermiusStorage.getInstance()
    /**
     * The lambda reads storage.apiKey when called, so the keys set later in the test are the ones
     * sent.
     */
    private val factory by lazy { SyncRestApiClientFactory(server.baseUrl(), 7) { storage.apiKey } }

    @After
    fun stopServer() = server.stop()

    @Test
    fun regeneratingStoresTheNewSaltsAndIsSkippedSignedOut() {
        val regenerator = ApiKeyRegenerator(CryptoRegenerateApiRepository(factory, Dispatchers.IO), AppApiKeyRepository(storage))
        // Nothing is stored yet, so the result is 0.
        assertEquals(0, regenerator.regenerateApiKey())

        val token = server.register("ada@example.com")
        storage.setApiKey(ApiKey("ada@example.com", token, "salt", "hmac"))
        assertEquals(200, regenerator.regenerateApiKey())
        // The token is kept while the salt is replaced.
        assertEquals(token, storage.apiKey!!.token)
        assertNotEquals("salt", storage.apiKey!!.salt)

        storage.setApiKey(ApiKey("ada@example.com", "stale", "salt", "hmac"))
        // A token the server did not issue gives 401.
        assertEquals(401, regenerator.regenerateApiKey())
    }
}
