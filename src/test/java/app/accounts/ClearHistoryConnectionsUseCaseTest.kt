/*
 * Runs the history-clearing use case against a local SyncServer, once with the token the server
 * issued and once with a refused one. Each run builds its own client factory around the given
 * token, plus a deleted-item store that is seeded with a last id of 12 before the use case runs.
 */
package app.accounts

import app.accounts.ClearHistoryConnectionsUseCase.ClearResult
import app.sync2.HistoryConnectionsClearer
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import syncserver.SyncServer

@RunWith(RobolectricTestRunner::class)
class ClearHistoryConnectionsUseCaseTest {

    private val server = SyncServer().apply { start(0) }
    private val token = server.register("ada@example.com")

    @After
    fun stopServer() = server.stop()

    /**
     * A fresh factory is built per call, so the two runs differ only in the token inside the
     * ApiKey. runBlocking returns the use case's result directly.
     */
    private fun clear(token: String) = runBlocking {
        val factory = SyncRestApiClientFactory(server.baseUrl(), 7, { ApiKey("ada@example.com", token, null, null) })
        // The store is seeded with 12 on every call, so both runs start from the same stored last
        // id.
        val store = DeletedItemStore(TermiusStorage.getInstance()).apply { setDeletedItemLastId(12L) }
        ClearHistoryConnectionsUseCase(HistoryConnectionsClearer(factory, Dispatchers.IO), store).clearHistoryConnections()
    }

    @Test
    fun clearsTheServerHistoryAndARefusedSignInIsUnauthenticated() {
        // The server holds no history for a new account, so nothing is deleted and no last id comes back.
        assertEquals(ClearResult.Success(emptyList(), null), clear(token))
        // Only the type of the result is compared, so any data the Unauthenticated result carries
        // is not checked.
        assertEquals(ClearResult.Unauthenticated::class, clear("wrong")::class)
    }
}
