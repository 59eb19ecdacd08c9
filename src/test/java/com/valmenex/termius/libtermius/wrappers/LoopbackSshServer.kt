package com.valmenex.termius.libtermius.wrappers

import org.apache.sshd.server.SshServer
import org.apache.sshd.server.auth.password.PasswordAuthenticator
import org.apache.sshd.server.forward.AcceptAllForwardingFilter
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider

/** An SSH server on a free loopback port that lets "jump"/"secret" in and allows forwarding. */
fun startLoopbackSshServer(): SshServer = SshServer.setUpDefaultServer().apply {
    host = "127.0.0.1"
    port = 0
    keyPairProvider = SimpleGeneratorHostKeyProvider()
    passwordAuthenticator = PasswordAuthenticator { user, password, _ -> user == "jump" && password == "secret" }
    forwardingFilter = AcceptAllForwardingFilter.INSTANCE
    start()
}
