package notifications

import android.net.Uri

/** An in-app notification as the notification list shows it. */
sealed class Notification {
    abstract val id: Int
    abstract val title: String
    abstract val description: String
    abstract val date: String
    abstract val isRead: Boolean
    abstract val url: String?
    abstract val subtitle: String?
}

data class SimpleNotification(
    override val id: Int,
    override val title: String,
    override val description: String,
    override val date: String,
    override val isRead: Boolean,
    override val url: String,
    override val subtitle: String?,
) : Notification()

/** A notification whose link opens an attachment; [attachmentSpec] is its cached file, if any. */
data class RichNotification(
    override val id: Int,
    override val title: String,
    override val description: String,
    override val date: String,
    override val isRead: Boolean,
    override val url: String?,
    override val subtitle: String?,
    val attachmentSpec: Uri?,
    val attachmentId: Int,
) : Notification()
