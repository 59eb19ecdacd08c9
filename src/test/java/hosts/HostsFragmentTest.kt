/*
 * Robolectric tests that drive the Hosts screen end to end. Each test seeds the shared
 * ServiceContainer's adapters, boots the app from the splash activity into the navigation drawer
 * activity, and then clicks rows, long-presses to select, taps bottom bar actions or saves
 * editors. It then checks both the visible row titles and what the store holds. The companion
 * helpers are reused by other test classes. openMainScreen must run first, and rows only works
 * while a HostsFragment fills content_frame. After each UI action, idle or waitFor must run so
 * that work posted to the main looper lands before the next assertion.
 */
package hosts

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import app.di.ServiceContainer
import com.google.android.material.bottomappbar.BottomAppBar
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.navigation.SplashScreenActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import android.widget.EditText
import com.google.android.material.navigation.NavigationView
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import remoteconnections.RemoteTerminalFragment
import app.history.ConnectionState
import com.valmenex.termius.libtermius.wrappers.EchoShell
import com.valmenex.termius.libtermius.wrappers.SessionManager
import com.valmenex.termius.libtermius.wrappers.startLoopbackSshServer
import org.apache.sshd.server.shell.ShellFactory
import groups.GroupEditorFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HostsFragmentTest {

    @Test
    fun listsOneGroupLevelOpensAGroupGoesBackAndSearchNarrows() {
        // getInstance hands back one process-wide container, and the rows are posted before the
        // activity is built so that its first load already sees them.
        val container = ServiceContainer.getInstance()
        val groupId = container.groupApiAdapter.postItem(GroupDBModel("prod", null))
        container.hostsApiAdapter.postItem(HostDBModel("db", "10.0.0.2", groupId))
        container.hostsApiAdapter.postItem(HostDBModel("web", "10.0.0.1", null))
        container.hostsApiAdapter.postItem(HostDBModel("mail", "10.0.0.3", null))

        val drawer = openMainScreen()
        // Expected layout: a Groups header, the groups at this level, a Hosts header, then the
        // ungrouped hosts. db is absent because it sits inside prod, and web before mail follows
        // insertion order, not alphabetical order.
        assertEquals(listOf("Groups", "prod", "Hosts", "web", "mail"), rows(drawer).map { it.first })

        // Index 1 is prod, because index 0 is the Groups header. The click goes to the row's
        // clickable_layout child, not to the row view itself.
        rows(drawer)[1].second.findViewById<View>(R.id.clickable_layout)!!.performClick()
        idle()
        // Inside prod only its own host is listed, and there is no Groups header because prod has
        // no subgroups.
        assertEquals(listOf("Hosts", "db"), rows(drawer).map { it.first })

        // Back steps up one group level instead of leaving the activity.
        drawer.onBackPressed()
        idle()
        assertEquals(listOf("Groups", "prod", "Hosts", "web", "mail"), rows(drawer).map { it.first })

        val search = drawer.findViewById<BottomAppBar>(R.id.bottom_app_bar)!!.menu.findItem(R.id.search)!!
        // The search item sits on the bottom app bar and must be expanded before its SearchView
        // takes a query. The upper-case "WE" still matches web, so the filter ignores case, and
        // prod and mail drop out.
        search.expandActionView()
        (search.actionView as SearchView).setQuery("WE", false)
        idle()
        assertEquals(listOf("Hosts", "web"), rows(drawer).map { it.first })
    }


    @Test
    fun editingAHostKeepsItsPortAndUserAndChangeGroupMovesIt() {
        val container = ServiceContainer.getInstance()
        val groupId = container.groupApiAdapter.postItem(GroupDBModel("prod", null))
        // The port lives in a separate ssh config row. The host points to it through sshConfigId,
        // and the identity is tied to the config by the join row posted two lines below.
        val configId = container.sshConfigDBAdapter.add(SshRemoteConfigDBModel().apply { port = 2222 })
        val identityId = container.identityApiAdapter.postItem(IdentityDBModel(null, "admin", "pw", null, false))
        container.sshConfigIdentityApiAdapter.postItem(SshConfigIdentityDBModel(configId, identityId))
        val hostId = container.hostsApiAdapter.postItem(HostDBModel("web", "10.0.0.1", null).apply { sshConfigId = configId })

        val drawer = openMainScreen()
        // Row 3 is web: Groups header, prod, Hosts header, web.
        longPress(rows(drawer)[3].second)
        bottomBarAction(drawer, R.id.edit)
        // Edit swaps content_frame to the host editor, so the cast fails if some other fragment
        // opened.
        val editor = drawer.supportFragmentManager.findFragmentById(R.id.content_frame) as RemoteTerminalFragment
        editor.requireView().findViewById<EditText>(R.id.alias)!!.setText("web-1")
        // clickMenuItem reports whether the activity handled save, so an unhandled save fails here
        // instead of at the later checks.
        assertTrue(shadowOf(drawer).clickMenuItem(R.id.save))
        idle()

        // Renaming the alias must leave the linked config's port 2222 and the identity's username
        // admin attached to the host.
        val edited = container.syncRepository.getHostById(hostId)!!
        assertEquals("web-1", edited.alias)
        assertEquals(2222, edited.sshProperties!!.port)
        assertEquals("admin", edited.sshProperties!!.identity!!.username)
        assertEquals(listOf("Groups", "prod", "Hosts", "web-1"), rows(drawer).map { it.first })

        longPress(rows(drawer)[3].second)
        // In the dialog that opens, the test picks list position 1, and the groupId assertion
        // below holds only if that row is prod.
        bottomBarAction(drawer, R.id.change_group)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1L)
        idle()
        assertEquals(groupId, container.hostDBAdapter.getItemByLocalId(hostId).groupId)
        // Moving web into prod empties the top level of hosts, so the Hosts header disappears
        // along with it.
        assertEquals(listOf("Groups", "prod"), rows(drawer).map { it.first })
    }


    @Test
    fun theGroupEditorSavesTheNameAndTheParentGroup() {
        val container = ServiceContainer.getInstance()
        val opsId = container.groupApiAdapter.postItem(GroupDBModel("ops", null))
        val prodId = container.groupApiAdapter.postItem(GroupDBModel("prod", null))

        val drawer = openMainScreen()
        // single fails unless exactly one row is titled prod, so the test doesn't depend on the
        // row index.
        longPress(rows(drawer).single { it.first == "prod" }.second)
        bottomBarAction(drawer, R.id.edit)
        val editor = drawer.supportFragmentManager.findFragmentById(R.id.content_frame) as GroupEditorFragment
        // The editor fills in its title only after loading the group. Waiting for "prod" to appear
        // makes sure the new text replaces loaded data and isn't later overwritten by it.
        waitFor { editor.requireView().findViewById<EditText>(R.id.group_title_edit)!!.text.toString() == "prod" }
        editor.requireView().findViewById<EditText>(R.id.group_title_edit)!!.setText("production")
        editor.requireView().findViewById<View>(R.id.parent_group)!!.performClick()
        // Position 1 of the parent-group picker is expected to be ops, as the parentGroupId
        // assertion checks.
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1L)
        assertTrue(shadowOf(drawer).clickMenuItem(R.id.save))

        // Saving a group returns to the list asynchronously, so a single idle is not enough here.
        waitFor { drawer.supportFragmentManager.findFragmentById(R.id.content_frame) is HostsFragment }
        val saved = container.groupDBAdapter.getItemByLocalId(prodId)
        assertEquals("production", saved.title)
        assertEquals(opsId, saved.parentGroupId)
        // prod now nests under ops, so only ops shows at the top level. With no hosts stored,
        // there is no Hosts header.
        assertEquals(listOf("Groups", "ops"), rows(drawer).map { it.first })
    }

    @Test
    fun aTapOnAHostStartsItsTerminalSession() {
        // Every shell on the loopback server echoes its input, and the finally block stops the
        // server even when waitFor fails.
        val server = startLoopbackSshServer().apply { shellFactory = ShellFactory { EchoShell() } }
        try {
            val container = ServiceContainer.getInstance()
            // The config takes the port the server actually bound, so the host connects to this
            // server.
            val configId = container.sshConfigDBAdapter.add(SshRemoteConfigDBModel().apply { port = server.port })
            val identityId = container.identityApiAdapter.postItem(IdentityDBModel(null, "jump", "secret", null, false))
            container.sshConfigIdentityApiAdapter.postItem(SshConfigIdentityDBModel(configId, identityId))
            val hostId = container.hostsApiAdapter.postItem(HostDBModel("loop", "127.0.0.1", null).apply { sshConfigId = configId })

            val drawer = openMainScreen()
            // Row 1 is loop, because with no groups index 0 is the Hosts header.
            rows(drawer)[1].second.findViewById<View>(R.id.clickable_layout)!!.performClick()

            val manager = SessionManager.getInstance()
            // Waits up to 10 seconds for a session on this host that reports success. A session
            // with a null hostId never matches.
            waitFor { manager.activeTerminalConnection.any { it.hostId?.toLong() == hostId && it.connectionStatus == ConnectionState.success } }
            // Disconnecting ends every session of this host before the server is stopped.
            manager.activeTerminalConnection.filter { it.hostId?.toLong() == hostId }.forEach {
                manager.disconnectTerminalSession(it.id.toInt())
            }
        } finally {
            server.stop(true)
        }
    }

    companion object {
        /**
         * Polls condition, idling the main looper and sleeping 10 ms between tries, until it holds
         * or 10 seconds of wall time pass. The final assert checks once more, so a condition that
         * turns true just at the deadline passes and a timeout fails.
         */
        fun waitFor(condition: () -> Boolean) {
            val deadline = System.currentTimeMillis() + 10_000
            while (!condition() && System.currentTimeMillis() < deadline) {
                idle()
                Thread.sleep(10)
            }
            assertTrue(condition())
        }

        /**
         * Runs only the main-looper tasks that are already due. Delayed tasks stay queued, unlike
         * with the idleFor used elsewhere.
         */
        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        /** From the launcher to the main screen, which opens on Hosts. */
        fun openMainScreen(): SshNavigationDrawerActivity {
            // The splash is started with ACTION_MAIN as a launcher would start it. The intent it
            // starts next is handed unchanged to the drawer activity, so any extras it carries
            // arrive there.
            val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
            idle()
            val next = shadowOf(splash).nextStartedActivity
            val drawer = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java, next).setup().get()
            idle()
            return drawer
        }

        /**
         * Opens the drawer without animation, feeds the menu item straight to
         * onNavigationItemSelected, then closes the drawer.
         */
        fun openDrawerItem(drawer: SshNavigationDrawerActivity, itemId: Int) {
            val drawerLayout = drawer.findViewById<DrawerLayout>(R.id.drawer_layout)!!
            drawerLayout.openDrawer(GravityCompat.START, false)
            drawer.onNavigationItemSelected(drawer.findViewById<NavigationView>(R.id.nav_view)!!.menu.findItem(itemId))
            drawerLayout.closeDrawer(GravityCompat.START, false)
            idle()
        }

        /**
         * A long press on clickable_layout starts selection mode, and that mode is what exposes
         * the actions used by bottomBarAction.
         */
        fun longPress(row: View) {
            row.findViewById<View>(R.id.clickable_layout)!!.performLongClick()
            idle()
        }

        /** Taps an action of the selection, which the bottom bar holds. */
        fun bottomBarAction(drawer: SshNavigationDrawerActivity, itemId: Int) {
            val menu = drawer.findViewById<BottomAppBar>(R.id.bottom_app_bar)!!.menu
            // Asserting visibility first makes an action hidden for the current selection fail the
            // test, instead of being invoked anyway through performIdentifierAction.
            assertTrue(menu.findItem(itemId).isVisible)
            menu.performIdentifierAction(itemId, 0)
            idle()
        }

        /** The title of each row of the Hosts list with its view. */
        fun rows(drawer: SshNavigationDrawerActivity): List<Pair<String, View>> {
            // The cast throws if content_frame currently holds anything other than HostsFragment.
            val fragment = drawer.supportFragmentManager.findFragmentById(R.id.content_frame) as HostsFragment
            val recycler = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)!!
            // Nothing lays the recycler out under Robolectric, and
            // findViewHolderForAdapterPosition returns null for rows that aren't bound. Measuring
            // and laying it out in a 1000 by 5000 box binds every row of these short lists.
            recycler.measure(0, 0)
            recycler.layout(0, 0, 1000, 5000)
            return (0 until recycler.adapter!!.itemCount).map {
                val row = recycler.findViewHolderForAdapterPosition(it)!!.itemView
                // Item rows carry header_text and section headers carry header, so the elvis picks
                // whichever the row has.
                val title = row.findViewById<TextView>(R.id.header_text) ?: row.findViewById<TextView>(R.id.header)!!
                title.text.toString() to row
            }
        }
    }
}
