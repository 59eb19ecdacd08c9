package vg

import android.content.Context
import android.net.nsd.NsdManager

/**
 * Looks for SSH services (`_ssh._tcp`) on the local network through the system's network service
 * discovery; one search runs at a time.
 */
class NsdHelper(context: Context) {

    private val nsdManager = context.getSystemService(Context.NSD_SERVICE) as NsdManager

    private var listener: NsdManager.DiscoveryListener? = null

    fun start(discoveryListener: NsdManager.DiscoveryListener) {
        stop()
        listener = discoveryListener
        nsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, discoveryListener)
    }

    fun stop() {
        val running = listener ?: return
        listener = null
        try {
            nsdManager.stopServiceDiscovery(running)
        } catch (e: IllegalArgumentException) {
            // The search had already ended.
        }
    }

    private companion object {
        const val SERVICE_TYPE = "_ssh._tcp"
    }
}
