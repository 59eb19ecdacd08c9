/*
 * Fixed analytics event names for the screens of the port-forwarding wizard, each sent through the
 * one private track helper. The JvmStatic marks let Java code call them on the object directly.
 */
package analytics

/**
 * Analytics events of the port-forwarding wizard steps, handed to the Avo client like the app's
 * other events.
 */
object AnalyticsEvents {

    /**
     * Every event goes out with an empty property map, so only the event name tells the events
     * apart.
     */
    private fun track(name: String) = Avo.track(name, emptyMap())

    @JvmStatic
    fun logPortForwardingOpened() = track("Port Forwarding Destination Host Remote Rule Opened")

    @JvmStatic
    fun logLocalRuleScreenOpened() = track("Port Forwarding Local Rule Address Opened")

    @JvmStatic
    fun logRemoteRuleScreenOpened() = track("Port Forwarding Remote Rule Address Opened")

    @JvmStatic
    fun reportDestinationHostScreenOpened() = track("Port Forwarding Destination Host Local Rule Opened")

    @JvmStatic
    fun logPortForwardingLocalPortScreen() = track("Port Forwarding Dynamic Rule Local Port Opened")

    @JvmStatic
    fun logIntermediateHostLocalRuleOpened() = track("Port Forwarding Intermediate Host Local Rule Opened")

    @JvmStatic
    fun logLocalForwardingOpened() = track("Port Forwarding Local Rule Label Opened")

    @JvmStatic
    fun logRemoteForwardingOpened() = track("Port Forwarding Remote Rule Label Opened")

    @JvmStatic
    fun logDynamicForwardingOpened() = track("Port Forwarding Dynamic Rule Label Opened")
}
