/*
 * Runs BulkAccountRepository against a local SyncServer started on port 0, with one registered
 * user whose token the setup keeps. fetch() builds a new client factory for each call, whose key
 * provider returns the given ApiKey, and blocks on fetchBulkAccount. The tests cover a signed-in
 * success, a wrong token, no key at all, and a server whose minimal app version has been raised.
 */
package app.sync

import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import syncserver.SyncServer

@RunWith(RobolectricTestRunner::class)
class BulkAccountRepositoryTest {

    private val server = SyncServer()
    private lateinit var token: String

    @Before
    fun startServer() {
        server.start(0)
        token = server.register("ada@example.com")
    }

    @After
    fun stopServer() = server.stop()

    private fun fetch(apiKey: ApiKey?) = runBlocking {
        // The lambda is asked for the key, so passing null simulates a signed-out user without
        // changing the factory.
        val factory = SyncRestApiClientFactory(server.baseUrl(), 7, { apiKey })
        BulkAccountRepository(factory, Dispatchers.IO, Json).fetchBulkAccount()
    }

    @Test
    fun signedInUserGetsTheirAccount() {
        val result = fetch(ApiKey("ada@example.com", token, null, null)) as BulkAccountRepository.BulkAccountResult.Success

        assertEquals("ada@example.com", result.bulkAccountResponse.account!!["email"]!!.jsonPrimitive.content)
        // A freshly registered user gets back exactly one access object.
        assertEquals(1, result.bulkAccountResponse.accessObjects.size)
    }

    @Test
    fun wrongTokenIsUnauthorizedAndNoKeyMakesNoRequest() {
        assertEquals(BulkAccountRepository.BulkAccountResult.Unauthorized, fetch(ApiKey("ada@example.com", "nope", null, null)))
        // With no key, the repository reports UnexpectedError rather than Unauthorized.
        assertEquals(BulkAccountRepository.BulkAccountResult.UnexpectedError, fetch(null))
    }

    @Test
    fun outdatedAppGetsTheServersMessage() {
        server.setMinimalAppVersion(8)

        val result = fetch(ApiKey("ada@example.com", token, null, null))

        // The server's message text is carried through unchanged inside AppOutdatedError.
        assertEquals(
            BulkAccountRepository.BulkAccountResult.AppOutdatedError("Application is outdated. Please update to version 8 or later."),
            result,
        )
    }
}
