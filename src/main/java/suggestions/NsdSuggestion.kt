package suggestions

import android.net.nsd.NsdServiceInfo

/**
 * A service found on the local network: its discovery record and its port (0 while the record is
 * not resolved yet).
 */
class NsdSuggestion(val info: NsdServiceInfo, val port: Int) {

    /** The service's name as its host announces it. */
    val title: String
        get() = info.serviceName.orEmpty()
}
