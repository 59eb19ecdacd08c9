package com.server.auditor.ssh.client.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One in-app notification as the sync server sends it. */
@Serializable
data class NotificationPayload(
    @SerialName("id") val id: Int,
    @SerialName("title") val title: String,
    @SerialName("text") val text: String,
    @SerialName("subtitle") val subtitle: String? = null,
    @SerialName("url") val url: String? = null,
    @SerialName("timestamp") val timestamp: String,
    @SerialName("is_read") val isRead: Boolean = false,
    @SerialName("link") val link: Link? = null,
) {
    /** The notification's link: its text and the attachment it opens. */
    @Serializable
    data class Link(
        @SerialName("text") val text: String? = null,
        @SerialName("attachment_id") val attachmentId: Int? = null,
    )
}

/** The sync API's notification list: {"objects": [...]}. */
@Serializable
data class NotificationsResponse(
    @SerialName("objects") val objects: List<NotificationPayload>,
)
