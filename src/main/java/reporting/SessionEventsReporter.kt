package reporting

import app.analytics.AvoAnalytics
import app.di.ServiceLocator

/** Reports the end of terminal sessions to analytics. */
class SessionEventsReporter private constructor(private val avoAnalytics: AvoAnalytics) {

    /**
     * Sends the closed-connection event of the session's connection and forgets its stored log
     * size, so the connection is not reported again as closed by the system.
     */
    fun reportDisconnect(reason: Int, uuid: String?, sessionLogSize: Double) {
        avoAnalytics.sendConnectionClosedEvent(reason = reason, key_id_uuid = uuid, size = sessionLogSize)
        if (uuid != null) {
            ServiceLocator.sessionLogAnalyticsInteractor.handleSuccessAnalyticsSending(uuid)
        }
    }

    companion object {
        @Volatile
        private var instance: SessionEventsReporter? = null

        @JvmStatic
        fun getInstance(): SessionEventsReporter =
            instance ?: synchronized(this) {
                instance ?: SessionEventsReporter(AvoAnalytics.getInstance()).also { instance = it }
            }
    }
}
