/*
 * Runs FullSyncWaiter against an in-process SyncServer and checks the result it returns in three
 * cases: a valid token, a token the server refuses, and a server that has been stopped. Each call
 * to awaitFullSync first seeds the shared storage singleton with a key and sync turned on. It then
 * builds a fresh SyncServiceHelper over a client factory for the given address, so no helper state
 * carries over between calls.
 */
package app.sync2

import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.interactors.HistorySyncProcessInteractor.HistorySyncProcessResultCode
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import syncserver.SyncServer
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class FullSyncWaiterTest {

    /**
     * start(0) lets the server choose a free port, so the address is known only through baseUrl()
     * once the server has started.
     */
    private val server = SyncServer().apply { start(0) }
    private val token = server.register("ada@example.com")

    @After
    fun stopServer() = server.stop()

    /**
     * The address is a parameter so the last case can reuse an address captured before stop().
     * runBlocking holds the test thread until the wait returns its result.
     */
    private fun awaitFullSync(token: String, baseUrl: String = server.baseUrl()) = runBlocking {
        // Signed in with sync on, as a sign-in leaves it.
        TermiusStorage.getInstance().apply { apiKey = ApiKey("ada@example.com", token, null, null); setSyncEnabled(true) }
        val factory = SyncRestApiClientFactory(baseUrl, 7, { ApiKey("ada@example.com", token, null, null) })
        FullSyncWaiter(SyncServiceHelper(factory, Executors.newSingleThreadExecutor(), { it.run() })).awaitFullSync()
    }

    @Test
    fun fullSyncRunsAgainstTheServer() {
        assertEquals(FullSyncWaiter.FullSyncResult.Success(HistorySyncProcessResultCode.Success), awaitFullSync(token))
    }

    @Test
    fun refusedOrUnreachableServerEndsTheWait() {
        // A token the server does not know is expected to come back as Failed with HTTP status
        // 401.
        assertEquals(FullSyncWaiter.FullSyncResult.Failed(401), awaitFullSync("wrong"))
        val address = server.baseUrl()
        server.stop()
        // A server that no longer listens is expected to yield NetworkError, which carries no
        // status code.
        assertEquals(FullSyncWaiter.FullSyncResult.NetworkError, awaitFullSync(token, address))
    }
}
