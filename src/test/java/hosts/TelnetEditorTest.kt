/*
 * Checks that a telnet port typed into the host editor or the group editor ends up in a telnet
 * config row that the saved host or group points to through telnetConfigId. Both tests follow the
 * same path: seed, open the main screen, long-press, choose Edit, tick expand, type the port,
 * save, and read the row back from the adapters.
 */
package hosts

import android.widget.CheckBox
import android.widget.EditText
import app.di.ServiceContainer
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import groups.GroupEditorFragment
import hosts.HostsFragmentTest.Companion.bottomBarAction
import hosts.HostsFragmentTest.Companion.idle
import hosts.HostsFragmentTest.Companion.longPress
import hosts.HostsFragmentTest.Companion.openMainScreen
import hosts.HostsFragmentTest.Companion.rows
import hosts.HostsFragmentTest.Companion.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import remoteconnections.RemoteTerminalFragment

@RunWith(RobolectricTestRunner::class)
class TelnetEditorTest {

    @Test
    fun aTelnetPortTypedInTheHostEditorIsSavedInTheHostsTelnetConfig() {
        val container = ServiceContainer.getInstance()
        val hostId = container.hostsApiAdapter.postItem(HostDBModel("web", "10.0.0.1", null))

        val drawer = openMainScreen()
        // Row 1 is web, right after the Hosts header.
        longPress(rows(drawer)[1].second)
        bottomBarAction(drawer, R.id.edit)
        val editor = drawer.supportFragmentManager.findFragmentById(R.id.content_frame) as RemoteTerminalFragment
        // The test ticks the expand checkbox and idles before it looks up the telnet port field.
        editor.requireView().findViewById<CheckBox>(R.id.expand)!!.performClick()
        idle()
        editor.requireView().findViewById<EditText>(R.id.telnet_port_edit_text)!!.setText("2323")
        // Same as assertTrue: the activity must have handled save.
        assertEquals(true, shadowOf(drawer).clickMenuItem(R.id.save))
        idle()

        // The host was posted without a telnet config, so the !! checks that saving created one
        // and linked it.
        val telnetConfigId = container.hostDBAdapter.getItemByLocalId(hostId)!!.telnetConfigId!!
        assertEquals(2323, container.telnetConfigDBAdapter.getItemByLocalId(telnetConfigId)!!.port)
    }

    @Test
    fun aTelnetPortTypedInTheGroupEditorIsSavedInTheGroupsTelnetConfig() {
        val container = ServiceContainer.getInstance()
        val groupId = container.groupApiAdapter.postItem(GroupDBModel("prod", null))

        val drawer = openMainScreen()
        longPress(rows(drawer).single { it.first == "prod" }.second)
        bottomBarAction(drawer, R.id.edit)
        val editor = drawer.supportFragmentManager.findFragmentById(R.id.content_frame) as GroupEditorFragment
        // As in the other group editor test, the loaded title must be in place before any field is
        // edited.
        waitFor { editor.requireView().findViewById<EditText>(R.id.group_title_edit)!!.text.toString() == "prod" }
        editor.requireView().findViewById<CheckBox>(R.id.expand)!!.performClick()
        idle()
        editor.requireView().findViewById<EditText>(R.id.telnet_port_edit_text)!!.setText("2323")
        assertEquals(true, shadowOf(drawer).clickMenuItem(R.id.save))

        // Group save returns to the list asynchronously, so the row is read back only once
        // HostsFragment shows again.
        waitFor { drawer.supportFragmentManager.findFragmentById(R.id.content_frame) is HostsFragment }
        val telnetConfigId = container.groupDBAdapter.getItemByLocalId(groupId)!!.telnetConfigId!!
        assertEquals(2323, container.telnetConfigDBAdapter.getItemByLocalId(telnetConfigId)!!.port)
    }
}
