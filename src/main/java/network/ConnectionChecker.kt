package network

import app.hostmenu.ConnectionUtils
import com.server.auditor.ssh.client.app.TermiusApplication

/**
 * Tells a caller whether the device has a connected network before it talks to the server.
 */
object ConnectionChecker {

    fun check(callback: (Boolean) -> Unit) {
        callback(ConnectionUtils.isNetworkConnected(TermiusApplication.getAppContext()))
    }
}
