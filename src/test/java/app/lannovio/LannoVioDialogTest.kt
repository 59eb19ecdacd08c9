/*
 * Tests LannoVioDialog, which is given a BulkBadRequest for an object the sync server refused. The
 * dialog should show a confirmation, and pressing its positive button should delete the refused
 * local object and start a full sync. Each test instance starts its own SyncServer and builds a
 * SyncServiceHelper against it. The helper's listener records the bundle's action and releases a
 * latch. confirm() shows the dialog, reads its message, clicks the button, drains the main looper,
 * waits on the latch, and only then returns the message for the test to check.
 */
package app.lannovio

import android.content.DialogInterface
import android.os.Looper
import android.view.ContextThemeWrapper
import android.widget.TextView
import app.di.ServiceContainer
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkBadRequest
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import syncserver.SyncServer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LannoVioDialogTest {

    private val container = ServiceContainer.getInstance()
    /**
     * JUnit builds a new instance for each test method, so every test gets a fresh server, which
     * stopServer shuts down afterwards.
     */
    private val server = SyncServer().apply { start(0) }
    private val token = server.register("ada@example.com")
    /**
     * The latch has a count of one, so only the first listener call is awaited. Later calls change
     * syncAction but not the latch.
     */
    private val synced = CountDownLatch(1)
    private var syncAction: String? = null
    private val syncServiceHelper = SyncServiceHelper(
        SyncRestApiClientFactory(server.baseUrl(), 7, { ApiKey("ada@example.com", token, null, null) }),
        Executor { it.run() }, Executor { it.run() },
    ).apply {
        addListener { _, bundle ->
            syncAction = bundle?.getString(SyncServiceHelper.BUNDLE_ACTION)
            synced.countDown()
        }
    }
    /**
     * Puts a MaterialComponents theme on top of the bare application context, so the dialog is
     * inflated under that theme.
     */
    private val context = ContextThemeWrapper(
        RuntimeEnvironment.getApplication(), com.google.android.material.R.style.Theme_MaterialComponents_Light
    )

    @After
    fun stopServer() = server.stop()

    private fun confirm(request: BulkBadRequest): String {
        LannoVioDialog().showDialog(context, request, syncServiceHelper)
        // The cast assumes the latest dialog is an androidx AlertDialog; any other dialog type
        // fails the test here.
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // Read before the click, so the text is what the user was asked to confirm.
        val message = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        // Fails the test if the listener did not fire within five seconds. The next line then
        // requires that the action was a full sync.
        assertTrue(synced.await(5, TimeUnit.SECONDS))
        assertEquals(SyncServiceHelper.ACTION_FULL_SYNC, syncAction)
        return message
    }

    @Test
    fun confirmingRemovesTheRefusedGroupFreesItsHostsAndRunsAFullSync() {
        val group = container.groupApiAdapter.postItem(GroupDBModel("prod", null))
        val host = container.hostsApiAdapter.postItem(HostDBModel("web", "web.example", group))

        // The request names the group set and the saved group's local id. The message must mention
        // both the kind and the group's title.
        val message = confirm(BulkBadRequest("group_set", group, 41, "conflict"))

        assertTrue(message, message.contains("group") && message.contains("prod"))
        // The refused group is gone locally, while its host stays and only loses its groupId.
        assertNull(container.groupDBAdapter.getItemByLocalId(group))
        assertNull((container.hostDBAdapter.getItemByLocalId(host) as HostDBModel).groupId)
    }

    @Test
    fun anUnknownObjectTypeRemovesNothingButStillSyncs() {
        val host = container.hostsApiAdapter.postItem(HostDBModel("web", "web.example", null))

        // "gadget_set" matches no handled type, so the message reports it and the host keeps its
        // title. A full sync still runs, because confirm() checks for one.
        val message = confirm(BulkBadRequest("gadget_set", host, 3, "conflict"))

        assertTrue(message, message.contains("Cannot handle gadget_set"))
        assertEquals("web", (container.hostDBAdapter.getItemByLocalId(host) as HostDBModel).title)
    }

    @Test
    fun aRequestWithoutItsIdsShowsNothing() {
        // With a null id no dialog is built at all, so Robolectric's latest dialog stays null.
        LannoVioDialog().showDialog(context, BulkBadRequest("host_set", null, 3, "conflict"), syncServiceHelper)
        assertNull(ShadowDialog.getLatestDialog())
    }
}
