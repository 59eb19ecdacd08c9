package app.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The cached in-app notifications (NotificationsCacheRepository). */
object NotificationsModels {

    @Serializable
    data class NotificationsHeader(@SerialName("updated_at") val updatedAt: Long = 0L)

    /** One cached notification; [teamId] is the team it was sent for (0: the user's own). */
    @Serializable
    data class NotificationItem(
        @SerialName("id") val id: Int,
        @SerialName("title") val title: String,
        @SerialName("team_id") val teamId: Int = 0,
    )

    @Serializable
    data class NotificationsSnapshot(
        @SerialName("header") val header: NotificationsHeader,
        @SerialName("items") val items: List<NotificationItem>,
    )
}
