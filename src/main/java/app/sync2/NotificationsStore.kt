/*
 * Turns the interactor's LiveData of notification pages into a StateFlow of display-ready
 * notifications, and forwards dismiss and refresh to the interactor. Each page is mapped with
 * mapLatest, so a newer page cancels the building of an older one. Payloads are routed by URL into
 * simple or rich notifications, and unrecognised URLs are dropped. A rich notification needs link
 * text and an attachment id, records its id in the action store, and takes its attachment from
 * local storage or downloads and saves it.
 */
package app.sync2

import app.di.ServiceLocator
import app.hostmenu.DateParser
import com.server.auditor.ssh.client.navigation.NotificationsInteractor
import com.server.auditor.ssh.client.navigation.NotificationPayload
import notifications.Notification
import notifications.RichNotification
import notifications.SimpleNotification
import kotlinx.coroutines.CoroutineScope
import attachments.AttachmentFileFetcher
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import androidx.lifecycle.asFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn

class NotificationsStore(
    private val notificationsInteractor: NotificationsInteractor,
    externalScope: CoroutineScope
) {
    /**
     * Receives the id of every rich notification that gets built.
     */
    private val preferences = ServiceLocator.instance.notificationActionStore
    private val fileFetcher = AttachmentFileFetcher(
        ServiceLocator.instance.compactSyncApiClientFactory,
        ServiceLocator.instance.ioDispatcher
    )

    private val notificationsFlow = notificationsInteractor.notifications.asFlow()

    /**
     * Before the first page arrives the value is an empty Success, not Idle; only a loaded empty
     * page produces Idle.
     */
    val notificationsState: StateFlow<NotificationsState> = notificationsFlow
        .mapLatest { notificationPage ->
            if (notificationPage.isEmpty())  {
                NotificationsState.Idle
            } else {
                NotificationsState.Success(
                    notificationPage.payloads.mapNotNull { buildNotification(it) }
                )
            }
        }
        .stateIn(
            scope = externalScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = NotificationsState.Success(emptyList())
        )


    /**
     * The dismissal is issued before the update, so the update that follows comes after it.
     */
    fun dismiss(id: Int) {
        notificationsInteractor.dismissNotification(id)
        notificationsInteractor.updateNotifications(true)
    }

    fun refresh() {
        notificationsInteractor.refresh()
    }

    private suspend fun buildNotification(payload: NotificationPayload): Notification? {
        // The payload timestamp is parsed to epoch millis and formatted with the shared
        // medium-style English format.
        val date = DATE_FORMAT.format(Date(DateParser.parseToMillis(payload.timestamp)))

        // The two literal URLs yield a SimpleNotification using payload.text as the description,
        // and the kex URL yields a rich one. Any other URL gives null, which mapNotNull removes
        // from the page.
        return when (payload.url) {
            "termius-message://rooted",
            "termius-message://migrate-to-new-crypto" -> {
                SimpleNotification(
                    id = payload.id,
                    title = payload.title,
                    description = payload.text,
                    date = date,
                    isRead = payload.isRead,
                    url = payload.url,
                    subtitle = payload.subtitle,
                )
            }

            "termius-message://kex" -> buildRichNotification(date, payload)

            else -> null
        }
    }

    private suspend fun buildRichNotification(
        date: String,
        payload: NotificationPayload
    ): Notification? {
        val linkText = payload.link?.text
        // A missing link or attachment id becomes -1, so the single check below rejects it along
        // with any negative id.
        val attachmentId = payload.link?.attachmentId ?: -1

        // Such a payload is dropped entirely rather than shown as a simple notification.
        if (linkText.isNullOrEmpty() || attachmentId < 0) {
            return null
        }

        // The id is recorded before the attachment is resolved, so it is added even when no
        // attachment spec is obtained.
        preferences.addForcedActionId(payload.id)

        // Use the locally stored attachment if there is one, otherwise download it.
        val spec = ServiceLocator.instance.getAnalyticsStore().getNonEmptyAvatarUri(attachmentId)
            ?: loadUri(attachmentId)

        // The description is the link text, not payload.text.
        return RichNotification(
            id = payload.id,
            title = payload.title,
            description = linkText,
            date = date,
            isRead = payload.isRead,
            url = payload.url,
            subtitle = payload.subtitle,
            attachmentSpec = spec,
            attachmentId = attachmentId
        )
    }

    /**
     * For a Downloaded result the bytes are saved and saveAvatar's return value becomes the spec.
     * For Missing, null is saved for the id. Any other result returns null without writing to the
     * store.
     */
    private suspend fun loadUri(attachmentId: Int) =
        when (val result = fileFetcher.fetch(attachmentId)) {
            is AttachmentFileFetcher.Result.Downloaded -> {
                ServiceLocator.instance.getAnalyticsStore().saveAvatar(attachmentId, result.bytes())
            }

            is AttachmentFileFetcher.Result.Missing -> {
                ServiceLocator.instance.getAnalyticsStore().saveAvatar(attachmentId, null)
            }

            else -> null
        }

    /**
     * Idle marks a loaded but empty page; Success holds the notifications that were built,
     * possibly an empty list.
     */
    sealed class NotificationsState {
        object Idle : NotificationsState()
        data class Success(val notifications: List<Notification>) : NotificationsState()
    }

    companion object {
        /**
         * One shared instance, in medium style and English regardless of the device locale.
         */
        private val DATE_FORMAT = DateFormat.getDateInstance(
            DateFormat.MEDIUM,
            Locale.ENGLISH
        )
    }
}
