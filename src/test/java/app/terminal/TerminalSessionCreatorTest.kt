package app.terminal

import app.terminal2.TerminalColorScheme
import com.valmenex.terminal.transport.common.base.TransportBase
import com.valmenex.terminal.transport.ssh.SshShellTransport
import com.valmenex.terminal.transport.ssh.SshTarget
import com.valmenex.termius.libtermius.wrappers.SessionManager
import com.valmenex.termius.libtermius.wrappers.startLoopbackSshServer
import org.apache.sshd.server.Environment
import org.apache.sshd.server.ExitCallback
import org.apache.sshd.server.channel.ChannelSession
import org.apache.sshd.server.command.Command
import org.apache.sshd.server.shell.ShellFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.InputStream
import java.io.OutputStream
import x7.TerminalSessionType

@RunWith(RobolectricTestRunner::class)
class TerminalSessionCreatorTest {

    /** A shell that greets and then echoes each line it is sent. */
    private class EchoShell : Command {
        private lateinit var input: InputStream
        private lateinit var output: OutputStream
        override fun setInputStream(stream: InputStream) { input = stream }
        override fun setOutputStream(stream: OutputStream) { output = stream }
        override fun setErrorStream(stream: OutputStream) {}
        override fun setExitCallback(callback: ExitCallback) {}
        override fun destroy(channel: ChannelSession) {}
        override fun start(channel: ChannelSession, env: Environment) {
            Thread {
                output.write("welcome ${env.env["TERM"]}\r\n".toByteArray()); output.flush()
                input.bufferedReader().forEachLine { output.write("echo: $it\r\n".toByteArray()); output.flush() }
            }.apply { isDaemon = true }.start()
        }
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(50)
    }

    @Test
    fun terminalSessionShowsTheRemoteShellAndRunsTheInitialCommand() {
        val server = startLoopbackSshServer().apply { shellFactory = ShellFactory { EchoShell() } }
        try {
            val manager = SessionManager.getInstance()
            manager.bindService(RuntimeEnvironment.getApplication())
            val scheme = TerminalColorScheme("Plain", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)
            val transport = SshShellTransport(SshTarget("127.0.0.1", server.port, "jump", "secret", null, null, 0, false), null, null, null, false)
            val creator = TerminalSessionCreator(7, manager.mSessionStorageService, 80, 24, 800, 12, scheme) { transport as TransportBase }
            creator.setTerminalSessionType(TerminalSessionType.Vt100)
            creator.setInitialCommand("uptime")
            val session = creator.create()

            assertSame(session, manager.getTerminalSession(7))
            assertSame(scheme, session.emulator.colorScheme)
            session.connect()
            waitFor { session.emulator.text.contains("echo: uptime") }
            assertEquals("welcome vt100\r\necho: uptime\r\n", session.emulator.text)
            assertEquals("uptime\n", session.emulator.writtenText)
            session.disconnect()
            waitFor { !session.isConnected }
            assertTrue(!session.isConnected)
        } finally {
            server.stop(true)
        }
    }
}
