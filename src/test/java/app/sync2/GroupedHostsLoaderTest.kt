/*
 * Checks that GroupedHostsLoader lists, for a given parent group id, a Groups section and then a
 * Hosts section. Each section holds only the direct children of that parent. The describe helper
 * turns the mixed item list into short strings, so the order can be compared in one assertion.
 */
package app.sync2

import app.di.ServiceContainer
import app.quaviria.GroupItem
import app.quaviria.HostItem
import app.quaviria.SectionHeaderItem
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GroupedHostsLoaderTest {

    /**
     * Any item type not handled here shows up as "?", so an unexpected item makes the comparison
     * fail visibly.
     */
    private fun describe(items: List<*>) = items.map {
        when (it) {
            is SectionHeaderItem -> "[${it.title}]"
            is GroupItem -> "group ${it.group.title}"
            is HostItem -> "host ${it.host.alias}"
            else -> "?"
        }
    }

    @Test
    fun rootShowsTopGroupsAndUngroupedHostsAndAGroupShowsItsChildren() {
        val container = ServiceContainer.getInstance()
        val prod = container.groupApiAdapter.postItem(GroupDBModel("prod", null))
        container.groupApiAdapter.postItem(GroupDBModel("web", prod))
        container.hostsApiAdapter.postItem(HostDBModel("db1", "10.0.0.1", prod))
        container.hostsApiAdapter.postItem(HostDBModel("laptop", "localhost", null))
        val loader = GroupedHostsLoader(container.groupDBAdapter, container.hostDBAdapter)

        // A null parent is the root. Prod has no parent and laptop has no group, while web and db1
        // belong under prod and are left out.
        assertEquals(listOf("[Groups]", "group prod", "[Hosts]", "host laptop"), describe(loader.loadItems(null)))
        // Passing prod's local id lists its child group web and its host db1, but not the root
        // entries.
        assertEquals(listOf("[Groups]", "group web", "[Hosts]", "host db1"), describe(loader.loadItems(prod)))
    }
}
