/*
 * Tests QuaviRiaManager sharing a saved group, either alone or while moving hosts into it. Results
 * arrive through a ShareCallback that appends to outcomes. awaitOutcome drains the main looper for
 * up to five seconds and requires exactly one entry, so no callback, or more than one, fails the
 * test.
 */
package app.quaviria

import android.os.Looper
import app.di.ServiceContainer
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class QuaviRiaManagerTest {

    private val container = ServiceContainer.getInstance()
    private val outcomes = mutableListOf<String>()
    private val callback = object : ShareCallback {
        override fun onSuccess(group: GroupDBModel) { outcomes += "shared ${group.title}" }
        override fun onError(message: String) { outcomes += message }
    }

    private fun awaitOutcome(): String {
        val deadline = System.currentTimeMillis() + 5_000
        // Polls in wall-clock time, because the share may finish off the main thread before its
        // callback is posted.
        while (outcomes.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // single() throws on an empty list or on more than one outcome.
        return outcomes.single()
    }

    private fun savedGroup(id: Long) = container.groupDBAdapter.getItemByLocalId(id) as GroupDBModel

    @Test
    fun sharingAGroupSavesItSharedForTheNextSync() {
        val id = container.groupApiAdapter.postItem(GroupDBModel("prod", null))

        QuaviRiaManager().shareGroup(savedGroup(id), callback)

        assertEquals("shared prod", awaitOutcome())
        assertTrue(savedGroup(id).isShared)
        // The saved group is marked STATUS_TO_SYNC, so the next sync picks up the change.
        assertEquals(SyncableModel.STATUS_TO_SYNC, savedGroup(id).status)
    }

    @Test
    fun hostsMoveIntoTheSharedGroupAndAMissingHostIsReported() {
        val id = container.groupApiAdapter.postItem(GroupDBModel("prod", null))
        val web = container.hostsApiAdapter.postItem(HostDBModel("web", "web.example", null))

        QuaviRiaManager().shareGroupWithHosts(savedGroup(id), arrayOf(web), true, callback)
        assertEquals("shared prod", awaitOutcome())
        // The host now points at the shared group.
        assertEquals(id, (container.hostDBAdapter.getItemByLocalId(web) as HostDBModel).groupId)

        outcomes.clear()
        // web + 100 is a local id that no saved host has, so the callback reports an error. The
        // group stays shared from the previous call.
        QuaviRiaManager().shareGroupWithHosts(savedGroup(id), arrayOf(web + 100), false, callback)
        assertTrue(awaitOutcome().isNotEmpty())
        assertTrue(savedGroup(id).isShared)
    }
}
