package app.accounts

import kotlinx.serialization.Serializable

/** The notification action ids marked as forced, as NotificationActionStore stores them. */
@Serializable
data class ForcedActionsData(val forcedActionIds: List<Int>)
