package com.server.auditor.ssh.client.navigation

/** The user's current in-app notifications. */
data class NotificationPage(val payloads: List<NotificationPayload>) {

    fun isEmpty(): Boolean = payloads.isEmpty()

    /** What the drawer's bell shows: the number of unread notifications, "" when all are read. */
    val text: String
        get() = payloads.count { !it.isRead }.let { if (it == 0) "" else it.toString() }
}
