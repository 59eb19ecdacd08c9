/*
 * Builds a two-level group chain, each group with its own SSH config, and stores one host inside
 * it and one outside. Their ids are joined into a string by HostListUtils.joinConnectionIds and
 * parsed back by parseConnections. The test then checks how each connection's SSH settings are
 * resolved.
 */
package app.hostmenu

import app.di.ServiceContainer
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.models.BaseConnection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HostListUtilsTest {

    @Test
    fun storedIdsBecomeConnectionsWithGroupSettingsAndTheDefaultPort() {
        val c = ServiceContainer.getInstance()
        // The parent sets both port and charset. The child below sets only charset, so the port
        // must come from the parent.
        val parentConfig = c.sshConfigDBAdapter.add(SshRemoteConfigDBModel().apply { port = 2222; charset = "KOI8-R" })
        val parent = c.groupDBAdapter.add(GroupDBModel("parent", null).apply { sshConfigId = parentConfig })
        val childConfig = c.sshConfigDBAdapter.add(SshRemoteConfigDBModel().apply { charset = "UTF-8" })
        val child = c.groupDBAdapter.add(GroupDBModel("child", parent).apply { sshConfigId = childConfig })
        // The host's own config is empty, so every value falls through to its groups.
        val ownConfig = c.sshConfigDBAdapter.add(SshRemoteConfigDBModel())
        val inGroup = c.hostDBAdapter.add(HostDBModel("web", "web.example", child).apply { sshConfigId = ownConfig })
        // An explicit port of 0 on an ungrouped host is expected to come back as 22.
        val zeroPortConfig = c.sshConfigDBAdapter.add(SshRemoteConfigDBModel().apply { port = 0 })
        val alone = c.hostDBAdapter.add(HostDBModel("db", "db.example", null).apply { sshConfigId = zeroPortConfig })

        // 999L names no host.
        val ids = HostListUtils.joinConnectionIds(arrayListOf(inGroup, 999L, alone))
        @Suppress("UNCHECKED_CAST")
        val connections = HostListUtils.parseConnections(ids) as List<BaseConnection>

        // The unknown id is skipped; the nearest group's charset wins over its parent's.
        assertEquals(listOf("web.example", "db.example"), connections.map { it.host })
        assertEquals(2222, connections[0].sshProperties.port)
        assertEquals("UTF-8", connections[0].sshProperties.charset)
        assertEquals(22, connections[1].sshProperties.port)
        // An empty id string parses to null, not to an empty list.
        assertNull(HostListUtils.parseConnections(""))
    }
}
