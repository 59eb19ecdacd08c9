package com.valmenex.termius.libtermius.wrappers

import app.history.ConnectionState
import app.terminal.SessionStartCallback
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.models.Identity
import com.server.auditor.ssh.client.models.properties.SshProperties
import org.apache.sshd.server.shell.ShellFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class TerminalConnectionManagerTest {

    private fun host(id: Long, port: Int, password: String) = Host(
        "127.0.0.1", "loopback $id", SshProperties(port, Identity("jump", password, null, true), null, null, null, null, null)
    ).apply { setId(id) }

    @Test
    fun queuedTerminalConnectionsStartOneAfterAnotherAndShowTheShell() {
        val server = startLoopbackSshServer().apply { shellFactory = ShellFactory { EchoShell() } }
        try {
            val manager = SessionManager.getInstance()
            manager.bindService(RuntimeEnvironment.getApplication())
            val started = Collections.synchronizedList(mutableListOf<Int>())
            val callback = SessionStartCallback { started.add(it) }

            // The first login fails; the queue still moves on to the second connection. The queue
            // knows connections by host id and a closing session by session id: host ids far from
            // the session ids keep earlier tests' sessions from matching a queued host.
            TerminalConnectionManager.enqueueStartTerminalSession(host(1001, server.port, "wrong"), callback)
            TerminalConnectionManager.enqueueStartTerminalSession(host(1002, server.port, "secret"), callback)
            waitFor { started.size == 2 }
            assertEquals(2, started.size)

            val session = manager.getTerminalSession(started[1])!!
            waitFor { session.emulator.text.endsWith("\r\n") }
            assertEquals("welcome xterm\r\n", session.emulator.text)
            waitFor { NewConnectionFlowQueue.INSTANCE.terminalSessionQueueSize() == 0 }
            assertEquals(0, NewConnectionFlowQueue.INSTANCE.terminalSessionQueueSize())
            // The failed login's session is gone; the other one is live.
            assertNull(manager.getTerminalSession(started[0]))
            assertEquals(ConnectionState.success, manager.getActiveConnection(started[1])!!.connectionStatus)
            session.disconnect()
            waitFor { manager.getTerminalSession(started[1]) == null }
        } finally {
            server.stop(true)
        }
    }
}
