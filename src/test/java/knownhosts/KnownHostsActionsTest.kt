/*
 * Tests the delete paths of KnownHostsActions and BaseIdentityActions against the shared
 * container's adapters. Known hosts are deleted in one batch with one screen callback, and
 * removing identities goes through the overridable removeIdentity.
 */
package knownhosts

import app.di.ServiceContainer
import app.ui.keys.BaseIdentityActions
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.models.Identity
import com.server.auditor.ssh.client.models.KnownHost
import com.server.auditor.ssh.client.models.connections.Connection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KnownHostsActionsTest {

    private val container = ServiceContainer.getInstance()

    @Test
    fun deletesKnownHostsAndTellsTheScreen() {
        // local has never been synced. synced is given idOnServer 7 through editByLocalId below,
        // which changes how deleting treats it.
        val local = container.knownHostsApiAdapter.postItem(KnownHostsDBModel("db.example", "key-1"))
        val synced = container.knownHostsApiAdapter.postItem(KnownHostsDBModel("web.example", "key-2"))
        container.knownHostsDBAdapter.getItemByLocalId(synced).let {
            it.idOnServer = 7
            container.knownHostsDBAdapter.editByLocalId(synced, it)
        }
        val events = mutableListOf<String>()
        val actions = KnownHostsActions(object : KnownHostsActions.Callbacks {
            override fun onConnectionOpened(connection: Connection) { events += "connect" }
            override fun onHostOpened(host: KnownHost) { events += "open" }
            override fun onHostsDeleted() { events += "deleted" }
        })

        // The never-synced row is removed outright. The synced one stays, marked STATUS_DELETED.
        // onHostsDeleted fires once for the whole batch.
        actions.deleteHosts(longArrayOf(local, synced))

        assertNull(container.knownHostsDBAdapter.getItemByLocalId(local))
        assertEquals(SyncableModel.STATUS_DELETED, container.knownHostsDBAdapter.getItemByLocalId(synced).status)
        assertEquals(listOf("deleted"), events)
    }

    @Test
    fun identityActionsDeleteSkipUnsetIdsAndOpenTheChosenIdentity() {
        val id = container.identityApiAdapter.postItem(IdentityDBModel("deploy", "root", "pw", null, true))
        val opened = mutableListOf<String?>()
        // The anonymous subclass records the username of each identity passed to removeIdentity.
        val actions = object : BaseIdentityActions(container.identityApiAdapter, container.credentialsProvider, container.identityDBAdapter) {
            override fun removeIdentity(identity: Identity?) { opened += identity?.username }
        }

        actions.deleteIdentity(id)
        // Across both calls removeIdentity runs exactly once, with root. The -1 entry adds
        // nothing.
        actions.deleteIdentities(longArrayOf(-1, id), false)

        assertEquals(listOf<String?>("root"), opened)
        assertNull(container.identityDBAdapter.getItemByLocalId(id))
    }
}
