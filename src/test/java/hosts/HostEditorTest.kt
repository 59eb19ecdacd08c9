/*
 * Robolectric tests of the host editor's ssh fields: a history entry turned into a host, editing a
 * host's own identity, and a port inherited from the group. Each test seeds the database through
 * ServiceContainer, drives the screens with the HostsFragmentTest helpers, saves through the save
 * menu item, and reads the saved host back through syncRepository.
 */
package hosts

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.cache.LastConnectionRepository
import app.db.lastconnection.LastConnectionDbModel
import app.di.ServiceContainer
import app.history.ConnectionDetailsFragment
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import hosts.HostsFragmentTest.Companion.bottomBarAction
import hosts.HostsFragmentTest.Companion.idle
import hosts.HostsFragmentTest.Companion.longPress
import hosts.HostsFragmentTest.Companion.openDrawerItem
import hosts.HostsFragmentTest.Companion.openMainScreen
import hosts.HostsFragmentTest.Companion.rows
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import remoteconnections.RemoteTerminalFragment

@RunWith(RobolectricTestRunner::class)
class HostEditorTest {

    /**
     * Fails with a null error when the editor's view has no EditText with that id.
     */
    private fun field(editor: RemoteTerminalFragment, id: Int) = editor.requireView().findViewById<EditText>(id)!!

    @Test
    fun historyAddToHostShowsPortAndUserAndSavesTheEdits() {
        runBlocking {
            // Seeds one ssh history entry with a port and user that differ from the defaults, so
            // the prefill can be told apart.
            LastConnectionRepository.getInstance().insert(LastConnectionDbModel(
                host = "hist.example", alias = "hist", type = "ssh", port = 2022, username = "deploy",
                timestamp = System.currentTimeMillis(),
            ))
        }
        val drawer = openMainScreen()
        openDrawerItem(drawer, R.id.histories_nav_item)
        val history = drawer.supportFragmentManager.findFragmentById(R.id.content_frame)!!
        val recycler = history.requireView().findViewById<RecyclerView>(R.id.recycler_view)!!
        // Polls up to 200 rounds, sleeping 10 ms while the list holds fewer than two items and
        // idling the looper each round, so at most about two seconds.
        repeat(200) {
            if (recycler.adapter!!.itemCount < 2) Thread.sleep(10)
            idle()
        }
        // The click goes to the item at position 1, which is why the loop above waits for two
        // items.
        recycler.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.clickable_layout)!!.performClick()
        idle()
        val details = drawer.supportFragmentManager.findFragmentById(R.id.content_frame) as ConnectionDetailsFragment
        assertEquals("2022", details.requireView().findViewById<TextView>(R.id.txtPortValue)!!.text.toString())
        assertEquals("deploy", details.requireView().findViewById<TextView>(R.id.txtUsernameValue)!!.text.toString())
        // add_to_host opens the host editor filled from the history entry.
        assertTrue(shadowOf(drawer).clickMenuItem(R.id.add_to_host))
        idle()

        val editor = drawer.supportFragmentManager.findFragmentById(R.id.content_frame) as RemoteTerminalFragment
        assertEquals("hist.example", field(editor, R.id.host_address).text.toString())
        assertEquals("hist", field(editor, R.id.alias).text.toString())
        assertEquals("2022", field(editor, R.id.ssh_port_edit_text).text.toString())
        assertEquals("deploy", field(editor, R.id.username_edit_text).text.toString())
        // Edits the port and user and adds a password, so the save must keep the edits rather than
        // the history values.
        field(editor, R.id.ssh_port_edit_text).setText("2200")
        field(editor, R.id.username_edit_text).setText("ops")
        field(editor, R.id.password_edit_text).setText("pw")
        idle()
        assertTrue(shadowOf(drawer).clickMenuItem(R.id.save))
        idle()

        // Finds the new host by its address among the list items, then loads its full form by id.
        val saved = ServiceContainer.getInstance().syncRepository.getHostById(
            ServiceContainer.getInstance().hostDBAdapter.itemsForBaseAdapter.single { it.host == "hist.example" }.id)!!
        assertEquals(2200, saved.sshProperties!!.port)
        assertEquals("ops", saved.sshProperties!!.identity!!.username)
        assertEquals("pw", saved.sshProperties!!.identity!!.password)
        openDrawerItem(drawer, R.id.hosts_nav_item)
        // The Hosts list shows its header row and then the new host under its alias.
        assertEquals(listOf("Hosts", "hist"), rows(drawer).map { it.first })
    }

    @Test
    fun editingAHostShowsItsPortAndUserAndEditsItsOwnIdentity() {
        val container = ServiceContainer.getInstance()
        // A config with port 2222, linked to an identity whose username is admin, is what the
        // editor should show.
        val configId = container.sshConfigDBAdapter.add(SshRemoteConfigDBModel().apply { port = 2222 })
        val identityId = container.identityApiAdapter.postItem(IdentityDBModel(null, "admin", "pw", null, false))
        container.sshConfigIdentityApiAdapter.postItem(SshConfigIdentityDBModel(configId, identityId))
        val hostId = container.hostsApiAdapter.postItem(HostDBModel("web", "10.0.0.1", null).apply { sshConfigId = configId })

        val drawer = openMainScreen()
        // Row 0 is the list header, so row 1 is the only host.
        longPress(rows(drawer)[1].second)
        bottomBarAction(drawer, R.id.edit)
        val editor = drawer.supportFragmentManager.findFragmentById(R.id.content_frame) as RemoteTerminalFragment
        assertEquals("2222", field(editor, R.id.ssh_port_edit_text).text.toString())
        assertEquals("admin", field(editor, R.id.username_edit_text).text.toString())
        field(editor, R.id.username_edit_text).setText("root")
        idle()
        assertTrue(shadowOf(drawer).clickMenuItem(R.id.save))
        idle()

        val edited = container.syncRepository.getHostById(hostId)!!
        assertEquals(2222, edited.sshProperties!!.port)
        assertEquals("root", edited.sshProperties!!.identity!!.username)
        // The edit keeps the same identity id and changes its username in place.
        assertEquals(identityId, edited.sshProperties!!.identity!!.id)
        // Only one live identity remains, so the edit did not create a second one.
        assertEquals(1, container.identityDBAdapter.itemListWhichNotDeleted.size)
    }

    @Test
    fun aHostInAGroupWithAnSshPortShowsTheGroupsPortAsInherited() {
        val container = ServiceContainer.getInstance()
        // The port lives on the group's ssh config; the host has no config of its own.
        val groupConfigId = container.sshConfigDBAdapter.add(SshRemoteConfigDBModel().apply { port = 2222 })
        val groupId = container.groupApiAdapter.postItem(GroupDBModel("prod", null).apply { sshConfigId = groupConfigId })
        val hostId = container.hostsApiAdapter.postItem(HostDBModel("db", "10.0.0.2", groupId))

        val drawer = openMainScreen()
        // Opening the group puts its host at row 1, after the header.
        rows(drawer)[1].second.findViewById<View>(R.id.clickable_layout)!!.performClick()
        idle()
        longPress(rows(drawer)[1].second)
        bottomBarAction(drawer, R.id.edit)
        val editor = drawer.supportFragmentManager.findFragmentById(R.id.content_frame) as RemoteTerminalFragment
        val port = field(editor, R.id.ssh_port_edit_text)
        // The host's own port stays empty and the group's 2222 shows only as the hint.
        assertEquals("", port.text.toString())
        assertEquals("2222", port.hint.toString())
        val portLayout = port.parent as View
        // Next to the port field, a visible TextView that is not an EditText names the group,
        // prod, as the port's source.
        assertTrue((portLayout as android.view.ViewGroup).let { layout ->
            (0 until layout.childCount).map { layout.getChildAt(it) }
                .any { it is TextView && it !is EditText && it.visibility == View.VISIBLE && it.text.contains("prod") }
        })
        assertTrue(shadowOf(drawer).clickMenuItem(R.id.save))
        idle()

        // The host keeps no port of its own, so the group's port stays the one it connects on.
        assertNull(container.syncRepository.getHostById(hostId)!!.sshProperties!!.port)
        // The group's port is still 2222 after the host is saved.
        assertEquals(2222, sshconfig.getGroupSshProperties(groupId).port)
    }
}
