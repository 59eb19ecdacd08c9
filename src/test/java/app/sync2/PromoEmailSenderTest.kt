/*
 * Sends the promo email twice through PromoEmailSender against a running SyncServer. The first
 * call is expected to succeed. The second is expected to be throttled with a positive wait in
 * seconds.
 */
package app.sync2

import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import syncserver.SyncServer

class PromoEmailSenderTest {

    private val server = SyncServer().apply { start(0) }

    @After
    fun stopServer() = server.stop()

    @Test
    fun promoEmailIsSentAndARepeatIsThrottled() = runBlocking {
        val token = server.register("ada@example.com")
        val factory = SyncRestApiClientFactory(server.baseUrl(), 7, { ApiKey("ada@example.com", token, null, null) })
        val sender = PromoEmailSender(factory)

        assertEquals(PromoEmailSender.SendResult.Success, sender.sendPromoEmail())
        val repeat = sender.sendPromoEmail()
        // The assertion message prints the actual result if the repeat was not a ThrottlingError
        // with seconds above zero.
        assertTrue(repeat.toString(), repeat is PromoEmailSender.SendResult.ThrottlingError && repeat.seconds > 0)
    }
}
