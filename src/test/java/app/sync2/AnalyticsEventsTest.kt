/*
 * Checks that the two trackers record events with the expected names and property maps. Only
 * events added after the count taken before the calls are read, so earlier events do not matter.
 */
package app.sync2

import analytics.Avo
import app.analytics.AvoAnalytics
import org.junit.Assert.assertEquals
import org.junit.Test

class AnalyticsEventsTest {

    @Test
    fun sessionAndScriptEventsAreRecordedWithTheirValues() {
        val before = Avo.events().size
        AnalyticsEvents(AvoAnalytics.getInstance()).trackEventWithComment(7, "deploy")
        AnalyticsTracker(AvoAnalytics.getInstance()).trackEvent(7, 2, "uptime", 1)

        val recorded = Avo.events().drop(before).map { it.name to it.properties }
        assertEquals(
            listOf(
                "Event With Comment" to mapOf("host_id" to 7, "comment" to "deploy"),
                "Script Run" to mapOf("host_id" to 7, "command_segment" to 2, "script" to "uptime", "is_snippet" to false, "scope" to 1),
            ),
            recorded
        )
    }
}
