/*
 * Binds a HostsAdapter holding one group item and one host item into a hand-laid-out RecyclerView
 * under an AppCompat theme. It checks the texts each row shows and that tapping the host row
 * reports adapter position 1 to the InteractListener.
 */
package quaviria

import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.R as AppCompatR
import androidx.recyclerview.widget.RecyclerView
import app.quaviria.CheckedChangeListener
import app.quaviria.GroupItem
import app.quaviria.HostItem
import app.quaviria.InteractListener
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.models.Identity
import com.server.auditor.ssh.client.models.properties.SshProperties
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import android.view.ContextThemeWrapper
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HostsAdapterTest {

    @Test
    fun hostAndGroupRowsShowTheirTextAndReportTapsByPosition() {
        // Rows are inflated under Theme_AppCompat rather than the bare application theme.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), AppCompatR.style.Theme_AppCompat)
        val clicks = mutableListOf<Int>()
        val listener = object : InteractListener {
            override fun onItemClick(position: Int, listener: CheckedChangeListener?) {
                clicks += position
            }

            // Long clicks report not handled; only short taps are recorded.
            override fun onItemLongClick(position: Int, listener: CheckedChangeListener?) = false
        }
        // Port 22 and the username "root" on the identity produce the host subtitle "ssh, root"
        // checked below.
        val host = Host("web.example", "web", SshProperties(22, Identity().apply { username = "root" }, null, null, null, null, null))
        // A nested count of 2 is what yields the footer "2 hosts".
        val group = GroupDBModel("prod", null).apply { countAllNestedHosts = 2 }
        val recycler = RecyclerView(context).apply {
            layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
            adapter = HostsAdapter(listOf(GroupItem(group), HostItem(host)), listener)
        }
        // The FrameLayout parent gives the list 400x800 layout params before the manual measure
        // and layout.
        FrameLayout(context).addView(recycler, 400, 800)
        recycler.measure(0, 0)
        recycler.layout(0, 0, 400, 800)

        // Position 0 is the group and position 1 is the host, following the order of the list
        // passed to the adapter.
        val groupRow = recycler.findViewHolderForAdapterPosition(0)!!.itemView
        val hostRow = recycler.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("prod", groupRow.findViewById<TextView>(R.id.header_text)!!.text.toString())
        assertEquals("2 hosts", groupRow.findViewById<TextView>(R.id.footer_text)!!.text.toString())
        assertEquals("web", hostRow.findViewById<TextView>(R.id.header)!!.text.toString())
        assertEquals("ssh, root", hostRow.findViewById<TextView>(R.id.subtitle)!!.text.toString())

        // The tap goes to the inner clickable_layout, which is the view that reports clicks.
        hostRow.findViewById<android.view.View>(R.id.clickable_layout)!!.performClick()
        assertEquals(listOf(1), clicks)
    }
}
