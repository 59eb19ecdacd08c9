package com.server.auditor.ssh.client.navigation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * The user's in-app notifications on the sync server, as a page the drawer and the notification
 * list follow. Requests run one after another in the order they were made, so a dismissal reaches
 * the server before the next update reads the list. Without a signed-in user or on a failed request
 * the page stays as it was.
 */
class NotificationsInteractor(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val scope: CoroutineScope,
    private val ioDispatcher: CoroutineDispatcher,
) {

    private val page = MutableLiveData(NotificationPage(emptyList()))
    private val requests = Mutex()
    private var loaded = false

    val notifications: LiveData<NotificationPage>
        get() = page

    /** Loads the list; without force only when it was not loaded yet. */
    fun updateNotifications(force: Boolean) = request {
        if (force || !loaded) {
            val response = it.requestNotifications()
            if (response.isSuccessful) {
                loaded = true
                page.postValue(NotificationPage(response.body()?.objects.orEmpty()))
            }
        }
    }

    fun refresh() = updateNotifications(true)

    /** Asks the server to drop the notification; the next update no longer has it. */
    fun dismissNotification(id: Int) = request { it.dismissNotification(id) }

    private fun request(call: suspend (SyncRestInterface) -> Unit) {
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            requests.withLock {
                val api = restApiClientFactory.createAuthenticatedRestApiClient() ?: return@withLock
                try {
                    withContext(ioDispatcher) { call(api) }
                } catch (e: IOException) {
                    // Unreachable server: the page stays as it was.
                }
            }
        }
    }
}
