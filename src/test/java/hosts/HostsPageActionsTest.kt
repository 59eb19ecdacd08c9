/*
 * Further Robolectric tests of the Hosts page, built on HostsFragmentTest's companion helpers.
 * They cover a group row's host count, whether the floating add button shows on a page, both
 * create paths behind it, and a host connecting with the SSH settings of its group. settle
 * advances the main looper clock by one second, so delayed posts run too, while idle only runs
 * tasks that are already due.
 */
package hosts

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.di.ServiceContainer
import app.history.ConnectionState
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.valmenex.termius.libtermius.wrappers.EchoShell
import com.valmenex.termius.libtermius.wrappers.SessionManager
import com.valmenex.termius.libtermius.wrappers.startLoopbackSshServer
import groups.GroupEditorFragment
import hosts.HostsFragmentTest.Companion.openDrawerItem
import hosts.HostsFragmentTest.Companion.openMainScreen
import hosts.HostsFragmentTest.Companion.rows
import hosts.HostsFragmentTest.Companion.waitFor
import org.apache.sshd.server.shell.ShellFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import remoteconnections.RemoteTerminalFragment
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HostsPageActionsTest {

    /**
     * Initialised for each test instance from the process-wide container.
     */
    private val container = ServiceContainer.getInstance()

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun fab(drawer: SshNavigationDrawerActivity) = drawer.findViewById<View>(R.id.material_fab)!!

    @Test
    fun aGroupRowCountsTheHostsItHolds() {
        val groupId = container.groupApiAdapter.postItem(GroupDBModel("staging", null))
        container.hostsApiAdapter.postItem(HostDBModel("db", "10.0.0.2", groupId))

        val row = rows(openMainScreen()).single { it.first == "staging" }.second
        // The footer uses the singular form for a count of one.
        assertEquals("1 host", row.findViewById<TextView>(R.id.footer_text)!!.text.toString())
    }

    @Test
    fun hostsPlusMakesAHostAndAGroupAndAPageWithoutAnAddActionHidesIt() {
        val drawer = openMainScreen()
        // The pf_rules page and then the terminals page are visited before the fab is checked. The
        // != VISIBLE check passes whether the button is gone or only invisible.
        openDrawerItem(drawer, R.id.pf_rules_nav_item)
        openDrawerItem(drawer, R.id.terminals_nav_item)
        settle()
        assertTrue(fab(drawer).visibility != View.VISIBLE)

        openDrawerItem(drawer, R.id.hosts_nav_item)
        settle()
        assertEquals(View.VISIBLE, fab(drawer).visibility)
        // The fab opens a chooser: position 0 creates a host, and position 1 (used further down)
        // creates a group.
        fab(drawer).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0L)
        settle()
        val hostEditor = drawer.supportFragmentManager.findFragmentById(R.id.content_frame) as RemoteTerminalFragment
        hostEditor.requireView().findViewById<EditText>(R.id.alias)!!.setText("web")
        hostEditor.requireView().findViewById<EditText>(R.id.host_address)!!.setText("10.0.0.1")
        assertTrue(shadowOf(drawer).clickMenuItem(R.id.save))
        // Save goes back to the list asynchronously, so waitFor polls until HostsFragment is back
        // in content_frame.
        waitFor { drawer.supportFragmentManager.findFragmentById(R.id.content_frame) is HostsFragment }
        assertEquals(listOf("Hosts", "web"), rows(drawer).map { it.first })

        settle()
        // settle first lets the page finish returning so the fab is showing again before it is
        // clicked.
        fab(drawer).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1L)
        settle()
        val groupEditor = drawer.supportFragmentManager.findFragmentById(R.id.content_frame) as GroupEditorFragment
        // The editor reads its group in the background; the parent row is filled only when that ends.
        waitFor { groupEditor.requireView().findViewById<TextView>(R.id.parent_group)!!.text.isNotEmpty() }
        groupEditor.requireView().findViewById<EditText>(R.id.group_title_edit)!!.setText("staging")
        assertTrue(shadowOf(drawer).clickMenuItem(R.id.save))
        waitFor { drawer.supportFragmentManager.findFragmentById(R.id.content_frame) is HostsFragment }
        // The new group lists under Groups above the host created earlier.
        assertEquals(listOf("Groups", "staging", "Hosts", "web"), rows(drawer).map { it.first })
    }

    @Test
    fun aHostWithNoSettingsOfItsOwnConnectsWithItsGroupsUserPasswordAndPort() {
        val server = startLoopbackSshServer().apply { shellFactory = ShellFactory { EchoShell() } }
        try {
            // Here the config and identity hang off the group and the host gets no sshConfigId.
            // The successful connection therefore shows the host using its group's port, username
            // and password.
            val configId = container.sshConfigApiAdapter.postItem(SshRemoteConfigDBModel().apply { port = server.port })
            val identityId = container.identityApiAdapter.postItem(IdentityDBModel(null, "jump", "secret", null, false))
            container.sshConfigIdentityApiAdapter.postItem(SshConfigIdentityDBModel(configId, identityId))
            val groupId = container.groupApiAdapter.postItem(GroupDBModel("staging", null).apply { sshConfigId = configId })
            val hostId = container.hostsApiAdapter.postItem(HostDBModel("loop", "127.0.0.1", groupId))

            val drawer = openMainScreen()
            // Opens staging first because loop is listed only inside it, and idle lets the group
            // level load before rows reads it again.
            rows(drawer).single { it.first == "staging" }.second.findViewById<View>(R.id.clickable_layout)!!.performClick()
            HostsFragmentTest.idle()
            rows(drawer).single { it.first == "loop" }.second.findViewById<View>(R.id.clickable_layout)!!.performClick()

            val manager = SessionManager.getInstance()
            // Same success wait and cleanup as in aTapOnAHostStartsItsTerminalSession.
            waitFor { manager.activeTerminalConnection.any { it.hostId?.toLong() == hostId && it.connectionStatus == ConnectionState.success } }
            manager.activeTerminalConnection.filter { it.hostId?.toLong() == hostId }.forEach {
                manager.disconnectTerminalSession(it.id.toInt())
            }
        } finally {
            server.stop(true)
        }
    }
}
