package notifications

/** What changed when the session notifications are brought up to date. */
object SyncState {
    const val NOTIFICATION_CONNECTION_OPENED = 1
    const val NOTIFICATION_CONNECTION_CLOSED = 2
}
