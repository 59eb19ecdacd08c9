/*
 * Tests NotificationsInteractor directly against a local SyncServer, with no activity. page builds
 * a REST client factory for the given token, creates the interactor inside runBlocking with that
 * coroutine scope and Dispatchers.IO, and applies the given calls in order. runBlocking returns
 * only after the coroutines launched in its scope have finished, and the main looper is then idled
 * so the notifications LiveData holds the result before it is read.
 */
package com.server.auditor.ssh.client.navigation

import android.os.Looper
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import syncserver.SyncServer

@RunWith(RobolectricTestRunner::class)
class NotificationsInteractorTest {

    private val server = SyncServer().apply { start(0) }
    private val token = server.register("ada@example.com")

    @After
    fun stopServer() = server.stop()

    private fun page(token: String, vararg calls: NotificationsInteractor.() -> Unit): NotificationPage {
        // The key lambda gives back the token passed to page, so page("wrong", ...) has every
        // request refused.
        val factory = SyncRestApiClientFactory(server.baseUrl(), 7, { ApiKey("ada@example.com", token, null, null) })
        val interactor = runBlocking {
            NotificationsInteractor(factory, this, Dispatchers.IO).also { i -> calls.forEach { i.it() } }
        }
        // Runs values posted to the main thread so notifications.value is set before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        return interactor.notifications.value!!
    }

    @Test
    fun theServersNotificationsArriveAndADismissedOneLeavesThePage() {
        val first = server.addNotification("ada@example.com", "New crypto", "Migrate", "termius-message://migrate-to-new-crypto", null, null)
        server.addNotification("ada@example.com", "Keys", "Read", "termius-message://kex", "Open", 5)

        val loaded = page(token, { updateNotifications(false) })
        assertEquals(listOf("New crypto", "Keys"), loaded.payloads.map { it.title })
        assertEquals(5, loaded.payloads[1].link?.attachmentId)
        // text is the count as a string: "2" for the two notifications added.
        assertEquals("2", loaded.text)

        // The dismiss runs before the forced update, so the page shows the server's list after the
        // removal.
        val afterDismiss = page(token, { dismissNotification(first) }, { updateNotifications(true) })
        assertEquals(listOf("Keys"), afterDismiss.payloads.map { it.title })
    }

    @Test
    fun aRefusedRequestLeavesThePageEmpty() {
        server.addNotification("ada@example.com", "Keys", "Read", "termius-message://kex", null, null)
        val refused = page("wrong", { refresh() })
        assertEquals(true, refused.isEmpty())
        // A refused request gives an empty page whose text is empty, not "0".
        assertEquals("", refused.text)
    }
}
