/*
 * Exercises PortForwardingActions against a loopback SSH server that is started fresh for each
 * test, with rows stored through the shared ServiceContainer adapters. setUp builds a real
 * Activity and a listener that appends "changed" or "error: message" to events, so each test can
 * assert on listener calls in the order they arrived. rule() stores an identity, an SSH config,
 * the link between them and a host, then a rule forwarding a free local port through that host to
 * the server's own port. listed() reads the rows back. tearDown disconnects every session before
 * stopping the server.
 */
package portforwarding

import android.app.Activity
import android.os.Looper
import app.di.ServiceContainer
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.valmenex.termius.libtermius.wrappers.SessionManager
import com.valmenex.termius.libtermius.wrappers.startLoopbackSshServer
import com.valmenex.termius.libtermius.wrappers.waitFor
import org.apache.sshd.server.SshServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket
import java.net.Socket

@RunWith(RobolectricTestRunner::class)
class PortForwardingActionsTest {

    private val c = ServiceContainer.getInstance()
    /**
     * JUnit builds a new instance per test method, so this list starts empty in each test.
     */
    private val events = mutableListOf<String>()
    private lateinit var server: SshServer
    private lateinit var actions: PortForwardingActions

    @Before
    fun setUp() {
        server = startLoopbackSshServer()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        actions = PortForwardingActions(activity, object : PortForwardingActions.Listener {
            override fun onRulesChanged() { events += "changed" }
            override fun onError(message: String) { events += "error: $message" }
        }, c.pfRulesDbAdapter)
    }

    @After
    fun tearDown() {
        SessionManager.getInstance().disconnectAllSessions()
        server.stop(true)
    }

    /** A local rule through a stored host (the test server) to the server's own SSH port. */
    private fun rule(localPort: Int): Long {
        // The identity and config are added first because the link row on the next lines is built
        // from their idInDatabase values.
        val identity = IdentityDBModel("jump", "jump", "secret", null, false).also { c.identityDbAdapter.add(it) }
        val config = SshRemoteConfigDBModel().apply { port = server.port }.also { c.sshConfigDbAdapter.add(it) }
        c.sshConfigIdentityDbAdapter.add(SshConfigIdentityDBModel(config.idInDatabase, identity.idInDatabase))
        val host = HostDBModel("box", "127.0.0.1", null).apply { sshConfigId = config.idInDatabase }
        c.hostsDbAdapter.add(host)
        return c.pfRulesDbAdapter.add(RuleDBModel("Local Rule", "127.0.0.1", localPort, server.port, "127.0.0.1", "ssh", host.idInDatabase))
    }

    private fun listed() = c.pfRulesDbAdapter.getItemsForBaseAdapter(emptyList())

    /**
     * Runs pending main-looper tasks so that work and listener calls posted there finish before
     * the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun aTappedRuleForwardsItsPortUntilTappedAgain() {
        // Binding port 0 yields a free port, and closing the socket at once frees it for the
        // forwarding to bind.
        val localPort = ServerSocket(0).use { it.localPort }
        val id = rule(localPort)
        val item = listed().single()
        assertEquals("L 127.0.0.1:$localPort -> 127.0.0.1:${server.port}", item.description)
        assertFalse(item.isActive)

        actions.onConnectRule(item, id)
        // Connecting happens off the test thread, so this polls until the session keyed by the
        // rule id reports connected.
        waitFor { SessionManager.getInstance().getPFSessionById(id)?.isConnected == true }
        // An "SSH-2.0-" banner read through the local port shows bytes travel through the tunnel
        // to the server's SSH port.
        Socket("127.0.0.1", localPort).use { socket ->
            assertTrue(socket.getInputStream().bufferedReader().readLine().startsWith("SSH-2.0-"))
        }
        assertTrue(listed().single().isActive)
        assertEquals(emptyList<Any>(), c.pfRulesDbAdapter.getItemsForBaseAdapter(listOf(id.toInt())))

        // A second tap on the now active row stops it, and idle() lets the stop work posted to the
        // main looper run.
        actions.onConnectRule(listed().single(), id)
        idle()
        assertFalse(listed().single().isActive)
        assertFalse(events.any { it.startsWith("error") })
    }

    @Test
    fun deletingSkipsNonRuleRowsAndARuleWithoutItsHostReportsAnError() {
        val id = rule(ServerSocket(0).use { it.localPort })
        // Host id 999 matches no stored host, so this rule cannot be started.
        val orphan = c.pfRulesDbAdapter.add(RuleDBModel("Local Rule", "db", 1, 2, "", "orphan", 999L))

        // last() relies on rows coming back in insertion order, which makes it the orphan.
        actions.onConnectRule(listed().last(), orphan)
        idle()
        // This unstarted Activity is built only to resolve the expected string resource.
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        assertEquals(listOf("error: " + activity.getString(R.string.pf_rule_host_missing)), events)

        // -1 is not a rule id and is skipped while the real rule is deleted.
        actions.onDeleteRules(longArrayOf(-1L, id), false)
        assertEquals(listOf("orphan"), listed().map { it.label })
        assertEquals("changed", events.last())
    }
}
