package com.valmenex.termius.libtermius.wrappers

import org.apache.sshd.server.Environment
import org.apache.sshd.server.ExitCallback
import org.apache.sshd.server.SshServer
import org.apache.sshd.server.channel.ChannelSession
import org.apache.sshd.server.command.Command
import org.apache.sshd.server.auth.password.PasswordAuthenticator
import org.apache.sshd.server.forward.AcceptAllForwardingFilter
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider
import java.io.InputStream
import java.io.OutputStream

/** An SSH server on a free loopback port that lets "jump"/"secret" in and allows forwarding. */
fun startLoopbackSshServer(): SshServer = SshServer.setUpDefaultServer().apply {
    host = "127.0.0.1"
    port = 0
    keyPairProvider = SimpleGeneratorHostKeyProvider()
    passwordAuthenticator = PasswordAuthenticator { user, password, _ -> user == "jump" && password == "secret" }
    forwardingFilter = AcceptAllForwardingFilter.INSTANCE
    start()
}

/** A shell that greets with its TERM and then echoes each line it is sent. */
class EchoShell : Command {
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

/** Polls the condition for up to 15 s. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!condition() && System.currentTimeMillis() < end) Thread.sleep(50)
}
