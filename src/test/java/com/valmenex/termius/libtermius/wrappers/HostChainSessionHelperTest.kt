/*
 * Tests building a host chain through HostChainSessionHelper against one loopback SSH server that
 * serves as every hop and as the target. Each test binds the SessionManager's service first and
 * asks for a chain under session id 42. It then reads the results that the request's
 * ResultReceiver pushes into a blocking queue. The After step closes whatever chain is left under
 * that id. One test checks that a two-hop chain stores two port-forwarding sessions and forwards a
 * local port to the target. The other checks that a hop with a wrong password reports failure,
 * leaves no chain and passes the chain log to the request.
 */
package com.valmenex.termius.libtermius.wrappers

import android.os.Bundle
import android.os.ResultReceiver
import app.connection.ConnectionType
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.models.Identity
import com.server.auditor.ssh.client.models.properties.SshProperties
import com.valmenex.termius.libtermius.wrappers.options.SshOptions
import org.apache.sshd.server.SshServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.Socket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HostChainSessionHelperTest {

    private lateinit var server: SshServer
    /**
     * Filled on the sender's thread and read with timed polls, so each test takes asynchronous
     * results in the order they arrive.
     */
    private val results = LinkedBlockingQueue<Pair<Int, Bundle>>()

    @Before
    fun startServer() {
        server = startLoopbackSshServer()
        SessionManager.getInstance().bindService(RuntimeEnvironment.getApplication())
    }

    @After
    fun stopServer() {
        SessionManager.getInstance().closeHostChainSession(SESSION_ID)
        server.stop(true)
    }

    /**
     * Every hop and the target use the same server, so only the password decides whether a hop's
     * login succeeds.
     */
    private fun host(id: Long, password: String) = Host(
        "127.0.0.1", "hop$id",
        SshProperties().apply {
            port = server.port
            identity = Identity("jump", password, null, true)
        }
    ).apply { hostId = id }

    /**
     * NoAnswers turns every prompt callback into a no-op, so results reach the test only through
     * infoReceiver.
     */
    private fun request(target: Host) = InfoActivityRequest(
        SshOptions(target, NoAnswers, SESSION_ID, true).apply {
            // A ResultReceiver with a null handler runs onReceiveResult directly on the thread
            // that sends, not through a looper.
            infoReceiver = object : ResultReceiver(null) {
                override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
                    results.add(resultCode to resultData)
                }
            }
        }
    )

    @Test
    fun twoHopChainForwardsALocalPortToTheTarget() {
        // the target is the test server itself, so its banner proves the chain carries bytes
        HostChainSessionHelper().createHostChainSession(
            listOf(host(1, "secret"), host(2, "secret")), request(host(3, "secret"))
        )

        // Waits up to 30 s for the first result; !! fails the test if none arrives.
        val (code, data) = results.poll(30, TimeUnit.SECONDS)!!
        assertEquals(11, code)
        assertEquals(SESSION_ID, data.getInt("host_chain_session_id"))
        val chain = SessionManager.getInstance().mSessionStorageService!!.mHostChainSessions.get(SESSION_ID)
        // Two hops give two port-forwarding sessions in the stored chain.
        assertEquals(2, chain.portForwardingSessions.size)
        // host_chain_last_port is the local port that leads through the last hop, so the first
        // line read from it is the target server's SSH identification.
        Socket("127.0.0.1", data.getInt("host_chain_last_port")).use { socket ->
            val banner = socket.getInputStream().bufferedReader().readLine()
            assertTrue(banner, banner.startsWith("SSH-2.0-"))
        }
    }

    @Test
    fun failedHopReportsTheChainFailureAndDropsTheChain() {
        HostChainSessionHelper().createHostChainSession(listOf(host(1, "wrong")), request(host(3, "secret")))

        val (code, data) = results.poll(30, TimeUnit.SECONDS)!!
        // On failure the first result is code 9 with the chain id, and by then the chain must be
        // gone from storage.
        assertEquals(9, code)
        assertEquals(SESSION_ID, data.getInt("host_chain_session_id"))
        assertNull(SessionManager.getInstance().mSessionStorageService!!.mHostChainSessions.get(SESSION_ID))
        // the failure also reaches the request's options with the chain's log
        val (failCode, failData) = results.poll(5, TimeUnit.SECONDS)!!
        assertEquals(SshOptions.RESULT_FAILED, failCode)
        // The error text carries the chain's log, so it names the hop address being connected.
        assertTrue(failData.getString("error_message")!!.contains("Connecting to 127.0.0.1"))
    }

    private object NoAnswers : SshOptions.LibTermiusResultListener {
        override fun onSetIdentity(identity: Identity) {}
        override fun onSetPassphrase(passphrase: String?) {}
        override fun onRetry(hostId: Int?) {}
        override fun onChainConnected(hostChainSessionId: Int?, chainedHostPort: Int) {}
        override fun onCancel() {}
        override fun onStartupSnippetVariablesChanged() {}
        override fun onConnectionTypeSelected(type: ConnectionType, port: Int, useSsl: Boolean, moshServerCommand: String?) {}
    }

    companion object {
        private const val SESSION_ID = 42
    }
}
