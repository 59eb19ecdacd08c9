/*
 * Drives a terminal session end to end against a loopback SSH server whose shell echoes its input.
 * TerminalSessionCreator builds the session, registers it with the SessionManager under the id it
 * was given, and passes it the color scheme. The session then connects, writes a command and
 * disconnects. Each asynchronous step is polled with waitFor before the next assertion.
 */
package app.terminal

import app.terminal2.TerminalColorScheme
import com.valmenex.terminal.transport.common.base.TransportBase
import com.valmenex.terminal.transport.ssh.SshShellTransport
import com.valmenex.terminal.transport.ssh.SshTarget
import com.valmenex.termius.libtermius.wrappers.SessionManager
import com.valmenex.termius.libtermius.wrappers.EchoShell
import com.valmenex.termius.libtermius.wrappers.startLoopbackSshServer
import com.valmenex.termius.libtermius.wrappers.waitFor
import org.apache.sshd.server.shell.ShellFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import x7.TerminalSessionType

@RunWith(RobolectricTestRunner::class)
class TerminalSessionCreatorTest {

    @Test
    fun terminalSessionShowsTheRemoteShellAndSendsWhatIsTyped() {
        // Every shell the server opens is an EchoShell. The test expects its output to be a
        // welcome line naming the terminal type, then one "echo:" line per input.
        val server = startLoopbackSshServer().apply { shellFactory = ShellFactory { EchoShell() } }
        try {
            val manager = SessionManager.getInstance()
            // The manager is bound to the application before its session storage service is read
            // and handed to the creator.
            manager.bindService(RuntimeEnvironment.getApplication())
            // The test checks only that this same scheme object reaches the emulator, not its
            // color values.
            val scheme = TerminalColorScheme("Plain", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)
            val transport = SshShellTransport(SshTarget("127.0.0.1", server.port, "jump", "secret", null, null, 0, false), null, null, null, false)
            // The lambda hands over the already built SSH transport. The first argument is the id
            // under which getTerminalSession later finds the session.
            val creator = TerminalSessionCreator(7, manager.mSessionStorageService, 80, 24, 800, 12, scheme) { transport as TransportBase }
            creator.setTerminalSessionType(TerminalSessionType.Vt100)
            creator.setInitialCommand("UTF-8")
            val session = creator.create()

            assertSame(session, manager.getTerminalSession(7))
            assertSame(scheme, session.emulator.colorScheme)
            session.connect()
            // Connecting is asynchronous, so the test waits until the session reports connected
            // and the welcome line has ended with CRLF before it types.
            waitFor { session.isConnected && session.emulator.text.endsWith("\r\n") }
            session.write("uptime\n")
            waitFor { session.emulator.text.contains("echo: uptime") }
            // The screen is expected to hold exactly the welcome line and one echo. writtenText
            // records the raw input with its single newline.
            assertEquals("welcome vt100\r\necho: uptime\r\n", session.emulator.text)
            assertEquals("uptime\n", session.emulator.writtenText)
            session.disconnect()
            // Disconnecting is asynchronous as well, so the connected flag is polled until it
            // drops.
            waitFor { !session.isConnected }
            assertTrue(!session.isConnected)
        } finally {
            // stop(true) stops the SSH server at once, and the finally block makes this happen
            // even after a failed wait.
            server.stop(true)
        }
    }
}
