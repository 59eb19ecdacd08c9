/*
 * Tests TerminalSessionHelper opening SSH terminal sessions on a loopback server whose shell
 * greets with its TERM and echoes each line. The open helper allocates a session id from
 * SessionManager and passes the host and a SessionCreatedListener to createTerminalSession. The
 * listener records connect, failure and disconnect callbacks in a list that the tests compare. One
 * test writes a command and checks the echoed emulator text, the active connection state and the
 * stored connection history, then disconnects. The other gives the host an HTTP proxy and checks
 * that, without Pro features, the proxy is dropped and the session still connects directly.
 */
package com.valmenex.termius.libtermius.wrappers

import app.cache.LastConnectionRepository
import app.history.ConnectionState
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.models.Identity
import com.server.auditor.ssh.client.models.properties.SshProperties
import com.server.auditor.ssh.client.models.proxy.Proxy
import com.valmenex.terminal.sessions.common.base.BaseSession
import kotlinx.coroutines.runBlocking
import listeners.SessionCreatedListener
import org.apache.sshd.server.shell.ShellFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import parameters.ConnectionParameters
import proxytypes.ProxyType
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class TerminalSessionHelperTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own server, which
     * the After step stops.
     */
    private val server = startLoopbackSshServer().apply { shellFactory = ShellFactory { EchoShell() } }
    private val manager = SessionManager.getInstance()

    @Before
    fun bind() {
        manager.bindService(RuntimeEnvironment.getApplication())
    }

    @After
    fun stop() {
        server.stop(true)
    }

    private fun host() = Host(
        "127.0.0.1", "loopback", SshProperties(server.port, Identity("jump", "secret", null, true), null, null, null, null, null)
    )

    /** Opens a session for the host through the helper; the list gets the connect result. */
    private fun open(host: Host, results: MutableList<String>): Int {
        // The id is allocated before the session is created and is returned so callers can look
        // the session up and disconnect it.
        val id = manager.allocateNextTerminalSessionId(null, host)
        manager.terminalSessionHelper.createTerminalSession(host, ConnectionParameters(), id, object : SessionCreatedListener {
            override fun onSessionConnected(session: BaseSession) { results.add("connected") }
            override fun onSessionConnectFailed(reason: Int) { results.add("failed") }
            override fun onSessionDisconnected(session: BaseSession) { results.add("disconnected") }
        }, false)
        return id
    }

    @Test
    fun sshTerminalSessionRunsCommandsIsRecordedInHistoryAndCloses() {
        val results = mutableListOf<String>()
        val id = open(host(), results)
        val session = manager.getTerminalSession(id)!!
        waitFor { results.contains("connected") }
        // EchoShell reads whole lines, so without the newline nothing would be echoed.
        session.write("ls -la\n")
        waitFor { session.emulator.text.contains("echo: ls -la") }
        // The greeting shows TERM as xterm and comes before the echo; any other output breaks this
        // exact match.
        assertEquals("welcome xterm\r\necho: ls -la\r\n", session.emulator.text)
        assertEquals(ConnectionState.success, manager.getActiveConnection(id)!!.connectionStatus)
        // A lambda used first as the waitFor condition and then asserted, because waitFor only
        // polls and never fails by itself.
        val recorded = { runBlocking { LastConnectionRepository.create().getAllConnections() }
            .any { it.host == "127.0.0.1" && it.port == server.port && it.username == "jump" } }
        waitFor(recorded)
        assertTrue(recorded())

        manager.disconnectTerminalSession(id)
        waitFor { manager.getTerminalSession(id) == null }
        assertNull(manager.getTerminalSession(id))
        // Only connected, then disconnected: a failure callback would have added to the list.
        assertEquals(listOf("connected", "disconnected"), results)
    }

    @Test
    fun withoutProFeaturesTheProxyIsDroppedAndTheSessionConnectsDirectly() {
        // Binding port 0 and closing the socket yields a local port with nothing listening, so a
        // connection routed through this proxy could not succeed.
        val closedPort = ServerSocket(0).use { it.localPort }
        val host = host().apply { safeSshProperties.proxy = Proxy(ProxyType.http, "127.0.0.1", closedPort, null) }
        val results = mutableListOf<String>()
        val id = open(host, results)
        waitFor { results.isNotEmpty() }
        assertEquals(listOf("connected"), results)
        // The proxy is cleared on the host object passed in.
        assertNull(host.safeSshProperties.proxy)
        manager.disconnectTerminalSession(id)
        waitFor { manager.getTerminalSession(id) == null }
    }
}
