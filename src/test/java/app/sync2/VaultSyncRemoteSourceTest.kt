/*
 * Checks how VaultSyncRemoteSource.fetchVaults maps server answers to a SyncResult. The vault list
 * comes from a real SyncServer. Refusals come from a throwaway HttpServer that gives one fixed
 * status and body to every request. The fetch helper builds a new client factory for each call
 * from the given base URL and key.
 */
package app.sync2

import app.accounts.VaultModel
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import syncserver.SyncServer
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class VaultSyncRemoteSourceTest {

    private fun fetch(baseUrl: String, apiKey: ApiKey) = runBlocking {
        VaultSyncRemoteSource(SyncRestApiClientFactory(baseUrl, 7, { apiKey }), Dispatchers.IO).fetchVaults()
    }

    @Test
    fun listsTheUsersVaults() {
        // The server is stopped in the finally block, so a failed assertion does not leave it
        // running.
        val server = SyncServer().apply { start(0) }
        try {
            val token = server.register("ada@example.com")
            server.addVault("ada@example.com", "Ops")

            val result = fetch(server.baseUrl(), ApiKey("ada@example.com", token, null, null)) as VaultSyncRemoteSource.SyncResult.Success

            // Personal is expected before Ops even though only Ops was added, so the test expects
            // a newly registered user's list to already hold Personal.
            assertEquals(listOf("Personal", "Ops"), result.vaultModels.map { (it as VaultModel).title })
            // A token the server does not accept is expected to end as UnknownError, not Failed.
            assertEquals(VaultSyncRemoteSource.SyncResult.UnknownError, fetch(server.baseUrl(), ApiKey("ada@example.com", "x", null, null)))
        } finally {
            server.stop()
        }
    }

    /** The server's refusals, as a one-answer HTTP server gives them. */
    private fun refusal(code: Int, body: String): VaultSyncRemoteSource.SyncResult {
        // Port 0 binds a free loopback port, and a backlog of 0 leaves the system default.
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // The context at the root path matches every path, so whichever endpoint the client calls
        // gets the same status and body.
        http.createContext("/") { exchange ->
            val bytes = body.toByteArray()
            // Headers must go out before the body is written, with the length taken from the
            // encoded bytes rather than the string.
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        http.start()
        try {
            return fetch("http://127.0.0.1:${http.address.port}/api/", ApiKey("ada@example.com", "t", null, null))
        } finally {
            // Stopping with a delay of 0 shuts the server down without waiting for open exchanges,
            // and the finally block does this even if fetch throws.
            http.stop(0)
        }
    }

    @Test
    fun refusalsWithAMessageFailWithItAndOthersAreUnknown() {
        // A 400 or a 403 with a JSON detail field is expected as Failed carrying that text.
        assertEquals(VaultSyncRemoteSource.SyncResult.Failed("Bad filter."), refusal(400, """{"detail": "Bad filter."}"""))
        assertEquals(VaultSyncRemoteSource.SyncResult.Failed("Upgrade to list vaults."), refusal(403, """{"detail": "Upgrade to list vaults."}"""))
        // A body that is not JSON (402) or an empty one (500) falls back to UnknownError.
        assertEquals(VaultSyncRemoteSource.SyncResult.UnknownError, refusal(402, "not json"))
        assertEquals(VaultSyncRemoteSource.SyncResult.UnknownError, refusal(500, ""))
    }
}
