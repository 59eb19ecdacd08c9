/*
 * Checks three persisted pieces of sync state, all kept in one KeyValueRepository named
 * "sync_state_test". The last sync time is missing until a sync is recorded. Forced notification
 * action ids are stored once each as a JSON object, and corrupt stored data reads as no ids.
 * Marking the tables sets or clears the update-failed column on every row.
 */
package app.accounts

import app.di.KeyValueRepository
import app.di.ServiceContainer
import app.di.ServiceLocator
import app.sync.TableUpdateFailureMarker
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.synchronization.SyncConstants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SyncStateStoresTest {

    private val repository = KeyValueRepository(RuntimeEnvironment.getApplication(), "sync_state_test")

    @Test
    fun lastSyncTimeIsMissingUntilASyncIsRecorded() {
        // Before updateLastSyncTime is called, no time is stored and the getter returns null.
        val store = LastSyncTimeStore(repository)
        assertNull(store.lastSyncTime)
        store.updateLastSyncTime()
        // The stored string is parsed with the same format the sync code uses. It must lie within
        // 5 seconds of now.
        val recorded = SyncConstants.LastSyncTime.sLastSyncFormat.parse(store.lastSyncTime!!)!!
        assertTrue(System.currentTimeMillis() - recorded.time < 5_000)
    }

    @Test
    fun forcedActionIdsAreKeptOnceAndCorruptDataReadsAsNone() {
        val store = NotificationActionStore(repository, ServiceLocator.json)
        // Adding 7 twice stores it only once, so the JSON written below holds [7,9].
        store.addForcedActionId(7)
        store.addForcedActionId(7)
        store.addForcedActionId(9)
        assertTrue(store.isForcedActionId(7) && store.isForcedActionId(9))
        assertEquals("{\"forcedActionIds\":[7,9]}", repository.getString("key_notifications_forced_action_ids", null))

        // Overwriting the key with text that is not JSON makes the store report no forced ids,
        // rather than failing.
        repository.edit().putString("key_notifications_forced_action_ids", "not json").apply()
        assertFalse(store.isForcedActionId(7))
    }

    @Test
    fun markingTablesFlagsEveryRowAndClearingUnflagsThem() = runBlocking {
        // The container is a shared singleton. One group and one host are posted through the API
        // adapters, so each of those tables has a row to flag.
        val c = ServiceContainer.getInstance()
        c.groupApiAdapter.postItem(GroupDBModel("prod", null))
        c.hostsApiAdapter.postItem(HostDBModel("web", "web.example", null))
        // The marker is given every synced table's DB adapter, and it works on the IO dispatcher.
        val marker = TableUpdateFailureMarker(
            Dispatchers.IO, c.groupDBAdapter, c.hostDBAdapter, c.sshConfigDBAdapter, c.telnetConfigDBAdapter,
            c.identityDBAdapter, c.sshKeyDBAdapter, c.sshCertificateDBAdapter, c.proxyDBAdapter,
            c.snippetPackageDBAdapter, c.snippetDBAdapter, c.pfRulesDBAdapter, c.tagDBAdapter, c.knownHostsDBAdapter,
        )
        // This selection matches rows whose update-failed column is set to 1.
        val failed = "${DbAdapterAbstract.COLUMN_UPDATE_FAILED} = 1"

        // Passing true flags the rows and passing false clears them. After clearing, only the host
        // table is checked.
        marker.markTablesAsUpdateFailed(true)
        assertEquals(1, c.groupDBAdapter.getItemList(failed).size)
        assertEquals(1, c.hostDBAdapter.getItemList(failed).size)

        marker.markTablesAsUpdateFailed(false)
        assertEquals(0, c.hostDBAdapter.getItemList(failed).size)
    }
}
