package app.analytics

import analytics.Avo

/**
 * The app's analytics events: each method names one event of the tracking plan and hands it, with
 * its properties and the current team, to the Avo client.
 */
class AvoAnalytics private constructor() {

    @Volatile
    private var teamId: Any? = null

    private fun track(name: String, vararg properties: Pair<String, Any?>) {
        val values = linkedMapOf(*properties)
        teamId?.let { values["team_id"] = it }
        Avo.track(name, values)
    }

    /** Forgets the signed-in user's team, as after a logout. */
    fun reset() {
        teamId = null
    }

    fun logTrackingEnabled(enabled: Boolean) = track("Tracking Enabled", "enabled" to enabled)

    fun logTrackingStarted() = track("Tracking Started")

    fun logTrackingStopped() = track("Tracking Stopped")

    fun logSessionCount(sessionCount: Int) = track("Session Count", "session_count" to sessionCount)

    fun logSessionStart() = track("Session Started")

    fun logEventWithComment(hostId: Int, comment: String) =
        track("Event With Comment", "host_id" to hostId, "comment" to comment)

    fun logEventCount(eventCount: Int) = track("Event Count", "event_count" to eventCount)

    fun logEventSent() = track("Event Sent")

    fun logScriptEvent(hostId: Int, commandSegment: Int, script: String, isSnippet: Boolean, scope: Int) =
        track(
            "Script Run",
            "host_id" to hostId,
            "command_segment" to commandSegment,
            "script" to script,
            "is_snippet" to isSnippet,
            "scope" to scope
        )

    companion object {
        private val analytics = AvoAnalytics()

        @JvmStatic
        fun getInstance(): AvoAnalytics = analytics

        @get:JvmName("instanceValue")
        @JvmStatic
        val instance: AvoAnalytics
            get() = analytics
    }
}
