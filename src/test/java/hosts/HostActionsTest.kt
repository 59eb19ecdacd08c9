/*
 * Tests the Hosts page's multi-select bottom-bar actions and the launcher shortcuts against real
 * activities. postHost stores a host whose SSH config carries the port and the jump/secret
 * identity. withSshServer wraps a test in a loopback server with an echo shell, then disconnects
 * every terminal session and stops the server afterwards. The tests duplicate a host and wait for
 * both copies to reach a local sync server, cancel and re-enter selection, and move two hosts into
 * a group. They also close a connected host's session, delete a host on a free account, and
 * connect to hosts in a set order to check which hosts get dynamic shortcuts.
 */
package hosts

import android.content.Intent
import android.content.pm.ShortcutManager
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.di.ServiceContainer
import app.history.ConnectionState
import com.google.android.material.bottomappbar.BottomAppBar
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.navigation.SplashScreenActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.valmenex.termius.libtermius.wrappers.EchoShell
import com.valmenex.termius.libtermius.wrappers.SessionManager
import com.valmenex.termius.libtermius.wrappers.startLoopbackSshServer
import hosts.HostsFragmentTest.Companion.bottomBarAction
import hosts.HostsFragmentTest.Companion.idle
import hosts.HostsFragmentTest.Companion.longPress
import hosts.HostsFragmentTest.Companion.openMainScreen
import hosts.HostsFragmentTest.Companion.rows
import hosts.HostsFragmentTest.Companion.waitFor
import org.apache.sshd.server.SshServer
import org.apache.sshd.server.shell.ShellFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import settings.SyncApiSettings
import syncserver.SyncServer

/** The Hosts page's selection actions and the launcher shortcuts, from the launcher. */
@RunWith(RobolectricTestRunner::class)
class HostActionsTest {

    /**
     * c is the shared ServiceContainer; its adapters post the rows that the screens list.
     */
    private val c = ServiceContainer.getInstance()

    /** A host on the loopback SSH server (user jump, password secret). */
    private fun postHost(title: String, port: Int): Long {
        // The config, the identity and their link are posted first because the host refers to the
        // config by its id.
        val configId = c.sshConfigApiAdapter.postItem(SshRemoteConfigDBModel().apply { this.port = port })
        val identityId = c.identityApiAdapter.postItem(IdentityDBModel(null, "jump", "secret", null, false))
        c.sshConfigIdentityApiAdapter.postItem(SshConfigIdentityDBModel(configId, identityId))
        return c.hostsApiAdapter.postItem(HostDBModel(title, "127.0.0.1", null).apply { sshConfigId = configId })
    }

    /**
     * Sessions are ended before the server stops, even when the block fails; the id list is copied
     * first because disconnecting empties it while the loop runs.
     */
    private fun withSshServer(block: (SshServer) -> Unit) {
        val server = startLoopbackSshServer().apply { shellFactory = ShellFactory { EchoShell() } }
        try {
            block(server)
        } finally {
            val manager = SessionManager.getInstance()
            manager.terminalSessionIds.toList().forEach { manager.disconnectTerminalSession(it) }
            waitFor { manager.terminalSessionIds.isEmpty() }
            server.stop(true)
        }
    }

    /**
     * True only once the host has a connection whose status is success, not merely a started one.
     */
    private fun connected(hostId: Long) = SessionManager.getInstance().activeTerminalConnection
        .any { it.hostId?.toLong() == hostId && it.connectionStatus == ConnectionState.success }

    private fun tapHost(drawer: SshNavigationDrawerActivity, title: String) {
        rows(drawer).single { it.first == title }.second.findViewById<View>(R.id.clickable_layout)!!.performClick()
        idle()
    }

    private fun bottomBar(drawer: SshNavigationDrawerActivity) = drawer.findViewById<BottomAppBar>(R.id.bottom_app_bar)!!.menu

    @Test
    fun duplicateCopiesAndSyncsBackEndsTheSelectionAndChangeGroupMovesBothHosts() {
        val email = "ada@example.com"
        // start(0) lets the sync server take a free port, which baseUrl then reports.
        val server = SyncServer().apply { start(0) }
        try {
            SyncApiSettings(TermiusStorage.getInstance()).baseUrl = server.baseUrl()
            TermiusStorage.getInstance().setApiKey(ApiKey(email, server.register(email), null, null))
            TermiusStorage.getInstance().setSyncEnabled(true) // as a sign-in leaves it
            val groupId = c.groupApiAdapter.postItem(GroupDBModel("prod", null))
            postHost("web", 2222)

            val drawer = openMainScreen()
            // Row 3 is the web host: rows 0 to 2 are the Groups header, the prod group and the
            // Hosts header.
            longPress(rows(drawer)[3].second)
            bottomBarAction(drawer, R.id.duplicate)
            // The duplicate keeps its title, so two rows read web.
            assertEquals(listOf("Groups", "prod", "Hosts", "web", "web"), rows(drawer).map { it.first })
            // The copy is the last host that is not deleted; it is loaded back through the sync
            // repository to check that its port and identity were copied as well.
            val copy = c.syncRepository.getHostById(c.hostDBAdapter.itemListWhichNotDeleted.last().idInDatabase)!!
            assertEquals(2222, copy.sshProperties!!.port)
            assertEquals("jump", copy.sshProperties!!.identity!!.username)
            // Both the original and the copy must reach the sync server under host_set.
            waitFor { server.storedObjects(email, "host_set").count { it["title"].asString == "web" } == 2 }

            longPress(rows(drawer)[3].second)
            // Back ends the selection, so the bottom bar no longer offers change_group.
            drawer.onBackPressed()
            idle()
            assertNull(bottomBar(drawer).findItem(R.id.change_group))

            longPress(rows(drawer)[3].second)
            // Rows 3 and 4 are the two web hosts; with the selection open, a tap on row 4 adds it.
            rows(drawer)[4].second.findViewById<View>(R.id.clickable_layout)!!.performClick()
            idle()
            bottomBarAction(drawer, R.id.change_group)
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1L)
            idle()
            // Both hosts now carry the group id, so the top level shows only the group and the
            // Hosts header is gone.
            assertEquals(listOf(groupId, groupId), c.hostDBAdapter.itemListWhichNotDeleted.map { it.groupId })
            assertEquals(listOf("Groups", "prod"), rows(drawer).map { it.first })
        } finally {
            server.stop()
        }
    }

    @Test
    fun closeEndsTheSessionOfAConnectedHost() = withSshServer { server ->
        val hostId = postHost("loop", server.port)
        val drawer = openMainScreen()
        tapHost(drawer, "loop")
        waitFor { connected(hostId) }

        // Row 1 is the only host, under the Hosts header.
        longPress(rows(drawer)[1].second)
        bottomBarAction(drawer, R.id.close_host)
        // Passes once no active connection belongs to this host.
        waitFor { SessionManager.getInstance().activeTerminalConnection.none { it.hostId?.toLong() == hostId } }
    }

    @Test
    fun deletingAHostOnAFreeAccountRemovesItAndEndsTheSelection() {
        c.hostsApiAdapter.postItem(HostDBModel("web", "10.0.0.1", null))
        val drawer = openMainScreen()
        longPress(rows(drawer)[1].second)
        bottomBarAction(drawer, R.id.delete)

        // Deleting the only host leaves no rows at all, not even the Hosts header.
        assertEquals(emptyList<String>(), rows(drawer).map { it.first })
        // The delete item is gone because the selection has ended.
        assertNull(bottomBar(drawer).findItem(R.id.delete))
    }

    @Test
    fun launcherShortcutsNameTheMostUsedHosts() = withSshServer { server ->
        val ids = (1..4).associate { "reef-$it" to postHost("reef-$it", server.port) }
        // Starts from the launcher intent through the splash screen and keeps the controller, so
        // the drawer can be paused and stopped later.
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        idle()
        val controller = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
        idle()
        // reef-4 is connected twice, reef-3 and reef-2 once, and reef-1 never; each session is
        // closed before the next tap, so only one is open at a time.
        for (title in listOf("reef-4", "reef-4", "reef-3", "reef-2")) {
            tapHost(controller.get(), title)
            waitFor { connected(ids.getValue(title)) }
            val manager = SessionManager.getInstance()
            manager.terminalSessionIds.toList().forEach { manager.disconnectTerminalSession(it) }
            waitFor { manager.terminalSessionIds.isEmpty() }
        }
        // Shortcuts are read only after the drawer is paused and stopped.
        controller.pause().stop()

        val shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager::class.java)!!.dynamicShortcuts
        // Only the three hosts that were connected have shortcuts; the set ignores their order,
        // and reef-1 has none.
        assertEquals(setOf("reef-4", "reef-3", "reef-2"), shortcuts.map { it.shortLabel.toString() }.toSet())
    }
}
