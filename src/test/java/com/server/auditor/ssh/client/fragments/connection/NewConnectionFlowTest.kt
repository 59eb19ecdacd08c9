/*
 * Drives the connection flow screen end to end under Robolectric against a local SSH server on
 * 127.0.0.1. A terminal session is enqueued for a host with no saved password. The test then idles
 * the main looper until the host key step appears, trusts the key, answers the password prompt and
 * expects the activity to finish. Afterwards it checks that the known hosts table holds exactly
 * the trusted host, then disconnects the session and waits for it to be released.
 */
package com.server.auditor.ssh.client.fragments.connection

import android.os.Looper
import android.view.View
import android.widget.TextView
import app.di.ServiceContainer
import app.terminal.SessionStartCallback
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.models.Identity
import com.server.auditor.ssh.client.models.properties.SshProperties
import com.valmenex.termius.libtermius.wrappers.EchoShell
import com.valmenex.termius.libtermius.wrappers.NewConnectionFlowActivity
import com.valmenex.termius.libtermius.wrappers.SessionManager
import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager
import com.valmenex.termius.libtermius.wrappers.startLoopbackSshServer
import org.apache.sshd.server.shell.ShellFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NewConnectionFlowTest {

    /** Runs the main looper until the condition holds, for up to 15 s. */
    private fun idleUntil(condition: () -> Boolean) {
        // The deadline is wall-clock time. Each pass drains the tasks already queued on the main
        // looper, then sleeps 20 ms so results coming from the connection can be posted between
        // passes.
        val end = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Re-checks after the loop so a timeout fails the test instead of returning quietly. For
        // example, if the condition is still false after 15 s, this assertion fails.
        assertTrue(condition())
    }

    @Test
    fun connectingAsksToTrustTheHostKeyThenForThePasswordAndClosesOnceConnected() {
        // Each shell opened on the server after login is served by a new EchoShell instance.
        val server = startLoopbackSshServer().apply { shellFactory = ShellFactory { EchoShell() } }
        // An earlier test's connection may still be held for a flow screen that it never built.
        app.di.ServiceLocator.getConnectionFlowConfig().getRequestHolder().request = null
        // setup() takes the activity through create, start and resume, so its views exist before
        // the session is enqueued.
        val controller = Robolectric.buildActivity(NewConnectionFlowActivity::class.java).setup()
        try {
            val activity = controller.get()
            val manager = SessionManager.getInstance()
            manager.bindService(RuntimeEnvironment.getApplication())
            // Filled in by the start callback; it stays 0 until the session reports its id.
            var sessionId = 0
            // The host keeps no password: the server's prompt goes to the flow screen.
            TerminalConnectionManager.enqueueStartTerminalSession(
                Host("127.0.0.1", "loopback", SshProperties(server.port, Identity("jump", "", null, true), null, null, null, null, null))
                    .apply { setId(7) }
            , SessionStartCallback { sessionId = it })

            val fingerprintStep = activity.findViewById<View>(R.id.fingerprint_step)!!
            idleUntil { fingerprintStep.visibility == View.VISIBLE }
            val message = activity.findViewById<TextView>(R.id.fingerprint_message_text)!!.text.toString()
            // The message is also the assertion text, so a failure shows what the screen said. The
            // message must name the host and carry a SHA256 fingerprint.
            assertTrue(message, message.contains("127.0.0.1") && message.contains("SHA256:"))
            assertTrue(activity.findViewById<View>(R.id.trust_this_host_button)!!.isEnabled)
            // The known-hosts check near the end expects this click to have recorded 127.0.0.1.
            activity.findViewById<View>(R.id.trust_this_host_button)!!.performClick()

            idleUntil { activity.findViewById<View>(R.id.password_step)!!.visibility == View.VISIBLE }
            // The label must show the server's prompt exactly, including its trailing space.
            assertEquals("Password: ", activity.findViewById<TextView>(R.id.prompt_text)!!.text.toString())
            activity.findViewById<TextView>(R.id.interactive_input_field)!!.text = "secret"
            activity.findViewById<View>(R.id.submit_button)!!.performClick()
            // The typed text is masked at once.
            assertEquals("••••••", activity.findViewById<TextView>(R.id.interactive_input_field)!!.text.toString())

            // The screen finishing is the sign that the password was accepted and the flow is
            // done.
            idleUntil { activity.isFinishing }
            val known = ServiceContainer.getInstance().knownHostsDBAdapter.itemListWhichNotDeleted
            // Exactly one non-deleted known host is expected, so a duplicate row from the trust
            // step would fail here.
            assertEquals(listOf("127.0.0.1"), known.map { it.hostname })
            // The `!!` fails the test if no session was registered under the id the callback gave.
            manager.getTerminalSession(sessionId)!!.disconnect()
            // Waiting until the session is gone lets the connection close before the finally block
            // stops the server.
            idleUntil { manager.getTerminalSession(sessionId) == null }
        } finally {
            // The activity and the server are released even when an assertion above fails.
            controller.destroy()
            server.stop(true)
        }
    }
}
