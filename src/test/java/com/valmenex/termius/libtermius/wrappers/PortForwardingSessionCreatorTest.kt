/*
 * Tests one local port-forwarding rule from creation to disconnect against a loopback SSH server.
 * A PortForwardingTransportCreator is built from the host options and the rule.
 * PortForwardingSessionCreator stores the session in the bound service under the rule id. The test
 * records state changes in a blocking queue. After connect it opens a socket to the transport's
 * bind port to read the server's banner. It then disconnects by rule id through SessionManager and
 * checks that the session is closed and the id list is empty.
 */
package com.valmenex.termius.libtermius.wrappers

import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.models.Identity
import com.server.auditor.ssh.client.models.properties.SshProperties
import com.valmenex.termius.libtermius.wrappers.options.SshOptions
import org.apache.sshd.server.SshServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sessionstate.OnSessionStateChangedListener
import java.net.Socket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PortForwardingSessionCreatorTest {

    private lateinit var server: SshServer

    @Before
    fun startServer() {
        server = startLoopbackSshServer()
        SessionManager.getInstance().bindService(RuntimeEnvironment.getApplication())
    }

    @After
    fun stopServer() {
        SessionManager.getInstance().disconnectAllSessions()
        server.stop(true)
    }

    @Test
    fun localRuleSessionIsStoredForwardsAndDisconnects() {
        val host = Host("127.0.0.1", "pf", SshProperties().apply {
            port = server.port
            identity = Identity("jump", "secret", null, true)
        })
        // The rule's destination is the loopback server's own port, so a socket sent through the
        // forward meets that server again.
        val rule = RuleDBModel("Local Rule", "127.0.0.1", 0, server.port, "127.0.0.1", "to itself", 1L)
        val transportCreator = PortForwardingTransportCreator(SshOptions(host, null, RULE_ID, false), rule)
        val session = PortForwardingSessionCreator(RULE_ID.toLong(), SessionManager.getInstance().mSessionStorageService, transportCreator).create()
        // Creating the session already registers its id with SessionManager, before any connect.
        assertEquals(listOf(RULE_ID), SessionManager.getInstance().pfSessionsIds)

        val events = LinkedBlockingQueue<String>()
        // The listener is set before connect so the connect event cannot be missed; a failure
        // event carries its message so a failed poll shows why.
        session.setOnSessionStateChangedListener(object : OnSessionStateChangedListener {
            override fun onConnect() { events.add("connect") }
            override fun onPause() {}
            override fun onResume() {}
            override fun onMetadataUpdate() {}
            override fun onDisconnect() { events.add("disconnect") }
            override fun onFailed(errorCode: Int, reason: Int, errorMessage: String) { events.add("failed $errorMessage") }
        })
        session.connect()
        assertEquals("connect", events.poll(30, TimeUnit.SECONDS))

        // The local port the transport bound; bytes sent to it travel over the SSH connection to
        // the rule's destination.
        val bindPort = (session.transport as PortForwardingSessionTransport).bindPort
        Socket("127.0.0.1", bindPort).use { socket ->
            assertTrue(socket.getInputStream().bufferedReader().readLine().startsWith("SSH-2.0-"))
        }

        // Disconnecting uses the rule id as a Long, the same id the session was stored under.
        SessionManager.getInstance().disconnectPFSession(RULE_ID.toLong())
        assertEquals("disconnect", events.poll(30, TimeUnit.SECONDS))
        assertFalse(session.isConnected)
        assertTrue(SessionManager.getInstance().pfSessionsIds.isEmpty())
    }

    companion object {
        private const val RULE_ID = 7
    }
}
