/*
 * Drives ResendCodeInteractor against a local sync server on a free port, recording each
 * callback's method name and any leading Int argument through a dynamic proxy. Two interactors
 * share one callback, so the recorded list interleaves both sends in call order.
 * Dispatchers.Unconfined runs launched work inline until it first suspends, which keeps that order
 * predictable.
 */
package account

import app.account.ResendCodeInteractor
import app.sync.CodeRepository
import app.sync.TimerRepository
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import syncserver.SyncServer
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class ResendCodeInteractorTest {

    @Test
    fun codeIsSentThenResendWaitsOutTheCountdown() = runBlocking {
        val server = SyncServer().apply { start(0) }
        val token = server.register("ada@example.com")
        // The key lambda returns the token the server issued at registration, so the requests pass
        // its auth check.
        val factory = SyncRestApiClientFactory(server.baseUrl(), 7) { ApiKey("ada@example.com", token, null, null) }
        val scope = CoroutineScope(Dispatchers.Unconfined)
        val calls = mutableListOf<String>()
        val seconds = mutableListOf<Int>()
        // The proxy records the method name, keeps the first argument when it is an Int (the
        // countdown seconds) and returns null for every method.
        val callback = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ResendCodeInteractor.ResendCodeCallback::class.java)) { _, method, args ->
            calls += method.name
            (args?.firstOrNull() as? Int)?.let { seconds += it }
            null
        } as ResendCodeInteractor.ResendCodeCallback
        // Each interactor gets fresh repositories but the same callback, so calls from both land
        // in one list.
        fun interactor() = ResendCodeInteractor(callback, CodeRepository(factory, Dispatchers.IO), TimerRepository())

        val first = interactor()
        first.sendCode(scope)
        // A second screen asks again at once: the server is still throttling, so it counts down too.
        interactor().sendCode(scope)
        // Asked to resend while the countdown still runs, the first interactor reports the
        // invalid-code variant of not-yet-available.
        first.handleResendState(0)
        // Cancels whatever the interactors launched in the scope before the server goes down.
        scope.cancel()
        server.stop()

        // The first send reports resend-not-yet-available twice before finishing, the second send
        // once.
        assertEquals(
            listOf(
                "onInfoIsNotAvailable", "onCodeSendingProgress", "onInfoCodeResendNotYetAvailable",
                "onInfoCodeResendNotYetAvailable", "onCodeSendingFinished",
                "onInfoIsNotAvailable", "onCodeSendingProgress", "onInfoCodeResendNotYetAvailable", "onCodeSendingFinished",
                "onInvalidCodeResendNotYetAvailable", "onCodeSendingFinished",
            ),
            calls,
        )
        // Every countdown value must lie between 58 and 60, allowing for time passed between
        // sends; on failure the message shows all values.
        assertTrue(seconds.toString(), seconds.all { it in 58..60 })
    }
}
