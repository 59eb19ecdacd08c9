/*
 * Walks the real main screen: it posts a config, identity, link, host and rule through the API
 * adapters, opens the port-forwarding drawer page, taps the rule to start forwarding and taps it
 * again to stop. rules() lays out the list by hand and pairs each "web" row with whether its
 * disconnect button is visible, which the test reads as the running state. portOpen() checks the
 * local port with a plain TCP connect. The finally block disconnects sessions, drains the main
 * looper and stops the server even when an assertion fails.
 */
package portforwarding

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.di.ServiceContainer
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.valmenex.termius.libtermius.wrappers.SessionManager
import com.valmenex.termius.libtermius.wrappers.startLoopbackSshServer
import hosts.HostsFragmentTest.Companion.idle
import hosts.HostsFragmentTest.Companion.openDrawerItem
import hosts.HostsFragmentTest.Companion.openMainScreen
import hosts.HostsFragmentTest.Companion.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.net.ServerSocket
import java.net.Socket

@RunWith(RobolectricTestRunner::class)
class PortForwardingPageTest {

    /** The rule rows of the Port Forwarding page: label, and whether it shows as running. */
    private fun rules(drawer: SshNavigationDrawerActivity): List<Pair<View, Boolean>> {
        val recycler = drawer.findViewById<RecyclerView>(R.id.recycler_view)!!
        // Robolectric runs no layout pass on its own, so measuring and laying out here makes the
        // RecyclerView bind rows; the 5000 px height leaves room for every row to become a child.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 5000)
        // Only children that are currently attached are visited, so a row outside the laid-out
        // area would be missed.
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
            .filter { it.findViewById<TextView>(R.id.label)?.text.toString() == "web" }
            .map { it to (it.findViewById<View>(R.id.disconnect_button)!!.visibility == View.VISIBLE) }
    }

    /**
     * A refused or failed connect surfaces as an IOException and counts as closed.
     */
    private fun portOpen(port: Int) = try {
        Socket("127.0.0.1", port).use { true }
    } catch (e: IOException) {
        false
    }

    @Test
    fun aTappedRuleStaysListedAsRunningAndASecondTapStopsItAndClosesThePort() {
        val server = startLoopbackSshServer()
        try {
            val c = ServiceContainer.getInstance()
            // Each postItem returns the new row's id, which links the next row: config and
            // identity into the link, config into the host, host into the rule.
            val configId = c.sshConfigApiAdapter.postItem(SshRemoteConfigDBModel().apply { port = server.port })
            val identityId = c.identityApiAdapter.postItem(IdentityDBModel(null, "jump", "secret", null, false))
            c.sshConfigIdentityApiAdapter.postItem(SshConfigIdentityDBModel(configId, identityId))
            val hostId = c.hostsApiAdapter.postItem(HostDBModel("box", "127.0.0.1", null).apply { sshConfigId = configId })
            val localPort = ServerSocket(0).use { it.localPort }
            c.pfRulesApiAdapter.postItem(RuleDBModel("Local Rule", "127.0.0.1", localPort, server.port, "127.0.0.1", "web", hostId))

            val drawer = openMainScreen()
            openDrawerItem(drawer, R.id.pf_rules_nav_item)
            rules(drawer).single().first.performClick()
            // The row state and the listening socket may change in either order, so both are
            // awaited together before the port is used.
            waitFor { rules(drawer).singleOrNull()?.second == true && portOpen(localPort) }
            Socket("127.0.0.1", localPort).use { socket ->
                assertTrue(socket.getInputStream().bufferedReader().readLine().startsWith("SSH-2.0-"))
            }

            rules(drawer).single().first.performClick()
            waitFor { rules(drawer).singleOrNull()?.second == false }
            // The port can stay open briefly after the row shows as stopped, so closing is awaited
            // on its own.
            waitFor { !portOpen(localPort) }
            assertEquals(emptyList<Int>(), SessionManager.getInstance().pfSessionsIds)
        } finally {
            SessionManager.getInstance().disconnectAllSessions()
            // Drains main-looper work posted by the disconnects before the server goes away.
            idle()
            server.stop(true)
        }
    }
}
