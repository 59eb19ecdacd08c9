/*
 * Checks against a local sync server that a trial request succeeds for a freshly registered
 * account and that the same account's second request is refused as RestrictedError. The server
 * starts on a free port for each test instance and is stopped after each test.
 */
package account.subscription

import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import syncserver.SyncServer

class TrialSubscriptionRepositoryTest {

    private val server = SyncServer().apply { start(0) }

    @After
    fun stopServer() = server.stop()

    @Test
    fun trialStartsOnceAndIsThenRefused() = runBlocking {
        val token = server.register("ada@example.com")
        // The factory takes its key from the lambda, which returns the registered token.
        val factory = SyncRestApiClientFactory(server.baseUrl(), 7, { ApiKey("ada@example.com", token, null, null) })
        val repository = TrialSubscriptionRepository(factory, Dispatchers.IO)

        assertEquals(TrialSubscriptionRepository.TrialResult.Success, repository.requestTrialSubscription())
        assertEquals(TrialSubscriptionRepository.TrialResult.RestrictedError, repository.requestTrialSubscription())
    }
}
